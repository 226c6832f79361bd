/*
 * Runs commands either in this JVM or against another JVM's MBeans. Only whole arguments equal to
 * "--host" or "--port" pick the remote path; "--host=x" does not. Either path puts one enum's
 * constants into a CommandsImpl, wraps it in a CLI named "CommandsExample", passes the full
 * argument array to run, and exits with its result. The local command builds Numbers objects,
 * while the remote command names the RuntimeMXBean interface at the platform runtime MBean name.
 * Numbers parses each argument with Long.parseLong, so non-numeric input throws
 * NumberFormatException.
 */
import com.quanoren.commons.command.CommandDescription;
import com.quanoren.commons.command.CommandException;
import com.quanoren.commons.command.CommandParams;
import com.quanoren.commons.command.CommandsImpl;
import com.quanoren.commons.command.jmx.JmxCLI;
import com.quanoren.commons.command.jmx.JmxCommand;
import com.quanoren.commons.command.local.LocalCLI;
import com.quanoren.commons.command.local.LocalCommand;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Runs typed commands, {@code <command> <method> [args...]}, through the command framework.
 * <p>
 * With {@code --host} or {@code --port} the commands go to the MBeans of another JVM ({@link JmxCLI}),
 * otherwise they run in this JVM ({@link LocalCLI}). The exit code is the one the interface returns.
 */
public class CommandsExample {

    public static void main(String[] args) throws Throwable {
        List<String> argList = Arrays.asList(args);
        int rc;
        // The flags stay in args, so the JMX interface reads its host and port from the same array
        // it runs.
        if (argList.contains("--host") || argList.contains("--port")) {
            CommandsImpl<RemoteCommand> commands = new CommandsImpl<>();
            commands.addCommands(RemoteCommand.values());
            rc = new JmxCLI<>(JmxCLI.configuration("CommandsExample", commands)).run(args);
        } else {
            CommandsImpl<ExampleCommand> commands = new CommandsImpl<>();
            commands.addCommands(ExampleCommand.values());
            rc = new LocalCLI<>(LocalCLI.configuration("CommandsExample", commands)).run(args);
        }
        // The exit code of run becomes the process status, and the JVM ends even if other
        // non-daemon threads are still alive.
        System.exit(rc);
    }

    /**
     * The commands run in this JVM.
     */
    enum ExampleCommand implements LocalCommand {
        NUMBERS;

        @Override
        public Class<?> getCommandClass() {
            return Numbers.class;
        }

        @Override
        public String getName() {
            return "numbers";
        }

        @Override
        public boolean showUndocumented() {
            return false;
        }

        @Override
        public Object constructClass() {
            // Builds a new Numbers on each call; it holds no fields, so separate instances behave
            // the same.
            return new Numbers();
        }
    }

    /**
     * The commands run against the MBeans of the JVM given by {@code --host} and {@code --port}.
     */
    enum RemoteCommand implements JmxCommand {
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
                // ObjectName has no constructor free of the checked exception, and getObjectName
                // cannot declare it, so any failure is rethrown unchecked.
                return new ObjectName(ManagementFactory.RUNTIME_MXBEAN_NAME);
            } catch (MalformedObjectNameException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @CommandDescription("Whole-number arithmetic")
    public static class Numbers {

        @CommandDescription("Writes the number in hexadecimal")
        @CommandParams(required = "number")
        public String hex(@CommandDescription("a decimal number") String number) {
            // Parses decimal and prints the two's-complement hex of the long: "255" gives 0xff,
            // "-1" gives 0xffffffffffffffff.
            return "0x" + Long.toHexString(Long.parseLong(number));
        }

        @CommandDescription("Counts, adds and bounds the numbers")
        @CommandParams(optional = "number...")
        public Map<String, Long> stats(String... numbers) {
            // With no arguments the statistics are empty and count and sum are 0. With "3" and "5"
            // the count is 2, the sum 8, the min 3 and the max 5.
            LongSummaryStatistics s = Arrays.stream(numbers).mapToLong(Long::parseLong).summaryStatistics();
            // A LinkedHashMap keeps the keys in the order count, sum, min, max.
            Map<String, Long> result = new LinkedHashMap<>();
            result.put("count", s.getCount());
            result.put("sum", s.getSum());
            // An empty LongSummaryStatistics reports Long.MAX_VALUE as min and Long.MIN_VALUE as
            // max, so both keys are left out unless a number was given.
            if (s.getCount() > 0) {
                result.put("min", s.getMin());
                result.put("max", s.getMax());
            }
            return result;
        }

        @CommandDescription("Divides a by b")
        @CommandParams(required = { "a", "b" })
        public long divide(String a, String b) throws CommandException {
            // A zero divisor is reported as a CommandException naming a, instead of the
            // ArithmeticException that the division would throw.
            if (Long.parseLong(b) == 0) {
                throw new CommandException("Cannot divide " + a + " by zero");
            }
            // Long division truncates toward zero: 7 and 2 give 3, -7 and 2 give -3.
            return Long.parseLong(a) / Long.parseLong(b);
        }
    }
}
