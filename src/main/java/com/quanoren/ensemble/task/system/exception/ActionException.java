/*
 * Checked exception with no state beyond a fixed serial version.
 */
package com.quanoren.ensemble.task.system.exception;

public class ActionException extends Exception {
    private static final long serialVersionUID = 42L;
}
