package com.quanoren.commons.command;

import java.util.Collection;

/**
 * A collection of commands for {@link CommandLineInterface}.
 * 
 * <p>
 * Implementations of this interface can decide how to get and store the commands.
 * 
 * @param <C> The command type that this class contains
 */
public interface Commands<C extends Command>
{
	/**
	 * Add a command to the set.
	 * 
	 * @param command The command to add
	 */
	void addCommand(C command);

	/**
	 * Add a bunch of commands to the set.
	 * 
	 * @param commands The commands to add
	 */
	void addCommands(C[] commands);

	/**
	 * Add a bunch of commands to the set.
	 * 
	 * @param commands The commands to add
	 */
	void addCommands(Iterable<C> commands);

	/**
	 * Gets the command identified by {@code name}.  If there is not such a command
	 * then {@code null} will be returned.
	 * 
	 * @param name The name of the command to find
	 * @return The command, or {@code null} if there is none
	 */
	C getCommand(String name);

	/**
	 * Returns all of the commands.
	 * 
	 * @return the collection of commands
	 */
	Collection<C> getCommands();
}
