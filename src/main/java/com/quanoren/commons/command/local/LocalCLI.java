package com.quanoren.commons.command.local;

import com.quanoren.commons.command.CommandLineInterface;
import com.quanoren.commons.command.Commands;

import java.io.IOException;

/**
 * This class is a command line interface for commands that are executed locally.
 *
 */
public class LocalCLI<C extends LocalCommand> extends CommandLineInterface<C> {

    public static <C extends LocalCommand> Configuration<C> configuration(String executableName, Commands<C> commands) {
        return configurationBase(executableName, commands);
    }

    @Deprecated
    public LocalCLI(String executableName, Commands<C> commands) {
        super(executableName, commands);
    }

    public LocalCLI(Configuration<C> configuration) {
        super(configuration);
    }

    @Override
    protected void createConnection() throws IOException {
        // No need for a connection in local execution mode.
    }

    @Override
    protected Object createCommandObject(LocalCommand command) throws Exception {
        return command.constructClass();
    }

    @Override
    protected void closeConnection() {
        // No need to close a connection in local execution mode.
    }

}
