/*
 * Runs short sh scripts through ExecLocalProcess. The tests check that output lines reach the
 * handler, and that a non-zero exit raises LocalProcessException carrying the code and the stderr
 * text. They also check that a process running past its time limit is destroyed.
 */
package com.quanoren.ensemble.util.proc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ExecLocalProcessTest {

    private static ExecLocalProcess shell(String script, long timeLimitSecs, List<String> out) {
        // The arguments are "-c" and the script joined by "|", the separator given next; the limit
        // is in seconds, stdout lines go to out and other lines are dropped.
        return new ExecLocalProcess("sh", Optional.of("-c|" + script), Optional.of("|"), Optional.empty(),
                Optional.of(timeLimitSecs), out::add, line -> { });
    }

    @Test
    void returnsOutputLinesToTheHandler() throws Exception {
        List<String> out = new ArrayList<>();
        shell("echo one; echo two", 30, out).execute();
        assertEquals(List.of("one", "two"), out);
    }

    @Test
    void failsWithTheExitCodeAndStderr() {
        ExecLocalProcess proc = new ExecLocalProcess("sh", Optional.of("-c|echo broken >&2; exit 3"),
                Optional.of("|"), Optional.empty(), Optional.of(30L), false);
        LocalProcessException e = assertThrows(LocalProcessException.class, proc::execute);
        assertEquals(3, e.getRetCode());
        assertTrue(e.getErrorMessage().contains("return code 3 due to: broken"), e.getErrorMessage());
    }

    @Test
    void endsAHungProcessAtItsTimeout() {
        long start = System.nanoTime();
        // exec makes sleep replace the shell, so destroying the process ends sleep itself once the
        // one-second limit passes.
        IOException e = assertThrows(IOException.class, () -> shell("exec sleep 60", 1, new ArrayList<>()).execute());
        assertEquals("Forcibly destroyed hung process", e.getMessage());
        // Thirty seconds in nanoseconds, far below the 60-second sleep, so the process must have
        // been ended by the timeout.
        assertTrue(System.nanoTime() - start < 30_000_000_000L);
    }
}
