/*
 * Checked exception with only the default constructor, so it carries no message or cause.
 */
package com.quanoren.ensemble.exception;

public class ComponentNotFoundException extends Exception {
    private static final long serialVersionUID = 42L;
}
