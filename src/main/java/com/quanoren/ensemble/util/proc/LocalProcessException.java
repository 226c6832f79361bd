/*
 * Checked exception for a local command that failed, keeping the command, exit code and error text
 * and building its message from them.
 */
package com.quanoren.ensemble.util.proc;

public class LocalProcessException extends Exception {
	private static final long serialVersionUID = 42L;
	private final String cmd;
	private final int retCode;
	private final String errorMessage;

	/**
	 * Package-private, so only code in this package can create it.
	 */
	LocalProcessException(final String cmd, final int retCode,
			final String errorMessage, final Throwable th) {
		super(makeMessage(cmd, retCode, errorMessage), th);
		this.cmd = cmd;
		this.retCode = retCode;
		this.errorMessage = errorMessage;
	}

	LocalProcessException(final String cmd, final int retCode,
			final String errorMessage) {
		// Passes a null cause.
		this(cmd, retCode, errorMessage, null);
	}

	public String getCmd() {
		return cmd;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getRetCode() {
		return retCode;
	}

	private static String makeMessage(final String cmd, final int retCode,
			final String errorMessage) {
		// For example, cmd "ls", code 2 and text "x" give "Local command [ls] returned [2] due to
		// [x]".
		return String.format(
				"Local command [%s] returned [%d] due to [%s]", cmd,
				retCode, errorMessage);
	}
}
