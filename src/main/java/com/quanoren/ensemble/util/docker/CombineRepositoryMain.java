/*
 * Command-line entry point that parses options with Apache Commons CLI, checks the input, output
 * and working paths, and then runs CombineRepository.combine. Inputs (-i) and tags (-t) take
 * space-separated values, and the working directory (-w) defaults to a new temporary directory. A
 * failure prints a stack trace and exits with status 1; for a ParseException the usage text is
 * printed as well.
 */
package com.quanoren.ensemble.util.docker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class CombineRepositoryMain {

    private static final String COPYRIGHT = "\nCopyright (c) by Example Corp, 2018. All rights reserved.\n";

    private static final String HEADER = "\nGenerates a combined docker file. Available options:\n";

    /**
     * Required; a single argument containing spaces is split into several values, and repeated
     * paths collapse in the Set built in main.
     */
    private final static Option OPTION_INPUT_FILES = Option.builder("i")
            .argName("input files")
            .desc("A space-separated list of input docker images to combine.")
            .longOpt("input")
            .hasArgs()
            .valueSeparator(' ')
            .required()
            .build();
    private final static Option OPTION_OUTPUT_FILE = Option.builder("o")
            .argName("output file")
            .desc("A path to the combined output file.")
            .longOpt("output")
            .numberOfArgs(1)
            .required()
            .build();
    /**
     * Optional; when absent every tagged entry is kept, as combine() passes a null filter.
     */
    private final static Option OPTION_TAGS = Option.builder("t")
            .argName("repo tags")
            .desc("A space-separated list of desired repo tag names. If not supplied, all tags will be included.")
            .longOpt("tags")
            .hasArgs()
            .valueSeparator(' ')
            .build();
    /**
     * Optional; when absent main creates a fresh temporary directory.
     */
    private final static Option OPTION_WORKING_DIR = Option.builder("w")
            .argName("working directory")
            .desc("A path to a working directory.")
            .longOpt("working")
            .numberOfArgs(1)
            .build();

    private final static Options OPTIONS = new Options();

    static {
        CombineRepositoryMain.OPTIONS.addOption(CombineRepositoryMain.OPTION_INPUT_FILES);
        CombineRepositoryMain.OPTIONS.addOption(CombineRepositoryMain.OPTION_OUTPUT_FILE);
        CombineRepositoryMain.OPTIONS.addOption(CombineRepositoryMain.OPTION_TAGS);
        CombineRepositoryMain.OPTIONS.addOption(CombineRepositoryMain.OPTION_WORKING_DIR);
    }

    private CommandLine parse(final Options options, final String[] args) throws ParseException {
        final CommandLineParser parser = new DefaultParser();
        return parser.parse(options, args);
    }

    private void printUsage(final String appName, final Options options) {
        final HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(appName, HEADER, options, CombineRepositoryMain.COPYRIGHT, true);
    }

    @SuppressWarnings({
            "PMD.AvoidPrintStackTrace", "PMD.SystemPrintln"
    })
    public static void main(final String[] args) {
        final CombineRepositoryMain cli = new CombineRepositoryMain();
        final String appName = CombineRepositoryMain.class.getSimpleName();
        try {
            final CommandLine commandLine = cli.parse(CombineRepositoryMain.OPTIONS, args);

            final String[] inputFilesStr = commandLine.getOptionValues(CombineRepositoryMain.OPTION_INPUT_FILES
                    .getOpt());
            // Collected into a Set, so an input path given twice is read once.
            final Set<Path> inputPaths = Arrays.asList(inputFilesStr)
                    .stream()
                    .map(inputFile -> Paths.get(inputFile))
                    .collect(Collectors.toSet());

            // Exits at the first missing or unreadable input, before any output is created.
            for (final Path path : inputPaths) {
                if (!path.toFile().exists()) {
                    System.err.println("Input path does not exist: " + path);
                    System.exit(1);
                } else if (!path.toFile().canRead()) {
                    System.err.println("Unable to read: " + path);
                    System.exit(1);
                }
            }

            final String outputFileStr = commandLine.getOptionValue(CombineRepositoryMain.OPTION_OUTPUT_FILE.getOpt());
            final Path outputFilePath = Paths.get(outputFileStr);

            // A bare file name has no parent, so the directory checks are skipped and the file
            // resolves against the current directory.
            final Path outputDirPath = outputFilePath.getParent();
            if (outputDirPath != null) {
                if (!outputDirPath.toFile().exists()) {
                    throw new IOException("Output path " + outputDirPath.toFile().getPath() + " does not exist.");
                } else if (outputDirPath.toFile().exists() && !outputDirPath.toFile().canWrite()) {
                    throw new IOException("You do not have permission to write to output file: "
                            + outputDirPath.toString());
                }
            }

            Set<String> repoTags = null;
            if (commandLine.hasOption(CombineRepositoryMain.OPTION_TAGS.getOpt())) {
                final String[] repoTagsArgs = commandLine.getOptionValues(CombineRepositoryMain.OPTION_TAGS.getOpt());
                // Empty values are dropped; if none remain the set is empty and no tag matches,
                // which differs from omitting -t.
                repoTags = Arrays.asList(repoTagsArgs)
                        .stream()
                        .filter(s -> Objects.nonNull(s) && !s.isEmpty())
                        .collect(Collectors.toSet());
            }

            Path workingDirectoryPath = null;
            if (commandLine.hasOption(CombineRepositoryMain.OPTION_WORKING_DIR.getOpt())) {
                final String workingDirStr = commandLine.getOptionValue(CombineRepositoryMain.OPTION_WORKING_DIR
                        .getOpt());
                workingDirectoryPath = Paths.get(workingDirStr);
            } else {
                // A null prefix is allowed; the directory is created in the default temporary
                // location.
                workingDirectoryPath = Files.createTempDirectory(null);
            }

            if (!workingDirectoryPath.toFile().exists()) {
                // Thrown as ParseException so the usage text is printed too.
                throw new ParseException("Working directory " + workingDirectoryPath + " does not exist.");
            }
            final CombineRepository combineRepository = new CombineRepository(outputFilePath.toFile(), inputPaths,
                    workingDirectoryPath);

            // combine() is the same as combine(null), i.e. no tag filter.
            if (repoTags != null) {
                combineRepository.combine(repoTags);
            } else {
                combineRepository.combine();
            }
        } catch (final ParseException pe) {
            pe.printStackTrace(System.err);
            cli.printUsage(appName, CombineRepositoryMain.OPTIONS);
            System.exit(1);
        } catch (final Exception e) {
            e.printStackTrace(System.err);
            System.exit(1);
        }
    }

}
