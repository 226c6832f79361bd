package com.quanoren.commons.command;

import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableSet;
import com.quanoren.commons.command.opt.Options;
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
import java.util.Objects;

import javax.annotation.CheckReturnValue;

import org.apache.commons.lang.ArrayUtils;

/**
 * Base for building a command line interface.
 * 
 * <p>
 * This CommandLineInterface class accepts the following command line options:
 * <ul>
 * <li>--file|-f - used to give a file to parse for commands</li>
 * <li>--ignoreErrors - ignore errors</li>
 * <li>--verbose|-v - print verbose error messages
 * <li>--printall - print all information and exit
 * <li>--hidden - include hidden options when printall/help is enabled
 * </ul>
 * 
 * <p>
 * Commands must implement the {@link Command} interface. Methods on the command class that can be invoked must be
 * public. This CommandLineInterface class can be sub-classed to provide an interface to the command line.
 * The first word of a command line selects the command, the second word selects the method on the command class
 * by name, and the remaining words are passed to the method as String parameters. If no method matches then the
 * available methods are printed.
 * 
 *
 * @param <C> The command type to use
 */
public abstract class CommandLineInterface<C extends Command> {
	private static final int RC_OK = 0;

	private static final int RC_ERROR = 1;

	//Basic options for command line
	protected final Options.Option optFile = new Options.Option("file", "f", true, null, false);

	protected final Options.Option optIgnoreErrors = new Options.Option("ignoreErrors");

	protected final Options.Option optVerbose = new Options.Option("verbose", "v");

	protected final Options.Option optPrintAll = new Options.Option("printall");

	protected final Options.Option optHidden = new Options.Option("hidden");

	private final String executableName;

	private final Options options;

	private final Commands<C> commands;

	private final PrintStream out;

	private final PrintStream error;

	private boolean connected = false;

	private final boolean enablePrefixMethodNames;

	private final boolean enableCaseInsensitiveMethodNames;

	/**
	 * Create a configuration builder with required settings.
	 * 
	 * @param executableName The name of the application
	 * @param commands The supported commands
	 * @return an empty builder with the required settings
	 */
	protected static <C extends Command> Configuration<C> configurationBase(String executableName, Commands<C> commands) {
		return new Configuration<C>(executableName, commands);
	}

	/**
	 * Use of this constructor is deprecated and {@link #configurationBase} should be used instead.
	 * Initialise stuff so we can run.
	 * 
	 * @param executableName The name of the application
	 * @param commands The supported commands
	 */
	@Deprecated
	protected CommandLineInterface(String executableName, Commands<C> commands) {
		this(configurationBase(executableName, commands));
	}

	/**
	 * Use of this constructor is deprecated and {@link #configurationBase} should be used instead.
	 * Initialise stuff so we can run.
	 * 
	 * @param executableName The name of the application
	 * @param commands The supported commands
	 * @param options Any commandline options that you wish
	 */
	@Deprecated
	protected CommandLineInterface(String executableName, Commands<C> commands, Options.Option... options) {
		this(configurationBase(executableName, commands).options(options));
	}

	/**
	 * Use of this constructor is deprecated and {@link #configurationBase} should be used instead.
	 * Initialise stuff so we can run.
	 * 
	 * @param executableName The name of the application
	 * @param commands The supported commands
	 * @param options Any command line options that you wish
	 * @param out A stream to write normal output too
	 * @param error A stream to write error output to
	 */
	@Deprecated
	protected CommandLineInterface(String executableName, Commands<C> commands, Options.Option[] options, PrintStream out, PrintStream error) {
		this(configurationBase(executableName, commands).options(options).out(out).error(error));
	}

	/**
	 * Initialise stuff so we can run.
	 * 
	 * @param configuration The configuration of the interface
	 */
	protected CommandLineInterface(Configuration<C> configuration) {
		executableName = configuration.executableName;
		commands = configuration.commands;
		options = new Options(ImmutableSet.<Options.AbstractOption<?>> of(optFile, optIgnoreErrors, optVerbose, optPrintAll, optHidden));
		if (configuration.options != null) {
			options.add(configuration.options);
		}
		out = configuration.out;
		error = configuration.error;
		enablePrefixMethodNames = configuration.enablePrefixMethodNames;
		enableCaseInsensitiveMethodNames = configuration.enableCaseInsensitiveMethodNames;
	}

	/**
	 * Parse the command line and then execute commands.
	 * 
	 * @param args The command line arguments
	 * @return the result code of the run
	 * @throws Throwable If a throwable occurs and ignoreErrors is false
	 */
	@CheckReturnValue
	public int run(String... args) throws Throwable {
		String command[] = parseArguments(args);
		if (command == null) {
			return RC_ERROR;
		}

		Iterable<String[]> commandsToRun;
		if (optFile.getValue() == null) {
			if (command.length == 1) {
				commandsToRun = new CommandParser(new StringReader(command[0]));
			} else {
				commandsToRun = Collections.singleton(command);
			}
		} else {
			commandsToRun = new CommandParser(optFile.getValue());
		}

		int result = 1;
		try {
			result = runCommands(commandsToRun);
		} catch (CommandException e) {
			//If not verbose then rethrow errors
			if (!optVerbose.isPresent()) {
				throw e;
			}
			printlnErr(e.getMessage());
		}
		return result;
	}

	/**
	 * This method allows sub classes the option to apply and then validate each option.
	 * 
	 * @param args The commands entered by the user
	 * @throws IllegalArgumentException If the command and arguments are deemed insane
	 */
	protected void validateAndApplyArgs(String[] args) throws IllegalArgumentException {
		if (optPrintAll.isPresent()) {
			showAllCommandDetails(optHidden.isPresent());
			System.exit(0);
		}

		if (optFile.getValue() == null && args.length == 0) {
			throw new IllegalArgumentException("Insignificant number of arguments. Valid arguments:");
		}

		if (optFile.getValue() != null && args.length != 0) {
			throw new IllegalArgumentException("Can not specify file and a command on the commandline");
		}
	}

	/**
	 * Establish the connection to the supported system.
	 * 
	 * @throws IOException If there is a connection problem
	 */
	protected abstract void createConnection() throws IOException;

	/**
	 * Create an instance of the command handler.
	 * 
	 * @param command The command to create, this will be used to find the correct object type
	 * @return The create object instance
	 * @throws Exception If there is a problem creating the command object
	 */
	protected abstract Object createCommandObject(C command) throws Exception;

	/**
	 * Close the connection down now that we are finished.
	 */
	protected abstract void closeConnection();

	/**
	 * Add some command options to the command line parser.
	 * 
	 * @param newOptions The new options to parse for
	 */
	protected void addCommandOptions(Collection<Options.AbstractOption<?>> newOptions) {
		options.add(newOptions);
	}

	/**
	 * Parse the arguments we have been given from the command line.
	 * <p>
	 * If we have no arguments that is an error, we then call the parse options and if that returns success then we
	 * return the commands out of it.
	 * 
	 * @param args The command line arguments to process
	 * @return The parsed arguments
	 */
	private String[] parseArguments(String[] args) {
		//Check we have enough commands
		if (args.length < 1) {
			showCommands("Insignificant number of arguments. Valid arguments:", false, false);
			return null;
		}

		String command[] = null;
		//Parse the command line, then execute the command
		try {
			command = options.parse(args);
			validateAndApplyArgs(command);
		} catch (IllegalArgumentException e) {
			showCommands(e.getMessage());
			command = null;
		}

		return command;
	}

	/**
	 * Parse the analysed command line and run the commands in it.
	 * 
	 * @param commandsToRun The command lines to run
	 * @return The result code of the last command run
	 * @throws Throwable If there is a problem running the command
	 */
	private int runCommands(Iterable<String[]> commandsToRun) throws Throwable {
		int result = RC_OK;
		try {
			for (String[] command : commandsToRun) {
				try {
					result = runCommand(command);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					result = handleException(cause);
				} catch (Exception e) {
					result = handleException(e);
				}

				if (result != RC_OK) {
					break;
				}
			}
		} finally {
			if (connected) {
				closeConnection();
			}
		}
		return result;
	}

	private int handleException(Throwable e) throws Throwable {
		if (!optIgnoreErrors.isPresent()) {
			throw e;
		}
		printlnErr(e.getMessage());
		return 1;
	}

	/**
	 * Run the specified command
	 * 
	 * @param args The command and arguments to run
	 * @return The result of the run
	 * @throws Exception If there is a problems running the command
	 */
	private int runCommand(String[] args) throws Exception {
		int firstCommandArg = 2;
		//Get the Command and method accessible from the command line
		C command = commands.getCommand(args[0]);
		if (command == null) {
			showCommands("Invalid command supplied <" + args[0] + ">. Valid arguments:");
			return RC_ERROR;
		}

		if (args.length < firstCommandArg) {
			showCommandDetails(command, "Insignificant number of arguments. Valid arguments:", optHidden.isPresent());
			return RC_ERROR;
		}

		int paramsLen = args.length - firstCommandArg;
		//Selected best command method
		MethodCandidate candidate = selectMethod(command, args[1], paramsLen);

		if (candidate == null) {
			//If we didnt find a match then print the list of methods
			showCommandDetails(command, "Invalid argument supplied: " + args[1], args[1], false);
			return RC_ERROR;
		}

		//If we havent established the connection yet then do so now
		if (!connected) {
			createConnection();
			connected = true;
		}

		//Create the command object now
		Object object = createCommandObject(command);
		//Invoke the method and get the result
		Object result = candidate.invoke(object, args, 2);

		Class<?> returnType = candidate.returnType();
		if (!returnType.equals(void.class) && result != null) {
			String resultString;
			if (returnType.equals(String.class)) {
				resultString = result.toString();
			} else {
				resultString = GsonHelper.toPrettyJson(result);
			}
			println(resultString);
		}

		return RC_OK;
	}

	/**
	 * Determine exactly which method on {@code command} should be invoked based upon
	 * the specified method prefix or name, and the number of parameter to be passed to that method.
	 * 
	 * @param command the command for which a method is to be invoked
	 * @param methodPrefixOrName The method to be invoked.  This may be the method's full name,
	 * or a prefix, or even a case-insensitive case.
	 * @param paramsLen The number of parameters to be passed to the method.
	 * @return The selected method
	 */
	private MethodCandidate selectMethod(Command command, String methodPrefixOrName, int paramsLen) {
		Class<?> clazz = command.getCommandClass();

		MethodCandidate candidate = null;
		boolean ambiguous = false;
		for (Method m : clazz.getMethods()) {
			MethodCandidate mc = methodEligibility(m, methodPrefixOrName, paramsLen);
			if (!mc.isCompatible(candidate)) {
				ambiguous = true;
			} else if (mc.isBetterThan(candidate)) {
				candidate = mc;
				if (candidate.isExact()) {
					break;
				}
			}
		}

		return (candidate != null && candidate.isEligible()
				&& !(ambiguous && candidate.name != NameEligibility.EXACT)) ? candidate : null;
	}

	/**
	 * Determine if the specified method should be considered in the candidacy list
	 * for the selected method.
	 * 
	 * @param method The candidate method
	 * @param prefixOrName The method to be invoked.  This may be the method's full name,
	 * or a prefix, or even a case-insensitive case.
	 * @param paramsLen The number of parameters specified which should be passed to the method.
	 * @return A match that qualifies how well matching is done
	 */
	private MethodCandidate methodEligibility(Method method, String prefixOrName, int paramsLen) {
		if (method.getDeclaringClass() == Object.class) {
			return MethodCandidate.NONE;
		}

		String methodName = method.getName();
		NameEligibility ne;
		if (methodNameEquals(methodName, prefixOrName)) {
			ne = NameEligibility.EXACT;
		} else if (methodNameStartsWith(methodName, prefixOrName)) {
			ne = NameEligibility.PARTIAL;
		} else {
			return MethodCandidate.NONE;
		}

		int parameterCount = method.getParameterTypes().length;
		if (parameterCount == 0) {
			return MethodCandidate.create(method, ne, paramsLen == 0 ? ParamEligibilty.EXACT : ParamEligibilty.NONE,
					parameterCount);
		}

		if (parameterCount > (paramsLen + 1)) {
			return MethodCandidate.create(method, ne, ParamEligibilty.NONE, parameterCount);
		}

		Class<?>[] parameterTypes = method.getParameterTypes();
		for (int i = 0, n = parameterTypes.length - 1; i < n; i++) {
			Class<?> c = parameterTypes[i];
			if (c != String.class) {
				return MethodCandidate.create(method, ne, ParamEligibilty.NONE, parameterCount);
			}
		}

		Class<?> lastParameterType = parameterTypes[parameterTypes.length - 1];
		ParamEligibilty pe;
		if (lastParameterType == String[].class) {
			pe = ParamEligibilty.VARARGS;
		} else if (paramsLen == parameterTypes.length && lastParameterType == String.class) {
			pe = ParamEligibilty.EXACT;
		} else {
			pe = ParamEligibilty.NONE;
		}

		return MethodCandidate.create(method, ne, pe, parameterCount);
	}

	/**
	 * Print out the command list to the output.
	 * 
	 * @param msg The message to print.
	 */
	protected void showCommands(String msg) {
		showCommands(msg, optHidden.isPresent(), false);
	}

	/**
	 * Print out the command list to the output.
	 * 
	 * @param msg The message to print.
	 * @param includeHidden Whether to include hidden commands.
	 * @param includeDetails Whether to include details about the options the commands.
	 */
	private void showCommands(String msg, boolean includeHidden, boolean includeDetails) {
		StringBuilder sb = new StringBuilder();
		showCommands(sb, msg, includeHidden, includeDetails);
		printErr(sb.toString());
	}

	private void showCommands(StringBuilder sb, String msg, boolean includeHidden, boolean includeDetails) {
		if (!includeDetails) {
			sb.append(msg).append('\n');
			sb.append(executableName).append(' ');
			options.forHelp(sb).append(" ( --file < file> | command args ... | commands)\n");
		}

		for (C jc : commands.getCommands()) {
			Class<?> clazz = jc.getCommandClass();
			CommandDescription description = clazz.getAnnotation(CommandDescription.class);
			if (isHidden(clazz) && !includeHidden) {
				continue;
			}

			if (includeDetails) {
				sb.append("\n\n<br>\n"); //MediaWiki newline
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
				sb.append("<pre>\n"); //MediaWiki disable
				showCommandDetails(sb, jc, "", includeHidden);
				sb.append("</pre>\n"); //MediaWiki enable
			}
		}
	}

	private void showAllCommandDetails(boolean includeHidden) {
		StringBuilder sb = new StringBuilder("<pre>\n"); //MediaWiki disable
		showCommands(sb, "", includeHidden, false);
		sb.append("</pre>\n\n"); //MediaWiki enabled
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
		printErr(sb.toString());
	}

	private void showCommandDetails(StringBuilder sb, Command ac, String msg, String method, boolean includeHidden) {
		sb.append(msg).append('\n');
		showCommandDetailsInner(sb, ac, method, includeHidden);
	}

	private void showCommandDetailsInner(StringBuilder sb, Command ac, String method, boolean includeHidden) {
		boolean methodFound = method == null;
		for (Method m : ac.getCommandClass().getMethods()) {
			CommandDescription description = m.getAnnotation(CommandDescription.class);
			if ((method == null || m.getName().equals(method)) && (!isHidden(m) || includeHidden)
					&& !isDuplicate(m) && (ac.showUndocumented() || description != null)) {
				methodFound = true;
				sb.append('\n').append(m.getName());
				CommandParams commandParams = m.getAnnotation(CommandParams.class);
				String params[] = null;
				if (commandParams != null) {
					String[] required = commandParams.required();
					for (String param : required) {
						sb.append(' ').append(param);
					}
					String[] optional = commandParams.optional();
					if (optional.length > 0) {
						sb.append(" [");
						for (String param : optional) {
							sb.append(' ').append(param);
						}
						sb.append(" ]");
					}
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
					for (int i = 0; i < paramAnnots.length; i++) {
						Annotation[] anns = paramAnnots[i];
						for (Annotation a : anns) {
							if (a instanceof CommandDescription) {
								sb.append('\t').append(params[i]).append(" - ").append(((CommandDescription) a).value()).append('\n');
							}
						}
					}
				}
			}
		}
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

	private boolean methodNameEquals(String methodName, String name) {
		return enableCaseInsensitiveMethodNames ? methodName.equalsIgnoreCase(name)
				: methodName.equals(name);
	}

	private boolean methodNameStartsWith(String methodName, String prefix) {
		return enablePrefixMethodNames
				? methodName.regionMatches(enableCaseInsensitiveMethodNames, 0, prefix, 0, prefix.length())
				: false;
	}

	/**
	 * Prints msg to the configured standard output stream, which defaults to {@link System#out}.
	 * 
	 * @param msg The text to print
	 */
	private void print(String msg) {
		out.print(msg);
	}

	/**
	 * Adds a newline to the end of the string passed to this method and prints it to the
	 * configured standard output stream, which defaults to {@link System#out}.
	 * 
	 * @param msg The line of text to print
	 */
	private void println(String msg) {
		out.println(msg);
	}

	/**
	 * Prints msg to the configured standard error stream, which defaults to {@link System#err}.
	 * 
	 * @param msg The message to print
	 */
	private void printErr(String msg) {
		error.print(msg);
	}

	/**
	 * Adds a newline to the end of the string passed to this method and prints it to the
	 * configured standard error stream, which defaults to {@link System#err}.
	 * 
	 * @param msg The message to print
	 */
	private void printlnErr(String msg) {
		error.println(msg);
	}

	/**
	 * Configuration for {@link CommandLineInterface}.
	 * 
	 * <p>
	 * If a configuration setting is not set then defaults are used:
	 * <ul>
	 * <li>options = null</li>
	 * <li>out = {@link System#out}</li>
	 * <li>error = {@link System#err}</li>
	 * <li>enablePrefixMethodNames = {@code false}</li>
	 * <li>enableCaseInsensitiveMethodNames = {@code false}</li>
	 * </ul>
	 * 
	 * @param <C> The Command type being used.
	 */
	public static class Configuration<C extends Command> {
		private final String executableName;

		private final Commands<C> commands;

		private Collection<Options.AbstractOption<?>> options;

		private PrintStream out = System.out;

		private PrintStream error = System.err;

		private boolean enablePrefixMethodNames;

		private boolean enableCaseInsensitiveMethodNames;

		private Configuration(String executableName, Commands<C> commands) {
			this.executableName = Preconditions.checkNotNull(executableName);
			this.commands = Preconditions.checkNotNull(commands);
		}

		public Configuration<C> options(Options.AbstractOption<?> ... options) {
			if (options.length > 0) {
				if (this.options == null) {
					this.options = new ArrayList<Options.AbstractOption<?>>(options.length);
				}
				for (Options.AbstractOption<?> o : options) {
					this.options.add(o);
				}
			}
			return this;
		}

		public Configuration<C> out(PrintStream standardOut) {
			out = standardOut;
			return this;
		}

		public Configuration<C> error(PrintStream standardError) {
			error = standardError;
			return this;
		}

		public Configuration<C> enablePrefixMethodNames(boolean enablePrefixMethodNames) {
			this.enablePrefixMethodNames = enablePrefixMethodNames;
			return this;
		}

		public Configuration<C> enableCaseInsensitiveMethodNames(boolean enableCaseInsensitiveMethodNames) {
			this.enableCaseInsensitiveMethodNames = enableCaseInsensitiveMethodNames;
			return this;
		}
	}

	private static enum NameEligibility {
		NONE, PARTIAL, EXACT
	}

	private static enum ParamEligibilty {
		NONE {
			@Override
			Object[] makeParameters(Object[] args, int offset, int paramCount) {
				throw new UnsupportedOperationException();
			}
		},
		VARARGS {
			@Override
			Object[] makeParameters(Object[] args, int offset, int paramCount) {
				Object[] params = new Object[paramCount];
				System.arraycopy(args, offset, params, 0, paramCount - 1);
				params[paramCount - 1] = Arrays.copyOfRange(args, offset + paramCount - 1, args.length);
				return params;
			}
		},
		EXACT {
			@Override
			Object[] makeParameters(Object[] args, int offset, int paramCount) {
				Preconditions.checkArgument(args.length == paramCount + offset);
				return Arrays.copyOfRange(args, offset, args.length);
			}
		};

		abstract Object[] makeParameters(Object[] args, int offset, int paramCount);
	}

	private static class MethodCandidate implements Comparable<MethodCandidate> {
		private static final MethodCandidate NONE = new MethodCandidate(null, NameEligibility.NONE,
				ParamEligibilty.NONE, -1);

		private final Method method;

		private final NameEligibility name;

		private final ParamEligibilty param;

		private final int parameterCount;

		public static MethodCandidate create(Method method, NameEligibility name, ParamEligibilty param,
				int parameterCount) {
			if (name == NameEligibility.NONE || (name == NameEligibility.EXACT && param == ParamEligibilty.NONE)) {
				return MethodCandidate.NONE;
			}

			return new MethodCandidate(method, name, param, parameterCount);
		}

		private MethodCandidate(Method method, NameEligibility name, ParamEligibilty param, int parameterCount) {
			this.method = method;
			this.name = name;
			this.param = param;
			this.parameterCount = parameterCount;
		}

		public boolean isEligible() {
			return name != NameEligibility.NONE && param != ParamEligibilty.NONE;
		}

		public Object invoke(Object object, Object[] args, int offset)
				throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
		{
			Object[] parameters = param.makeParameters(args, offset, parameterCount);

			return method.invoke(object, parameters);
		}

		public Class<?> returnType() {
			return method.getReturnType();
		}

		public boolean isCompatible(MethodCandidate other) {
			if (name == NameEligibility.PARTIAL && other != null && name == other.name) {
				return method.getName().equals(other.method.getName());
			}
			return true;
		}

		public boolean isExact() {
			return name == NameEligibility.EXACT && param == ParamEligibilty.EXACT;
		}

		public boolean isBetterThan(MethodCandidate other) {
			return other == null || compareTo(other) > 0;
		}

		public int parameterCount() {
			return parameterCount;
		}

		@Override
		public int compareTo(MethodCandidate o) {
			return ComparisonChain.start()
					.compare(name, o.name)
					.compare(param, o.param)
					.compare(parameterCount(), o.parameterCount())
					.result();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			} else if (!(obj instanceof MethodCandidate)) {
				return false;
			}

			MethodCandidate o = (MethodCandidate) obj;
			return Objects.equals(name, o.name) && Objects.equals(param, o.param)
					&& parameterCount() == o.parameterCount();
		}

		@Override
		public int hashCode() {
			return Objects.hash(name, param, parameterCount());
		}
	}
}
