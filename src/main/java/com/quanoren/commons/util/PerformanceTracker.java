package com.quanoren.commons.util;

import com.quanoren.commons.util.logging.RISLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public class PerformanceTracker {
	private static final RISLogger log = RISLogger.getLogger();
	
	/** Basic marker interface.  Likely to be implemented with Enums for Category. */
	public static interface Category{}
	/** Allows users of the tracker to perform specific actions on a stop. */
	public static interface TimeCounter 
	{
		/** Perform any actions associated with a timer stop */
		public void stop();
	}
	
	/** The number of updates to a thread-local stats map before triggering syncing */
	public static final int MAXIMUM_LOCAL_MAP_UPDATES = 100;
	
	protected static final long PROCESSING_PERIOD_MS = 2000;
	/** The number of nanoseconds per millisecond */
	protected static final double TICKS_PER_MILLI = 1.0E6;
	/** Cached dummy time counter instance */
	protected static final DummyTimeCounter dummyCounter = new DummyTimeCounter();
	
	// Make operations of this class both lazy and relatively lock-free in the get case (at the cost of 
	// per-thread maps and overhead associated with identifying when the maps should be synced).
	
	///////////////////////////////////////////
	// Performance Statistics Gathering Members
	/** Internal on/off switch set in the constructor and setEnabled method */
	protected volatile boolean gatherStatistics = false;
	/** Categories, if any, that should be tracked */
	protected volatile Set<? extends Category> gatherStatisticsCategories;
	/** 
	 * Sampling period with which times will be sampled for performance counters.  
	 * A value of 0 or less will cause the system to use every sample. */
	protected volatile int samplingPeriod = 0;
	/**
	 * Queue where we will place collections of updated statistics from threads
	 */
	protected Queue<Collection<PerformanceStatistics>> processingQueue = 
		new ConcurrentLinkedQueue<Collection<PerformanceStatistics>>();
	/** 
	 * Actual statistics map keyed by names of things.  
	 * Be sure to lock this before acting on it. 
	 */
	protected Map<String, PerformanceStatistics> statisticsMap =
		new HashMap<String, PerformanceStatistics>();
	/** Thread pool used to run the periodic queue processing */
	protected final ScheduledExecutorService periodicExecutor = Executors.newScheduledThreadPool(1, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = Executors.defaultThreadFactory().newThread(r);
			t.setDaemon(true);
			return t;
		}
	});
	/** The thread that is causing processing queue items to be cleaned up and consolidated */
	protected ScheduledFuture<?> processingThread = null;
	
	///////////////////////////////////////////
	// Performance Statistics Logging Members
	/** Thread-local map that should be kept in sync with a shared map for all statistics */
	protected ThreadLocal<Map<String, PerformanceStatistics>> localStatMap = new ThreadLocal<Map<String, PerformanceStatistics>>() {
		@Override
		protected Map<String, PerformanceStatistics> initialValue() {
			return null;
		}
	};
	/** Number of updates by this thread */
	protected ThreadLocal<Integer> localStatUpdateCount = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return ZERO;
		}		
	};
	
	////////////////////////
	// Miscellaneous members
	/** Cached instance of 0 integer */
	protected final Integer ZERO = 0;
	/** Cached instance of the "no data to gather" performance counter */
	protected final NoCounterPerformanceCounter DUMMY_COUNTER = new NoCounterPerformanceCounter("DISABLED");
	
	
	///////////////////
	// Methods
	/**
	 * Constructs a performance tracker along with all necessary environs.  See <code>setEnabled</code> for details on setting on/off.
	 * @param enabled - Whether statistics gathering will initially be on or not
	 * @param samplingPeriod - The period with which times will be sampled if enabled
	 * @param categories - The categories, if any, that will be tracked
	 */
	public PerformanceTracker(boolean enabled, int samplingPeriod, Set<? extends Category> categories) {
		setEnabled(enabled, categories);
		setSamplingPeriod(samplingPeriod);
	}
	
	/** 
	 * Whether performance statistics gathering is enabled for the specified category.
	 * @param category - The category being asked about
	 * @return <code>true</code> if it is enabled, <code>false</code> otherwise.
	 */
	public boolean enabled(Category category)
	{
		if (!gatherStatistics)
			return false;
		if (!gatherStatisticsCategories.isEmpty() &&
				!gatherStatisticsCategories.contains(category))
			return false;
		
		return true;
	}
	
	//////////////////////////////////////////////
	// Interface for Custom Instrumentation
	/**
	 * Gets the performance counter for the specified name and in the specified category 
	 * that can be used to increment the counter and recalculate the average.
	 * @param name - The name of the performance counter
	 * @param category - The category, if any, that this will be a part of
	 * @return The performance counter instance that can be used to update and calculate the average/count
	 */
	public PerformanceStatistics getStatistics(String name, Category category)
	{
		if (!enabled(category)) { return DUMMY_COUNTER; }
		
		Map<String, PerformanceStatistics> localMap = localStatMap.get();
		if (localMap == null)
		{
			localMap = buildThreadLocalMap();
			localStatMap.set(localMap);
			// Do this so we will not sync the first time 
			//  we probably won't accumulate that many
			localStatUpdateCount.set(0);
		}
		
		if (localMap.containsKey(name)) {
			// TODO we should mark accessed for cleaning
			return localMap.get(name);
		}
		
		PerformanceStatistics stats = getCounterImpl(name);
		localMap.put(name, stats);
		return stats;
	}
	
	/**
	 * Retrieves a copy of the entire statistics map
	 */
	public Map<String, PerformanceStatistics> getAllStatistics() {
		Map<String, PerformanceStatistics> snapshot = new TreeMap<String, PerformanceStatistics>();
		
		synchronized (statisticsMap) {
			snapshot.putAll(statisticsMap);
		}
		
		return snapshot;
	}
	
	/**
	 * Clears and retrieves old statistics
	 */
	public Map<String, PerformanceStatistics> resetStatistics() {
		Map<String, PerformanceStatistics> oldMap = new HashMap<String, PerformanceStatistics>();
		
		synchronized (statisticsMap) {
			oldMap.putAll(statisticsMap);
			statisticsMap.clear();
		}
		
		return oldMap;
	}
	
	/////////////////////////////////////////////////////
	// Interface for configuring of performance counters
	/**
	 * Sets whether statistics gathering is enabled.
	 * @param enabled - Whether statistics gathering will be enabled or not.
	 * @param categories - Categories, if any, that should be tracked.
	 */
	public void setEnabled(boolean enabled, Set<? extends Category> categories)
	{
		boolean oldVal = gatherStatistics;
		gatherStatistics = enabled;
		gatherStatisticsCategories = categories == null ? Collections.<Category>emptySet() : new HashSet<Category>(categories);
		if (gatherStatistics && !oldVal) {
			// If we were freshly turned on, clear old and init a listener 
			resetStatistics();
			initProcessingThread();
		}
		log.log(Level.INFO, "statistics gathering is {0}", (gatherStatistics ? "on" : "off"));
	}
	
	/**
	 * Sets the sampling period with which statistics will be sampled.
	 * @param samplingPeriod - If this value is greater than zero, one in every samplingPeriod timings will be sampled.  
	 */
	public void setSamplingPeriod(int samplingPeriod)
	{
		int oldVal = this.samplingPeriod;
		this.samplingPeriod = samplingPeriod;
		if (oldVal <= 0 && samplingPeriod > 0)
		{
			resetStatistics();
			initProcessingThread();
		}
		log.log(Level.INFO, "sampling period is {0}", samplingPeriod);
	}
	
	
	////////////////////////
	// PET Specific Methods
	void updateStatsIfNecessary() {
		if (!gatherStatistics) { return; }
		
		int updateCount = localStatUpdateCount.get();
		localStatUpdateCount.set(updateCount + 1);
		if (updateCount >= MAXIMUM_LOCAL_MAP_UPDATES) {
			processStatisticsMap(localStatMap.get());
		}
	}

	Map<String, PerformanceStatistics> buildThreadLocalMap() {
		return new HashMap<String, PerformanceStatistics>();
	}

	public synchronized void initProcessingThread()
	{
		if (processingThread != null)
		{
			// Do nothing if we are already running
			return;
		}
		
		Runnable processingRunnable = new Runnable()
		{
			public void run()
			{
				try {
					processEntireQueue();
				} catch (Throwable th)
				{
					log.log(Level.WARNING, "Statistics processing thread encountered an error!", th);
				}
			}
		};
		processingThread = periodicExecutor.scheduleAtFixedRate(processingRunnable, 0, PROCESSING_PERIOD_MS, TimeUnit.MILLISECONDS);
	}
	
	protected PerformanceStatistics getCounterImpl(String name) {
		if (gatherStatistics) {
			if (samplingPeriod > 0) {
				return new PeriodicSamplingAvgMinMaxPerformanceCounter(name, samplingPeriod);
			} else {
				return new AlwaysSamplingAvgMinMaxPerformanceCounter(name);
			}
		} else {
			return new NoCounterPerformanceCounter(name);
		}
	}
	
	protected void processEntireQueue() throws Exception
	{
		Collection<PerformanceStatistics> currentStatistics = processingQueue.poll();
		// Drain the whole queue while holding the statistics map lock once
		synchronized (statisticsMap)
		{
			while (currentStatistics != null) 
			{
				for (PerformanceStatistics stats : currentStatistics)
				{
					processUpdate(stats.name, stats);
				}
				currentStatistics = processingQueue.poll();
			}
		}
	}
	
	protected void processStatisticsMap(Map<String, PerformanceStatistics> statMap)
	{
		if (statMap == null) {
			// This thread has no local statistics map to hand over
			return;
		}
		// Add the map to the queue, THEN drop the thread-local map so a new one gets built
		if (addToProcessingQueue(statMap.values())) {
			localStatMap.remove();
			localStatUpdateCount.remove();
		} else {
			log.log(Level.WARNING, "Unable to add statistics to processing queue!");
		}
	}
	
	protected boolean addToProcessingQueue(Collection<PerformanceStatistics> cachedStats) {
		boolean successful = processingQueue.offer(cachedStats);
		return successful;
	}
	
	protected void processUpdate(String key, PerformanceStatistics statEntry)
	{
		PerformanceStatistics old = statisticsMap.get(key);
		// Initialize the entry if it is absent, otherwise merge it with the existing one.
		PerformanceStatistics combined = ((old == null) ? getCounterImpl(key) : old).combine(statEntry);
		statisticsMap.put(key, combined);
	}
	
	
	///////////////////////////
	// Stat Counter definitions	
	/**
	 * Container for the different types of performance counters that will be gathered
	 * <strong>WARNING: </strong> Care must be taken when adding new data, to ensure it is updated properly in the 
			{@code PerformanceStatistics#combine} method  
	 */
	public abstract class PerformanceStatistics {
		protected String name;
		protected long count = 0;
		protected double totalTime = 0;
		protected double maxTime = 0;
		
		protected PerformanceStatistics(String name) {
			this.name = name;
		}
		
		/** Used to provide easy access for subclasses to gather data from other subclasses */
		protected abstract PerformanceStatistics combineAdditional(PerformanceStatistics combinedStats,
				PerformanceStatistics newStats);

		/**
		 * Gives the caller the means to trigger the beginning of the timing session.
		 * @return An instance of {@code TimeCounter} that can be used to end the timing session.
		 */
		public abstract TimeCounter start();
		
		protected PerformanceStatistics combine(PerformanceStatistics newStats) {
			PerformanceStatistics combined = getCounterImpl(newStats.name);
			combined.count = this.count + newStats.count;
			combined.totalTime = this.totalTime + newStats.totalTime;
			combined.maxTime = Math.max(this.maxTime, newStats.maxTime);
			return combineAdditional(combined, newStats);
		}
		public abstract long count();
		public abstract double averageTimeMSec();
		public abstract double maxTimeMSec(); // TODO this is kind of hokey to include in the abstract class.
		public abstract String toString();
		public class BasicTimeCounter implements TimeCounter {
			long start;
			public BasicTimeCounter() {
				start = System.nanoTime();
			}
			protected BasicTimeCounter(long startTime){
				start = startTime;
			}
			@Override
			public void stop() {
				long stopTime = System.nanoTime();
				double myTime = stopTime - start;
				count++;
				totalTime += myTime;
				maxTime = Math.max(maxTime, myTime);
				updateStatsIfNecessary();
			}
		}
	}
	
	/** Performance counter that keeps track of average and max time of executions and is always event sampled */
	public class AlwaysSamplingPerformanceCounter extends PerformanceStatistics {

		public String toString() 
		{
			return this.name + " {'count' : " + this.count + ", 'average': " + averageTimeMSec() + "ms, 'max': " + maxTimeMSec() + "ms}";
		}
		
		private AlwaysSamplingPerformanceCounter(String name) {
			super(name);
			this.name = name;
		}
		
		@Override
		public TimeCounter start() {
			return new BasicTimeCounter();
		}
		
		@Override
		public long count() { return this.count; }
		
		@Override
		public synchronized double averageTimeMSec() {
			return ((double)this.totalTime/(double)this.count / TICKS_PER_MILLI);
		}

		@Override
		public synchronized double maxTimeMSec() {
			return this.maxTime / TICKS_PER_MILLI;
		}

		@Override
		protected PerformanceStatistics combineAdditional(
				PerformanceStatistics combinedStats,
				PerformanceStatistics newStats) {
			// Should be fine!
			return combinedStats;
		}
	}
	
	/** Basic Dummy perf counter implementation that always returns 0 */
	protected class NoCounterPerformanceCounter extends PerformanceStatistics {

		protected NoCounterPerformanceCounter(String name) {
			super(name);
		}
		
		@Override
		public String toString() { return this.name + "performance statistics disabled"; }

		@Override
		public TimeCounter start() {return dummyCounter;}

		@Override
		public long count() { return 0; }

		@Override
		public double averageTimeMSec() { return 0; }

		@Override
		public double maxTimeMSec() { return 0; }

		@Override
		protected PerformanceStatistics combineAdditional(
				PerformanceStatistics combinedStats,
				PerformanceStatistics newStats) {
			// Should be fine!
			return combinedStats;
		}
	}
	
	/** Performance counter that keeps track of average, max and min time of executions and is always event sampled */
	public class AlwaysSamplingAvgMinMaxPerformanceCounter extends PerformanceStatistics {

		/** The minimum amount of time seen */
		protected double minTime;
		
		public String toString() 
		{
			return "{ 'instanceName' : '" + name + "', 'values' : {'count' : " + count + ", 'average' : " + averageTimeMSec() + 
			", 'max' : " + maxTimeMSec() + ", 'min' : " + minTimeMSec() + ", 'units' : 'ms'}}";
		}
		
		private AlwaysSamplingAvgMinMaxPerformanceCounter(String name) {
			super(name);
			this.name = name;
			this.minTime = Double.MAX_VALUE;
		}
		
		@Override
		public TimeCounter start() {
			return new MaxMinTimeCounter();
		}
		
		@Override
		public long count() { return this.count; }
		
		@Override
		public synchronized double averageTimeMSec() {
			return ((double)this.totalTime/(double)this.count / TICKS_PER_MILLI);
		}

		@Override
		public synchronized double maxTimeMSec() {
			return this.maxTime / TICKS_PER_MILLI;
		}

		@Override
		protected PerformanceStatistics combineAdditional(
				PerformanceStatistics combinedStats,
				PerformanceStatistics newStats) {
			if (combinedStats instanceof AlwaysSamplingAvgMinMaxPerformanceCounter &&
				newStats instanceof AlwaysSamplingAvgMinMaxPerformanceCounter)
			{
				AlwaysSamplingAvgMinMaxPerformanceCounter minCombined = (AlwaysSamplingAvgMinMaxPerformanceCounter) combinedStats;
				AlwaysSamplingAvgMinMaxPerformanceCounter minNew = (AlwaysSamplingAvgMinMaxPerformanceCounter) newStats;
				minCombined.minTime = Math.min(this.minTime, minNew.minTime);
			}
			
			return combinedStats;
		}


		public synchronized double minTimeMSec() {
			return this.minTime/TICKS_PER_MILLI;
		}
		
		protected class MaxMinTimeCounter extends BasicTimeCounter {
			public MaxMinTimeCounter() {
				super();
			}
			@Override
			public void stop() {
				long stopTime = System.nanoTime();
				double myTime = stopTime - start;
				count++;
				totalTime += myTime;
				maxTime = Math.max(maxTime, myTime);
				minTime = Math.min(minTime, myTime);
				updateStatsIfNecessary();
			}
		}
	}

	/** Performance counter that keeps track of average, max and min time of executions and is periodically event sampled */
	protected class PeriodicSamplingAvgMinMaxPerformanceCounter extends AlwaysSamplingAvgMinMaxPerformanceCounter {

		protected int period;
		protected AtomicInteger sampleCount;
		protected DummyTimeCounter dummyCounter;

		public PeriodicSamplingAvgMinMaxPerformanceCounter(String name,
				int samplingPeriod) {
			super(name);
			this.period = samplingPeriod;
			this.sampleCount = new AtomicInteger(0);
			this.dummyCounter = new DummyTimeCounter();
		}
		
		@Override
		public TimeCounter start() {
			int oldVal = this.sampleCount.addAndGet(1);
			if (oldVal < this.period) {
				return this.dummyCounter;
			}
			if (this.sampleCount.compareAndSet(oldVal, oldVal - this.period)) {
				return new MaxMinTimeCounter();
			} else {
				return this.dummyCounter;
			}
		}
		
	}
	
	/** Dummy time counter implementation whose stop does nothing */
	protected static class DummyTimeCounter implements TimeCounter{

		@Override
		public void stop() { }
	}
}
