/*
 * Extends ExpiringMap with a circular doubly linked list of its entries, threaded through
 * TBLRUCExpiringEntry and anchored at a sentinel head. The overridden hooks keep the list in step
 * with the map: innerPut links each new entry just before head, innerRemoveNoCount unlinks it, and
 * innerClear empties the ring. getIterator walks the ring from head.next, so iteration follows the
 * order of innerPut calls, oldest first. The static create methods check size and eviction time
 * before construction.
 */
package com.quanoren.commons.cache;

import java.util.Iterator;
import java.util.concurrent.ThreadFactory;

public class TimeBoundedLRUCache<K, V> extends ExpiringMap<K, V> {

    /**
     * Sentinel with a null key and value; an empty list is the head linked to itself.
     */
    private final TBLRUCExpiringEntry head = new TBLRUCExpiringEntry(null, null);

    public static <K, V> TimeBoundedLRUCache<K, V> create(final String name, final int maxSize, final int initialSize, final long evictionTimeMillis, final ExpirationListener<K, V> listener) {
        validateArguments(maxSize, evictionTimeMillis);
        return new TimeBoundedLRUCache<K, V>(name, maxSize, initialSize, evictionTimeMillis, listener);
    }

    public static <K, V> TimeBoundedLRUCache<K, V> create(final String name, final int maxSize, final long evictionTimeMillis) {
        return create(name, maxSize, evictionTimeMillis, null);
    }

    /**
     * initialSize defaults to maxSize; the shorter overload also passes a null listener.
     */
    public static <K, V> TimeBoundedLRUCache<K, V> create(final String name, final int maxSize, final long evictionTimeMillis, final ExpirationListener<K, V> listener) {
        return create(name, maxSize, maxSize, evictionTimeMillis, listener);
    }

    /**
     * Both values must be at least 1, so a maxSize of 0 or an eviction time of 0 ms is rejected.
     */
    protected static void validateArguments(final int maxSize, final long evictionTimeMillis) {
        if (maxSize < 1) {
            throw new IllegalArgumentException("Invalid size: " + maxSize);
        }
        if (evictionTimeMillis < 1) {
            throw new IllegalArgumentException("Invalid eviction time: " + evictionTimeMillis);
        }
    }

    protected TimeBoundedLRUCache(final String name, final int maxSize, final int initialSize, final long evictionTimeMillis, final ExpirationListener<K, V> listener) {
        super(name, maxSize, initialSize, evictionTimeMillis, listener);
    }

    @Override
    protected ExpiringEntry createEntry(final K key, final V value) {
        return new TBLRUCExpiringEntry(key, value);
    }

    @Override
    protected Iterator<ExpiringEntry> getIterator() {
        return new InsertionIterator();
    }

    @Override
    protected void innerClear() {
        super.innerClear();
        // Walks forward from head nulling links; once head's links are cleared, the walk comes
        // back to head, reads its null next and stops. The sentinel is then relinked to itself.
        for (TBLRUCExpiringEntry e = this.head, next; e != null; e = next) {
            next = e.next;
            e.previous = null;
            e.next = null;
        }
        this.head.previous = this.head.next = this.head;
    }

    @Override
    protected void innerPut(final K key, final ExpiringEntry entry) {
        // Linking before head makes the entry the last in iteration order.
        super.innerPut(key, entry);
        ((TBLRUCExpiringEntry) entry).addBefore(this.head);
    }

    @Override
    protected ExpiringEntry innerRemoveNoCount(final K key) {
        final TBLRUCExpiringEntry entry = (TBLRUCExpiringEntry) super.innerRemoveNoCount(key);
        // Null when the key was absent, which leaves the ring unchanged.
        if (entry != null) {
            entry.remove();
        }
        return entry;
    }

    @Override
    protected boolean useAccessOrder() {
        return true;
    }

    public final class TBLRUCExpiringEntry extends ExpiringEntry {

        private TBLRUCExpiringEntry next;
        /**
         * A fresh entry links to itself, which is how the head sentinel starts as an empty ring.
         */
        private TBLRUCExpiringEntry previous = this;

        private TBLRUCExpiringEntry(final K key, final V value) {
            super(key, value);
            this.next = this;
        }

        /**
         * Splices this entry between e and e's old predecessor; with a ring of head and A, adding
         * before head gives head, A, this.
         */
        private void addBefore(final TBLRUCExpiringEntry e) {
            this.previous = e.previous;
            this.next = e;
            e.previous = this;
            this.previous.next = this;
        }

        /**
         * Links are nulled after splicing out, so a removed entry keeps no references into the
         * ring.
         */
        private void remove() {
            this.previous.next = this.next;
            this.next.previous = this.previous;
            this.previous = null;
            this.next = null;
        }

    }

    /**
     * Marks each thread as a daemon so it does not keep the JVM running.
     */
    protected static class SimpleDaemonThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(final Runnable r) {
            final Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }

    }

    private final class InsertionIterator implements Iterator<ExpiringEntry> {

        TBLRUCExpiringEntry current = null;
        /**
         * Starts at the oldest entry; in an empty ring head.next is head itself, so hasNext is
         * false at once.
         */
        TBLRUCExpiringEntry next = TimeBoundedLRUCache.this.head.next;

        @Override
        public boolean hasNext() {
            return this.next != TimeBoundedLRUCache.this.head;
        }

        @Override
        public ExpiringEntry next() {
            // next is read before the caller can remove current, so iteration continues after a
            // remove.
            this.current = this.next;
            this.next = this.current.next;
            return this.current;
        }

        @Override
        public void remove() {
            // Allows one remove per call to next, since current is cleared afterwards.
            if (this.current == null) {
                throw new IllegalStateException();
            }
            TimeBoundedLRUCache.this.innerRemoveNoCount(this.current.getKey());
            this.current = null;
        }

    }

}
