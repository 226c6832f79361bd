package com.quanoren.commons.command.local;

import com.quanoren.commons.command.Command;

/**
 * An interface for Commands that instantiate Classes for local execution.
 */
public interface LocalCommand extends Command {
    
    /**
     * Get an instance of the specified class. The returned object will then invoke this command.
     * @return an instance of the specified class.
     */
    public Object constructClass();
    
}
