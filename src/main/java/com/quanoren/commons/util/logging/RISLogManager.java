/*
 * Creates a RISLogger on demand for each new non-empty name, calling FileHandler.setup() before
 * each creation. The name is checked again under the shared lock, so each name is registered only
 * once.
 */
package com.quanoren.commons.util.logging;

import java.util.logging.LogManager;

public class RISLogManager extends LogManager { 

    @Override
    public java.util.logging.Logger getLogger(String name) {
        java.util.logging.Logger logger = super.getLogger(name);
        // An empty name returns whatever the base manager holds, which may be null.
        if (logger == null && !name.equals("")) { // don't synchronize if most of the loggers already exist
            synchronized (lock) {
                logger = super.getLogger(name);
                if (logger == null) {
                    FileHandler.setup();
                    logger = new RISLogger(name);
                    addLogger(logger);
                }
            }
        }
        return logger;
    }

    private static class LoggerAllocationLock {
    }

    public static final Object lock = new LoggerAllocationLock();
}
