package com.quanoren.commons.util.logging;

import com.quanoren.commons.util.Pool;
import com.quanoren.commons.util.SimpleWorkQueue;
import com.quanoren.commons.util.SortedLimitedPool;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Writes log messages to local files, one set of files per level.
 * 
 * Each level has a pool of helpers, each writing to its own file. A record is written by whichever helper of
 * its level is available. When a file cannot be opened or written, the record is sent to a console logger
 * instead, and the file is reopened on a later write.
 */
public class FileHandler extends Handler {
	// All fine tuning parameters are in this framework
	static final LogConfiguration config = new LogConfiguration(FileHandler.class);

	static final Charset charset = config.getEncoder();
	private static String nodeNumber;
	private static String jvmName;

	private static String namePrefix;

	// TODO: the open status does not have a concept of a temporary failure.
	// How should that fit into this?
	protected boolean isOpen = true;
	private static final Logger localLog;

	static final int FINEST = 300;
	static final int FINER = 400;
	static final int FINE = 500;
	static final int CONFIG = 700;
	static final int INFO = 800;
	static final int WARNING = 900;
	static final int SEVERE = 1000;

	// turned off at the moment
	protected final SimpleWorkQueue backlog;
	static final boolean UseMemoryBacklog = false;
	static final int FileWriterCount = 10;
	static final int backlogSize = 500;

	private static final int HELPER_COUNT = 7;
	static final Pool<Helper>[] helpers = new Pool[HELPER_COUNT];

	static {
		Handler h = new ConsoleHandler();
		h.setFormatter(new RISFormatter());
		h.setLevel(Level.ALL);
		localLog = FixedLogger.create(FileHandler.class.getName() + ".Impl", h);
		localLog.setUseParentHandlers(false);
		for (int i = 0; i < helpers.length; i++) {
			final int myLevel = i;
			helpers[i] = new SortedLimitedPool<Helper>(FileWriterCount, 0, "Log file handlers", true, localLog) {
				protected Helper allocateResource() {
					return new Helper(myLevel);
				}
			};

		}
	}

	/**
	 * No-op.
	 */
	public static void setup() {

	}

	/**
	 * Initializes the logging context. This method should be called before the first use of this logging
	 * framework. It should be invoked early on startup.
	 * 
	 * @param nodeNumber
	 *            the identification of this particular node, if applicable.
	 * @param jvmName
	 *            the service name on this jvm, such as administrationmanager
	 * @param logDir
	 *            a directory name where the logs are appended to. The jvm name and node number is appended to
	 *            this file name to ensure uniqueness.
	 */
	public static synchronized void init(final String nodeNumber, final String jvmName, final String logDir) {

		FileHandler.nodeNumber = nodeNumber;
		FileHandler.jvmName = jvmName;
		namePrefix = logDir + File.separatorChar + jvmName + '.' + nodeNumber + '.';
		localLog.log(Level.CONFIG, "Node {0} jvm {1} and log dir {2}", new Object[] { nodeNumber, jvmName, logDir });
		// preallocate the helper pools
		for (final Pool<Helper> helper : helpers) {
			helper.initialize();
		}
	}

	public FileHandler() {
		final Level l = config.getLevel();
		if (l != null) {
			setLevel(l);
		}
		setFilter(config.getFilter());
		setErrorManager(config.getErrorManager());
		this.backlog = null;
	}

	private static Pool<Helper> getHelpers(final Level level) {
		switch (level.intValue()) {
		case FINEST:
			return helpers[0];
		case FINER:
			return helpers[1];
		case FINE:
			return helpers[2];
		case CONFIG:
			return helpers[4];
		case INFO:
			return helpers[3];
		case WARNING:
			return helpers[5];
		case SEVERE:
			return helpers[6];
		default:
			assert false : "cant happen";
			return helpers[0];
		}
	}

	private static String getLevelString(final int level) {
		switch (level) {
		case 0:
			return Level.FINEST.toString();
		case 1:
			return Level.FINER.toString();
		case 2:
			return Level.FINE.toString();
		case 3:
			return Level.INFO.toString();
		case 4:
			return Level.CONFIG.toString();
		case 5:
			return Level.WARNING.toString();
		case 6:
			return Level.SEVERE.toString();
		default:
			assert false : "cant happen " + level;
			return "impossible";
		}
	}

	@Override
	public Formatter getFormatter() {
		final Pool<Helper> pool = getHelpers(Level.INFO);
		final Helper helper = pool.get();
		try {
			return helper.getFormatter();
		} finally {
			pool.put(helper);
		}
	}

	@Override
	public void publish(final LogRecord record) {
		if (isLoggable(record)) {
			if (!isOpen) {
				synchronized (FileHandler.class) {
					localLog.log(record);
				}
			} else {
				publishWithHelp(record);
			}
		}
	}

	private void publishWithHelp(final LogRecord record) {
		final Pool<Helper> pool = getHelpers(record.getLevel());
		final Helper helper = pool.get();
		try {
			helper.publish(record);
		} finally {
			pool.put(helper);
		}
	}

	public static void rollLogFiles() {
		final LogRecord lr = new RISLogRecord(Level.ALL, "Roll Log Entry");
		synchronized (helpers) {
			for (final Pool<Helper> pool : helpers) {
				for (final Helper helper : pool.all()) {
					if (helper.hasOut()) {
						helper.publish(lr);
						helper.faulureReported = false;
						helper.close();
					}
				}
			}
		}
	}

	/**
	 * Closes all log files. Records published afterwards go to the console logger.
	 */
	@Override
	public synchronized void close() {
		localLog.log(Level.INFO, "Closing all logs.");
		isOpen = false;
		rollLogFiles(); // TODO: this enforces the singleton assumption. Will fail if multiple factories
						// exist.
		localLog.log(Level.INFO, "Closed and flushed all logs");
	}

	@Override
	public void flush() {

		// TODO: implement a quiesce/flush on the thread pool.
	}

	private static class Helper implements Comparable<Helper> {
		static final int MIN_BUFFER_SIZE = 512;

		protected static int[] instanceNumber = new int[7]; // # instance number per level.
		protected final Integer instance;
		protected final CharsetEncoder encoder = charset.newEncoder();

		private Formatter formatter = config.getFormatter();
		private boolean first;
		private boolean blockRecursion;
		final String levelString;
		private static final boolean TESTING = Boolean.getBoolean("testing");
		private final boolean logStats;

		protected WritableByteChannel out;

		@Override
		public int compareTo(final Helper o) {
			return instance.compareTo(o.instance);
		}

		private Helper(final int level) {
			this(level, false);
		}

		static LogRecord oldRecord;

		private Helper(final int level, final boolean logStats) {
			levelString = getLevelString(level);
			this.logStats = logStats;
			synchronized (FileHandler.class) {
				if (jvmName == null && nodeNumber == null) {
					if (!TESTING) {
						localLog.log(Level.SEVERE,
								"FileHandler.init() was not called before the first use of this class. Will use 'jvm0' and node '0' and log dir './logs/'",
								new RuntimeException("call stack"));
					}
					init("0", "jvm0", "./logs/");
				}
				instance = instanceNumber[level]++;
			}

		}

		public Formatter getFormatter() {
			return formatter;
		}

		public synchronized boolean hasOut() {
			return out != null;
		}
		protected volatile boolean faulureReported;
		protected synchronized WritableByteChannel getOut() {

			if (out == null) {
				Path path = null;
				try {
					path = Paths.get(getFilename());
					Path pf = path.getParent();
					Files.createDirectories(pf);
					
					out = FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND);
					if(!faulureReported) {
					localLog.log(Level.CONFIG, "logging to file {0}", path.toAbsolutePath().normalize());
					}

				} catch (IOException e) {
					if(!faulureReported) {
						faulureReported=true;
					localLog.log(Level.SEVERE, "cant open log file {0} because {1}", new Object[] { getFilename(), e });
					}
				}
			}
			return out;
		}

		protected String getFilename() {
			return getFilename(instance);
		}

		private String getFilename(final Integer instance) {
			return getFilename(levelString, instance);
		}

		private String getFilename(final String levelName, final Integer instance) {
			return namePrefix + instance + '.' + levelName;
		}

		@SuppressWarnings("boxing")
		public synchronized void publish(final LogRecord record) {
			if (logStats) {
				if (record.getSequenceNumber() % 10000 == 0) {
					if (oldRecord == null) {
						oldRecord = record;
					} else {
						System.out.println(
								(float) (record.getSequenceNumber() - oldRecord.getSequenceNumber()) / (record.getMillis()
										- oldRecord.getMillis()) * 1000.f);
						oldRecord = record;
					}

				}
			}

			if (blockRecursion) {
				return;
			}
			blockRecursion = true;
			try {

				if (first) {
					first = false;
				}

				try {
					Formatter formatter = getFormatter();
					final CharSequence log;
					if (formatter instanceof RISFormatter) {
						// override the default formatting methods that allocate memory to instead return strings
						// builders
						// so we can avoid copying the object.
						log = ((RISFormatter) formatter).formatToChars(record);
					} else {

						log = formatter.format(record);
					}

					publish(log, record);
				} catch (final Exception e) {
					final LogRecord lr = new RISLogRecord(Level.SEVERE,
							"Unable to format log record {0}. Writing unformatted.");
					lr.setParameters(new Object[] { record.getMessage() });
					lr.setThrown(e);
					localLog.log(lr);
					publish(record.getMessage(), record);

				}
			} finally {
				blockRecursion = false;
			}
		}

		private void publish(final CharSequence message, final LogRecord lr) {
			WritableByteChannel localOut = getOut();
			if (localOut != null) {
				final ByteBuffer byteBuffer = encode(message);
				try {
					actuallyWrite(localOut, byteBuffer);
				} catch (final IOException e) {
					if(!faulureReported) {
					localLog.log(Level.WARNING, "File logging failed for record {0,number,0000000} with {1} Will retry",
							new Object[] { lr.getSequenceNumber(), e.toString() });
					}
					close(); // close and try again
					localOut = getOut();
					if (localOut != null) {

						try {
							localOut.write(byteBuffer);
						} catch (final IOException ee) {
							if(!faulureReported) {
							localLog.log(Level.WARNING, "File logging failed. Will log to system.out. With reset level.",
									e);
							faulureReported=true;
							}
							lr.setLevel(localLog.getLevel());
							localLog.log(lr);
						}
						faulureReported=true;
					} else {
						localLog.log(lr);
					}
				}
			} else {
				localLog.log(lr);
			}
		}

		private void actuallyWrite(WritableByteChannel localOut, final ByteBuffer message) throws IOException {
			try {
				localOut.write(message);
			} catch (ClosedByInterruptException e) {
				// The interrupt closed the channel. Clear the interrupt and reopen the
				// file to continue.
				Thread.interrupted(); // clear interrupted flag
				close();
				localOut = getOut();
				if (localOut == null) {
					throw e;
				}
				localOut.write(message);
			}

		}

		protected java.nio.ByteBuffer encode(final CharSequence value) {
			return encode(CharBuffer.wrap(value));
		}

		protected java.nio.ByteBuffer encode(final java.nio.CharBuffer value) {
			// size for the worst case of bytes per char so the encoded text is not cut off
			final ByteBuffer tempBuffer = getTempBuffer((int) (value.length() * encoder.maxBytesPerChar()));
			this.encoder.encode(value, tempBuffer, true);
			tempBuffer.flip();
			return tempBuffer;
		}

		protected java.nio.ByteBuffer tempBuffer = ByteBuffer.allocateDirect(MIN_BUFFER_SIZE);

		protected java.nio.ByteBuffer getTempBuffer(final int size) {
			if (size > tempBuffer.capacity()) {
				tempBuffer = ByteBuffer.allocateDirect(size);
				return tempBuffer;
			} else {
				this.tempBuffer.clear();
				return tempBuffer;
			}
		}

		public synchronized void close() {
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					localLog.log(Level.WARNING, "Cannot close log", e);
				} finally {
					out = null;
					formatter = config.getFormatter(); // reset the formatter
				}
			} else {
				localLog.log(Level.INFO, "closed file handler that was not open");
			}
		}
	}
}
