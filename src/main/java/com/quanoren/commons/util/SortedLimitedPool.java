package com.quanoren.commons.util;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Hand out things on a least-ness sorted basis: the first element of the sorted set is handed out first.
 * 
 * NOTE: Resources must not change their 'Comparable-ness' while they're allocated or in the sorted pool. 
 * 
 */
public abstract class SortedLimitedPool<T> extends LimitedPool<T> {
    private static final Logger defaultlog = Logger.getLogger(SortedLimitedPool.class.getName());
    protected SortedSet<T> sortedResources = new TreeSet<T>();

    /**
     * @param maxSize Maximum number of items.
     * @param initialSize Number to allocate initially.
     */
    protected SortedLimitedPool(int maxSize, int initialSize, String name) {
        super(maxSize, initialSize, name);
    }

    /**
     * @param maxSize Maximum number of items.
     * @param initialSize Number to allocate initially.
     * @param quiet Don't log exhaustive logs.
     */
    public SortedLimitedPool(int maxSize, int initialSize, String name, boolean quiet) {
        super(maxSize, initialSize, name, quiet, defaultlog);
    }

    /**
     * @param maxSize Maximum number of items.
     * @param initialSize Number to allocate initially.
     * @param quiet Don't log exhaustive logs.
     * @param log
     */
    public SortedLimitedPool(int maxSize, int initialSize, String name, boolean quiet, Logger log) {
        super(maxSize, initialSize, name, quiet, log);
    }

    @Override
    protected T getPooled() {
        final T first = sortedResources.first();
        boolean check = sortedResources.remove(first);
        assert check;
        return first;
    }

    @Override
    protected Collection<T> getResources() {
        return sortedResources;
    }

}
