/*
 * Checked exception that adds no state; its constructors forward message, cause and flags
 * unchanged to Exception.
 */
package com.quanoren.ensemble.exception;

public class InvalidComponentException extends Exception {
        private static final long serialVersionUID = 42L;
        public InvalidComponentException(String message) {
            super(message);
        }

        /**
         * Copies the cause's message, so passing a null cause throws NullPointerException during
         * construction.
         */
        public InvalidComponentException(Throwable cause) {
            super( cause.getMessage(), cause );
        }

        public InvalidComponentException(String message, Throwable cause) {
            super( message, cause );
        }

        public InvalidComponentException(String message, Throwable cause, boolean enableSuppression,
                                         boolean writableStackTrace) {
            super( message, cause, enableSuppression, writableStackTrace );
        }
    }
