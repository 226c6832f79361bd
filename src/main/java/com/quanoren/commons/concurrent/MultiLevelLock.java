/*
 * Implements a hierarchical read-write lock with the four modes of multi-granularity locking:
 * exclusive, shared, intention-exclusive and intention-shared. Each node keeps all four counts in
 * one 64-bit synchronizer state. A child's locks are composites that first take the matching
 * intention lock on the parent, which itself takes its own parent's, so acquisition runs from the
 * root down and release from the leaf up.
 */
package com.quanoren.commons.concurrent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.AbstractQueuedLongSynchronizer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

public class MultiLevelLock implements ReadWriteLock {

    private final MultiLevelLock parent;
    private final Lock writeLock;
    private final Lock readLock;
    private final Lock intentionWriteLock;
    private final Lock intentionReadLock;
    private final Sync sync = new Sync();

    public MultiLevelLock() {
        this.parent = null;
        writeLock = new ExclusiveLock();
        readLock = new SharedLock(LockType.SHARED);
        intentionWriteLock = new SharedLock(LockType.INTENTION_EXCLUSIVE);
        intentionReadLock = new SharedLock(LockType.INTENTION_SHARED);
    }

    public MultiLevelLock(MultiLevelLock parent) {
        this.parent = parent;
        // A write here takes intention-exclusive on the parent, which keeps out any reader or
        // writer of the parent itself. For a grandchild this becomes root intention-exclusive,
        // then parent intention-exclusive, then its own exclusive.
        writeLock = new CompositeLock(parent.intentionWriteLock, new ExclusiveLock());
        // A read takes intention-shared on the parent, which only an exclusive lock on the parent
        // blocks.
        readLock = new CompositeLock(parent.intentionReadLock, new SharedLock(LockType.SHARED));
        intentionWriteLock = new CompositeLock(parent.intentionWriteLock, new SharedLock(LockType.INTENTION_EXCLUSIVE));
        intentionReadLock = new CompositeLock(parent.intentionReadLock, new SharedLock(LockType.INTENTION_SHARED));
    }

    @Override
    public Lock readLock() {
        return readLock;
    }

    @Override
    public Lock writeLock() {
        return writeLock;
    }

    public MultiLevelLock parent() {
        return parent;
    }

    private abstract class AbstractLock implements Lock {
        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Passes its enum ordinal to the synchronizer, which maps it back to the LockType to choose
     * the counter and conflict mask.
     */
    private class SharedLock extends AbstractLock {
        private final LockType lockType;

        public SharedLock(LockType lockType) {
            this.lockType = lockType;
        }

        @Override
        public void lock() {
            sync.acquireShared(lockType.ordinal());
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            sync.acquireSharedInterruptibly(lockType.ordinal());
        }

        @Override
        public boolean tryLock() {
            return sync.tryAcquireShared(lockType.ordinal()) >= 0;
        }

        @Override
        public boolean tryLock(long l, TimeUnit timeUnit) throws InterruptedException {
            return sync.tryAcquireSharedNanos(lockType.ordinal(), timeUnit.toNanos(l));
        }

        @Override
        public void unlock() {
            sync.releaseShared(lockType.ordinal());
        }
    }

    /**
     * Sync ignores the ordinal passed here, because its non-shared methods handle only the
     * exclusive mode.
     */
    private class ExclusiveLock extends AbstractLock {
        @Override
        public void lock() {
            sync.acquire(LockType.EXCLUSIVE.ordinal());
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            sync.acquireInterruptibly(LockType.EXCLUSIVE.ordinal());
        }

        @Override
        public boolean tryLock() {
            return sync.tryAcquire(LockType.EXCLUSIVE.ordinal());
        }

        @Override
        public boolean tryLock(long l, TimeUnit timeUnit) throws InterruptedException {
            return sync.tryAcquireNanos(LockType.EXCLUSIVE.ordinal(), timeUnit.toNanos(l));
        }

        @Override
        public void unlock() {
            sync.release(LockType.EXCLUSIVE.ordinal());
        }
    }

    private enum LockType {
        /**
         * Each mode owns a 16-bit counter in the state: exclusive bits 0-15, shared 16-31,
         * intention-exclusive 32-47, intention-shared 48-63. The incompatible mask covers the
         * fields that must be zero before acquiring: exclusive conflicts with everything, shared
         * with exclusive and intention-exclusive, intention-exclusive with exclusive and shared,
         * and intention-shared with exclusive only.
         */
        EXCLUSIVE(0x0001, 0x000000000000FFFFL, 0xFFFFFFFFFFFFFFFFL),
        SHARED(0x00010000, 0x00000000FFFF0000L, 0x0000FFFF0000FFFFL),
        INTENTION_EXCLUSIVE(0x00000001_00000000L, 0x0000FFFF00000000L, 0x00000000FFFFFFFFL),
        INTENTION_SHARED(0x0001_0000_00000000L, 0xFFFF_0000_00000000L, 0x000000000000FFFFL);

        private final long unitValue;
        private final long mask;
        private final long incompatibleMask;

        private LockType(long unitValue, long mask, long incompatibleMask) {
            this.unitValue = unitValue;
            this.mask = mask;
            this.incompatibleMask = incompatibleMask;
        }

        public long unitValue() {
            return unitValue;
        }

        public long mask() {
            return mask;
        }

        public long incompatibleMask() {
            return incompatibleMask;
        }
    }

    private static class Sync extends AbstractQueuedLongSynchronizer {
        @Override
        protected final boolean tryAcquire(long unused) {
            // Succeeds only when the whole state is zero, and shouldBlock makes a newcomer wait
            // behind queued threads.
            long curState = getState();
            // Do not acquire if there's anyone ahead of us
            return (((curState & LockType.EXCLUSIVE.incompatibleMask()) == 0) && !shouldBlock() &&
            // Acquire using CAS
                    compareAndSetState(curState, curState + LockType.EXCLUSIVE.unitValue()));
        }

        @Override
        protected final boolean tryRelease(long unused) {
            long curState = getState();
            // Release requires exactly one exclusive count with no other bits set; anything else
            // means the lock was not held exclusively.
            if (curState != LockType.EXCLUSIVE.unitValue()) {
                throw new IllegalMonitorStateException();
            }
            setState(0);
            return true;
        }

        @Override
        protected final long tryAcquireShared(long lockTypeOrd) {
            LockType lockType = LockType.values()[(int) lockTypeOrd];
            for (;;) {
                long curState = getState();
                // Don't allow acquire if overflow
                if ((curState & lockType.mask) == lockType.mask) {
                    // A field that is all ones holds 65535 counts, and one more would carry into
                    // the next mode's field, so acquisition stops with an Error.
                    throw new Error("Lock acquisition limit reached.");
                }
                // Do not acquire if we conflict with anyone else
                // Do not acquire if there's anyone ahead of us
                if (((curState & lockType.incompatibleMask()) != 0) || shouldBlock()) {
                    // Returning -1 makes the synchronizer queue the thread. Example: with one
                    // shared holder the state is 0x10000; an intention-exclusive request sees
                    // 0x10000 & 0xFFFFFFFF as nonzero and waits, while an intention-shared request
                    // passes and the state becomes 0x0001000000010000.
                    return -1;
                }

                // Acquire using CAS
                if (compareAndSetState(curState, curState + lockType.unitValue())) {
                    // A positive result also lets the synchronizer wake the next queued shared
                    // waiter, so compatible requests proceed in turn.
                    return 1;
                }
            }
        }

        @Override
        protected final boolean tryReleaseShared(long lockTypeOrd) {
            LockType lockType = LockType.values()[(int) lockTypeOrd];
            for (;;) {
                long curState = getState();
                // Only counts are kept, not owning threads, so release checks just that this
                // mode's counter is nonzero.
                if ((curState & lockType.mask) == 0) {
                    throw new IllegalMonitorStateException();
                }
                long nextState = curState - lockType.unitValue();
                if (compareAndSetState(curState, nextState)) {
                    // Returning true on every release makes the synchronizer wake queued threads
                    // to retry against the new state.
                    return true;
                }
            }
        }

        private boolean shouldBlock() {
            // True when other threads are queued and the caller is not first among them, which
            // keeps the lock fair across all four modes.
            return getFirstQueuedThread() != Thread.currentThread() && hasQueuedThreads();
        }
    }
}
