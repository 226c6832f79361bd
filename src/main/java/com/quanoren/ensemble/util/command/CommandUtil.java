/*
 * Runs a local command inside a given directory, logging each output line, and does nothing but
 * warn when that directory is absent.
 */
package com.quanoren.ensemble.util.command;

import com.quanoren.ensemble.logging.HdsLogger;
import com.quanoren.ensemble.util.proc.ExecLocalProcess;
import com.quanoren.ensemble.util.proc.LocalProcessException;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class CommandUtil {

    private static final Logger log = HdsLogger.getLogger();

    public static void runLocalCommand(final String runDir,
                                       final String cmd,
                                       final Optional<String> args)  throws IOException, InterruptedException, LocalProcessException
    {
        // exists is also true for a regular file, so only a missing path triggers the skip.
        if (new File(runDir).exists()) {
            // The long argument is 30 minutes converted to seconds, 1800, and stdout and stderr
            // lines are each logged at info level with a prefix.
            final ExecLocalProcess exec = new ExecLocalProcess(cmd, args, Optional.empty(), Optional.of(runDir),
                    Optional.of(TimeUnit.MINUTES.toSeconds(30)), l -> log.info("stdout: {}", l), l -> log.info("stderr: {}", l));
            exec.execute();
        } else {
            log.warn("Run directory {} does not exist. Skipping command {}", runDir, cmd);
        }
    }
}
