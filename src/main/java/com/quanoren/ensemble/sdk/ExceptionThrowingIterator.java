/*
 * An iterator whose hasNext and next may fail the way plugin operations do.
 */
package com.quanoren.ensemble.sdk;

import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;

/**
 * @param <E> the element type
 */
public interface ExceptionThrowingIterator<E> {

    boolean hasNext() throws ConfigurationException, PluginOperationFailedException;

    /**
     * @throws java.util.NoSuchElementException if there are no more elements
     */
    E next() throws ConfigurationException, PluginOperationFailedException;
}
