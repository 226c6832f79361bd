/*
 * Checked exception that carries another throwable's class name, message and printed stack trace
 * as plain strings, either captured from a live throwable or rebuilt from three strings. Both
 * constructors build the same text through description, which serves as the superclass message and
 * as toString.
 */
package com.quanoren.commons.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class HDSRemoteException extends HDSCheckedException {

	static final long serialVersionUID = -2575108072227259297L;

	private final String className;
	private final String message;
	private final String stack;
	
	@Override
	public String toString() {
		return description(className, message, stack);
	}
	
	public HDSRemoteException(Throwable e) {
		// The superclass message is set to the whole description, so getMessage returns class
		// name, message and stack together, not the wrapped message alone.
		super(description(e));
		this.className = e.getClass().getName();
		this.message = e.getMessage();
		this.stack = stackAsString(e);
	}
	
	public HDSRemoteException(String className, String message, String stack) {
		super(description(className, message, stack));
		this.className = className;
		this.message = message;
		this.stack = stack;
	}
	
	public String className() {
		return className;
	}
	
	private static String description(Throwable e) {
		return description(e.getClass().getName(), e.getMessage(), stackAsString(e));
	}
	
	private static String description(String className, String message, String stack) {
		return "HDSRemoteException(" + className + ", " + message + ")\n" + stack;
	}
	
	private static String stackAsString(Throwable e) {
		StringWriter stringWriter = new StringWriter();
		e.printStackTrace(new PrintWriter(stringWriter));
		return stringWriter.toString();
	}
	
}
