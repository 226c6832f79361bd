/*
 * Keeps commands in a TreeMap keyed by upper-cased name, so lookups ignore case and getCommands
 * returns a live view sorted by that key.
 */
package com.quanoren.commons.command;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public class CommandsImpl<C extends Command> implements Commands<C> {
	private final SortedMap<String, C> commands = new TreeMap<String, C>();
	@Override
	public void addCommand(C command) {
		// A later command whose name differs only in case replaces the earlier one.
		commands.put(normalizeName(command.getName()), command);

	}
	@Override
	public void addCommands(C[] commands) {
		for (C command : commands) {
			addCommand(command);
		}
	}
	@Override
	public void addCommands(Iterable<C> commands) {
		for (C command : commands) {
			addCommand(command);
		}
	}
	@Override
	public C getCommand(String name) {
		return commands.get(normalizeName(name));
	}
	@Override
	public Collection<C> getCommands() {
		return commands.values();
	}
	
	private String normalizeName(String string) {
		return string.toUpperCase();
	}
}
