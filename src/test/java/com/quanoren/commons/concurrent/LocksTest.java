/*
 * Checks two lock helpers: MultiLevelLock, where locking a child also takes an intention lock on
 * the shared parent, and CompositeLock, which takes several locks all or nothing. Both tests run
 * on one thread and probe with tryLock. Each phase releases every lock it took before the next
 * phase starts, so the outcomes of later probes depend on that cleanup.
 */
package com.quanoren.commons.concurrent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.junit.jupiter.api.Test;

class LocksTest {

    @Test
    void childLocksHoldIntentionLocksOnTheirParent() {
        MultiLevelLock parent = new MultiLevelLock(), a = new MultiLevelLock(parent), b = new MultiLevelLock(parent);

        // While child a holds its write lock, the parent refuses both modes, yet sibling b can
        // still be write-locked because the two children only share intention locks on the parent.
        a.writeLock().lock();
        assertFalse(parent.readLock().tryLock());
        assertFalse(parent.writeLock().tryLock());
        // The same thread that holds a's write lock is expected to be refused a's read lock.
        assertFalse(a.readLock().tryLock());
        assertTrue(b.writeLock().tryLock());
        b.writeLock().unlock();
        a.writeLock().unlock();

        a.readLock().lock();
        // A child read lock leaves the parent open to other readers but closed to a writer, and
        // closed to a's own writer as well.
        assertTrue(parent.readLock().tryLock());
        parent.readLock().unlock();
        assertFalse(parent.writeLock().tryLock());
        assertFalse(a.writeLock().tryLock());
        a.readLock().unlock();

        assertTrue(parent.writeLock().tryLock());
        // A parent write lock keeps every child out, even in read mode.
        assertFalse(b.readLock().tryLock());
        parent.writeLock().unlock();
        // A second unlock must throw, which proves the first unlock fully released the parent
        // write lock.
        assertThrows(IllegalMonitorStateException.class, () -> parent.writeLock().unlock());
    }

    @Test
    void compositeLockTakesBothOrNeither() {
        ReentrantLock first = new ReentrantLock();
        ReentrantReadWriteLock second = new ReentrantReadWriteLock();
        CompositeLock both = new CompositeLock(first, second.writeLock());

        second.readLock().lock(); // keeps the write lock out, even for this thread
        // The read lock makes the composite's second lock fail, so the composite must also release
        // the first lock it had already taken.
        assertFalse(both.tryLock());
        assertFalse(first.isLocked());
        second.readLock().unlock();

        assertTrue(both.tryLock());
        assertTrue(first.isHeldByCurrentThread() && second.isWriteLockedByCurrentThread());
        both.unlock();
        assertFalse(first.isLocked() || second.isWriteLocked());
    }
}
