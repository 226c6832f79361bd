package com.quanoren.ensemble.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for getting SLF4J loggers.
 */
public class HdsLogger {
    /**
     * Hidden constructor to prevent instantiation.
     */
    private HdsLogger()
    {
        // do nothing
    }

    /**
     * Returns a logger using the name of the class which called this method.
     * Synchronizing to prevent getting the wrong class name in a multi-threaded environment.
     */
    public static Logger getLogger()
    {
        synchronized (Logger.class) {
            // synchronizing to prevent getting the wrong class name in a multi-threaded environment.
            String callingClass = new Exception().getStackTrace()[1].getClassName();
            return getLogger(callingClass);
        }
    }

    /**
     * Returns a logger using the specified name.
     * Synchronizing to prevent creating multiple loggers due to a multi-threading race condition.
     *
     * @param name Name of the logger.
     */
    public static Logger getLogger(String name)
    {
        synchronized (Logger.class) {
            // synchronizing to prevent creating multiple loggers due to an multi-threading race condition.
            return LoggerFactory.getLogger(name);
        }
    }
}
