package com.quanoren.ensemble.util;

import com.quanoren.ensemble.sdk.ExceptionThrowingIterator;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;

import java.util.NoSuchElementException;

/**
 * Base of {@link ExceptionThrowingIterator}s: subclasses only implement {@link #computeNext()},
 * which returns the next element or, at the end, {@link #endOfData()}. An element is computed
 * once, by whichever of hasNext and next comes first.
 *
 * @param <E>
 *            the element type
 */
public abstract class AbstractExceptionThrowingIterator<E> implements ExceptionThrowingIterator<E> {

    private enum State {
        READY, NOT_READY, DONE
    }

    private State state = State.NOT_READY;
    private E next;

    /**
     * Returns the next element, or the result of {@link #endOfData()} when there are no more.
     */
    protected abstract E computeNext() throws ConfigurationException, PluginOperationFailedException;

    /**
     * Marks the end of the elements.
     *
     * @return null, for computeNext to return
     */
    protected final E endOfData() {
        state = State.DONE;
        return null;
    }

    @Override
    public boolean hasNext() throws ConfigurationException, PluginOperationFailedException {
        if (state == State.NOT_READY) {
            next = computeNext();
            if (state != State.DONE) {
                state = State.READY;
            }
        }
        return state == State.READY;
    }

    @Override
    public E next() throws ConfigurationException, PluginOperationFailedException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        state = State.NOT_READY;
        E result = next;
        next = null;
        return result;
    }
}
