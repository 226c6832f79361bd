/*
 * Bounds a LinkedHashMap by entry count: after each insertion, removeEldestEntry drops the eldest
 * entry once size exceeds maxSize. The shorter constructors choose access order, so the eldest is
 * the least recently used.
 */
package com.quanoren.commons.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple in memory cache with capacity limiting by number of entries and Least Recently Used (LRU) eviction policy.
 *
 */
public class SimpleLRUCache<K, V> extends LinkedHashMap<K, V> {

    public static final int DEFAULT_INITIAL_CAPACITY = 100;
    public static final float DEFAULT_LOAD_FACTOR = 0.75f;

    private final int maxSize;

    public SimpleLRUCache(final int maxSize) {
        this(maxSize, DEFAULT_INITIAL_CAPACITY);
    }

    public SimpleLRUCache(final int maxSize, final int initialCapacity) {
        this(maxSize, initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    public SimpleLRUCache(final int maxSize, final int initialCapacity, final float loadFactor) {
        this(maxSize, initialCapacity, loadFactor, true);
    }

    /**
     * With accessOrder false the eldest is the first inserted, which makes eviction first-in,
     * first-out.
     */
    public SimpleLRUCache(final int maxSize, final int initialCapacity, final float loadFactor, final boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
        // With maxSize 3, the fourth insert gives size 4 and one entry is removed.
        return size() > this.maxSize;
    }

}
