/*
 * Lets code that requires a ResourceBundle be given one that resolves nothing, through one shared
 * instance.
 */
package com.quanoren.commons.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * A {@link ResourceBundle} without any keys.
 */
public class EmptyResourceBundle extends ResourceBundle {

    public static final EmptyResourceBundle singleton = new EmptyResourceBundle();

    /**
     * Private, so singleton is the only instance.
     */
    private EmptyResourceBundle() {
    }

    @Override
    protected Object handleGetObject(String key) {
        // Returning null makes ResourceBundle.getObject try the parent bundle, then throw
        // MissingResourceException.
        return null;
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.emptyEnumeration();
    }
}
