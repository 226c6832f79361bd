/*
 * Runs commands in the current process, so the connection hooks do nothing and each command object
 * comes straight from the command itself.
 */
package com.quanoren.commons.command.local;

import com.quanoren.commons.command.CommandLineInterface;
import com.quanoren.commons.command.Commands;

import java.io.IOException;

public class LocalCLI<C extends LocalCommand> extends CommandLineInterface<C> {

    public LocalCLI(String executableName, Commands<C> commands) {
        super(executableName, commands);
    }

    @Override
    protected void createConnection() throws IOException {
    }

    @Override
    protected Object createCommandObject(LocalCommand command) throws Exception {
        return command.constructClass();
    }

    @Override
    protected void closeConnection() {
    }

}
