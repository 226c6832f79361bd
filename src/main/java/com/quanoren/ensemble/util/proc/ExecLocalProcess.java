package com.quanoren.ensemble.util.proc;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Class for executing a local process
 *
 *
 */
public class ExecLocalProcess {
	/**
	 * Default shell command arguments string delimiter character
	 */
	public static final String DEFAULT_CMD_ARGS_DELIM = " ";

	/**
	 *  class that collects either stderr or stdout information
	 *
	 *
	 */
	private class StreamConsumer extends Thread {
		public static final int MAX_BYTES = 64 * 1024 - 1;
		private final InputStream is;
		private final ByteArrayOutputStream baos = new ByteArrayOutputStream(
				MAX_BYTES);

		public StreamConsumer(final InputStream is) {
			super.setDaemon(true);
			this.is = new BufferedInputStream(is);
		}

		public byte[] getOutput() {
			return baos.toByteArray();
		}

		@Override
		public void run() {
			try {
				int c;
				while ((c = is.read()) != -1) {
					if (baos.size() < MAX_BYTES) {
						baos.write(c);
					}
				}
			} catch (final IOException e) {
				// IOException (EOF caught here,(broken pipe any other errors)),
				// just end
				// thread
			}
		}
	}

	/**
	 * class that passes either stderr or stdout for listeners to consume individual lines
	 *
	 *
	 */
	private class ReaderConsumer extends Thread {
		private final BufferedReader reader;
		private final Consumer<String> stringConsumer;

		public ReaderConsumer(final InputStream is,
				final Consumer<String> stringConsumer) {
			super.setDaemon(true);
			reader = new BufferedReader(new InputStreamReader(is));
			this.stringConsumer = stringConsumer;
		}

		@Override
		public void run() {
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringConsumer.accept(line);
				}
			} catch (final IOException e) {
				// IOException (EOF caught here,(broken pipe any other errors)),
				// just end
				// thread
			}
		}
	}

	/**
	 * Default time limit in seconds
	 */
	public static final long DEFAULT_TIME_LIMIT_SECS = TimeUnit.MINUTES
			.toSeconds(10);
	/**
	 * <code>.shellCmdStr</code>'s executable
	 */
	private final String shellCmdStr;
	/**
	 * <code>.shellCmdArgsStr</code> optional arguments string
	 */
	private final Optional<String> shellCmdArgsStr;
	/**
	 * <code>.shellCmdArgsDelim</code> delimiter that is used to separate command line arguments
	 */
	private final String shellCmdArgsDelim;
	/**
	 * <code>.runDirectory</code> optional working directory for shell process
	 */
	private final Optional<String> runDirectory;
	/**
	 *  <code>.timeLimitSec</code> time limit in seconds
	 */
	private final long timeLimitSec;
	/**
	 * <code>.inheritIO</code> flag indicates if application's stderr/stdout should be
	 * synchronized with the started local process
	 */
	private final boolean inheritIO;
	/**
	 * <code>.outputHandler</code> consumer for the shell process's stdout
	 */
	private final Consumer<String> outputHandler;
	/**
	 * <code>.errorHandler</code> consumer for the shell process's stderr
	 */
	private final Consumer<String> errorHandler;

	public ExecLocalProcess(final String shellCmdStr,
			final Optional<String> shellCmdArgsStr,
			final Optional<String> shellCmdArgsDelim,
			final Optional<String> runDirectory,
			final Optional<Long> timeLimitSec, final boolean inheritIO) {
		this.shellCmdStr = Objects.requireNonNull(shellCmdStr);
		this.shellCmdArgsStr = shellCmdArgsStr;
		this.shellCmdArgsDelim = shellCmdArgsDelim
				.orElse(DEFAULT_CMD_ARGS_DELIM);
		this.runDirectory = runDirectory;
		this.timeLimitSec = timeLimitSec.orElse(DEFAULT_TIME_LIMIT_SECS);
		this.inheritIO = inheritIO;
		outputHandler = null;
		errorHandler = null;
	}

	public ExecLocalProcess(final String shellCmdStr,
			final Optional<String> shellCmdArgsStr,
			final Optional<String> shellCmdArgsDelim,
			final Optional<String> runDirectory,
			final Optional<Long> timeLimitSec,
			final Consumer<String> outputHandler,
			final Consumer<String> errorHandler) {
		this.shellCmdStr = Objects.requireNonNull(shellCmdStr);
		this.shellCmdArgsStr = shellCmdArgsStr;
		this.shellCmdArgsDelim = shellCmdArgsDelim
				.orElse(DEFAULT_CMD_ARGS_DELIM);
		this.runDirectory = runDirectory;
		this.timeLimitSec = timeLimitSec.orElse(DEFAULT_TIME_LIMIT_SECS);
		inheritIO = false;
		this.outputHandler = outputHandler;
		this.errorHandler = errorHandler;
	}

	/** executes the <code>shellCmdStr</code> local process
	 * @throws IOException if local process can't be execute correctly or if an
	 *           error occurred while attaching to stdout/stderr
	 * @throws InterruptedException if thread that this method was called on was
	 *           interrupted
	 * @throws LocalProcessException if process return code indicates an error
	 */
	public void execute() throws IOException, InterruptedException,
	LocalProcessException {

		final ArrayList<String> shellCmdArguments = new ArrayList<>();
		shellCmdArguments.add(shellCmdStr);
		if (shellCmdArgsStr.isPresent()) {
			// split on the delimiter taken literally
			shellCmdArguments.addAll(Arrays.asList(shellCmdArgsStr.get().split(
					Pattern.quote(shellCmdArgsDelim))));
		}

		final ProcessBuilder pb = new ProcessBuilder(shellCmdArguments);
		if (runDirectory.isPresent()) {
			pb.directory(new File(runDirectory.get()));
		}
		// wire stderr/stdout from application to local process
		final boolean handleIO = !inheritIO;
		if (!handleIO) {
			pb.inheritIO();
		}
		final Process proc = pb.start();
		Thread errorGobbler = null, outputGobbler = null;
		// the streams are drained before waitFor() so that the process
		// cannot block on full pipe buffers
		if (handleIO) {
			if(errorHandler!=null) {
				errorGobbler = new ReaderConsumer(proc.getErrorStream(), errorHandler);
			} else {
				errorGobbler = new StreamConsumer(proc.getErrorStream());
			}

			if(outputHandler!=null) {
				outputGobbler = new ReaderConsumer(proc.getInputStream(), outputHandler);
			} else {
				outputGobbler = new StreamConsumer(proc.getInputStream());
			}
			errorGobbler.start();
			outputGobbler.start();
		}

		if (proc.waitFor(timeLimitSec, TimeUnit.SECONDS)) {
			// normal success/failure return values processed here
			// (LocalProcessException)
			final int ret = proc.exitValue();

			// wait for output handlers to finish to get 100% complete command
			// stderr, stdout info on expected (non IOException) result
			if (handleIO) {
				joinIOStreams(errorGobbler, outputGobbler);
			}
			if (ret != 0) {
				final StringBuilder error = new StringBuilder();
				error.append("Shell action failed with return code ")
				.append(ret);
				if (handleIO && (errorGobbler instanceof StreamConsumer)) {
					final byte[] out = ((StreamConsumer) errorGobbler)
							.getOutput();
					if (out.length > 0) {
						String errOut = new String(out);
						if (out.length >= StreamConsumer.MAX_BYTES) {
							errOut = errOut + "...";
						}
						error.append(" due to: ").append(errOut);
					}
				}

				throw new LocalProcessException(shellCmdStr, ret,
						error.toString());
			} else {
				// normal success
				return;
			}
		} else {
			// local process took longer than timeLimitSec: kill it and throw
			// an IOException
			IOException io = null;
			// for the exceptional case where hung process wasn't destroyed
			// quickly, wait 3 minutes
			if (!proc.destroyForcibly().waitFor(3, TimeUnit.MINUTES)) {
				io = new IOException("Could not forcibly destroy hung process");
			} else {
				io = new IOException("Forcibly destroyed hung process");
			}
			if (handleIO) {
				joinIOStreams(errorGobbler, outputGobbler);
			}
			throw io;
		}
	}

	/**
	 * Waits up to one minute for each of the stream threads to finish.
	 */
	private void joinIOStreams(final Thread errorGobbler,
			final Thread outputGobbler) {
		try {
			errorGobbler.join(TimeUnit.MINUTES.toMillis(1));
		} catch (final InterruptedException e) {
			// thread interrupted: keep the interrupt status
			Thread.currentThread().interrupt();
		}
		try {
			outputGobbler.join(TimeUnit.MINUTES.toMillis(1));
		} catch (final InterruptedException e) {
			// thread interrupted: keep the interrupt status
			Thread.currentThread().interrupt();
		}
	}
}
