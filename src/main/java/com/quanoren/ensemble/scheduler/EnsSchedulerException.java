/*
 * Checked exception for scheduler operations, built from a message, a cause, or both, so callers
 * must catch or declare it.
 */
package com.quanoren.ensemble.scheduler;

public class EnsSchedulerException extends Exception{
    /**
     * Fixed serial id keeps serialized forms compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = -2997835303004291395L;

    public EnsSchedulerException(String message) {
        super(message);
    }

    public EnsSchedulerException(Throwable ex) {
        super(ex);
    }

    public EnsSchedulerException(String message, Throwable cause) {
        super(message,cause);
    }

}
