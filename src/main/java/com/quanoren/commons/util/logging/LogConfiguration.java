/*
 * Reads per-owner logging settings from the LogManager's properties and falls back to defaults
 * when a key is absent or its value can't be parsed or instantiated. Each key is the owner name, a
 * dot and a suffix. Localized message text comes from one resource bundle shared by all instances,
 * which init loads first by bundle name, then as a properties file path, and otherwise replaces
 * with an empty bundle. Problems are reported at CONFIG or WARNING through a fixed console logger
 * built in the static initializer, so that reporting works whatever the configuration holds.
 */
package com.quanoren.commons.util.logging;

import com.quanoren.commons.util.EmptyResourceBundle;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogConfiguration {

	/**
	 * Abstract name of suffix for formatter key
	 */
	static final String FORMATTER_PROPERTY_SUFFIX = "formatter";
	/**
	 * Abstract name of suffix used when looking for the Level property key
	 */
	static final String LEVEL_PROPERTY_SUFFIX = "level";
	/**
	 * Abstract name of suffix for error-manager key
	 */
	static final String ERROR_MANAGER_PROPERTY_SUFFIX = "error-manager";
	/**
	 * Abstract name of suffix for encoding key
	 */
	static final String ENCODING_PROPERTY_SUFFIX = "encoding";
	/**
	 * Abstract name of suffix for filter key
	 */
	static final String FILTER_PROPERTY_SUFFIX = "filter";
	/**
	 * Default Level set to Level.ALL
	 */
	static final Level DEFAULT_LEVEL = Level.ALL;
	/**
	 * Default error-manager key's value set to ErrorManager
	 */
	static final String DEFAULT_ERROR_MANAGER = "java.util.logging.ErrorManager";
	/**
	 * Default encoding type set to UTF-8
	 */
	static final String DEFAULT_ENCODING = "UTF-8";
	/**
	 * Resolved when the class loads; UTF-8 is a charset every Java platform must support, so this
	 * lookup does not fail.
	 */
	static final Charset DEFAULT_ENCODER = Charset.forName(DEFAULT_ENCODING);
	/**
	 * Default Filter lets every record through
	 */
	static final Filter DEFAULT_FILTER = NothingFilter.singleton;
	/**
	 * All of the property keys are appended to this string for a lookup
	 */
	protected final String owner;

	/**
	 * Static, so init replaces the bundle for every instance at once; it stays null until init
	 * runs, a case getResources covers.
	 */
	private static ResourceBundle resources;
	private final static Logger log;
	private static String root;

	static {
		// The diagnostic logger writes straight to its own console handler at level ALL, with
		// parent handlers turned off, so these messages are not also sent through the root
		// handlers.
		Handler h = new ConsoleHandler();
		h.setFormatter(new SimpleFormatter());
		h.setLevel(Level.ALL);
		log = FixedLogger.create(LogConfiguration.class.getName(), h);
		log.setUseParentHandlers(false);
	}

	/**
	 * A null name makes getBundle throw NullPointerException, which goes to the empty bundle
	 * without trying a file. A missing bundle is retried as a path, so
	 * init("conf/messages.properties") fails the bundle lookup and then reads that file.
	 */
	public static void init(String logFormatFile) {

		root = logFormatFile;

		try {
			resources = ResourceBundle.getBundle(root, getLocale());
		} catch (final NullPointerException x) {
			log.log(Level.CONFIG,
					"No root name that can be used to locate resource bundle specified.");
			resources = EmptyResourceBundle.singleton;
		} catch (final MissingResourceException x) {
			log.log(Level.CONFIG,
					"No resource bundle found for {0}. Will try reading as filename",
					root);
			try (BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(root))) {
				resources = new PropertyResourceBundle(in);
			} catch (final IOException xx) {
				log.log(Level.CONFIG, "No file named {0}. Using empty resource bundle",
						root);
				resources = EmptyResourceBundle.singleton;
			}
		}
	}

	public LogConfiguration(final Class<?> owner) {
		this(owner.getName());
	}

	/**
	 * Takes the key prefix directly; the public constructor passes a class's fully qualified name.
	 */
	LogConfiguration(final String owner) {
		this.owner = owner;
	}

	ResourceBundle getResources() {
		if (resources == null) {
			return EmptyResourceBundle.singleton;
		}
		return resources;
	}

	/**
	 * For example, owner "com.x.MyHandler" and suffix "level" give "com.x.MyHandler.level".
	 */
	private String getFullPropertyName(final String propertyName) {
		return this.owner + '.' + propertyName;
	}

	/**
	 * Loops until Locale.getDefault returns a non-null value, with no pause or limit.
	 */
	static Locale getLocale() {
		/* wait until a default locale is available */
		Locale locale = null;
		while (locale == null) {
			locale = Locale.getDefault();
		}
		return locale;
	}

	/**
	 * Only null counts as missing, so an empty configured value is returned as it is; a miss is
	 * logged at CONFIG together with the default used.
	 */
	String getProperty(final String propertyName, final String def) {
		final String fullPropertyName = getFullPropertyName(propertyName);
		final String property = LogManager.getLogManager().getProperty(
				fullPropertyName);
		if (property != null) {
			return property;
		}
		final String[] args = { this.owner, fullPropertyName, def };
		log.log(Level.CONFIG, "No property named {1} found for {0} using {2}.",
				args);
		return def;
	}

	/**
	 * Same lookup, but a miss returns null so each caller chooses its own default.
	 */
	String getProperty(final String propertyName) {
		final String fullPropertyName = getFullPropertyName(propertyName);
		final String property = LogManager.getLogManager().getProperty(
				fullPropertyName);
		if (property != null) {
			return property;
		}
		final String[] args = { this.owner, fullPropertyName };
		log.log(Level.CONFIG,
				"No property named {1} found for {0} using default.", args);
		return null;
	}

	/**
	 * The parameters fill {0} owner, {1} full key, {2} rejected value and {3} default, and the
	 * exception is attached to the record as its thrown value.
	 */
	private void propertyValueError(final String propertyName,
			final String value, final String def, final Exception e) {
		final String[] args = { this.owner, getFullPropertyName(propertyName),
				value, def };
		final LogRecord r = new RISLogRecord(
				Level.CONFIG,
				"Handler property {1} value of {2} set for {0} is invalid, using default {3}");
		r.setParameters(args);
		r.setThrown(e);
		log.log(r);
	}

	/**
	 * For example "FINE" or "500" parse, while "LOUD" throws IllegalArgumentException, is logged
	 * and yields ALL.
	 */
	Level getLevel() {
		final String levelName = getProperty(LEVEL_PROPERTY_SUFFIX);
		if (levelName == null) {
			return DEFAULT_LEVEL;
		}
		try {
			return Level.parse(levelName);
		} catch (final IllegalArgumentException e) {
			propertyValueError(LEVEL_PROPERTY_SUFFIX, levelName,
					DEFAULT_LEVEL.toString(), e);
			return DEFAULT_LEVEL;
		}
	}

	/**
	 * A class that can't be loaded or built already yields DEFAULT_FILTER from getInstance; a
	 * class that loads but isn't a Filter fails the cast and is reported here instead.
	 */
	Filter getFilter() {
		final String filterName = getProperty(FILTER_PROPERTY_SUFFIX);
		if (filterName == null) {
			return DEFAULT_FILTER;
		}
		try {
			return (Filter) getInstance(filterName, FILTER_PROPERTY_SUFFIX,
					DEFAULT_FILTER);
		} catch (final ClassCastException e) {
			propertyValueError(FILTER_PROPERTY_SUFFIX, filterName,
					DEFAULT_FILTER.getClass().getName(), e);
			return DEFAULT_FILTER;
		}
	}

	/**
	 * Without a default, a failure returns null, so callers must handle null.
	 */
	private Object getInstance(final String className,
			final String propertyName) {
		return getInstance(className, propertyName, null);
	}

	private Object getInstance(final String className,
			final String propertyName, final Object def) {
		try {
			return getInstance(Class.forName(className), propertyName, def);
		} catch (final ClassNotFoundException e) {
			propertyValueError(propertyName, className, def == null ? null
					: def.getClass().getName(), e);
			return def;
		}
	}

	/**
	 * Needs an accessible no-argument constructor; the two caught cases are reported and fall
	 * through to def, while exceptions thrown by the constructor itself are not caught here.
	 */
	private Object getInstance(final Class<?> aClass,
			final String propertyName, final Object def) {
		try {
			return aClass.newInstance();
		} catch (final IllegalAccessException e) {
			propertyValueError(propertyName, aClass.getName(), def == null ? null
					: def.getClass().getName(), e);
		} catch (final InstantiationException e) {
			propertyValueError(propertyName, aClass.getName(), def == null ? null
					: def.getClass().getName(), e);
		}
		return def;
	}

	/**
	 * A new RISFormatter is used both when no key is set and when loading fails; a loaded class
	 * that is not a Formatter throws ClassCastException to the caller.
	 */
	Formatter getFormatter() {
		final String formatterName = getProperty(FORMATTER_PROPERTY_SUFFIX);
		if (formatterName != null) {
			final Formatter formatter = (Formatter) getInstance(formatterName,
					FORMATTER_PROPERTY_SUFFIX);
			if (formatter != null) {
				return formatter;
			}
		}
		return new RISFormatter();
	}

	/**
	 * Even the default manager is created reflectively, so this returns null if that creation
	 * fails.
	 */
	ErrorManager getErrorManager() {
		final String managerName = getProperty(ERROR_MANAGER_PROPERTY_SUFFIX);
		if (managerName != null) {
			return (ErrorManager) getInstance(managerName,
					ERROR_MANAGER_PROPERTY_SUFFIX);
		}
		return (ErrorManager) getInstance(DEFAULT_ERROR_MANAGER,
				ERROR_MANAGER_PROPERTY_SUFFIX);
	}

	String getEncoding() {
		return getProperty(ENCODING_PROPERTY_SUFFIX, DEFAULT_ENCODING);
	}

	Charset getEncoder() {
		final String charsetName = getProperty(ENCODING_PROPERTY_SUFFIX,
				DEFAULT_ENCODING);
		// Compares references: the default constant handed back on a miss skips the lookup, while
		// a configured string "UTF-8" is still parsed through forName.
		if (charsetName != null && charsetName != DEFAULT_ENCODING) {
			try {
				return Charset.forName(charsetName);
			} catch (final IllegalCharsetNameException e) {
				propertyValueError(ENCODING_PROPERTY_SUFFIX, charsetName,
						DEFAULT_ENCODER.getClass().getName(), e);
			} catch (final UnsupportedCharsetException e) {
				propertyValueError(ENCODING_PROPERTY_SUFFIX, charsetName,
						DEFAULT_ENCODER.getClass().getName(), e);
			}
		}
		return DEFAULT_ENCODER;
	}

	/**
	 * Uses the bundle text for name, or def when the key is missing; if that text is not a valid
	 * pattern, it logs a WARNING with the exception and retries with def. Null comes back only
	 * when def is invalid too.
	 */
	MessageFormat getLocalFormatter(final String name, final String def) {
		final String format = getLocalMessage(name, def);

		try {
			return new MessageFormat(format, getLocale());
		} catch (final IllegalArgumentException e) {
			final String[] args = { this.owner, getLocale().toString(), format,
					def };
			final LogRecord r = new RISLogRecord(Level.WARNING,
					"Invalid message format {2} found for {0} locale {1}. Using default {3}.");
			r.setParameters(args);
			r.setThrown(e);
			log.log(r);
			try {
				return new MessageFormat(def, getLocale());
			} catch (final IllegalArgumentException x) {
				assert (false) : "The hard-coded message format is invalid: "
						+ def;
			}
		}
		return null;
	}

	/**
	 * The argument is both the bundle key and the fallback pattern; unlike getLocalFormatter, a
	 * failed fallback is logged at SEVERE and the method returns null.
	 */
	public MessageFormat getFormatter(final String format) {
		try {
			return (new MessageFormat(getLocalMessage(format), getLocale()));
		} catch (final IllegalArgumentException e) {
			final String[] args = { this.owner, getLocale().toString(),
					getLocalMessage(format), format };
			final LogRecord r = new RISLogRecord(Level.WARNING,
					"Invalid message format {2} found for {0} locale {1}. Using default {3}.");
			r.setParameters(args);
			log.log(r);
			try {
				return new MessageFormat(format, getLocale());
			} catch (final IllegalArgumentException x) {
				log.log(Level.SEVERE,
						"The hard-coded message format is invalid: {0}", format);
			}
		}
		return null;
	}

	/**
	 * Never throws for a missing key; the CONFIG notice is skipped when init settled on the empty
	 * bundle or when the diagnostic logger doesn't accept CONFIG.
	 */
	String getLocalMessage(final String name, final String def) {
		try {
			return getResources().getString(name);
		} catch (final MissingResourceException e) {
			// Only print notification if we really had a resource bundle to
			// try and the log accepts CONFIG messages.
			if (resources != EmptyResourceBundle.singleton
					&& log.isLoggable(Level.CONFIG)) {
				final String[] args = { this.owner, getLocale().getDisplayName(),
						name, def };
				log.log(Level.CONFIG,
						"No local message \"{2}\" found for \"{0}\" in locale {1}. Using default \"{3}\".",
						args);
			}
		}
		return def;
	}

	/**
	 * The key doubles as its own fallback, so a missing entry yields the key text.
	 */
	String getLocalMessage(final String message) {
		return getLocalMessage(message, message);
	}
}
