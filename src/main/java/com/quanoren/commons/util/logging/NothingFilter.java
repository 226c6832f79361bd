/*
 * Accepts every record; its one shared instance is the default filter.
 */
package com.quanoren.commons.util.logging;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class NothingFilter implements Filter {
	public static final Filter singleton = new NothingFilter();

	private NothingFilter() {
		// this is a singleton
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		// The record is never read, so null is accepted too.
		return true;
	}
}
