/*
 * Extends java.util.logging.Logger so that every logging overload ends in one pipeline. Each
 * public method first checks isLoggable and returns at once for a disabled level. Otherwise it
 * packs its extra arguments into an Object[] and calls logIfNeeded. logIfNeeded builds the record
 * through createLogRecord, fills in parameters and source names, and runs the throwable cause
 * chain through doWeNeedToLog before handing the record to doLog. doLog stamps the logger name,
 * optionally attaches a resource bundle, and passes the record to Logger's own record dispatch.
 * Instances are created and shared through the LogManager registry, under a lock on Logger.class.
 */
package com.quanoren.commons.util.logging;

import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The logger class used by the framework.
 */
public class RISLogger extends Logger {
	/** Indicates if trace level writes are cached. */
	private static final boolean TRACE_CACHE_ENABLED = true;

	/**
	 * Passes null as the resource bundle name, so the logger has no bundle of its own; bundles
	 * reach records only through the logrb methods, which pass a name to doLog. Instances are
	 * normally obtained through getLogger so that LogManager registers them.
	 */
	public RISLogger(String name) {
		super(name, null);
	}

	/**
	 * Gets the instance of RISLogger class.
	 *
	 * @return the logger named after the calling class
	 */
	public static RISLogger getLogger() {
		// Takes the same monitor as getLogger(String), which it then calls while holding it; Java
		// monitors are reentrant, so the nested acquire does not block.
		synchronized (Logger.class) {
			// Index 0 of the fresh exception's stack trace is this method and index 1 is the frame
			// that called it, so the logger is named after the caller's class: a call from class
			// Foo in package p gives a logger named "p.Foo".
			String className = new Exception().getStackTrace()[1]
					.getClassName();

			// The call resolves to the static getLogger(String) of this class, which hides
			// Logger's. The cast holds only when the logger registered under that name is a
			// RISLogger; if a plain Logger was registered under that name first, the cast throws
			// ClassCastException.
			return (RISLogger) RISLogger.getLogger(className);
		}
	}

	/**
	 * Gets the instance of Logger class.
	 *
	 * @param name
	 *            use to get a logger for specify the name of the logger
	 */
	public static Logger getLogger(String name) {
		// Holding the Logger.class lock makes the lookup, create and add sequence atomic with
		// respect to other callers of these two methods, so two threads asking for the same new
		// name do not both create and add a logger.
		synchronized (Logger.class) {
			LogManager manager = LogManager.getLogManager();

			// Returns the logger already registered under this name, or null; a hit is returned
			// unchanged whatever its class.
			Logger result = manager.getLogger(name);
			if (result == null) {
				// A new RISLogger is created only when the registry has no logger of this name.
				result = new RISLogger(name);
				manager.addLogger(result);
				// LogManager.addLogger keeps an existing entry and returns false when the name is
				// already taken, so reading the registry again returns the instance it actually
				// holds rather than assuming the local object was stored.
				return manager.getLogger(name);
			}
			return result;
		}
	}

	/**
	 * Returns true if we should suppress logging of the given exception. The
	 * default is for this method to always return false (i.e., always log the
	 * exception).
	 *
	 * @param throwableObj
	 *            The Throwable to evaluate
	 * @return boolean
	 *            Returns true if logging of the exception should be suppressed.
	 */
	private static boolean suppressExceptionIfNeeded(Throwable throwableObj) {
		// default implementation
		return false;
	}

	/**
	 * Common logging method.
	 *
	 * @param throwableObj
	 *            The Throwable to handle
	 * @param msg
	 *            The msg to handle
	 * @param params
	 *            The params to handle
	 * @param logLevel
	 *            The logLevel used to do log
	 */
	private void logIfNeeded(Throwable throwableObj, String msg,
							 Object[] params, String sourceClass, String sourceMethod, Level logLevel) {
		// Every record on this path and in logrb is built through createLogRecord, so overriding
		// that one method changes the record type for all of them.
		LogRecord lr = createLogRecord(logLevel, msg);
		// Each null check leaves the record's field unset instead of overwriting it with null;
		// calls without arguments, source class or source method pass null here.
		if (params != null)
			lr.setParameters(params);
		if (sourceClass != null)
			lr.setSourceClassName(sourceClass);
		if (sourceMethod != null)
			lr.setSourceMethodName(sourceMethod);

		// With a throwable, the record is logged only if doWeNeedToLog approves, and that check is
		// also what attaches the throwable. As a result, only records that reach doLog carry it.
		// Without a throwable, the record goes straight to doLog.
		if (throwableObj != null) {
			if (doWeNeedToLog(throwableObj, lr))
				doLog(lr);
		} else {
			doLog(lr);
		}
	}

	/**
	 * Common logging method.
	 *
	 * @param throwableObj
	 *            The Throwable to handle
	 * @param msg
	 *            The msg to handle
	 * @param params
	 *            The params to handle
	 * @param logLevel
	 *            The logLevel used to do log
	 */
	private void logIfNeeded(Throwable throwableObj, String msg,
							 Object[] params, Level logLevel) {
		// Shortcut for callers without an explicit source class or method; both are passed as
		// null, so those record fields stay unset.
		logIfNeeded(throwableObj, msg, params, null, null, logLevel);
	}


	/**
	 * Do we need to log exception?
	 *
	 * @param throwableObj
	 *            The Throwable to evaluate
	 * @return boolean
	 *            Returns true if we need to log.
	 */
	private boolean doWeNeedToLog(Throwable throwableObj, LogRecord logRecord) {
		// Starts true and ANDs in one verdict per link of the cause chain. Because &&
		// short-circuits, suppressExceptionIfNeeded is not called again once any link asks for
		// suppression. As written, suppressExceptionIfNeeded returns false, so an IOException
		// caused by a SocketException gives two passes of true && !false and the result stays
		// true.
		boolean logTheMessage = true;
		Throwable t = throwableObj;
		while (t != null) {
			logTheMessage = logTheMessage && !suppressExceptionIfNeeded(t);
			// Throwable.getCause returns null when no cause was set, and that null ends the walk.
			t = t.getCause();
		}

		if (logTheMessage) {
			// The outermost throwable is attached, not the link being examined, so handlers see
			// the chain from the top down.
			logRecord.setThrown(throwableObj);
		}
		return logTheMessage;
	}

	// Here are methods that extend the supported logging methods of a Logger.
	public void log(Level level, String msg) {

		// The level is checked before anything is allocated, so a disabled level costs one
		// comparison against the logger's effective level and builds no record or array.
		if (!this.isLoggable(level)) {
			return;
		}

		// Overrides Logger.log(Level, String), so plain messages also go through createLogRecord
		// and doLog rather than Logger's own record construction.
		logIfNeeded(null, msg, null, level);
	}

	/**
	 * Create the specific log record for this logger.
	 * 
	 * @param level
	 *            The level of the record
	 * @param msg
	 *            The message of the record
	 * @return the new log record
	 */
	public LogRecord createLogRecord(Level level, String msg) {
		// Public and overridable, and the only place records are made on the logIfNeeded and logrb
		// paths.
		return new RISLogRecord(level, msg);
	}
	
	/**
	 * Overrides Logger.log(Level, String, Object). The value becomes element 0, so a "{0}"
	 * placeholder in msg refers to object1 when a formatter substitutes parameters.
	 */
	public void log(Level level, String msg, Object object1) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * Primitive arguments are autoboxed into the Object[]: true is stored as a Boolean, and
	 * handlers see wrapper objects rather than primitives.
	 */
	public void log(Level level, String msg, boolean object1) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, boolean object1, boolean object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * For the call (true, 3L, 7L), the array holds a Boolean at index 0 and the Longs 3 and 7 at
	 * indexes 1 and 2, matching placeholders {0}, {1} and {2}.
	 */
	public void log(Level level, String msg, boolean object1, long object2,
			long object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, boolean object1, Object object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, boolean object1, Object object2,
			Object object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * The double is boxed to a Double; for ("x", false, 2.5) the array holds the string,
	 * Boolean.FALSE and Double 2.5.
	 */
	public void log(Level level, String msg, Object object1, boolean object2,
			double object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, long object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * A byte argument is boxed as a Byte, not widened to an int, so its runtime class in the
	 * record is Byte.
	 */
	public void log(Level level, String msg, byte object1) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * Overload resolution chooses this int version for an int argument over the long and double
	 * versions, so the record holds an Integer.
	 */
	public void log(Level level, String msg, int object1) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, int object1, int object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, int object1, double object2,
			int object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, int object1, int object2,
			int object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * A short argument is boxed as a Short; with no short overload, Java would widen it to the int
	 * version and store an Integer instead.
	 */
	public void log(Level level, String msg, short object1) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, double object1) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, boolean object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, Object object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * The caller's array is passed through as it is and the throwable is kept out of it; a null
	 * array leaves the record's parameters unset.
	 */
	public void log(Level level, String msg, Throwable object1,
			Object[] parameters) {

		if (!this.isLoggable(level)) {
			return;
		}

		logIfNeeded(object1, msg, parameters, level);
	}

	/**
	 * The throwable is not part of the parameters, so placeholder numbering starts at object2. For
	 * example, (SEVERE, "retry {0}", ex, 3L) stores [3L] as parameters and ex, if approved, as the
	 * thrown value.
	 */
	public void log(Level level, String msg, Throwable object1, long object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2 };
		logIfNeeded(object1, msg, parameters, level);
	}

	/**
	 * object2 and object3 land at indexes 0 and 1; object1 travels separately as the throwable.
	 */
	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2,
			Object object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2,
			Object object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * Indexes again shift by one: object2, object3 and object4 become {0}, {1} and {2}, and
	 * object1 is only the throwable.
	 */
	public void log(Level level, String msg, Throwable object1, long object2,
			Object object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, Object object2,
			Object object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, Object object2,
			Object object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, Object object2,
			Object object3, Object object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, long object2,
			Object object3, Object object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, Object object2,
			long object3, long object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, Object object2,
			long object3, long object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, Object object2,
			long object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			long object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			long object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			long object3, long object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			long object3, long object4, long object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			long object3, long object4, long object5, long object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * Five parameters after the throwable: object2 is {0} and object6 is {4}; the four long values
	 * are boxed as Long.
	 */
	public void log(Level level, String msg, Throwable object1, Object object2,
			long object3, long object4, long object5, long object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5, object6 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			long object3, long object4, long object5, long object6, long object7) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5, object6,
				object7 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2,
			long object3, long object4, long object5, long object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, long object4, long object5, long object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5, object6 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			long object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, int object1, Object object2,
			Object object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, long object2,
			long object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2,
			long object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2,
			long object3, long object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2,
			long object3, long object4, Object object5, Object object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2,
			long object3, String object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2,
			Object object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2,
			Object object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, long object2,
			long object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2,
			long object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * Float arguments stay Float when boxed rather than being widened to Double, because this
	 * overload takes float parameters exactly.
	 */
	public void log(Level level, String msg, float object1, float object2,
			float object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, long object2,
			long object3, long object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2,
			long object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2,
			long object3, Object object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2,
			long object3, long object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2,
			long object3, long object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2,
			long object3, long object4, long object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * The two double arguments at indexes 2 and 5 are boxed to Double and the longs to Long, so
	 * the array mixes wrapper types in argument order.
	 */
	public void log(Level level, String msg, long object1, long object2,
			double object3, long object4, long object5, double object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2,
			long object3, long object4, long object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, long object1, long object2,
			long object3, long object4, Object object5, Object object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			int object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * The int is boxed to an Integer at index 1, after object2 at index 0; the throwable is not
	 * counted.
	 */
	public void log(Level level, String msg, Throwable object1, Object object2,
			int object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, boolean object2,
			Object object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, boolean object2,
			Object object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, boolean object2,
			boolean object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, int object2,
			Object object3, int object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, int object2,
			int object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			long object3, long object4, long object5, Object object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, double object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			double object3) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, Object object4, boolean object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, long object2,
			long object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, boolean object2,
			boolean object3, boolean object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, boolean object1, boolean object2,
			boolean object3, boolean object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, Object object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			long object3, long object4, Object object5, Object object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			long object3, long object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * Four trailing objects map to indexes 0 to 3; the throwable decides only whether and with
	 * what the record is thrown.
	 */
	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, Object object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, Object object4, Object object5, Object object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5, object6 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, int object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, long object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			long object3, Object object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, int object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			long object3, int object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			long object3, int object4) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, int object4, int object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, int object4, int object5, Object object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, Object object4, Object object5, Object object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, int object2,
			Object object3, int object4, Object object5, boolean object6) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, int object2,
			Object object3, int object4, Object object5) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, Object object4, Object object5, Object object6,
			Object object7) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6, object7 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, Object object4, Object object5, Object object6,
			Object object7, Object object8) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6, object7, object8 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, Object object4, Object object5, Object object6,
			Object object7) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5, object6,
				object7 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, Object object4, Object object5, Object object6,
			Object object7, Object object8) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5, object6,
				object7, object8 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Throwable object1, Object object2,
			Object object3, Object object4, Object object5, Object object6,
			Object object7, Object object8, Object object9) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2, object3, object4, object5, object6,
				object7, object8, object9 };
		logIfNeeded(object1, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, Object object4, Object object5, Object object6,
			Object object7, Object object8, Object object9) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6, object7, object8, object9 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * Ten Object arguments fill indexes 0 to 9 in order; beyond this arity there is only the
	 * twelve-argument form or the Object[] form.
	 */
	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, Object object4, Object object5, Object object6,
			Object object7, Object object8, Object object9, Object object10) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6, object7, object8, object9, object10 };
		logIfNeeded(null, msg, parameters, level);
	}

	public void log(Level level, String msg, Object object1, int object2,
			Object object3, Object object4, int object5, Object object6,
			Object object7) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6, object7 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * The widest fixed overload: twelve values fill indexes 0 to 11, so msg may use {0} through
	 * {11}.
	 */
	public void log(Level level, String msg, Object object1, Object object2,
			Object object3, Object object4, Object object5, Object object6,
			Object object7, Object object8, Object object9, Object object10,
			Object object11, Object object12) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object1, object2, object3, object4, object5,
				object6, object7, object8, object9, object10, object11,
				object12 };
		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * When the third argument's static type is Throwable, Java selects this overload over
	 * log(Level, String, Object, Object) as the more specific one, so the throwable is attached
	 * rather than formatted as {0}.
	 */
	public void log(Level level, String msg, Throwable object1, Object object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2 };
		logIfNeeded(object1, msg, parameters, level);
	}

	/**
	 * The boolean is boxed and becomes {0}; the throwable is handled as in the other Throwable
	 * overloads.
	 */
	public void log(Level level, String msg, Throwable object1,
			boolean object2) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { object2 };
		logIfNeeded(object1, msg, parameters, level);
	}

	/**
	 * Overrides Logger.log(Level, String, Object[]); a null array is allowed and leaves the
	 * parameters unset.
	 */
	public void log(Level level, String msg, Object[] parameters) {

		if (!this.isLoggable(level)) {
			return;
		}

		logIfNeeded(null, msg, parameters, level);
	}

	/**
	 * Overrides Logger.log(Level, String, Throwable). A null throwable takes logIfNeeded's
	 * no-throwable branch, so the message is still logged.
	 */
	public void log(Level level, String msg, Throwable object1) {

		if (!this.isLoggable(level)) {
			return;
		}

		logIfNeeded(object1, msg, null, level);
	}

	/**
	 * The logp overrides pass the caller's source class and method through to logIfNeeded; a null
	 * for either leaves that record field unset.
	 */
	public void logp(Level level, String sourceClass, String sourceMethod,
			String msg) {

		if (!this.isLoggable(level)) {
			return;
		}

		logIfNeeded(null, msg, null, sourceClass, sourceMethod, level);
	}

	public void logp(Level level, String sourceClass, String sourceMethod,
			String msg, Object value) {

		if (!this.isLoggable(level)) {
			return;
		}

		Object[] parameters = { value };
		logIfNeeded(null, msg, parameters, sourceClass, sourceMethod, level);
	}

	public void logp(Level level, String sourceClass, String sourceMethod,
			String msg, Object[] parameters) {

		if (!this.isLoggable(level)) {
			return;
		}

		logIfNeeded(null, msg, parameters, sourceClass, sourceMethod, level);
	}

	/**
	 * Uses the same cause-chain check as the log overloads, so a throwable passed here is attached
	 * only when doWeNeedToLog approves.
	 */
	public void logp(Level level, String sourceClass, String sourceMethod,
			String msg, Throwable throwableObj) {

		if (!this.isLoggable(level)) {
			return;
		}

		logIfNeeded(throwableObj, msg, null, sourceClass, sourceMethod, level);

	}

	/**
	 * Delegates with no bundle name, so records from the log and logp paths get no bundle from
	 * this class.
	 */
	protected void doLog(LogRecord lr) {

		doLog(lr, null);

	}

	protected void doLog(LogRecord lr, String rbname) {

		// Set on every record passing through here, so all paths report this logger's name
		// regardless of how the record was built.
		lr.setLoggerName(getName());
		if (rbname != null) {
			// The bundle name is stored before the lookup, so it stays on the record even if the
			// lookup below fails.
			lr.setResourceBundleName(rbname);
			try {
				// ResourceBundle.getBundle(String) looks the bundle up for the default locale. A
				// MissingResourceException is swallowed, leaving the record with a bundle name but
				// no bundle, so handlers see the raw msg key.
				lr.setResourceBundle(ResourceBundle.getBundle(rbname));
			} catch (MissingResourceException mre) {
				// bundle not available; the message is logged as is
			}
		}

		// use super.log method instead of calling framework log
		try {
			// This class does not override log(LogRecord), so the call reaches Logger's own
			// dispatch to filters and handlers. Only NullPointerException is caught here; any
			// other exception propagates to the caller of the logging method.
			log(lr);
		} catch (NullPointerException npe) {
			// Report the record that could not be logged on standard error.
			System.err.println("Attempt to log message failed: level=" + lr
				.getLevel() + "; msg=" + lr
				.getMessage() + " parameters:" + Arrays
				.toString(lr.getParameters()));
		}
	}


	/**
	 * Unlike logIfNeeded, the first three logrb methods set source class and method without null
	 * checks, so a null passed in is stored as null.
	 */
	public void logrb(Level level, String sourceClass, String sourceMethod,
			String bundleName, String msg) {

		if (!this.isLoggable(level)) {
			return;
		}

		LogRecord lr = createLogRecord(level, msg);
		lr.setSourceClassName(sourceClass);
		lr.setSourceMethodName(sourceMethod);
		doLog(lr, bundleName);
	}

	public void logrb(Level level, String sourceClass, String sourceMethod,
			String bundleName, String msg, Object value) {

		if (!this.isLoggable(level)) {
			return;
		}

		LogRecord lr = createLogRecord(level, msg);
		lr.setSourceClassName(sourceClass);
		lr.setSourceMethodName(sourceMethod);
		// A single value is wrapped in a one-element array, making it {0} in the localized
		// message.
		Object[] parameters = { value };
		lr.setParameters(parameters);
		doLog(lr, bundleName);
	}

	public void logrb(Level level, String sourceClass, String sourceMethod,
			String bundleName, String msg, Object[] parameters) {

		if (!this.isLoggable(level)) {
			return;
		}

		LogRecord lr = createLogRecord(level, msg);
		lr.setSourceClassName(sourceClass);
		lr.setSourceMethodName(sourceMethod);
		// The caller's array is set directly, and a null array simply stores null parameters.
		lr.setParameters(parameters);
		doLog(lr, bundleName);
	}

	public void logrb(Level level, String sourceClass, String sourceMethod,
			String bundleName, String msg, Throwable throwableObj) {
		if (!this.isLoggable(level)) {
			return;
		}

		LogRecord lr = createLogRecord(level, msg);
		if (sourceClass != null)
			lr.setSourceClassName(sourceClass);
		if (sourceMethod != null)
			lr.setSourceMethodName(sourceMethod);
		// Short-circuit order matters: a null throwable skips doWeNeedToLog and logs immediately.
		// Otherwise doWeNeedToLog both attaches the throwable and decides, so a suppressed chain
		// drops the whole record rather than logging it without the exception.
		if (throwableObj == null || doWeNeedToLog(throwableObj, lr))
			doLog(lr, bundleName);

	}

	/**
	 * Simple long mutable wrapper.
	 */
	private static class MutableLong {
		/** The stored value. */
		private long longValue = 0;

		/**
		 * The field initializer sets 0 first and the constructor then overwrites it, so the stored
		 * value is always initValue.
		 */
		public MutableLong(long initValue) {
			longValue = initValue;
		}

		/**
		 * Updates the contained value with the given value.
		 *
		 * @param updatedValue The value to update.
		 */
		public synchronized void updateValue(long updatedValue) {
			// Synchronized on the instance, like getValue, so a value written here is visible to
			// getValue in another thread. The 64-bit write is also atomic, which the Java memory
			// model does not guarantee for a plain, non-volatile long.
			longValue = updatedValue;
		}

		/**
		 * @return The value that has been updated.
		 */
		public synchronized long getValue() {
			// Takes the same instance monitor as updateValue, so it never sees half of a
			// concurrent 64-bit write and always returns the latest completed update.
			return longValue;
		}
	}
}
