package com.quanoren.commons.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LimitedWorkQueue
  extends SimpleWorkQueue
{
  private static final Logger defaultlog = Logger.getLogger(LimitedWorkQueue.class.getName());

  protected final int highwater;
  protected final int lowwater;

  /**
   * \brief Create a LimitedWorkQueue with the given highwater and a lowwater one below it.
   */
  public LimitedWorkQueue(final String name, final int highwater, final ThreadGroup threadGroup)
  {
    this(name, highwater, highwater-1, threadGroup);
  }

  /**
   * \brief Create a LimitedWorkQueue with the given highwater and lowwater.
   */
  public LimitedWorkQueue(String name, int highwater, int lowwater, ThreadGroup threadGroup)
  {
    super(name, defaultlog, threadGroup);
    this.highwater = highwater;
    this.lowwater = lowwater;
    assert highwater > lowwater : " highwater " + highwater + " lowwater " + lowwater;
  }

  /**
   * \brief Create a LimitedWorkQueue with count workers and the given highwater and lowwater.
   */
  public LimitedWorkQueue(String name, int count, int highwater, int lowwater, ThreadGroup threadGroup)
  {
    super(name, count, defaultlog, threadGroup);
    this.highwater = highwater;
    this.lowwater = lowwater;
  }

  public LimitedWorkQueue(final String name, final int count, final int highwater, final int lowwater, final Logger log, final ThreadGroup threadGroup)
  {
    super(name, count, log, threadGroup);
    this.highwater = highwater;
    this.lowwater = lowwater;
  }

  @Override
  public boolean enqueue(Thunk work)
  {
    while (checkStatus())
    {
      if( ! atHighwater())
      {
        return actuallyEnqueue(work);
      }

      if (reject()) return false;
    }
    return false;
  }

  protected boolean atHighwater()
  {
    synchronized (queue) // to avoid size changing out from under
    {
      int availWorkers = unitializedWorkers() + getWorkersOnBreak();
      return started && (queue.size() - availWorkers >= highwater);
    }
  }

  protected boolean reject()
  {
    if (log.isLoggable(Level.WARNING))
      log.log(Level.WARNING, "Rejecting since backlog of {0} is too high for queue {1}", new Object[]{queue.size(), getName()});
    return true;
  }
}
