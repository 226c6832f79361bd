/*
 * Drives a command-line tool: it parses global options and runs commands by reflection. The
 * commands come from the leftover arguments, from one leftover argument read as script text, or
 * from a --file script. Each command line is a registered command name, then a public method name
 * on that command's class, then String arguments. run parses and validates first, then runCommands
 * loops over runCommand. runCommand resolves the method, opens the subclass's connection on first
 * use, invokes the method on an object from createCommandObject and prints the result. The help
 * text reads the CommandDescription, CommandParams, CommandHidden and CommandDuplicate
 * annotations.
 */
package com.quanoren.commons.command;

import com.quanoren.commons.command.opt.Options;
import com.quanoren.commons.command.opt.Options.Option;
import com.quanoren.commons.util.GsonHelper;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public abstract class CommandLineInterface<C extends Command> {
	/**
	 * Option values are read from these static objects after options.parse, so every instance of
	 * every subclass shares them.
	 */
	protected static final Option OPT_FILE = new Option("file", "f", true, null, false);
	protected static final Option OPT_IGNORE_ERRORS = new Option("ignoreErrors");
	protected static final Option OPT_VERBOSE = new Option("verbose", "v");
	protected static final Option OPT_PRINT_ALL = new Option("printall");
	protected static final Option OPT_HIDDEN = new Option("hidden");
	private static final Collection<Option> BASE_OPTS;
	static {
		List<Option> tmp = new ArrayList<Option>();
		tmp.add(OPT_FILE);
		tmp.add(OPT_IGNORE_ERRORS);
		tmp.add(OPT_VERBOSE);
		tmp.add(OPT_PRINT_ALL);
		tmp.add(OPT_HIDDEN);
		BASE_OPTS = Collections.unmodifiableCollection(tmp);
	}

	private final String executableName;
	private final Options options;
	private final Commands<C> commands;
	private final PrintStream standardOut;
	private final PrintStream standardError;
	/**
	 * Set once the first command resolves, so createConnection runs at most once per instance and
	 * finally closes only a connection that was opened.
	 */
	private boolean connected = false;

	protected CommandLineInterface(String executableName, Commands<C> commands) {
		this(executableName, commands, (Option[]) null);
	}

	protected CommandLineInterface(
			String executableName,
			Commands<C> commands,
			Option... options) {
		this(executableName, commands, options, System.out, System.err);
	}

	protected CommandLineInterface(
			String executableName,
			Commands<C> commands,
			Option[] options,
			PrintStream out,
			PrintStream error) {
		this.executableName = executableName;
		this.commands = commands;
		// The base options always come first; a subclass's extra options are appended after them.
		this.options = new Options(CommandLineInterface.BASE_OPTS);
		// Null, as passed by the two-argument constructor, means only the base options are used.
		if (options != null) {
			this.options.add(options);
		}
		standardOut = out;
		standardError = error;
	}

	public void run(String[] args) throws Throwable {
		String[] command = parseArguments(args);
		Iterable<String[]> commandsToRun;
		// Without --file, a single leftover argument goes to CommandParser as script text, while
		// two or more leftovers form one command as given; validation has already ruled out zero.
		if (OPT_FILE.getValue() == null) {
			if (command.length == 1) {
				commandsToRun = new CommandParser(new StringReader(command[0]));
			} else {
				commandsToRun = Collections.singleton(command);
			}
		} else {
			commandsToRun = new CommandParser(OPT_FILE.getValue());
		}
		runCommands(commandsToRun);
	}

	/**
	 * Protected so subclasses can add checks. printall is handled before the other rules and ends
	 * the process with status 0. Otherwise exactly one of --file or a command must be given. A
	 * violation throws, which parseArguments turns into the listing and status 1.
	 */
	protected void validateAndApplyArgs(String[] command) throws IllegalArgumentException {
		if (OPT_PRINT_ALL.isPresent()) {
			showAllCommandDetails(OPT_HIDDEN.isPresent());
			System.exit(0);
		}
		if (OPT_FILE.getValue() == null && command.length == 0) {
			throw new IllegalArgumentException("Insignificant number of arguments. Valid arguments:");
		} else if (OPT_FILE.getValue() != null && command.length	!= 0) {
			throw new IllegalArgumentException("Can not specify file and a command on the commandline");
		}
	}

	protected abstract void createConnection() throws IOException;

	protected abstract Object createCommandObject(C command) throws Exception;

	protected abstract void closeConnection();

	/**
	 * Exits with status 1 instead of returning when there are no arguments or when parsing or
	 * validation throws IllegalArgumentException. The no-argument listing passes false for hidden
	 * commands because no option has been parsed yet.
	 */
	private String[] parseArguments(String[] args) {
		if (args.length < 1) {
			// Show commands
			showCommands("Insignificant number of arguments. Valid arguments:", false, false);
			System.exit(1);
		}

		String[] command = null;
		try {
			command = options.parse(args);
			validateAndApplyArgs(command);
		} catch(IllegalArgumentException e) {
			showCommands(e.getMessage());
			System.exit(1);
		}

		return command;
	}

	/**
	 * Stops at the first failure unless ignoreErrors is set, in which case handleException reports
	 * it and the loop moves on. ExitCommandException is rethrown past the generic catch, so it
	 * ends the whole run.
	 */
	private void runCommands(Iterable<String[]> commandsToRun) throws Throwable {
		try {
			for (String[] command : commandsToRun) {
				try {
					runCommand(command);
				} catch (InvocationTargetException e) {
					// Unwraps the exception thrown inside the invoked command method, so its own
					// message is reported or rethrown.
					Throwable cause = e.getCause();
					handleException(cause);
				} catch (ExitCommandException e) {
					throw e;
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (ExitCommandException e) {
			// Disconnect before exiting...
			closeConnection();
			// System.exit does not return, so the finally block would never close the connection;
			// it is closed just above instead.
			e.exit();
		} finally {
			if (connected) {
				closeConnection();
			}
		}
	}

	/**
	 * Rethrows unless ignoreErrors is present. With ignoreErrors only the message goes to the
	 * error stream and the caller continues with the next command.
	 */
	private void handleException(Throwable e) throws Throwable {
		if (!OPT_IGNORE_ERRORS.isPresent()) {
			throw e;
		} else {
			// We still print the error to STDERR
			standardError.println(e.getMessage());
		}
	}

	/**
	 * Builds the parameter types for getMethod: numStrings String entries, plus a trailing
	 * String[] when hasStringArr. For example, (2, true) gives String, String, String[].
	 */
	private static Class<?>[] createParams(int numStrings, boolean hasStringArr) {
		int len = (hasStringArr ? numStrings + 1 : numStrings);
		Class<?>[] params = new Class[len];
		Arrays.fill(params, 0, numStrings, String.class);
		if (hasStringArr) {
			params[numStrings] = String[].class;
		}
		return params;
	}

	/**
	 * args[0] is the command name, args[1] the method name, and the rest are the method's String
	 * arguments.
	 */
	private void runCommand(String[] args) throws Exception {
		int firstCommandArg = 2;
		C command = commands.getCommand(args[0]);
		if (command == null) {
			showCommands("Invalid command supplied <" + args[0] + ">. Valid arguments:");
			throw new ExitCommandException();
		}
		// A command name with no method prints that command's methods and ends the run.
		if (args.length < 2) {
			showCommandDetails(command, "Insignificant number of arguments. Valid arguments:", OPT_HIDDEN.isPresent());
			throw new ExitCommandException();
		}

		Class<?> clazz = command.getCommandClass();
		int paramsLen = args.length - firstCommandArg;
		Class<?>[] params = createParams(paramsLen, false);
		Method method = null;
		String[] stringArgs = Arrays.copyOfRange(args, firstCommandArg, args.length, String[].class);
		Object[] methodArgs = stringArgs;
		try {
			// First try with all params as String
			method = clazz.getMethod(args[1], params);
		} catch (NoSuchMethodException e) {
			// Then try to view the last param as String[]
			int numOfStringArgs = paramsLen;
			// Tries signatures with a trailing array, from most to fewest leading Strings, and
			// takes the first match. For cmd put a b c (paramsLen 3), put(String, String, String)
			// was tried above. Next come three Strings plus an empty String[], then a, b, [c], and
			// finally String[] alone with [a, b, c].
			while (numOfStringArgs >= 0) {
				params = createParams(numOfStringArgs, true);
				try {
					method = clazz.getMethod(args[1], params);
					// Found it!
					methodArgs = new Object[numOfStringArgs + 1];
					System.arraycopy(stringArgs, 0, methodArgs, 0, numOfStringArgs);
					int remainingLen = paramsLen - numOfStringArgs;
					String[] strArrArg = new String[remainingLen];
					System.arraycopy(stringArgs, numOfStringArgs, strArrArg, 0, remainingLen);
					methodArgs[numOfStringArgs] = strArrArg;
					break;
				} catch (NoSuchMethodException e1){
					// Decrement numOfStringArgs and try again
					--numOfStringArgs;
				}
			}
		}
		// No signature matched: the details are filtered to methods of that name, and
		// showCommandDetailsInner falls back to all methods if there are none.
		if (method == null) {
			showCommandDetails(command, "Invalid argument supplied: " + args[1], args[1], false);
			throw new ExitCommandException();
		}
		// Connecting only after the method resolves means a failed lookup never opens a
		// connection.
		if (!connected) {
			// Connect now that we have a command to run
			createConnection();
			connected = true;
		}

		// A command object is requested for every command run, including each line of a script.
		Object object = createCommandObject(command);

		Object result = method.invoke(object, methodArgs);
		Class<?> returnType = method.getReturnType();
		// Void methods and null results print nothing. String results print as they are; anything
		// else prints as pretty JSON via GsonHelper.
		if (!returnType.equals(void.class) && result != null) {
			String resultString;
			if (returnType.equals(String.class)) {
				resultString = result.toString();
			} else {
				resultString = GsonHelper.toPrettyJson(result);
			}
			println(resultString);
		}
	}

	/**
	 * Honours the hidden option, unlike the no-argument listing in parseArguments.
	 */
	protected void showCommands(String msg) {
		showCommands(msg, OPT_HIDDEN.isPresent(), false);
	}

	private void showCommands(String msg, boolean includeHidden, boolean includeDetails) {
		StringBuilder sb = new StringBuilder();
		showCommands(sb, msg, includeHidden, includeDetails);
		print(sb.toString());
	}

	/**
	 * Without details it writes msg, a usage line and one tab-indented name - description line per
	 * command. With details it skips msg and the usage line; each command gets a heading, its
	 * description and its methods inside pre markers. Hidden commands appear only when
	 * includeHidden is set, and are then marked hidden.
	 */
	private void showCommands(StringBuilder sb, String msg, boolean includeHidden, boolean includeDetails) {
		if (!includeDetails) {
			sb.append(msg).append('\n');
			sb.append(executableName).append(' ');
			options.forHelp(sb).append(" ( --file < file> | command args ... | commands)\n");
		}

		for (Command jc : commands.getCommands()) {
			Class<?> clazz = jc.getCommandClass();
			CommandDescription description = clazz.getAnnotation(CommandDescription.class);
			if (!isHidden(clazz) || includeHidden) {
				if (includeDetails) {
					sb.append("\n\n<br>\n");
					sb.append("=== ").append(jc.getName()).append(" ===\n");
				} else {
					sb.append('\t').append(jc.getName()).append(" - ");
				}
				if (isHidden(clazz)) {
					sb.append("hidden - ");
				}
				if (description != null) {
					sb.append(description.value());
				}
				sb.append('\n');
				if (includeDetails) {
					sb.append("<pre>\n");
					showCommandDetails(sb, jc, "", includeHidden);
					sb.append("</pre>\n");
				}
			}
		}
	}

	/**
	 * Used by printall: a summary list inside pre markers, followed by the detailed section for
	 * every command.
	 */
	private void showAllCommandDetails(boolean includeHidden) {
		StringBuilder sb = new StringBuilder("<pre>\n");
		showCommands(sb, "",includeHidden, false);
		sb.append("</pre>\n\n");
		showCommands(sb, "", includeHidden, true);
		print(sb.toString());
	}

	private void showCommandDetails(Command ac, String msg, boolean includeHidden) {
		showCommandDetails(ac, msg, null, includeHidden);
	}

	private void showCommandDetails(StringBuilder sb, Command ac, String msg, boolean includeHidden) {
		showCommandDetails(sb, ac, msg, null, includeHidden);
	}

	private void showCommandDetails(Command ac, String msg, String method, boolean includeHidden) {
		StringBuilder sb = new StringBuilder();
		showCommandDetails(sb, ac, msg, method, includeHidden);
		print(sb.toString());
	}

	private void showCommandDetails(StringBuilder sb, Command ac, String msg, String method, boolean includeHidden) {
		sb.append(msg).append('\n');
		showCommandDetailsInner(sb, ac, method, includeHidden);
	}

	/**
	 * A null method lists every method. A method is listed only if its name matches, it is not
	 * hidden (unless includeHidden), it lacks CommandDuplicate, and it is documented or the
	 * command shows undocumented ones. getMethods yields public methods only, inherited ones
	 * included.
	 */
	private void showCommandDetailsInner(StringBuilder sb, Command ac, String method, boolean includeHidden) {
		boolean methodFound = (method == null);
		for (Method m : ac.getCommandClass().getMethods()) {
			CommandDescription description = m.getAnnotation(CommandDescription.class);
			if ((method == null || m.getName().equals(method))
					&& (!isHidden(m) || includeHidden)
					&& !isDuplicate(m)
					&& (ac.showUndocumented() || description != null)) {
				methodFound = true;
				sb.append('\n').append(m.getName());
				CommandParams commandParams = m.getAnnotation(CommandParams.class);
				String[] params = null;
				if (commandParams != null) {
					String[] required = commandParams.required();
					for (String param: required) {
						sb.append(' ').append(param);
					}
					String[] optional = commandParams.optional();
					if (optional.length > 0) {
						sb.append(" [");
						for (String param: optional) {
							sb.append(' ').append(param);
						}
						sb.append(" ]");
					}
					// Required names come first, then optional ones, paired by position with the
					// method's parameters below.
					params = (String[]) ArrayUtils.addAll(required, optional);
				}
				if (isHidden(m)) {
					sb.append(" - hidden");
				}
				if (description != null) {
					sb.append(" - ").append(description.value());
				}
				sb.append('\n');
				Annotation[][] paramAnnots = m.getParameterAnnotations();
				if (params != null) {
					// Only parameters that carry a CommandDescription get a line, named from
					// params by their index.
					for (int i = 0; i < paramAnnots.length; ++i) {
						Annotation[] anns = paramAnnots[i];
						for (Annotation a : anns) {
							if (a instanceof CommandDescription) {
								sb.append('\t').append(params[i]).append(" - ").append(((CommandDescription)a).value()).append('\n');
							}
						}
					}
				}
			}
		}

		// When a requested name matched nothing, all methods are listed instead; that call passes
		// null, so it cannot recurse again.
		if (!methodFound) {
			showCommandDetailsInner(sb, ac, null, includeHidden);
		}
	}

	private static boolean isHidden(AnnotatedElement element) {
		return element.isAnnotationPresent(CommandHidden.class);
	}

	private static boolean isDuplicate(AnnotatedElement element) {
		return element.isAnnotationPresent(CommandDuplicate.class);
	}

	private void print(String msg) {
		standardOut.print(msg);
	}

	private void println(String msg) {
		standardOut.println(msg);
	}
}
