/*
 * Pool keeps idle resources in a list and hands out the most recently returned one, asking the
 * subclass's allocateResource for a new one whenever the list is empty. Checked-out resources are
 * recorded as keys of a weak-keyed map, so tracking alone never keeps them alive. put drops that
 * record and re-pools the resource unless the idle list already holds maxSize items, in which case
 * overflow logs it and it is discarded. Call initialize after construction to pre-fill startSize
 * resources.
 */
package com.quanoren.commons.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Pool<T>
{
	private final List<T> resources = new ArrayList<T>();
	protected final Map<T, String> inUse;
	private final int maxSize;
	protected int highwater = 0;
	protected String name;
	private final int startSize;
	
	private static final Logger defaultLog = Logger.getLogger(Pool.class.getName());
	final Logger log;

	protected Pool(int maxSize, int startSize, String name) {
		this(maxSize, startSize, name, defaultLog);
	}
	
	protected Pool(int maxSize, int startSize, String name, Logger log) {
		// The map has its own lock because checkedOut and returned run outside getLock.
		this.inUse = Collections.synchronizedMap(new WeakHashMap<T, String>());
		this.maxSize = maxSize;
		this.name = name;
		this.startSize = startSize;
		this.log = log;
		
		assert maxSize > 0 : "Pool must be of max size greater than 0 . You specified " + maxSize;
		assert startSize <= maxSize;
	}

	public void initialize()
	{
		fill(startSize);
	}

	public List<T> members()
	{
		synchronized (getLock())
		{
			return new ArrayList<T>(getResources());
		}
	}
	
	public T get()
	{
		T resource = null;
		synchronized (getLock())
		{
			resource = getOrMake();
		}
		// Recorded after the pool lock is released; the synchronized map guards this update on its
		// own.
		checkedOut(resource);
		return resource;
	}     

	protected void fill(int size)
	{
		synchronized (getLock())
		{
			for (int i = 0; i < size; i++)
			{
				T resource = callAllocate();
				boolean added = putPooled(resource);
				assert added : "could not add" + resource;
			}
		}
	}

	public List<T> inUse()
	{
		synchronized (getLock())
		{
			return new ArrayList<T>(inUse.keySet());
		}
	}

	public List<T> all()
	{
		synchronized (getLock())
		{
			List<T> all = inUse();
			all.addAll(getResources());
			return all;
		}
	}
	
	public List<T> clear()
	{
		synchronized (getLock())
		{
			// Only the idle list is emptied; in-use records remain, so those resources can still
			// be put back later.
			List<T> all = new ArrayList<T>(inUse());
			all.addAll(getResources());
			getResources().clear();
			return all;
		}
	}

	protected T getOrMake()
	{
		synchronized (getLock())
		{
			if (isEmpty()) 
			{
			    // A freshly allocated resource is handed straight out and never enters the idle
			    // list, so the pool can hand out more than maxSize resources at once.
			    return callAllocate();
			}
			return getPooled();
		}
	}
	
	/** 
	 * Call the method allocate resource. This is called when the pool is
	 * filled and when there are no more pooled resources to give out.
	 * */
	protected T callAllocate()
	{
		return allocateResource();
	}

	protected boolean isEmpty()
	{
		synchronized (getLock())
		{
			return getSize() == 0;
		}
	}

	public boolean remove(Object pooled)
	{
		synchronized (getLock())
		{
			return getResources().remove(pooled);
		}
	}

	protected T getPooled()
	{
		try
		{
			// Takes from the end of the list; getOrMake checks isEmpty under the lock before
			// calling this.
			return resources.remove(resources.size() - 1);
		}
		catch (NoSuchElementException e)
		{
		}
		return null;
	}
	
	protected Collection<T> getResources()
	{
		return resources;
	}

	public boolean put(T resource)
	{
		boolean ret;
		returned(resource);
		synchronized (getLock())
		{
			// The cap counts idle resources only: with maxSize 2 and two idle, a third put is
			// discarded even if others are still checked out.
			if (getSize() < getMaxSize())
			{
				ret = putPooled(resource);
			}
			else
			{
				overflow(resource);
				ret = false;
			}
		}
		return ret;
	}

	protected void overflow(T resource)
	{
		log.log(Level.WARNING, "Pool named {0} exceeded max size of {1}. Discarding pooled resource of type {2}", new Object[]{getName(), getMaxSize(), resource.getClass()});
	}

	protected void checkedOut(T resource)
	{
		inUse.put(resource, "used");
	}

	protected void returned(T resource)
	{
		inUse.remove(resource);
	}

	public int getSize()
	{
		int size;
		synchronized (getLock())
		{
			size = getResources().size();
		}
		return size;
	}

	protected boolean putPooled(T resource)
	{
		assert resource != null;
		boolean added = addResource(resource);
		if (!added)
		{
			log.log(Level.WARNING, "could not add {0} already in {1}", new Object[]{resource, getResources()});
		}
		return added;
	}

	protected boolean addResource(T resource)
	{
		getResources().add(resource);
		return true;
	}
	
	protected abstract T allocateResource();

	public int getMaxSize()
	{
		return maxSize;
	}
	public String getName() 
	{
		return name;
	}
	
	@Override
	public String toString()
	{
		return "Pool " + getName() + " capacity " + getMaxSize()+ " size " + getSize();
	}
	
	/**
	 * Every synchronized block here uses this object, so an override changes what all of them lock
	 * on.
	 */
	protected Object getLock()
	{
		return this;
	}
}
