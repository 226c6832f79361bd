package com.quanoren.commons.command;

import java.util.Collection;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * {@link Commands} implementation class. This class maintains an internal map of commands
 * for lookups in the {@link #getCommand(String)} method. The commands map uses a case-insensitive
 * key comparator meaning this code assumes that every command has a unique case-insensitive name.
 * Furthermore, case is retained.
 *
 */
public class CommandsImpl<C extends Command> implements Commands<C> {

    private final NavigableMap<String, C> commands = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final boolean enablePrefixNameMatch;

    /**
     * The default constructor for this class sets enablePrefixNameMatch to false.
     */
    public CommandsImpl() {
        this(false);
    }

    /**
     * This constructor allows prefix command matching to be enabled.
     * @param enablePrefixNameMatch set to true to enable case-insensitive command prefixes
     * Note that when prefixes are enabled a command will only be matched if there is exactly one match for the prefix.
     */
    public CommandsImpl(boolean enablePrefixNameMatch) {
        this.enablePrefixNameMatch = enablePrefixNameMatch;
    }

    @Override
    public void addCommand(final C command) {
        commands.put(command.getName(), command);
    }

    @Override
    public void addCommands(final C[] commands) {
        for (C command : commands) {
            addCommand(command);
        }
    }

    @Override
    public void addCommands(final Iterable<C> commands) {
        for (C command : commands) {
            addCommand(command);
        }
    }

    @Override
    public C getCommand(String name) {
        C command = commands.get(name);
        if (command == null && enablePrefixNameMatch) {
            for (Map.Entry<String, C> entry : commands.tailMap(name).entrySet()) {
                if (entry.getKey().regionMatches(true, 0, name, 0, name.length())) {
                    if (command == null) {
                        command = entry.getValue();
                    } else {
                        return null;
                    }
                }
                else
                    break;
            }
        }
        return command;
    }

    @Override
    public Collection<C> getCommands() {
        return commands.values();
    }

}
