package com.quanoren.commons.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LimitedPool<T>
  extends Pool<T>
{
  private static final Logger defaultLog = Logger.getLogger(LimitedPool.class.getName());

  protected int created;
  protected final boolean quiet;

  protected LimitedPool(int maxSize, int initialSize, String name)
  {
    this(maxSize, initialSize, name, false, defaultLog);
  }

  protected LimitedPool(int maxSize, int initialSize, String name, boolean quiet)
  {
    this(maxSize, initialSize, name, quiet, defaultLog);
  }

  protected LimitedPool(int maxSize, int initialSize, String name, boolean quiet, Logger log)
  {
    super(maxSize, initialSize, name, log);
    this.quiet = quiet;
  }

  @Override
  protected T getOrMake()
  {
    synchronized (getLock())
    {
      boolean interrupted = false;
      try
      {
        while(isAtEmptyLimit())
        {
          if( ! emptyLimitAction())
          {
            return null;
          }
          interrupted |= Thread.interrupted(); // block() keeps the interrupt; clear it so the next wait blocks
        }
        return super.getOrMake();
      }
      finally
      {
        if(interrupted) Thread.currentThread().interrupt();
      }
    }
  }

  protected boolean isAtEmptyLimit()
  {
    return isEmpty() && isFullyAllocated();
  }

  protected boolean emptyLimitAction()
  {
    if(!quiet)
    {
      defaultLog.log(Level.WARNING, "Waiting on pooled resource {0}", this);
    }

    block();

    if(!quiet)
    {
      defaultLog.log(Level.WARNING, "Done waiting on pooled resource {0}", this);
    }
    return true;
  }

  @Override
  protected T callAllocate()
  {
    T t = super.callAllocate();
    if(t != null) created++;
    return t;
  }

  protected boolean isFullyAllocated()
  {
    return created == getMaxSize();
  }

  @Override
  public boolean put(T resource)
  {
    synchronized (getLock())
    {
      boolean b = super.put(resource);
      if(b) unblock();
      return b;
    }
  }

  @Override
  public boolean remove(Object pooled)
  {
    final Object lock = getLock();
    synchronized (lock)
    {
      boolean b =  super.remove(pooled);
      if(b)
      {
        decrement();
        lock.notify();
      }
      return b;
    }
  }

  /**
   * Remove an object from this pool locally. Note that this
   * means that passing in an object not created by this pool
   * will throw off the created count and cause problems.
   * @param pooled The object to free from the pool.
   * @return True if the object was removed; the created count is decremented either way.
   */
  public boolean free(Object pooled)
  {
    final Object lock = getLock();
    synchronized (lock)
    {
      boolean b =  super.remove(pooled);
      decrement();
      lock.notify();
      return b;
    }
  }

  public void noteFreed()
  {
    final Object lock = getLock();
    synchronized (lock)
    {
      decrement();
      lock.notify();
    }
  }

  protected void decrement()
  {
    created--;
  }

  protected void unblock()
  {
    final Object lock = getLock();
    synchronized (lock)
    {
      lock.notify();  // wake up anyone waiting
    }
  }

  protected void block()
  {
    final Object lock = getLock();
    synchronized (lock)
    {
      try
      {
        lock.wait();  // wait for free slot
      } catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        if(!quiet)
        {
          defaultLog.log(Level.SEVERE, "Interrupted while waiting for pooled resource");
        } else {
          System.out.println("Interrupted while quiet and waiting for pooled resource");
        }
      }
    }
  }
}
