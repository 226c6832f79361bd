/*
 * Caches values of type V that can be looked up by several kinds of key at once. Each key cache
 * made here maps its own key type to shared ValueLoader holders. A value loaded through one key
 * cache is also entered into every other key cache, under the key that cache's extractor derives
 * from it. One read/write lock owned by the outer object guards all the maps: lookups take the
 * read lock, while inserts, evictions and invalidations take the write lock. Evicting or
 * invalidating a value in one key cache removes it from the others too.
 */
package com.quanoren.commons.cache;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MultiKeyCache<V, E extends Exception> {

    /**
     * Shared by every key cache; the read lock covers plain lookups and the write lock covers
     * anything that changes a map, including cross-cache adds and invalidations.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Copy-on-write, so createKeyCache can register a cache without taking the lock while other
     * threads iterate this list under it.
     */
    private final List<KeyCache<?>> caches = new CopyOnWriteArrayList<>();
    /**
     * Applied to each key cache's map separately, not to the total across caches.
     */
    protected final int maxEntries;

    public MultiKeyCache(final int maxEntries) {
        this.maxEntries = maxEntries;
    }

    /**
     * A key cache starts empty and receives only values loaded after it is registered, since
     * existing entries are not copied into it.
     */
    public <K> com.quanoren.commons.cache.KeyCache<K, V, E> createKeyCache(final ValueLoaderKeyExtractor<K, V, E> keyValue) {
        final KeyCache<K> keyCache = new KeyCache<K>(keyValue);
        this.caches.add(keyCache);
        return keyCache;
    }

    public void invalidate(final V value) {
        Preconditions.checkNotNull(value);
        this.lock.writeLock().lock();
        try {
            // A null skip means no cache is exempt; each cache finds its own entry through its
            // extractKey.
            this.invalidate(value, null);
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    public void invalidateAll() {
        this.lock.writeLock().lock();
        try {
            for (final KeyCache<?> cache : this.caches) {
                cache.invalidateAll();
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Skip is the cache that already holds the entry, so it is not put there twice.
     */
    private void add(final ValueLoader<V, E> wrappedValue, final KeyCache<?> skip) {
        for (final KeyCache<?> cache : this.caches) {
            if (cache != skip) {
                cache.add(wrappedValue);
            }
        }
    }

    /**
     * Skip is the cache that already removed the entry, so it is not searched again.
     */
    private void invalidate(final V value, final KeyCache<?> skip) {
        for (final KeyCache<?> cache : this.caches) {
            if (cache != skip) {
                cache.invalidateValue(value);
            }
        }
    }

    /**
     * Lets concurrent readers of one key wait for a single load; it completes exactly once,
     * through set or error, which checkState enforces.
     */
    private static final class ValueLoader<V, E extends Exception> {

        private volatile boolean loading = true;
        private volatile V value = null;
        private volatile Throwable throwable = null;

        /**
         * Blocks only while loading; after an error, unchecked throwables are rethrown as they are
         * by propagateIfPossible and any other is cast to E.
         */
        public V get() throws E {
            if (this.loading) {
                this.waitForLoaded();
            }
            if (this.throwable != null) {
                Throwables.propagateIfPossible(this.throwable);
                throw (E) (Exception) this.throwable;
            }
            return this.value;
        }

        /**
         * Does not block: gives null while the load runs or after it failed.
         */
        public V getRaw() {
            return this.value;
        }

        public synchronized void set(final V value) {
            Preconditions.checkState(this.loading);
            this.value = value;
            this.loading = false;
            this.notifyAll();
        }

        public synchronized void error(final Throwable throwable) {
            Preconditions.checkState(this.loading);
            this.throwable = throwable;
            this.loading = false;
            this.notifyAll();
        }

        /**
         * Interrupts do not end the wait; the flag is remembered and restored once loading is
         * over.
         */
        private synchronized void waitForLoaded() {
            boolean interrupted = false;
            while (this.loading) {
                try {
                    this.wait();
                } catch (final InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

    }

    private final class KeyCache<K> implements com.quanoren.commons.cache.KeyCache<K, V, E> {

        /**
         * The default LinkedHashMap order is insertion order, so get does not reorder entries and
         * reads under the shared read lock do not modify the map; eviction therefore drops the
         * oldest inserted entry.
         */
        private final Map<K, ValueLoader<V, E>> cache = new LinkedHashMap<K, ValueLoader<V, E>>() {
            @Override
            protected boolean removeEldestEntry(final Map.Entry<K, ValueLoader<V, E>> eldest) {
                // Called by put after inserting; with maxEntries 2, the third put makes size 3,
                // removes the eldest here and also drops its value from the other key caches.
                final boolean overMax = KeyCache.this.overMax();
                if (overMax) {
                    KeyCache.this.invalidateOthers(eldest.getValue());
                }
                return overMax;
            }
        };
        private final ValueLoaderKeyExtractor<K, V, E> keyValue;

        protected KeyCache(final ValueLoaderKeyExtractor<K, V, E> keyValue) {
            this.keyValue = keyValue;
        }

        @Override
        public V get(final K key) throws E {
            Preconditions.checkNotNull(key);
            // Fast path under the read lock; on a miss the lookup is repeated under the write
            // lock, so only one thread installs a placeholder for the key.
            ValueLoader<V, E> wrappedValue = this.getFromCache(key);
            if (wrappedValue == null) {
                wrappedValue = new ValueLoader<V, E>();
                boolean load = false;
                MultiKeyCache.this.lock.writeLock().lock();
                try {
                    final ValueLoader<V, E> existing = this.cache.get(key);
                    if (existing == null) {
                        this.cache.put(key, wrappedValue);
                        load = true;
                    } else {
                        wrappedValue = existing;
                    }
                } finally {
                    MultiKeyCache.this.lock.writeLock().unlock();
                }
                // The load runs outside the lock so other keys stay usable; callers that found
                // this placeholder block in ValueLoader.get until set or error is called.
                if (load) {
                    V value;
                    try {
                        value = this.keyValue.loadValue(key);
                        wrappedValue.set(value);
                    } catch (final Throwable e) {
                        MultiKeyCache.this.lock.writeLock().lock();
                        try {
                            // Removes the placeholder only if it is still the mapped one; a
                            // different holder placed under the key meanwhile, for example by
                            // another cache's add, is put back.
                            final ValueLoader<V, E> inMap = this.cache.remove(key);
                            if (inMap != null) {
                                if (inMap == wrappedValue) {
                                    // don't place it in the cache
                                } else {
                                    this.cache.put(key, inMap);
                                }
                            }
                        } finally {
                            MultiKeyCache.this.lock.writeLock().unlock();
                        }
                        // Completing with the error wakes the waiters, so they see the same
                        // failure instead of blocking forever.
                        wrappedValue.error(e);
                        Throwables.propagateIfPossible(e);
                        throw (E) e;
                    }
                    // A null value stays in this cache only; the mapping check skips sharing if
                    // the placeholder was evicted or invalidated during the load.
                    if (value != null) {
                        MultiKeyCache.this.lock.writeLock().lock();
                        try {
                            if (this.cache.get(key) == wrappedValue) {
                                // still current: share the loaded value with the other key caches
                                MultiKeyCache.this.add(wrappedValue, this);
                            }
                        } finally {
                            MultiKeyCache.this.lock.writeLock().unlock();
                        }
                    }
                }
            }
            return wrappedValue.get();
        }

        @Override
        public void invalidate(final K key) {
            Preconditions.checkNotNull(key);
            MultiKeyCache.this.lock.writeLock().lock();
            try {
                this.invalidateInternal(key);
            } finally {
                MultiKeyCache.this.lock.writeLock().unlock();
            }
        }

        @Override
        public V getIfCached(final K key) {
            Preconditions.checkNotNull(key);
            final ValueLoader<V, E> wrappedValue = this.getFromCache(key);
            return wrappedValue == null ? null : wrappedValue.getRaw();
        }

        /**
         * Called only with completed holders; a null extracted key means this cache does not index
         * the value, and the put can evict and cascade further invalidations.
         */
        private void add(final ValueLoader<V, E> wrappedValue) {
            Preconditions.checkState(!wrappedValue.loading);
            final K key = this.keyValue.extractKey(wrappedValue.getRaw());
            if (key != null) {
                this.cache.put(key, wrappedValue);
            }
        }

        private void invalidateValue(final V value) {
            final K key = this.keyValue.extractKey(value);
            if (key != null) {
                this.invalidateInternal(key);
            }
        }

        /**
         * Clears only this map; the outer invalidateAll calls this on each cache in turn.
         */
        private void invalidateAll() {
            this.cache.clear();
        }

        private void invalidateInternal(final K key) {
            final ValueLoader<V, E> wrappedValue = this.cache.remove(key);
            if (wrappedValue != null) {
                this.invalidateOthers(wrappedValue);
            }
        }

        private void invalidateOthers(final ValueLoader<V, E> wrappedValue) {
            // Holders still loading, or whose load failed, have a null raw value and so cause no
            // removal in other caches.
            final V value = wrappedValue.getRaw();
            if (value != null) {
                MultiKeyCache.this.invalidate(value, this);
            }
        }

        private ValueLoader<V, E> getFromCache(final K key) {
            final Lock lock = MultiKeyCache.this.lock.readLock();
            lock.lock();
            try {
                return this.cache.get(key);
            } finally {
                lock.unlock();
            }
        }

        private boolean overMax() {
            return this.cache.size() > MultiKeyCache.this.maxEntries;
        }

    }

}
