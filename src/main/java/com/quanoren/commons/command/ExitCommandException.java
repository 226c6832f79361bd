/*
 * Checked exception that carries a process exit status, 1 by default, which exit() hands to
 * System.exit.
 */
package com.quanoren.commons.command;

public class ExitCommandException extends Exception {
	private final int rc;

	public ExitCommandException() {
		this(1);
	}
	public ExitCommandException(int rc) {
		this.rc = rc;
	}

	public void exit() {
		System.exit(rc);
	}
}
