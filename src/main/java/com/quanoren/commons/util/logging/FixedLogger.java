package com.quanoren.commons.util.logging;

import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

class FixedLogger extends RISLogger {

	/**
	 * This method creates a Logger whose filter and Handlers cannot be changed
	 * afterwards. If a logger with the given name already exists, the handler
	 * is added to it and parent handlers are turned off instead. This should
	 * only be used carefully, for loggers that remain in use throughout the
	 * life of the JVM.
	 * 
	 * @param name
	 *            The name for the logger or if the name is already being used
	 *            the logger that should be updated
	 * @param handler
	 *            The Handler to be added to the Logger.
	 * @return a logger that cannot have its filter or Handlers changed
	 */
	public static RISLogger create(final String name, final Handler handler) {
		RISLogger result;
		final LogManager manager = LogManager.getLogManager();
		Logger l;
		l = new FixedLogger(name, handler);
		final boolean isNew = manager.addLogger(l);
		if (!isNew) {
			l = manager.getLogger(name);
			l.setUseParentHandlers(false);
			l.addHandler(handler);
			result = (RISLogger) l;
		} else {
			result = (RISLogger) l;
		}
		return result;
	}

	protected FixedLogger(String name, Handler handler) {
		super(name);
		super.addHandler(handler);
		setUseParentHandlers(false);
	}

	@Override
	public void setLevel(Level newLevel) throws SecurityException {
		// null levels are ignored on this type of logger
		if (newLevel != null) {
			super.setLevel(newLevel);
		}
	}

	@Override
	public Filter getFilter() {
		return NothingFilter.singleton;
	}

	@Override
	public synchronized void removeHandler(Handler handler)
			throws SecurityException {
		// handlers cannot be removed
	}

	@Override
	public synchronized void addHandler(Handler handler)
			throws SecurityException {
		// handlers cannot be added
	}
}
