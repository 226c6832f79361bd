/*
 * Combines two locks so that every acquisition takes the first lock and then the second, and
 * unlock gives them back in reverse order. The failing paths of the try and interruptible variants
 * release the first lock before returning or rethrowing, so a failed call never leaves the caller
 * holding only the first.
 */
package com.quanoren.commons.concurrent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class CompositeLock implements Lock {

    private final Lock firstLock;
    private final Lock secondLock;

    public CompositeLock(Lock firstLock, Lock secondLock) {
        this.firstLock = firstLock;
        this.secondLock = secondLock;
    }

    @Override
    public void lock() {
        firstLock.lock();
        secondLock.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        firstLock.lockInterruptibly();
        try {
            secondLock.lockInterruptibly();
        } catch (InterruptedException e) {
            firstLock.unlock();
            throw e;
        }
    }

    @Override
    public boolean tryLock() {
        // If the second attempt fails, the first lock is released, so neither lock is held.
        boolean locked = firstLock.tryLock();
        if (!locked) {
            return false;
        }
        locked = secondLock.tryLock();
        if (!locked) {
            firstLock.unlock();
            return false;
        }
        return true;
    }

    @Override
    public boolean tryLock(long l, TimeUnit timeUnit) throws InterruptedException {
        boolean locked = firstLock.tryLock(l, timeUnit);
        if (!locked) {
            return false;
        }
        try {
            // The full timeout applies again here, so the combined wait can approach twice the
            // requested time.
            locked = secondLock.tryLock(l, timeUnit);
            if (locked) {
                return true;
            } else {
                firstLock.unlock();
                return false;
            }
        } catch (InterruptedException e) {
            firstLock.unlock();
            throw e;
        }
    }

    @Override
    public void unlock() {
        // We unlock in the reverse order of locking, hence first lock is last to unlock.
        secondLock.unlock();
        firstLock.unlock();
    }

    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }
}
