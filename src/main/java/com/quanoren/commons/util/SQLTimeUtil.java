package com.quanoren.commons.util;

import java.sql.Timestamp;

public class SQLTimeUtil 
{
	/**
	 * Translates the given timestamp into its millisecond representation.
	 * @param timestamp - the timestamp to be translated
	 * @param nullIndicator - If the timestamp is null, this value will be returned as a indicator that it is invalid.
	 * @return The millisecond value, in which the input timestamp maps to
	 */
	public static long timestampToMsec(Timestamp timestamp, long nullIndicator)
	{
		return timestamp == null ? nullIndicator : timestamp.getTime();
	}
	
	/**
	 * Translates the given millisecond time into its timestamp equivalent.
	 * @param msec - the millisecond to be translated
	 * @param nullIndicator - If the millisecond time is equal to this value, a null timestamp will be returned.
	 * @return The timestamp, in which the input millisecond maps to
	 */
	public static Timestamp msecToTimestamp(long msec, long nullIndicator)
	{
		return msec == nullIndicator ? null : new Timestamp(msec);
	}
	
	/**
	 * @return
	 * Consistent measure of milliseconds passed, using only the nanoTime
	 */
	public static long millisFromNano()
	{
		return System.nanoTime() / 1000000;
	}
}
