/*
 * Checked exception that carries only a message, with no cause.
 */
package com.quanoren.commons.command;

public class CommandException extends Exception {
	private static final long serialVersionUID = 4692520322280832052L;

	public CommandException(String message) {
		super(message);
	}
}
