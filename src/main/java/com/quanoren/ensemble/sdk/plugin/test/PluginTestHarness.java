package com.quanoren.ensemble.sdk.plugin.test;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonSyntaxException;
import com.quanoren.commons.io.IOUtils;
import com.quanoren.commons.util.GsonHelper;
import com.quanoren.ensemble.document.DocumentImpl;
import com.quanoren.ensemble.exception.NotFoundException;
import com.quanoren.ensemble.logging.HdsLogger;
import com.quanoren.ensemble.plugins.PluginClass;
import com.quanoren.ensemble.plugins.exception.InvalidPluginException;
import com.quanoren.ensemble.plugins.exception.PluginManagerException;
import com.quanoren.ensemble.plugins.manifest.PluginBundleManifest;
import com.quanoren.ensemble.plugins.manifest.PluginManifest;
import com.quanoren.ensemble.sdk.action.Action;
import com.quanoren.ensemble.sdk.action.DocumentActionProcessor;
import com.quanoren.ensemble.sdk.connector.ConnectorPlugin;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;
import com.quanoren.ensemble.sdk.model.Document;
import com.quanoren.ensemble.sdk.model.DocumentBuilder;
import com.quanoren.ensemble.sdk.model.DocumentFieldParser;
import com.quanoren.ensemble.sdk.model.DocumentFieldValue;
import com.quanoren.ensemble.sdk.model.StringDocumentFieldValue;
import com.quanoren.ensemble.sdk.model.UuidDocumentFieldValue;
import com.quanoren.ensemble.sdk.plugin.Plugin;
import com.quanoren.ensemble.sdk.plugin.PluginConfig;
import com.quanoren.ensemble.sdk.plugin.test.model.ActionTestModel;
import com.quanoren.ensemble.sdk.plugin.test.model.ConfiguredPlugin;
import com.quanoren.ensemble.sdk.plugin.test.model.DocumentTestModel;
import com.quanoren.ensemble.sdk.stage.StagePlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

/**
 * This class may be run from the command line to test a connector or stage plugin prior to deployment. Use the "-h" option at runtime for a help message. This is done by:
 * <ul>
 * <li>Running tests against a supplied jar file containing one or more plugins</li>
 * <li>Reading the test harness configuration to determine which plugins to test in a supplied jar file</li>
 * <li>Creating plugin instances using a supplied configuration</li>
 * <li>For connectors, testing the connector and its configured actions using a supplied document</li>
 * <li>For stages, testing the stage using a supplied document</li>
 * </ul>
 *
 * Note that the test harness may also be run in "auto-configure" mode, which locates all plugins provided within a supplied jar and creates a new, complete test-harness configuration from them.
 */
public class PluginTestHarness {

	/** Slf4j logger. */
	private static final Logger logger = HdsLogger.getLogger();

	/** The harness name. */
	private static final String NAME = "plugin-test";

	/** The harness version string. */
	private static final String VERSION = "1.1.0";

	/** The default configuration file name. */
	private static final String DEFAULT_CONFIG_FILENAME = "plugin-test.conf";

	/** Stream metadata key holding the path of a local file. */
	private static final String LOCAL_STREAM_PATH_FIELD = "HCI_local-path";

	/** The file prefix to use when gathering local streams. */
	private static final String TEMP_PATH = "tmp";

	/** The known connector plugin type name. */
	private static final String CONNECTOR = PluginClass.CONNECT.getPluginName();

	/** The known stage plugin type name. */
	private static final String STAGE = PluginClass.STAGE.getPluginName();

	/** The CLI options for this tool. */
	private static final Options options = new Options();

	/**
	 * Marker for a line break in help text, turned into a real newline only after HelpFormatter
	 * has produced its output in printHelp.
	 */
	private static final String NEWLINE = "%%";

	/**
	 * Marker turned into a tab character by printHelp.
	 */
	private static final String TAB = "%-";

	/**
	 * Marker turned into three spaces by printHelp.
	 */
	private static final String INDENT = "%+";

	/**
	 * The deeper indents are plain repeats of INDENT, so the single INDENT replacement in
	 * printHelp expands them too; INDENT3, for example, becomes nine spaces.
	 */
	private static final String INDENT2 = "%+%+";

	private static final String INDENT3 = "%+%+%+";

	private static final String INDENT4 = "%+%+%+%+";

	private static final String INDENT5 = "%+%+%+%+%+";

	/** Environment variable naming the directory of the local config file. */
	private static final String BASEDIR = "HCI_PLUGIN_TEST_BASEDIR";

	/** Separator for header output. */
	private static final String SEPARATOR = "***************************************";

	/** The display name of the tool. */
	private static final String DISPLAY_NAME = "HCI Plugin Test Harness";

	/** The test runner instance that does the actual plugin testing. */
	private final PluginTestRunner testRunner;

	/*
	 ** Below are the core CLI options supported by this tool.
	 */

	/** Auto-configure option. */
	private static final Option autoConfig = Option.builder("a").longOpt("autoconfig").required(false).desc(
			"When enabled, the specified jar file is read and a new plugin-test configuration is generated containing additional entries for all discovered plugins (with default config values).")
			.hasArg().optionalArg(true).argName("path to output file").build();

	/** Configuration file option. */
	private static final Option config = Option.builder("c").longOpt("config").required(false).desc(
			"Path to a specific plugin test harness configuration file to load. If omitted, the tool firsts looks for a configuration file in the current user's home directory at ~/.hci/plugin-test.conf. If this does not exist, the tool looks for a file named ./plugin-test.conf in the local directory. Add '-h' for help on config file contents and format.")
			.hasArg().optionalArg(false).numberOfArgs(1).argName("configFilePath").build();

	/** Enable debugging option. */
	private static final Option debug = Option.builder("d").longOpt("debug").required(false)
			.desc("Open the configured debugging port and wait for remote connection.").hasArg(false).optionalArg(false).build();

	/** Help option. */
	private static final Option help = Option.builder("h").longOpt("help").required(false).desc(
			"Display this help message and any context specific help for other arguments.").hasArg(false).optionalArg(false).build();

	/** Jar file option. */
	private static final Option jar = Option.builder("j").longOpt("jar").required(false).desc("Specify the path to an HCI plugin bundle jar file.").hasArg().optionalArg(false)
			.numberOfArgs(1).argName("pathToJarFile").build();

	/** Specific plugin to test option. */
	private static final Option plugin = Option.builder("p").longOpt("plugin").required(false)
			.desc("Name of a specific plugin to test, as defined in the manifest file.").hasArg().optionalArg(false).numberOfArgs(1).argName("pluginName").build();

	/** Resource debugging option. */
	private static final Option resources = Option.builder("r").longOpt("resources").required(false)
			.desc("Analyze a plugin jar file and dump all visible resources. Use '-j' to specify the jar.").hasArg(false).optionalArg(false).build();

	/**
	 * Entry point; it only constructs a harness and runs it, so a MalformedURLException thrown
	 * while constructing the test runner ends the program before any options are parsed.
	 */
	public static void main(String[] args) throws MalformedURLException {

		// Create and run the plugin test harness
		PluginTestHarness pluginTestHarness = new PluginTestHarness();
		pluginTestHarness.run(args);
	}

	/**
	 * The test runner is created first, then every option is registered on the static Options that
	 * parse, printUsage and printHelp all read.
	 */
	public PluginTestHarness() throws MalformedURLException {
		testRunner = new PluginTestRunner();
		addOption(autoConfig);
		addOption(config);
		addOption(debug);
		addOption(help);
		addOption(jar);
		addOption(plugin);
		addOption(resources);
	}

	/**
	 * Drives one invocation from the raw arguments: it validates them, reads the config and
	 * dispatches to auto-configure, resource dump or jar testing; any exception ends up in the
	 * single catch block.
	 */
	private void run(String[] args) {

		// With no arguments at all, only the short usage is printed and nothing else runs.
		if (args.length == 0) {
			printUsage();
			return;
		}
		// Parse the input command line arguments.
		try {
			// readArgs first splits every argument on whitespace, so a single quoted argument such
			// as "-j a.jar" is parsed as two tokens.
			CommandLine line = parse(readArgs(args));

			// A command line that parses but contains no recognized options, for example only
			// loose words, also just prints usage.
			if (line.getOptions().length == 0) {
				printUsage();
				return;
			}

			/*
			 * Handle universal command(s) specially. Otherwise, ensure that at least the required arguments are recognized and try to run.
			 */
			if (line.hasOption(help.getOpt())) {
				// Help is handled before any other validation, so "-h" works without a jar, and
				// "-h -c x" adds the config file format section.
				printHelp(line); // Include any specific help for other supplied args
				return;
			}

			// Check to see if required args are present
			if (line.hasOption(autoConfig.getOpt()) && !line.hasOption(jar.getOpt())) {
				// These prerequisite checks run before the header and config are read so misuse
				// fails fast; the thrown exception is caught below, which prints its message
				// followed by usage.
				throw new NotFoundException("Must specify jar file to auto-configure");
			}

			if (line.hasOption(resources.getOpt()) && !line.hasOption(jar.getOpt())) {
				throw new NotFoundException("Must specify jar file to dump resources");
			}

			// Check to see if required args are present
			if (line.hasOption(plugin.getOpt()) && !line.hasOption(jar.getOpt())) {
				throw new NotFoundException("Must specify jar file containing the specified plugin");
			}

			// From here on output goes through the test runner, starting with the banner.
			logDisplayHeader();

			// Read the plugin test config, if supplied.
			PluginTestConfig pluginTestConfig = readPluginTestConfig(line);

			// A null config means no -c was given and neither default location held a file, so
			// even the resource dump (-r) needs a readable config to proceed.
			if (pluginTestConfig == null) {
				throw new NotFoundException("Unable to read any configuration file");
			}

			// Check input stream(s) for configured plugin(s)
			checkInputStreams(pluginTestConfig.getConfiguredPlugins());

			// All remaining commands need a jar file
			if (!line.hasOption(jar.getOpt())) {
				// Reached when only a config is supplied, for example "-c file" with no -j.
				throw new NotFoundException("Unrecognized input");
			} else {

				String jarFilePath = line.getOptionValue(jar.getOpt());
				String pluginName = line.getOptionValue(plugin.getOpt());

				// The modes take precedence in this order: auto-configure, then resource dump,
				// then testing. "-a" takes an optional value, so its value is null when no output
				// path follows it.
				if (line.hasOption(autoConfig.getOpt())) {
					// Auto-configure a new configuration from the specified jar file
					autoConfigure(line.getOptionValue(autoConfig.getOpt()), pluginTestConfig, jarFilePath, pluginName);
				} else if (line.hasOption(resources.getOpt())) {
					dumpResources(jarFilePath);
				} else {
					// Test the jar file using the supplied, or default configuration
					testJarFile(jarFilePath, pluginTestConfig, pluginName);
				}
			}

		} catch (Exception e) {
			// Every failure, including option parse errors and missing files, is reported as one
			// message line followed by usage; the stack trace is only logged at trace level.
			System.out.printf("\nError: %s\n\n", e.getMessage());
			logger.trace("", e);
			printUsage();
		}
	}

	/**
	 * Prints the three-line banner with the display name and version through the test runner.
	 */
	private void logDisplayHeader() {
		testRunner.header(SEPARATOR);
		testRunner.header(String.format("*  %s: %s     *", DISPLAY_NAME, VERSION));
		testRunner.header(SEPARATOR);
	}

	/**
	 * The path is validated by getJarFile before the runner inspects the jar, so a missing or
	 * unreadable file fails with an InvalidPluginException message.
	 */
	private void dumpResources(String jarFilePath) throws PluginManagerException, InvalidPluginException {

		// Show jar contents according to the plugin class loader
		testRunner.header("");
		testRunner.header("*** Finding Resources ***");
		testRunner.dumpResources(getJarFile(jarFilePath));
		testRunner.header("*** Complete ***");
	}

	private CommandLine parse(String[] args) throws ParseException {
		// Parse the command line.
		DefaultParser parser = new DefaultParser();
		// Unknown options or a missing required option value make DefaultParser throw
		// ParseException, which run reports as an error.
		CommandLine line = parser.parse(options, args);
		return line;
	}

	private void printUsage() {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(NAME, options, true);
	}

	/**
	 * Renders the full help into a StringWriter instead of straight to stdout, so the placeholder
	 * markers can be replaced after HelpFormatter has laid out and wrapped the text.
	 */
	private void printHelp(CommandLine line) {
		HelpFormatter formatter = new HelpFormatter();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		String header = NEWLINE + " Name:\n" + INDENT + NAME + "  [options]\n" + NEWLINE + " Description:\n" + INDENT + " HCI plugin test harness and debug tool\n" + NEWLINE
				+ " Available commands:\n";
		String configHelp = "";
		// The long configuration format description is only included when -c appears alongside -h.
		if (line.hasOption(config.getOpt())) {
			configHelp = " Configuration File Format:\n\n"
					+ INDENT + " The HCI plugin test harness configuration file is a JSON object containing\n"
					+ INDENT + " specific properties defining how to run plugin tests.\n"
					+ NEWLINE + INDENT + " Configuration File Properties:\n\n"
					+ INDENT3 + " \"configuredPlugins\": A set of 'Configured Plugin' objects to use when\n"
					+ INDENT3 + "                      testing plugins. When plugins are configured, more\n"
					+ INDENT3 + "                      advanced testing is performed automatically.\n"
					+ NEWLINE + INDENT + " Configured Plugin:\n\n"
					+ INDENT3 + " \"pluginName\": The name of the plugin to configure, as defined in the\n"
					+ INDENT3 + "               bundle manifest file\n"
					+ INDENT3 + " \"pluginConfig\": The configuration to use when running tests with\n"
					+ INDENT3 + "                 this plugin\n"
					+ INDENT3 + " \"inputDocument\": The input document to use when running tests with\n"
					+ INDENT3 + "                  a stage plugin or action\n"
					+ INDENT3 + " \"actions\": The action configuration(s) to use when running tests with\n"
					+ INDENT3 + "            connector plugin action(s)\n"
					+ NEWLINE + NEWLINE + INDENT + "Tip: Use the -a switch to automatically generate a configuration file that\n"
					+ INDENT + "     is populated with the default plugin configuration and an example\n"
					+ INDENT + "     inputDocument, which can both be customized for testing purposes.\n"
					+ NEWLINE + NEWLINE + INDENT + "Config File Format:\n\n"
					+ INDENT2 + "{\n"
					+ INDENT3 + "\"configuredPlugins\": [\n"
					+ INDENT4 + "{\n"
					+ INDENT5 + "\"pluginName\": \"<plugin 1 name, from manifest>\"\n"
					+ INDENT5 + "\"pluginConfig\": {\n"
					+ INDENT5 + "     <plugin 1 specific config groups and properties>\n"
					+ INDENT5 + "}\n"
					+ INDENT5 + "\"inputDocument\": {\n"
					+ INDENT5 + "     <metadata fields to test with plugin 1>\n"
					+ INDENT5 + "}\n"
					+ INDENT4 + "},\n"
					+ INDENT4 + "{\n"
					+ INDENT5 + "\"pluginName\": \"<plugin 2 name>, from manifest\"\n"
					+ INDENT5 + "\"pluginConfig\": {\n"
					+ INDENT5 + "     <plugin 2 specific config groups and properties>\n"
					+ INDENT5 + "}\n"
					+ INDENT5 + "\"inputDocument\": {\n"
					+ INDENT5 + "     \"fields\": {\n"
					+ INDENT5 + "          \"metadata_1\": \"Field 1 value\",\n"
					+ INDENT5 + "          \"metadata_2\": \"Field 2 value\"\n"
					+ INDENT5 + "     },\n"
					+ INDENT5 + "     \"streams\": {\n"
					+ INDENT5 + "          \"HCI_content\": {\n"
					+ INDENT5 + "              \"HCI_local-path\": \"/path/to/file/on/disk\"\n"
					+ INDENT5 + "          }\n"
					+ INDENT5 + "     }\n"
					+ INDENT5 + "   }\n"
					+ INDENT5 + "}\n"
					+ INDENT5 + "\"actions\": [\n"
					+ INDENT5 + " {\n"
					+ INDENT5 + "     \"name\": \"<action name>\",\n"
					+ INDENT5 + "     \"config\": {\n"
					+ INDENT5 + "          \"<action specific config groups and properties>\n"
					+ INDENT5 + "      }\n"
					+ INDENT5 + "   }\n"
					+ INDENT5 + " }\n"
					+ INDENT5 + "]\n"
					+ INDENT4 + "}\n"
					+ INDENT3 + "]\n"
					+ INDENT2 + "}\n"
					+ NEWLINE;
		}
		String footer = NEWLINE + configHelp + NEWLINE;
		// Lays the text out at 80 columns, with two spaces of left padding and two spaces between
		// each option and its description.
		formatter.printHelp(pw, 80, NAME, header, options, 2, 2, footer, true);
		pw.flush();
		String text = sw.toString();
		// Only this single INDENT replacement is needed, because INDENT2 through INDENT5 are
		// repeats of it; a NEWLINE directly followed by INDENT still ends up as a line break plus
		// three spaces.
		text = text.replace(INDENT, "   ");
		text = text.replace(NEWLINE, "\n");
		text = text.replace(TAB, "\t");
		System.out.print(text);
	}

	private void addOption(Option option) {
		options.addOption(option);
	}

	/**
	 * Normalizes arguments by trimming each one and splitting it on runs of whitespace. For
	 * example, {" -j  a.jar ", "-t"} becomes ["-j", "a.jar", "-t"]. An argument that is entirely
	 * blank still yields one empty token.
	 */
	private String[] readArgs(String[] args) {
		List<String> tokens = Lists.newArrayList();
		for (int i = 0; i < args.length; i++) {
			tokens.addAll(Lists.newArrayList(args[i].trim().split("\\s+")));
		}
		List<String> results = Lists.newArrayList();
		for (String token : tokens) {
			results.add(token.trim());
		}
		return results.toArray(new String[results.size()]);
	}

	/**
	 * Collects every configured inputDocument stream whose local-path value names a file that is
	 * missing or unreadable, then throws once listing all of them. A null plugin set skips the
	 * check.
	 */
	private void checkInputStreams(Set<ConfiguredPlugin> configuredPlugins) throws ConfigurationException {
		if (configuredPlugins == null) {
			return;
		}

		Set<String> failures = Sets.newHashSet();
		for (ConfiguredPlugin configuredPlugin : configuredPlugins) {
			DocumentTestModel inputDocument = configuredPlugin.getInputDocument();
			if (inputDocument != null) {
				for (Entry<String, Map<String, String>> entry : inputDocument.getStreams().entrySet()) {
					Map<String, String> streamMetadata = entry.getValue();
					if (streamMetadata != null) {
						String inputStreamPathString = streamMetadata.get(LOCAL_STREAM_PATH_FIELD);
						// Streams with no local path, such as the empty placeholder written into
						// generated configs, are not checked.
						if (!Strings.isNullOrEmpty(inputStreamPathString)) {
							Path inputStreamPath = Paths.get(inputStreamPathString);
							if (!Files.exists(inputStreamPath) || !Files.isReadable(inputStreamPath)) {
								failures.add(inputStreamPath.toString());
							}
						}
					}
				}
			}
		}
		if (!failures.isEmpty()) {
			throw new ConfigurationException("One or more configured inputDocument streams could not be read: " + failures.toString());
		}
	}

	/**
	 * Builds a configuration covering every plugin the runner finds in the jar, or only the one
	 * named, by repeatedly replacing pluginTestConfig with the result of addConfig. It then either
	 * prints the JSON or writes it to outputFilePath.
	 */
	private void autoConfigure(String outputFilePath, PluginTestConfig pluginTestConfig, String jarFilePath, String specificPluginName) throws InvalidPluginException,
			IOException, PluginManagerException, PluginOperationFailedException {

		// Add new config for all found plugins, or only the specified one
		File jarFile = getJarFile(jarFilePath);

		for (Plugin plugin : testRunner.getAllPlugins(jarFile)) {
			if (Strings.isNullOrEmpty(specificPluginName)) {
				pluginTestConfig = addConfig(pluginTestConfig, plugin);
			} else {
				// When a specific plugin is requested, other plugins are skipped silently; if no
				// name matches, nothing new is added.
				if (plugin.getName().equals(specificPluginName)) {
					pluginTestConfig = addConfig(pluginTestConfig, plugin);
				}
			}
		}
		// Missing values are filled in on a copy held in config.
		PluginTestConfig config = pluginTestConfig.loadMissingValues();

		// Save or output
		if (Strings.isNullOrEmpty(outputFilePath)) {
			// This branch is taken when -a is given without an output path, so the generated JSON
			// goes to the console.
			System.out.printf("%s\n\n", GsonHelper.toPrettyJson(config));
		} else {
			// The set holds a single string, so the file is written as that one JSON block
			// followed by line breaks.
			Files.write(Paths.get(outputFilePath), Sets.newHashSet(GsonHelper.toPrettyJson(config) + "\n\n"));

			testRunner.header("");
			testRunner.header("*** Generated automatic config file ***");
			testRunner.header(" - Output: " + outputFilePath);
			testRunner.header(" - Please add values for any required configuration fields to this generated config file.");
			testRunner.header(" - Update inputDocument(s) to use fields and data streams other than the defaults, if desired.");
			testRunner.header("");
		}
	}

	/**
	 * Produces a new PluginTestConfig with an entry for this plugin: its default config, a
	 * generated input document for stages and for connectors with an action processor, and that
	 * processor's actions.
	 */
	private PluginTestConfig addConfig(PluginTestConfig existingTestConfig, Plugin plugin) throws PluginOperationFailedException, UnsupportedEncodingException {
		// Get the default config for the plugin
		PluginConfig pluginDefaultConfig = plugin.getDefaultConfig();
		// A null default config is reported through recommend and fatal; how the run proceeds
		// after that depends on the runner.
		if (pluginDefaultConfig == null) {
			testRunner.recommend("Fix plugin '" + plugin.getName() + "' getConfig method to return a non-null PluginConfig object.");
			testRunner.fatal("Plugin '" + plugin.getName() + "' returned null for getConfig()");
		}

		Document inputDocument = null;
		if (plugin instanceof StagePlugin) {
			inputDocument = getTestDocument();
		}

		// If this is a connector with an action processor, get the actions
		List<ActionTestModel> actions = null;
		// Connectors without an action processor get neither actions nor an input document, so
		// their entry has null for both.
		if (plugin instanceof ConnectorPlugin) {
			DocumentActionProcessor processor = ((ConnectorPlugin) plugin).getActionProcessor();
			if (processor != null) {
				actions = getActions(processor);
				inputDocument = getTestDocument();
			}
		}

		// Using all of the above, create a new config snippet for the plugin & add it to the overall config
		ConfiguredPlugin configuredPlugin = ConfiguredPlugin.builder().setPluginName(plugin.getName()).setPluginConfig(pluginDefaultConfig).setInputDocument(toModel(inputDocument)).setActions(actions)
				.build();

		// Works on a copy of the existing plugin set so existingTestConfig itself is never
		// changed; a null set starts out empty.
		Set<ConfiguredPlugin> configuredPlugins = existingTestConfig.getConfiguredPlugins() == null ? null : Sets.newHashSet(existingTestConfig.getConfiguredPlugins());
		if (configuredPlugins == null) {
			configuredPlugins = Sets.newHashSet();
		}

		// HashSet.add keeps an element already present, so an entry the set treats as equal is
		// removed first to let the newly generated one replace it.
		if (configuredPlugins.contains(configuredPlugin)) {
			configuredPlugins.remove(configuredPlugin);
		}
		configuredPlugins.add(configuredPlugin);

		// The result is built from a copy of the existing config with only the plugin set changed.
		return existingTestConfig.copy().setConfiguredPlugins(configuredPlugins).build();
	}

	/**
	 * Converts every action the processor lists for Boolean.TRUE into a test model; a null list
	 * from the processor yields an empty list.
	 */
	private List<ActionTestModel> getActions(DocumentActionProcessor processor) {
		List<ActionTestModel> actionTestModels = new ArrayList<ActionTestModel>();
		List<Action> actions = processor.listActions(Boolean.TRUE);
		actions = (actions == null) ? new ArrayList<Action>() : actions;
		for (Action action : actions) {
			actionTestModels.add(toModel(action));
		}
		return actionTestModels;
	}

	/**
	 * A null list becomes an empty one, so connectors configured without actions are tested with
	 * no actions; null items become null Actions through fromModel.
	 */
	private List<Action> fromModels(List<ActionTestModel> list) {
		if (list == null) {
			return new ArrayList<Action>();
		}

		List<Action> fromModels = new ArrayList<Action>();
		for (ActionTestModel listItem : list) {
			fromModels.add(fromModel(listItem));
		}
		return fromModels;
	}

	/**
	 * Maps the four action properties from the test model back onto a new Action.
	 */
	private Action fromModel(ActionTestModel actionTestModel) {
		if (actionTestModel == null) {
			return null;
		}

		Action.Builder builder = Action.builder();
		builder.name(actionTestModel.getName());
		builder.description(actionTestModel.getDescription());
		builder.config(actionTestModel.getConfig());
		builder.available(actionTestModel.getAvailable());

		return builder.build();
	}

	/**
	 * Builds the input document by starting from a fresh generic test document and overlaying the
	 * configured fields and stream metadata. Built-in fields such as HCI_id therefore remain
	 * unless the config sets the same name.
	 */
	private Document fromModel(DocumentTestModel documentTestModel) throws UnsupportedEncodingException {
		if (documentTestModel == null) {
			return null;
		}

		DocumentBuilder builder = DocumentImpl.builder(callback).copy(getTestDocument());
		for (Entry<String, Set<String>> entry : documentTestModel.getFields().entrySet()) {
			DocumentFieldValue<?> field = null;
			// The first raw value picks the field type, and later values are appended to a copy of
			// that field. For example, values ["5", "7"] give a field typed from "5" with "7"
			// added. A name with an empty value set is passed on as null.
			for (String value : entry.getValue()) {
				if (field == null) {
					field = DocumentFieldParser.recommendExactType(value);
				} else {
					field = field.copy().addRawValue(value).build();
				}
			}
			builder.setMetadata(entry.getKey(), field);
		}

		// Configured stream metadata replaces the metadata of the same-named stream, which is how
		// an HCI_local-path in the config points HCI_content at a real file.
		for (Entry<String, Map<String, String>> entry : documentTestModel.getStreams().entrySet()) {
			builder.setStreamMetadata(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}

	/**
	 * Creates the generic document used both as the default in generated configs and as the base
	 * for configured ones. It has fixed id, URI, display name and version fields, a dataSourceUuid
	 * that is random on every call, and an HCI_content stream whose local path is empty plus
	 * instruction text.
	 */
	private Document getTestDocument() throws UnsupportedEncodingException {
		// Create a generic test document
		Map<String, String> streamMetadata = Maps.newHashMap();
		streamMetadata.put(LOCAL_STREAM_PATH_FIELD, "");
		streamMetadata.put("Instructions", "To present a file on disk as a Document stream, use it's path as the value of " + LOCAL_STREAM_PATH_FIELD);
		// The content is eight in-memory bytes; the builder was created with callback, whose
		// InputStream overload copies contents into a temp file and records that path under the
		// local-path key.
		InputStream inputStream = new ByteArrayInputStream("TESTDATA".getBytes("UTF-8"));

		DocumentImpl.Builder builder = DocumentImpl.builder(callback)
				.addMetadata("HCI_id", StringDocumentFieldValue.builder().setString("https://testDocument.example.com/testDocument1").build())
				.addMetadata("HCI_URI", StringDocumentFieldValue.builder().setString("https://testDocument.example.com/testDocument1").build())
				.addMetadata("HCI_displayName", StringDocumentFieldValue.builder().setString("Test Document").build())
				.addMetadata("HCI_dataSourceUuid", UuidDocumentFieldValue.builder().setUuid(UUID.randomUUID()).build())
				.addMetadata("HCI_doc_version", StringDocumentFieldValue.builder().setString("1").build());
		try {
			builder.setStream("HCI_content", streamMetadata, inputStream);

		} catch (IOException e) {
			// This will not occur, but compilation will fail without this
		}
		return builder.build();
	}

	/**
	 * Runs all jar-level and plugin-level tests and finishes with one summary. Each test is
	 * bracketed by start and passed or failed on the runner, so failures are tallied and later
	 * tests still run.
	 */
	private void testJarFile(String jarFilePath, PluginTestConfig pluginTestConfig, String pluginName) throws InvalidPluginException, PluginManagerException, UnsupportedEncodingException {

		// This holds the valid bundle manifest(s), while it parses and the jar's plugin(s) are discovered
		List<PluginBundleManifest> pluginBundleMfs = Lists.newArrayList();

		// This holds the plugin manifest(s) matching the requested plugin
		List<PluginManifest> pluginMfs = Lists.newArrayList();

		File jarFile = getJarFile(jarFilePath);
		testRunner.header("Testing jar file: " + jarFilePath);

		// Validate the manifest(s) in the jar file
		String testName = "Verify plugin bundle manifest(s)";
		testRunner.start(testName);
		try {
			// A failed bundle-manifest check is only recorded; parsing is still attempted below.
			testRunner.testPluginBundleManifest(jarFile);
			testRunner.passed(testName);

		} catch (InvalidPluginException | PluginManagerException e) {
			// Let the test runner track and handle failures
			testRunner.failed(testName);
		}

		// Parse the manifest(s) within the jar file into objects.
		try {
			testName = "Parse plugin manifests";
			// If parsing throws, pluginBundleMfs stays empty, so no configured plugin finds a
			// manifest and no instance tests run.
			pluginBundleMfs = testRunner.getPluginBundleManifests(jarFile);

			// Find the jar file's plugin manifest(s) to use when testing plugin instances
			boolean pluginNameFound = false;
			for (PluginBundleManifest pluginBundleMf : pluginBundleMfs) {
				for (PluginManifest pluginMf : pluginBundleMf.getPlugins()) {

					// Filter by name if a specific plugin was requested
					if (!Strings.isNullOrEmpty(pluginName) && !pluginMf.getPluginName().equals(pluginName)) {
						continue;
					} else {
						pluginNameFound = true;
					}
					pluginMfs.add(pluginMf);

					// Verify that the plugin implements the correct interface
					testName = "Analyzing plugin: " + pluginMf.getPluginImplementation();
					try {
						testRunner.start(testName);
						testRunner.testPluginClassInterfaces(jarFile, pluginMf);
						testRunner.passed(pluginMf.getPluginImplementation());

					} catch (InvalidPluginException | PluginManagerException e) {
						// Let the test runner track and handle failures
						testRunner.failed(testName);
					}
				}
			}
			// If the requested name matched nothing, testName is still "Parse plugin manifests",
			// so the throw below is recorded as that test failing.
			if (!Strings.isNullOrEmpty(pluginName) && !pluginNameFound) {
				String message = "Plugin '" + pluginName + "' was not found in the specified jar file";
				testRunner.error(message);
				throw new InvalidPluginException(message);
			}
		} catch (InvalidPluginException | PluginManagerException e) {
			logger.trace("", e);
			// Let the test runner track and handle failures
			testRunner.failed(testName);
		}

		// Run the configured plugin level tests, using matching plugin manifests.
		for (ConfiguredPlugin configuredPlugin : pluginTestConfig.getConfiguredPlugins() == null ? Collections.<ConfiguredPlugin>emptySet() : pluginTestConfig.getConfiguredPlugins()) {
			Plugin pluginInstance = null;
			// Restricts instance tests to the requested plugin when -p was given.
			if (!Strings.isNullOrEmpty(pluginName) && !configuredPlugin.getPluginName().equals(pluginName)) {
				continue;
			}

			// Configured plugins with no manifest of that name in the jar are skipped without any
			// message.
			PluginManifest pluginMf = getPluginManifest(pluginBundleMfs, configuredPlugin.getPluginName());
			if (pluginMf != null) {

				// Get all objects from the plugin test configuration.
				PluginConfig pluginConfig = configuredPlugin.getPluginConfig();
				// A fresh input document and action list are built for each plugin, so one
				// plugin's test cannot change another's input.
				Document inputDocument = fromModel(configuredPlugin.getInputDocument());
				List<Action> actions = fromModels(configuredPlugin.getActions());

				// Test plugin instance creation
				testName = "Test plugin instance: " + pluginMf.getPluginImplementation();
				try {
					testRunner.start(testName);
					// If creation fails, pluginInstance stays null and the type-specific tests
					// below are skipped for this plugin.
					pluginInstance = testRunner.testPluginInstance(jarFile, pluginMf, pluginConfig);
					testRunner.passed(pluginMf.getPluginImplementation());

				} catch (InvalidPluginException | PluginManagerException e) {
					logger.trace("", e);
					// Let the test runner track and handle failures
					testRunner.failed(testName);
				}

				// Using the plugin instance, perform type specific tests
				if (pluginInstance != null) {
					testName = "Using plugin instance: " + pluginMf.getPluginImplementation();
					testRunner.start(testName);

					try {
						// The plugin type comes from the manifest, not from the instance class,
						// and any type other than connector or stage is recorded as a failure.
						String pluginType = pluginMf.getPluginType();
						if (pluginType.equals(CONNECTOR)) {
							testRunner.detail("Discovered a connector plugin");
							testRunner.testConnectorPlugin((ConnectorPlugin) pluginInstance, pluginConfig, false);
							testRunner.testActions((ConnectorPlugin) pluginInstance, actions, inputDocument, false);

						} else if (pluginType.equals(STAGE)) {
							testRunner.detail("Discovered a stage plugin");
							testRunner.testStagePlugin((StagePlugin) pluginInstance, pluginConfig, inputDocument, false);

						} else {
							throw new InvalidPluginException("Unexpected plugin type: " + pluginType);
						}
						testRunner.passed(pluginMf.getPluginImplementation());

					} catch (ConfigurationException | InvalidPluginException | PluginManagerException | PluginOperationFailedException e) {
						logger.trace("", e);
						// Let the test runner track and handle failures
						testRunner.failed(testName);
					}

				}
			}
		}
		// Printed once, after every configured plugin has been processed.
		testRunner.summary();
	}

	/**
	 * Returns the first manifest with this plugin name across all bundles, or null when none
	 * matches.
	 */
	private PluginManifest getPluginManifest(List<PluginBundleManifest> pluginBundleMfs, String pluginName) {
		for (PluginBundleManifest pluginBundleManifest : pluginBundleMfs) {
			for (PluginManifest pluginManifestInBundle : pluginBundleManifest.getPlugins()) {
				if (pluginManifestInBundle.getPluginName().equals(pluginName)) {
					return pluginManifestInBundle;
				}
			}
		}
		return null;
	}

	/**
	 * Rejects a path that is missing, unreadable or a directory; the content is not checked here
	 * to be a jar.
	 */
	private File getJarFile(String jarFilePath) throws InvalidPluginException {
		File file = FileUtils.getFile(jarFilePath);
		if (!file.exists()) {
			throw new InvalidPluginException("File '" + jarFilePath + "' does not exist");
		}
		if (!file.canRead()) {
			throw new InvalidPluginException("File '" + jarFilePath + "' exists, but is missing read permissions");
		}
		if (file.isDirectory()) {
			throw new InvalidPluginException("Directory '" + jarFilePath + "' is not a jar file");
		}
		return file;
	}

	/**
	 * Reads the plugin test config from the file given on the command line, otherwise from the user's home directory, otherwise from the base directory.
	 * The content is a single JSON object defining the config properties.
	 */
	private PluginTestConfig readPluginTestConfig(CommandLine line) throws IOException, NotFoundException {
		// Returns null only when no -c is given and neither default file exists. An explicit -c
		// path is never silently skipped.
		PluginTestConfig pluginTestConfig = null;

		// A missing explicit file raises NotFoundException, while a present but malformed one
		// raises the IOException from readConfigFile.
		if (line.hasOption(config.getOpt())) {
			// User specified a specific config file to use. An exception is thrown, unlike the other config file readers, if the file is missing.
			String path = line.getOptionValue(config.getOpt());
			Optional<PluginTestConfig> userConfig = readCustomConfigFile(path);
			if (!userConfig.isPresent()) {
				throw new NotFoundException("Unable to read the specified configuration file");
			} else {
				pluginTestConfig = userConfig.get();
				testRunner.header("Using config file: " + path);
			}
		} else {
			Optional<PluginTestConfig> userHomeConfigFile = readUserHomeConfigFile();
			if (userHomeConfigFile.isPresent()) {
				pluginTestConfig = userHomeConfigFile.get();
				// The header shows the home directory, not the full ~/.hci/plugin-test.conf path.
				testRunner.header("Using config file: " + System.getProperty("user.home"));
			} else {
				Optional<PluginTestConfig> localConfigFile = readLocalConfigFile();
				if (localConfigFile.isPresent()) {
					pluginTestConfig = localConfigFile.get();
					String baseDir = System.getenv(BASEDIR);
					// baseDir is non-null here, because readLocalConfigFile only returns a config
					// when the variable is set and non-empty.
					testRunner.header("Using config file: " + getPathName(baseDir));
				}
			}
		}
		// Lists the configured plugin names so the user can see what will be tested.
		if (pluginTestConfig != null && pluginTestConfig.getConfiguredPlugins() != null) {
			for (ConfiguredPlugin configuredPlugin : pluginTestConfig.getConfiguredPlugins()) {
				testRunner.header("Configured plugin: " + configuredPlugin.getPluginName());
			}
		}
		return pluginTestConfig;
	}

	/**
	 * @param file the config file to read
	 * @return the plugin test config model from this file, or an empty Optional if the file does not exist.
	 * @throws IOException if the file exists but cannot be read or parsed
	 */
	private Optional<PluginTestConfig> readConfigFile(File file) throws IOException {
		// A missing file gives an empty Optional so the caller can try the next location. An
		// existing file that cannot be read or is not valid JSON raises an IOException with the
		// absolute path and cause.
		if (file.exists()) {
			try {
				// This commons-io overload reads with the platform default charset.
				String userConfigString = FileUtils.readFileToString(file);
				return Optional.of(GsonHelper.fromJson(userConfigString, PluginTestConfig.class));

			} catch (IOException | JsonSyntaxException ex) {
				throw new IOException("Unable to read configuration file " + file.getAbsolutePath() + ". Check that it has read permission and is correctly formed JSON. " + ex.getMessage()
						+ "\n");
			}
		}
		return Optional.empty();
	}

	private Optional<PluginTestConfig> readUserHomeConfigFile() throws IOException {
		String userHome = System.getProperty("user.home");
		if (!Strings.isNullOrEmpty(userHome)) {
			// Resolves to ~/.hci/plugin-test.conf, built from NAME rather than
			// DEFAULT_CONFIG_FILENAME; both give the same file name.
			File userConfigFile = new File(userHome + File.separator + ".hci" + File.separator + NAME + ".conf");
			return readConfigFile(userConfigFile);
		}
		return Optional.empty();
	}

	private Optional<PluginTestConfig> readLocalConfigFile() throws IOException {
		// The base-directory variable names a directory, not a file; an unset or empty variable
		// means no local config.
		String localDir = System.getenv(BASEDIR);
		if (!Strings.isNullOrEmpty(localDir)) {

			File localConfigFile = new File(getPathName(localDir));
			return readConfigFile(localConfigFile);
		}
		return Optional.empty();
	}

	private String getPathName(String localDir) {
		// Appends the default file name, adding a separator only when needed; both "/opt/x" and
		// "/opt/x/" give "/opt/x/plugin-test.conf" on a '/' platform.
		return localDir.endsWith(File.separator) ? localDir + DEFAULT_CONFIG_FILENAME : localDir + File.separator + DEFAULT_CONFIG_FILENAME;
	}

	private Optional<PluginTestConfig> readCustomConfigFile(String path) throws IOException {
		// An empty path gives an empty Optional, which readPluginTestConfig turns into
		// NotFoundException.
		if (!Strings.isNullOrEmpty(path)) {
			File localConfigFile = new File(path);
			return readConfigFile(localConfigFile);
		}
		return Optional.empty();
	}

	/**
	 * Stream callback passed to every DocumentImpl builder here. Added streams are held as temp
	 * files whose path is stored under the local-path key, and all append operations are refused.
	 */
	private DocumentImpl.StreamCallback callback = new DocumentImpl.StreamCallback() {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void addStream(DocumentBuilder builder, String name, Map<String, String> metadata, Path filePath) throws IOException {

			// The supplied file is moved into a newly created temp file with ATOMIC_MOVE, so it no
			// longer exists at its original path; the move throws if the file system cannot do it
			// atomically.
			Path tempFile = Files.createTempFile(TEMP_PATH, null);
			Files.move(filePath, tempFile, StandardCopyOption.ATOMIC_MOVE);

			// Create a new map that is a supplied copy with the new path
			Map<String, String> streamMetadata = Maps.newHashMap(metadata);
			streamMetadata.put(LOCAL_STREAM_PATH_FIELD, tempFile.toString());

			// Add this to the builder
			builder.setStreamMetadata(name, streamMetadata);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void addStream(DocumentBuilder builder, String name, Map<String, String> metadata, InputStream contents) throws IOException {

			// Write the supplied stream contents to a temp file
			Path tempFile = Files.createTempFile(TEMP_PATH, null);
			// try-with-resources closes the temp file output; the supplied input stream is read to
			// its end but not closed here.
			try (FileOutputStream outputStream = new FileOutputStream(tempFile.toFile())) {
				IOUtils.copyStream(contents, outputStream);
			}

			// Create a new map that is a supplied copy with the new path
			Map<String, String> streamMetadata = Maps.newHashMap(metadata);
			streamMetadata.put(LOCAL_STREAM_PATH_FIELD, tempFile.toString());

			// Add this to the builder
			builder.setStreamMetadata(name, streamMetadata);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void appendStream(DocumentBuilder builder, String name, Path filePath) {
			// Appending to streams is refused, so any document operation that appends throws
			// UnsupportedOperationException.
			throw new UnsupportedOperationException("Not allowed");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void appendStream(DocumentBuilder builder, String name, InputStream stream) {
			throw new UnsupportedOperationException("Not allowed");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void appendStreamByName(DocumentBuilder builder, String name, String toAppendName) throws IOException {
			throw new UnsupportedOperationException("Not allowed");
		}
	};

	/**
	 * Inverse of fromModel(ActionTestModel): copies name, description, config and availability
	 * into a model that serializes into the config file.
	 */
	public static ActionTestModel toModel(Action action) {
		if (action == null) {
			return null;
		}

		ActionTestModel.Builder builder = ActionTestModel.builder();
		builder.setName(action.getName());
		builder.setDescription(action.getDescription());
		builder.setConfig(action.getConfig());
		builder.setAvailable(action.isAvailable());
		return builder.build();
	}

	/**
	 * Turns a document into its JSON-friendly model: each metadata field maps to all its raw
	 * values, and each stream maps to its metadata only, so stream contents travel only as a local
	 * path. fromModel(DocumentTestModel) reverses this.
	 */
	public static DocumentTestModel toModel(Document document) {
		if (document == null) {
			return null;
		}

		DocumentTestModel.Builder builder = DocumentTestModel.builder();

		Map<String, Set<String>> fields = Maps.newHashMap();
		for (String name : document.getMetadataNames()) {
			DocumentFieldValue<?> value = document.getMetadataValue(name);
			fields.put(name, value.getAllRawValues());
		}
		builder.setFields(fields);

		Map<String, Map<String, String>> streams = Maps.newHashMap();
		for (String name : document.getStreamNames()) {
			streams.put(name, document.getAllStreamMetadata().get(name));
		}
		builder.setStreams(streams);

		return builder.build();
	}
}
