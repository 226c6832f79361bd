/*
 * Keeps key-value pairs in a LinkedHashMap, and each entry carries a System.nanoTime() deadline
 * fixed when the entry is created. Entries leave the map by age, by size or by explicit removal. A
 * shared daemon scheduler runs one periodic sweep per instance. It finds the instance through a
 * weak reference, records its task by id in queueTaskMap, removes expired entries from the head of
 * the map and passes them to the listener asynchronously. A put that adds a new key may evict one
 * eligible head entry once size exceeds maxSize, and it notifies the listener inline with forced
 * set. Subclasses choose insertion or access order, and every map access synchronizes on the map.
 */
package com.quanoren.commons.cache;

import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ExpiringMap<K, V> {

   public static final int LRU_CACHE_MANAGEMENT_THREAD_MAX_COUNT = 12;
   public static final int LRU_CACHE_MANAGEMENT_THREAD_MIN_COUNT = 1;
   public static final long MAXIMUM_MANAGEMENT_PERIOD_NANOS = TimeUnit.MINUTES.toNanos(5);
   public static final long MINIMUM_MANAGEMENT_PERIOD_NANOS = TimeUnit.SECONDS.toNanos(5);
   /**
    * All instances share this executor, which has one core thread. The factory makes daemon
    * threads, so a pending sweep does not keep the JVM alive. Listener calls from timed sweeps are
    * queued here as well, so they run on the same thread as the sweeps.
    */
   protected static final ScheduledThreadPoolExecutor expirationExecutor = new ScheduledThreadPoolExecutor(LRU_CACHE_MANAGEMENT_THREAD_MIN_COUNT,
         new SimpleDaemonThreadFactory());
   /**
    * Gives each instance a distinct id. That id is the key for its scheduled sweep in
    * queueTaskMap.
    */
   protected static final AtomicInteger globalCacheID = new AtomicInteger(0);
   protected static final ConcurrentMap<Integer, ScheduledFuture<?>> queueTaskMap = new ConcurrentHashMap<Integer, ScheduledFuture<?>>();
   private static final Logger log = Logger.getLogger(ExpiringMap.class.getName());

   protected static void cancelTask(Integer cacheID) {

      ScheduledFuture<?> oldMapping = queueTaskMap.remove(cacheID);

      if (oldMapping == null) {
         log.log(Level.FINE, "No task mapping for cache id: " + cacheID + " found");
      } else {
         // Passing false lets a sweep that is already running finish rather than interrupting it
         // part way through the map.
         oldMapping.cancel(false);
         log.log(Level.FINE, "successfully removed mapping for cache id : " + cacheID);
      }
   }

   /**
    * This scan stops at the first entry that has not expired, so it assumes entries near the head
    * expire no later than those behind them. With a 60 s eviction time, an entry put at time t is
    * removed by the first sweep at or after t+60 s. Removed entries go through innerExpire, which
    * bumps the expired counter but not the removes counter.
    */
   protected static <K, V> void expireStaleCacheEntries(ExpiringMap<K, V> lruCache) {

      Map<K, ExpiringMap<K, V>.ExpiringEntry> cache = lruCache.map;
      long now = System.nanoTime();

      synchronized (cache) {

         for (Iterator<ExpiringMap<K, V>.ExpiringEntry> entries = lruCache.getIterator(); entries.hasNext();) {
            ExpiringMap<K, V>.ExpiringEntry entry = entries.next();
            if (entry.hasExpired(now)) {
               entries.remove();
               // The listener is not called here. The call is queued on the executor with
               // forced=false, so it runs after the lock is released.
               lruCache.innerExpire(entry.getKey(), entry.getValue());
            } else {
               break;
            }
         }
      }
   }

   protected static Integer getID() {
      return globalCacheID.getAndIncrement();
   }

   protected static void recordTask(Integer cacheID, String queueName, ScheduledFuture<?> expirationTask) {

      // updateEvictionTimeMillis cancels the old task before it schedules a new one, so a previous
      // mapping here means the id was registered twice.
      ScheduledFuture<?> oldMapping = queueTaskMap.put(cacheID, expirationTask);

      if (oldMapping != null) {
         log.log(Level.SEVERE, "Found previous mapping for queueName: " + queueName);
      } else {
         log.log(Level.FINE, "Recorded cache name: " + queueName + " with id: " + cacheID.intValue());
      }
   }

   protected ExpirationListener<K, V> expirationListener;
   /**
    * This field is volatile because forceExpireNoNotification reads it once per pass while
    * setEvictionChecker may replace it from another thread.
    */
   protected volatile EvictionEligibleChecker<V> evictionChecker = null;
   private final Map<K, ExpiringEntry> map;
   private final AtomicLong cacheExpired = new AtomicLong();
   private final AtomicLong cacheGets = new AtomicLong();
   private final AtomicLong cacheHits = new AtomicLong();
   private final Integer cacheID;
   private final String cacheName;
   private final AtomicLong cachePuts = new AtomicLong();
   private final AtomicLong cacheRemoves = new AtomicLong();
   private long evictionTimeNanos;
   private final int maxSize;

   /**
    * useAccessOrder and getResizePercent are called from here through createCache, before any
    * subclass fields are set. The id has to exist before updateEvictionTimeMillis registers the
    * sweep under it.
    */
   protected ExpiringMap(String name, int maxSize, int initialSize, long evictionTimeMillis, ExpirationListener<K, V> listener) {

      this.cacheName = name;
      this.maxSize = maxSize;
      this.expirationListener = listener;
      this.cacheID = getID();

      this.map = createCache(initialSize);

      this.updateEvictionTimeMillis(evictionTimeMillis);
   }

   public void clear() {

      synchronized (this.map) {
         innerClear();
      }
   }

   public boolean contains(K key) {

      boolean containsKey;

      synchronized (this.map) {
         // containsKey does not change the access order of a LinkedHashMap. In access-order mode
         // get does, and it moves the entry to the tail.
         containsKey = this.map.containsKey(key);
      }

      return containsKey;
   }

   public boolean forceExpire() {
      return this.forceExpire(true) != null;
   }

   /**
    * This evicts the first eligible entry in map order whatever the size. It counts as a remove
    * and, when asked, notifies the listener on the calling thread with forced=true.
    */
   public Map.Entry<K, V> forceExpire(boolean callEntryExpired) {

      ExpiringEntry entry = this.forceExpireNoNotification(false);

      if (entry != null) {

         if (callEntryExpired) {
            this.inlineEntryExpired(entry.getKey(), entry.getValue(), true);
         }
      }

      return entry;
   }

   public V get(K key) {

      ExpiringEntry entry = null;
      this.cacheGets.incrementAndGet();

      synchronized (this.map) {
         entry = this.innerGet(key);
      }

      if (entry == null) {
         return null;
      }

      this.cacheHits.incrementAndGet();
      return entry.value;
   }

   public long getEvictionTimeoutMillis() {
      return TimeUnit.NANOSECONDS.toMillis(this.evictionTimeNanos);
   }

   public void setEvictionChecker(EvictionEligibleChecker<V> evictionChecker) {
      this.evictionChecker = evictionChecker;
   }

   /**
    * Entries come back in map iteration order, from the head. With size 10, offset 3 and
    * numEntries 4, the list holds positions 3 to 6. An offset of at least the size gives an empty
    * list. A negative numEntries makes the ArrayList constructor throw.
    */
   public List<ExpiringEntry> getLeastRecentlyAccessedEntries(int numEntries, int offset) {

      List<ExpiringEntry> entryList = new ArrayList<ExpiringEntry>(numEntries);

      synchronized (this.map) {

         if (this.map.isEmpty()) {
            return entryList;
         }

         if (this.map.size() <= offset) {
            return entryList;
         }

         Iterator<ExpiringEntry> entryIter = map.values().iterator();

         //  skip over a number of entries at the beginning of the iteration
         //  A zero offset gets us all of these entries.
         int count = 0;
         while (entryIter.hasNext() && count < offset) {
            entryIter.next();
            count = count + 1;
         }

         count = 0;
         while (entryIter.hasNext() && count < numEntries) {
            ExpiringEntry value = entryIter.next();
            entryList.add(value);
            count = count + 1;
         }

      }
      return entryList;
   }

   public String getMetricsSummary() {

      StringBuilder sb = new StringBuilder(150);
      long localGets;
      long localHits;
      long localPuts;
      long localRemoves;
      long localExpired;
      long localSize;

      // The counters are read together with the size under the lock. get and put still increment
      // them outside it. With 200 gets and 150 hits the summary shows 75.0%, and with zero gets it
      // shows 0.0% rather than dividing by zero.
      synchronized (this.map) {
         localGets = this.cacheGets.get();
         localHits = this.cacheHits.get();
         localPuts = this.cachePuts.get();
         localRemoves = this.cacheRemoves.get();
         localExpired = this.cacheExpired.get();
         localSize = this.size();
      }

      float hitPercent = 0.0f;
      if (localGets != 0) {
         hitPercent = (float) (100.0f * localHits / localGets);
      }

      sb.append(String.format("gets:     %,12d  (cache hits: %3.1f%%)\n", localGets, hitPercent));
      sb.append(String.format("puts:     %,12d\n", localPuts));
      sb.append(String.format("removes:  %,12d\n", localRemoves));
      sb.append(String.format("expired:  %,12d\n", localExpired));
      sb.append(String.format("size:     %,12d\n", localSize));

      return sb.toString();

   }

   public Set<K> keySet() {

      LinkedHashSet<K> set;

      synchronized (this.map) {
         // copy this, as keySet is associated with the map
         // and so may change before a consumer gets their hands on it
         set = new LinkedHashSet<K>(this.map.keySet());
      }

      return set;
   }

   public V put(K key, V value) {
      return put(key, value, true);
   }

   public V putIfAbsent(K key, V value) {
      return put(key, value, false);
   }

   /**
    * innerRemove increments the removes counter before it looks up the key, so removing an absent
    * key is still counted.
    */
   public V remove(K key) {
      ExpiringEntry ent = innerRemove(key);
      return ent == null ? null : ent.getValue();
   }

   public boolean removeSpecificEntry(K key, V val) {

      //  remove only if the given value matched the currently set value for the key.

      synchronized (this.map) {

         ExpiringEntry ent = this.map.get(key);

         if (ent == null) {
            return false;
         }

         // The match is by reference, not equals, so an equal but distinct value leaves the entry
         // in place. The nested innerRemove takes the same lock again, which Java monitors allow.
         if (ent.value != val) {
            return false;
         }

         this.innerRemove(key);
         return true;
      }
   }

   /**
    * Every entry whose value equals the argument is removed, and each one is counted. No listener
    * is notified. The values are non-null because put rejects null.
    */
   public boolean removeValue(V value) {

      boolean removed = false;

      synchronized (this.map) {

         Iterator<ExpiringEntry> iterator = this.getIterator();

         while (iterator.hasNext()) {
            ExpiringMap<K, V>.ExpiringEntry entry = iterator.next();
            if (entry.value.equals(value)) {
               this.cacheRemoves.incrementAndGet();
               iterator.remove();
               removed = true;
            }
         }

      }

      return removed;
   }

   public int size() {

      int size;

      synchronized (this.map) {
         size = this.map.size();
      }

      return size;
   }

   /**
    * The entries are copied before clearing so that the listener can be called outside the lock.
    * These calls use forced=false and do not touch the expired counter.
    */
   public int TESTexpireAllEntriesAndClearCache() {

      List<ExpiringEntry> tmpList;

      synchronized (this.map) {
         tmpList = Lists.newArrayList(this.map.values());
         clear();
      }

      // since we are expiring all entries, we won't be interested in
      // whether the entry was forced out, reported through the expirationListener 
      for (ExpiringEntry entry : tmpList) {
         this.inlineEntryExpired(entry.getKey(), entry.getValue(), false);
      }
      ;

      return tmpList.size();
   }

   public int TESTexpireSelectedEntriesAndClearCache(ExpirationController<K, V> c) {

      List<ExpiringEntry> tmpList = Lists.newArrayList();

      synchronized (this.map) {
         Iterator<ExpiringEntry> entries = this.getIterator();
         while (entries.hasNext()) {
            ExpiringEntry entry = entries.next();
            // The controller is consulted while the map lock is held, so it must not call back
            // into this map from another thread.
            if (c.shouldExpire(entry.getKey(), entry.getValue())) {
               tmpList.add(entry);
               entries.remove();
            }
         }
      }

      // since we are expiring the selected entries, we won't be interested in
      // whether the entry was forced out, reported through the expirationListener 
      for (ExpiringEntry entry : tmpList) {
         this.inlineEntryExpired(entry.getKey(), entry.getValue(), false);
      }
      ;

      return tmpList.size();
   }

   @Override
   public String toString() {

      String cacheStr;

      synchronized (this.map) {
         cacheStr = this.map.toString();
      }

      return "ExpiringMap(" + cacheStr + ")";
   }

   protected long calculateInitialDelay(long evictionTimeMillis) {
      return this.calculateSchedulingPeriod(evictionTimeMillis);
   }

   /**
    * This is called with evictionTimeNanos, and the result is scheduled in nanoseconds. The value
    * is an eighth of the eviction time, clamped between 5 s and 5 min. For 60 s it is 7.5 s, for
    * 10 s it rises to 5 s, and for 1 h it drops to 300 s.
    */
   protected long calculateSchedulingPeriod(long evictionTimeMillis) {
      return Math.min(Math.max(evictionTimeMillis / 8L, getMinimumPeriod()), this.getMaxPeriod());
   }

   protected Map<K, ExpiringEntry> createCache(int initialSize) {
      // When accessOrder is true, iteration runs from the least recently read entry. When it is
      // false, iteration follows insertion order. The head is what sweeps and size eviction remove
      // first.
      return new LinkedHashMap<K, ExpiringEntry>(initialSize, getResizePercent(initialSize), useAccessOrder());
   }

   protected ExpiringEntry createEntry(K key, V value) {
      return new ExpiringEntry(key, value);
   }

   protected Iterator<ExpiringEntry> getIterator() {
      return this.map.values().iterator();
   }

   protected long getMaxPeriod() {
      return MAXIMUM_MANAGEMENT_PERIOD_NANOS;
   }

   protected long getMinimumPeriod() {
      return MINIMUM_MANAGEMENT_PERIOD_NANOS;
   }

   protected float getResizePercent(int initialSize) {

      float resizePercent;

      // HashMap rounds the capacity up to a power of two. With initialSize and maxSize both 100,
      // the table has 128 slots, and at load factor 1.0 the 101 entries a put holds briefly before
      // eviction fit without a resize.
      if (this.maxSize == initialSize) {              // don't allow resize
         resizePercent = 1.0f;
      } else {                                        // resize when the number of elements == 3/4 capacity 
         resizePercent = 0.75f;                       //   -- default performance behaviour
      }

      return resizePercent;
   }

   protected void innerClear() {
      this.map.clear();
   }

   protected ExpiringEntry innerGet(K key) {
      return this.map.get(key);
   }

   protected void innerPut(K key, ExpiringEntry entry) {
      this.map.put(key, entry);

   }

   protected ExpiringEntry innerRemoveNoCount(K key) {

      ExpiringEntry entry = this.map.remove(key);

      return entry;

   }

   protected ScheduledFuture<?> scheduleEvictionTask() {

      // The task holds the cache only weakly, so a cache that is no longer referenced can be
      // collected while its sweep stays scheduled.
      WeakReference<ExpiringMap<K, V>> weakCache = new WeakReference<ExpiringMap<K, V>>(this);

      final Runnable processingRunnable = createEvictionRunnable(weakCache, this.cacheID, this.cacheName);

      long executionPeriod = this.calculateSchedulingPeriod(this.evictionTimeNanos);
      long initialDelay = this.calculateInitialDelay(this.evictionTimeNanos);

      ScheduledFuture<?> theFuture = expirationExecutor.scheduleAtFixedRate(processingRunnable, initialDelay, executionPeriod, TimeUnit.NANOSECONDS);

      recordTask(this.cacheID, this.cacheName, theFuture);

      return theFuture;
   }

   /**
    * The runnable is built in a static method, so the anonymous class has no enclosing ExpiringMap
    * reference that would keep the cache alive.
    */
   private static <K, V> Runnable createEvictionRunnable(final WeakReference<ExpiringMap<K, V>> weakCache, final Integer cacheID,
         final String cacheName) {
      return new Runnable() {
         @Override
         public void run() {
            try {
               final ExpiringMap<K, V> runningCache = weakCache.get();
               if (runningCache != null) {
                  ExpiringMap.expireStaleCacheEntries(runningCache);
               } else { // if cache was GC-ed, end executions.
                  log.log(Level.INFO, "Cache was GC-ed, attempting to cancel myself");
                  ExpiringMap.cancelTask(cacheID);
               }
            } catch (Exception ex) {
               log.log(Level.WARNING, "Scheduling eviction task for ExpiringMap " + cacheName + " produced an error!", ex);
            }
         }
      };
   }

   protected void updateEvictionTimeMillis(long evictionTimeMillis) {

      //  This can be invoked from the constructor, 
      //  so it must be safe except for the call to scheduleEvictionTask

      this.evictionTimeNanos = TimeUnit.MILLISECONDS.toNanos(evictionTimeMillis);

      // Any existing sweep is cancelled first so that queueTaskMap keeps one task per id. Entries
      // already stored keep the deadlines they were created with. A non-positive time leaves no
      // sweep running.
      cancelTask(this.cacheID);

      if (evictionTimeMillis > 0) {
         scheduleEvictionTask();
      }

   }

   protected abstract boolean useAccessOrder();

   /**
    * This is package-private and returns the raw removes counter, which forced evictions and
    * remove calls both increment.
    */
   long getCacheRemoves() {
      return this.cacheRemoves.get();
   }

   private void entryExpired(final K key, final V value) {

      if (this.expirationListener != null) {

         expirationExecutor.execute(new Runnable() {
            @Override
            public void run() {
               expirationListener.entryExpired(key, value, false);
            }
         });
      }
   }

   /**
    * The map is scanned from the head for the first value the checker accepts. With no checker,
    * the head is taken. If nothing qualifies, noneEligible runs outside the lock and the scan
    * starts again. The loop ends only when the map is empty, the size limit holds, or an entry is
    * removed. With evictForSpace set, nothing is evicted while size is at most maxSize or when
    * maxSize is at most zero.
    */
   private ExpiringEntry forceExpireNoNotification(boolean evictForSpace) {

      K lruKey = null;

      while (true) {

         //  This will guarantee the member value is snapshotted
         EvictionEligibleChecker<V> evictionChecker = this.evictionChecker;

         synchronized (this.map) {

            if (this.map.isEmpty()) {
               // nothing to evict
               return null;
            }

            if (evictForSpace) {

               if (this.maxSize <= 0) {
                  return null;    // no size limit set 
               }
               if (this.map.size() <= this.maxSize) {
                  return null;    //  cache is still under size limit
               }
            }

            for (Map.Entry<K, ExpiringEntry> entry : this.map.entrySet()) {

               if ((evictionChecker == null) || evictionChecker.isEligible(entry.getValue().value)) {
                  lruKey = entry.getKey();
                  break;
               }
            }

            if (lruKey != null) {
               return this.innerRemove(lruKey);
            }
            //  else falling through, to release the synchronized lock here
         }

         if (evictionChecker != null) {
            evictionChecker.noneEligible();
         }
      }
   }

   private void inlineEntryExpired(final K key, final V value, boolean forced) {

      if (this.expirationListener != null) {
         this.expirationListener.entryExpired(key, value, forced);
      }

   }

   private void innerExpire(K key, V value) {
      this.cacheExpired.incrementAndGet();
      entryExpired(key, value);
   }

   private ExpiringEntry innerRemove(K key) {

      this.cacheRemoves.incrementAndGet();
      ExpiringEntry entry;

      synchronized (this.map) {
         entry = this.innerRemoveNoCount(key);
      }

      return entry;
   }

   private V put(K key, V value, boolean replace) {
      if (value == null)
         throw new IllegalArgumentException("value is null");     
      
      ExpiringEntry entry;
      ExpiringEntry expiringEntry = null;
      ExpiringEntry forcedEntry = null;
      
      this.cachePuts.incrementAndGet();
      // The entry is built before the lock is taken, so its deadline is the creation time plus the
      // current eviction time.
      entry = this.createEntry(key, value);

      synchronized (this.map) {

         if (replace) {
            // For a key already in the map, removing it before putting it again moves the key to
            // the tail. A plain put would keep its old position in insertion order.
            expiringEntry = innerRemoveNoCount(key);
            innerPut(key, entry);
         } else {
            // When the key is present, putIfAbsent returns the stored value and leaves the entry
            // alone, but it still counts as a put.
            expiringEntry = this.map.get(key);

            if (expiringEntry == null) {
               innerPut(key, entry);
            }
         }
      }

      // Eviction is attempted only when a new key was added. At most one entry is evicted per put,
      // so with maxSize 100 the 101st key pushes out one head entry.
      if (expiringEntry == null) {
         // we did a put, so potentially expire something
         forcedEntry = this.forceExpireNoNotification(true);

         if (forcedEntry != null) {
            this.inlineEntryExpired(forcedEntry.getKey(), forcedEntry.getValue(), true);
         }

      }

      return expiringEntry == null ? null : expiringEntry.getValue();
   }

   /**
    * isEligible runs while the map lock is held. noneEligible runs without the lock, after a full
    * pass found no eligible value, and the scan is then retried.
    */
   public interface EvictionEligibleChecker<V> {

      boolean isEligible(V value);

      void noneEligible();
   }

   /**
    * forced is true for size-driven and explicit evictions, which call this on the caller's
    * thread. It is false for timed sweeps, which call it on the executor, and for the TEST
    * methods.
    */
   public interface ExpirationListener<K, V> {
      void entryExpired(K key, V value, boolean forced);
   }

   /**
    * This is an inner class, so the constructor reads the owning map's evictionTimeNanos at
    * creation. Entries are immutable, and setValue throws.
    */
   public class ExpiringEntry implements Map.Entry<K, V> {
      private final long expirationDate;
      private final K key;
      private final V value;

      protected ExpiringEntry(K key, V value) {
         this.key = key;
         this.value = value;
         this.expirationDate = this.calculateExpirationDate();
      }

      /**
       * @return System.nanoTime()-based timestamp when this entry expires
       */
      public long getExpirationDate() {
         return this.expirationDate;
      }

      @Override
      public K getKey() {
         return key;
      }

      @Override
      public V getValue() {
         return value;
      }

      public boolean hasExpired(long nowNanos) {
         return nowNanos >= this.getExpirationDate();
      }

      @Override
      public String toString() {
         return "(" + key + ", " + value + ")";
      }

      protected long calculateExpirationDate() {
         return System.nanoTime() + evictionTimeNanos;
      }

      @Override
      public V setValue(V value) {
         throw new UnsupportedOperationException();
      }
   }

   protected static class SimpleDaemonThreadFactory implements ThreadFactory {

      @Override
      public Thread newThread(Runnable r) {

         Thread t;

         t = new Thread(r);
         t.setDaemon(true);

         return t;
      }

   }

}
