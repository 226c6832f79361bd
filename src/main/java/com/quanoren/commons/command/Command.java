/*
 * Describes a command by its name, its class, and an undocumented-display flag.
 */
package com.quanoren.commons.command;

public interface Command {
	Class<?> getCommandClass();
	String getName();
	boolean showUndocumented();
}
