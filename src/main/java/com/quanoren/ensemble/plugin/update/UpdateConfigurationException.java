/*
 * Checked exception with no message or cause, only the default constructor.
 */
package com.quanoren.ensemble.plugin.update;

public class UpdateConfigurationException extends Exception {
    private static final long serialVersionUID = 42L;
}
