/*
 * Holds process-wide settings: a backtrace switch read once from a system property, and a
 * replaceable thread group whose default version logs any uncaught throwable except ThreadDeath,
 * prints its stack trace and ends the JVM.
 */
package com.quanoren.commons;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HdsCommonsConfig
{
	final static private Logger log = Logger.getLogger(HdsCommonsConfig.class.getName());

	public final static String BACKTRACE_FLAG = "com.quanoren.commons.enableBacktrace";

	/**
	 * Boolean.getBoolean is true only when the system property equals "true", ignoring case; it is
	 * read once at class load, so later property changes have no effect.
	 */
	private static boolean enableBacktrace = Boolean.getBoolean(BACKTRACE_FLAG);

	public static boolean isBacktraceEnabled()
	{
		return enableBacktrace;
	}

	public static void setThreadGroup(ThreadGroup threadGroup)
	{
		HdsCommonsConfig.threadGroup = threadGroup;
	}

	public static ThreadGroup getThreadGroup()
	{
		return threadGroup;
	}

	private static ThreadGroup threadGroup = new ThreadGroup("MessagingConfig.defaultThreadGroup")
	{
		@Override
		public void uncaughtException(Thread t,
		                              Throwable e)
		{
			// ThreadDeath is ignored, so a stopped thread does not end the process.
			if (!(e instanceof ThreadDeath))
			{
				log.log(Level.SEVERE, "", e);
				// Dump detail stack trace of cause
				e.printStackTrace();
				// Any other uncaught throwable ends the JVM with status -1.
				System.exit(-1);
			}
		}
	};
}
