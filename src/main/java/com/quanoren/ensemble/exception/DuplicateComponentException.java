/*
 * Checked exception that adds no state of its own; each constructor hands its message, cause and
 * suppression or stack-trace flags straight to Exception.
 */
package com.quanoren.ensemble.exception;

/**
 * This exception is typically thrown if we add component with the same name
 */
public class DuplicateComponentException extends Exception {
        private static final long serialVersionUID = 42L;
        public DuplicateComponentException(String message) {
            super(message);
        }

        /**
         * The message is read from the cause, so a null cause throws NullPointerException and a
         * cause with no message leaves this exception's message null.
         */
        public DuplicateComponentException(Throwable cause) {
            super( cause.getMessage(), cause );
        }

        public DuplicateComponentException(String message, Throwable cause) {
            super( message, cause );
        }

        public DuplicateComponentException(String message, Throwable cause, boolean enableSuppression,
                                           boolean writableStackTrace) {
            super( message, cause, enableSuppression, writableStackTrace );
        }
    }
