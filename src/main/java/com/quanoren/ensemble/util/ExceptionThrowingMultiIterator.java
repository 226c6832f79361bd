/*
 * Chains several iterators into one sequence, yielding every element of the first, then of the
 * next, in list order.
 */
package com.quanoren.ensemble.util;

import com.quanoren.ensemble.sdk.ExceptionThrowingIterator;
import com.quanoren.ensemble.sdk.exception.ConfigurationException;
import com.quanoren.ensemble.sdk.exception.PluginOperationFailedException;

import java.util.List;
import java.util.Objects;

/**
 * An {@link ExceptionThrowingIterator} that iterates over a list of {@link ExceptionThrowingIterator}s as a whole.
 * 
 *
 * @param <E>
 *            the element type
 */
public class ExceptionThrowingMultiIterator<E> extends AbstractExceptionThrowingIterator<E> {

    private final List<ExceptionThrowingIterator<E>> iterators;
    /**
     * Index of the iterator now being drained; it only grows, so an exhausted iterator is never
     * asked again.
     */
    private int current = 0;

    public ExceptionThrowingMultiIterator(List<ExceptionThrowingIterator<E>> iterators) {
        this.iterators = Objects.requireNonNull(iterators);
    }

    @Override
    protected E computeNext() throws ConfigurationException, PluginOperationFailedException {
        // Skips any empty iterators in a row; with an empty list, the result is endOfData straight
        // away.
        while (current < iterators.size()) {
            ExceptionThrowingIterator<E> curIter = iterators.get(current);
            if (curIter.hasNext()) {
                return curIter.next();
            } else {
                ++current;
            }
        }
        return endOfData();
    }

}
