/*
 * Tests LocalCLI, which runs methods of a command object in this JVM. Arguments name a command and
 * a method, one argument may hold several commands split by semicolons, and scripts can come from
 * a file or from standard input. String results print as they are and other results as indented
 * JSON. Errors escape run unless --ignoreErrors or -v turns them into exit code 1 and a message.
 * java() launches a JVM on the same class path; JmxCLITest shares it, and here it runs --printall,
 * which exits.
 */
package com.quanoren.commons.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.commons.command.local.LocalCLI;
import com.quanoren.commons.command.local.LocalCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalCLITest {

    enum TestCommand implements LocalCommand {
        CALC;

        @Override
        public Class<?> getCommandClass() {
            return Calc.class;
        }

        @Override
        public String getName() {
            return "calc";
        }

        @Override
        public boolean showUndocumented() {
            return false;
        }

        @Override
        public Object constructClass() {
            return new Calc();
        }
    }

    /**
     * The descriptions on the class and its methods are what the usage and --printall outputs
     * below show.
     */
    @CommandDescription("Test calculator")
    public static class Calc {
        @CommandDescription("Joins the words")
        public String echo(String... words) {
            return String.join(" ", words);
        }

        @CommandDescription("Adds a and b")
        public Map<String, Integer> add(String a, String b) {
            return Map.of("sum", Integer.parseInt(a) + Integer.parseInt(b));
        }

        @CommandDescription("Fails with the message")
        public void fail(String message) throws CommandException {
            throw new CommandException(message);
        }
    }

    /**
     * Being a record, Run compares all three fields, so one assertEquals checks a whole result.
     */
    record Run(int rc, String out, String err) { }

    private static LocalCLI<TestCommand> cli(PrintStream out, PrintStream err) {
        CommandsImpl<TestCommand> commands = new CommandsImpl<>();
        commands.addCommands(TestCommand.values());
        return new LocalCLI<>(LocalCLI.configuration("test", commands).out(out).error(err));
    }

    private static Run run(String... args) throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        int rc = cli(new PrintStream(out, true), new PrintStream(err, true)).run(args);
        return new Run(rc, out.toString(), err.toString());
    }

    /** A new JVM on this test's class path: the class loader's URLs (JUnit console) or java.class.path (surefire). */
    static ProcessBuilder java(String... args) throws Exception {
        // Path.of(url.toURI()) turns each file URL into a file system path, decoding escapes such
        // as %20.
        String cp = System.getProperty("java.class.path");
        if (LocalCLITest.class.getClassLoader() instanceof URLClassLoader loader) {
            List<String> paths = new ArrayList<>();
            for (URL url : loader.getURLs()) {
                paths.add(Path.of(url.toURI()).toString());
            }
            cp = String.join(File.pathSeparator, paths);
        }
        // Using the running JDK's own java executable keeps the child on the same runtime.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp));
        command.addAll(List.of(args));
        return new ProcessBuilder(command);
    }

    /** Runs the CLI in its own JVM, for --printall which exits. */
    public static void main(String[] args) throws Throwable {
        // The exit code from run becomes the process exit value that the printall test checks.
        System.exit(cli(System.out, System.err).run(args));
    }

    @Test
    void methodsPrintStringsAsIsAndOtherResultsAsJson() throws Throwable {
        // The quoted argument x y stays one word and is joined to z with a space.
        assertEquals(new Run(0, "x y z\n", ""), run("calc", "echo", "x y", "z"));
        // The semicolon splits one argument into two commands; the Map result prints as indented
        // JSON.
        assertEquals(new Run(0, "one\n{\n  \"sum\": 3\n}\n", ""), run("calc echo one; calc add 1 2"));
    }

    @Test
    void scriptFileAndStdinRunEveryCommand(@TempDir Path dir) throws Throwable {
        // A # starts a comment up to the end of the line, hiding the semicolon and the command
        // after it; quotes keep a b one word, and the blank line runs nothing.
        String script = "# a script; calc echo commented\ncalc echo 'a b' # trailing; calc echo commented\n\ncalc echo c\n";
        Path file = Files.writeString(dir.resolve("script"), script);
        assertEquals(new Run(0, "a b\nc\n", ""), run("--file", file.toString()));

        InputStream in = System.in;
        // A - file name reads the script from System.in, which is swapped here and restored in
        // finally for later tests.
        System.setIn(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
        try {
            assertEquals(new Run(0, "a b\nc\n", ""), run("-f", "-"));
        } finally {
            System.setIn(in);
        }
        // A script file combined with a command on the line returns 1.
        assertEquals(1, run("--file", file.toString(), "calc", "echo").rc());
    }

    @Test
    void errorsAreThrownUnlessIgnoredOrVerbose() throws Throwable {
        // With no options, the NumberFormatException from Integer.parseInt escapes run.
        assertThrows(NumberFormatException.class, () -> run("calc", "add", "1", "x"));
        // With --ignoreErrors the message goes to err and the code is 1, and echo after, in the
        // same line, prints nothing.
        assertEquals(new Run(1, "", "For input string: \"x\"\n"), run("--ignoreErrors", "calc add 1 x; calc echo after"));

        assertThrows(CommandException.class, () -> run("calc", "fail", "boom"));
        // -v turns the CommandException into its message on err and exit code 1.
        assertEquals(new Run(1, "", "boom\n"), run("-v", "calc", "fail", "boom"));
    }

    @Test
    void usageAndMethodListOnBadInput() throws Throwable {
        Run noArgs = run();
        assertEquals(1, noArgs.rc());
        assertTrue(noArgs.err().startsWith("Insignificant number of arguments. Valid arguments:\ntest "), noArgs.err());
        // The usage lists each command as a tab, its name, a dash and its class description.
        assertTrue(noArgs.err().endsWith("\tcalc - Test calculator\n"), noArgs.err());

        Run unknownMethod = run("calc", "nosuch");
        assertEquals(1, unknownMethod.rc());
        assertTrue(unknownMethod.err().startsWith("Invalid argument supplied: nosuch\n"), unknownMethod.err());
        // An unknown method lists the command's methods with their descriptions.
        assertTrue(unknownMethod.err().contains("\necho - Joins the words\n"), unknownMethod.err());

        Run unknownCommand = run("nosuch", "echo");
        assertEquals(1, unknownCommand.rc());
        assertTrue(unknownCommand.err().startsWith("Invalid command supplied <nosuch>. Valid arguments:\n"));
    }

    @Test
    void printAllPrintsTheCommandDocsAndExits(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("out");
        // A separate JVM is used because --printall exits. Output goes to a file, so a full pipe
        // cannot stall the child.
        Process p = java(LocalCLITest.class.getName(), "--printall").redirectErrorStream(true).redirectOutput(log.toFile()).start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        // destroyForcibly ends a child that overran the wait and is harmless if it has already
        // exited.
        p.destroyForcibly();
        String out = Files.readString(log);
        assertTrue(ended, out);
        assertEquals(0, p.exitValue(), out);
        // Each command prints as a header line, its description, then a pre block.
        assertTrue(out.contains("=== calc ===\nTest calculator\n<pre>\n"), out);
        assertTrue(out.contains("\nadd - Adds a and b\n"), out);
    }
}
