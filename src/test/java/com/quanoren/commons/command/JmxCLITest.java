/*
 * Runs JmxCLI against a second JVM, started from this class's main with JMX remote access on a
 * free loopback port, so each command acts on that process's platform MBeans. TestCommand maps the
 * name runtime to the RuntimeMXBean at its standard object name. run prepends host and port
 * options to each command and captures both output streams. The target JVM is started once before
 * all tests and destroyed after them.
 */
package com.quanoren.commons.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.commons.command.jmx.JmxCLI;
import com.quanoren.commons.command.jmx.JmxCommand;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Sixty seconds bounds each test, including ones that connect to the other JVM.
 */
@Timeout(60)
class JmxCLITest {

    enum TestCommand implements JmxCommand {
        RUNTIME;

        @Override
        public Class<?> getCommandClass() {
            return RuntimeMXBean.class;
        }

        @Override
        public String getName() {
            return "runtime";
        }

        @Override
        public boolean showUndocumented() {
            return true;
        }

        @Override
        public ObjectName getObjectName() {
            try {
                return new ObjectName(ManagementFactory.RUNTIME_MXBEAN_NAME);
            } catch (Exception e) {
                // The ObjectName constructor throws a checked exception that this method does not
                // declare, so it is wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    private static Process target;
    private static String port;

    /** The target JVM: waits until its standard input closes. */
    public static void main(String[] args) throws Exception {
        System.out.println("ready");
        // The parent never writes to this input, so the JVM blocks here until it is destroyed.
        System.in.read();
    }

    @BeforeAll
    static void startTarget() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes at the end of the try so the
        // target can bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = Integer.toString(s.getLocalPort());
        }
        target = LocalCLITest.java("-Dcom.sun.management.jmxremote.port=" + port,
                "-Dcom.sun.management.jmxremote.authenticate=false", "-Dcom.sun.management.jmxremote.ssl=false",
                "-Dcom.sun.management.jmxremote.host=127.0.0.1", JmxCLITest.class.getName())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Reading the ready line ensures the target is up before any test connects.
        assertEquals("ready", new BufferedReader(new InputStreamReader(target.getInputStream())).readLine());
    }

    @AfterAll
    static void stopTarget() throws Exception {
        target.destroy();
        // waitFor makes sure the target has exited before the suite ends.
        target.waitFor();
    }

    private static int run(ByteArrayOutputStream out, ByteArrayOutputStream err, String... command) throws Throwable {
        CommandsImpl<TestCommand> commands = new CommandsImpl<>();
        commands.addCommands(TestCommand.values());
        JmxCLI<TestCommand> cli = new JmxCLI<>(JmxCLI.configuration("test", commands)
                .out(new PrintStream(out, true)).error(new PrintStream(err, true)));
        // The four connection options come first, followed by the command name, the method and its
        // arguments.
        String[] args = new String[command.length + 4];
        System.arraycopy(new String[] { "--host", "127.0.0.1", "--port", port }, 0, args, 0, 4);
        System.arraycopy(command, 0, args, 4, command.length);
        return cli.run(args);
    }

    @Test
    void platformBeanGetterRunsInTheTargetJvm() throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        assertEquals(0, run(out, err, "runtime", "getInputArguments"), err.toString());
        // The list result prints as indented JSON, one element per line; finding the target's own
        // port option shows the call ran in the other JVM.
        assertTrue(out.toString().contains("\n  \"-Dcom.sun.management.jmxremote.port=" + port + "\",\n"), out.toString());
    }

    @Test
    void unknownCommandIsRefused() throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // memory is not a registered command, so the exit code is 1, nothing goes to out and the
        // usage goes to err.
        assertEquals(1, run(out, err, "memory", "getHeapMemoryUsage"));
        assertEquals("", out.toString());
        assertTrue(err.toString().startsWith("Invalid command supplied <memory>. Valid arguments:\n"), err.toString());
    }
}
