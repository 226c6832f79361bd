package com.quanoren.commons.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.quanoren.commons.cache.ExpiringInsertionMap;
import com.quanoren.commons.cache.ExpiringMap;
import com.quanoren.commons.util.logging.RISLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import sun.nio.ch.DirectBuffer;

/**
 * Pretty basic ByteBuffer pool implementation with a lot of options for 
 * configuring behavior. This pool includes the following functionality:
 * 
 * <ul>
 * <li>Pooled buffers are <b>DIRECT</b> buffers</li>
 * <li>Allows for configuration of timeout for cached unused buffers allowing eventual release of unused buffers</li>
 * <li>Maximum capacity allowed within the pool</li>
 * <li>Basic allocation stats for allocated and checked out memory</li>
 * <li>Multiple allocation and wait strategies with NONE, BLOCK, ALLOCATE_HEAP
 * <ul>
 * <li>NONE - When the pool limit has been reached, simply return null.</li>
 * <li>BLOCK - When the pool limit has been reached, block the allocation thread until a buffer has been returned. WARNING! this can cause
 * a deadlock</li>
 * <li>ALLOCATE_HEAP - When the pool limit has been reached, allocate a byte buffer on the java heap. WARNING! this can cause
 * excessive garbage collections</li>
 * </ul>
 * </li>
 * <li>Optional debug mode to capture stack traces of any potential buffer leaks</li>
 * </ul>
 * 
 * When debug tracking is enabled (via system property or configuration item) then this class uses weak references to track 
 * buffer allocations. If buffers are garbage collected before they are returned to the pool an error is logged with the stack trace
 * corresponding to where allocations occured.
 */
public abstract class ByteBufferPoolBase {
    
    private static final RISLogger log = RISLogger.getLogger();
        
    /** System property that enables allocation tracking. Not generally useful for production systems unless you
     * need the following functionality: 
     * <ul>
     *   <li>Keep track of all allocations</li>
     *   <li>Produce stack traces for checked out allocations</li>
     *   <li>Detect leaked allocations from the pool when the buffers are garbage collected</li>
     * </ul>  
     **/
    public static final String DEBUG_TRACK_ALLOCATIONS = "hds.byteBufferPool.trackAlloc";
        
    /** The amount of time a blocking allocation request waits before retrying. **/
    public static final long BLOCK_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);
    
    /** The key used for the tracking map and buffer ordering: the direct buffer address. **/
    private static long bufferToCacheKey(ByteBuffer buff) {
        return buff == null ? Long.MIN_VALUE : ((DirectBuffer) buff).address();
    }
    
    private static final Comparator<AllocCacheEntry> ALLOC_CACHE_ENTRY_COMPARATOR = new Comparator<ByteBufferPoolBase.AllocCacheEntry>() {
      @Override
      public int compare(AllocCacheEntry o1, AllocCacheEntry o2) {
        return Long.compare(o1.allocTimestampNanos, o2.allocTimestampNanos);
      }
    };
    
    /*
     * Pooled buffers live in two data structures:
     * 
     * 1. Age-out Cache - This is where a strong reference to every pooled buffer exists. A buffer that is not checked out
     * again before its timeout expires is removed from the pool and deallocated, unless the pool is below its minimum size.
     * 
     * 2. Availability Set - This is the concurrent set of BufferWrappers representing available buffers of various capacities. Ordering by capacity but
     * allowing same capacity access through the buffer address. 
     * 
     * When tracking is enabled, a debug tracking map additionally records every checked out direct buffer together with the
     * stack trace of its allocation.
     * 
     * On return, the buffer is added to the age-out cache first and then to the availability set; a buffer that is already in the
     * age-out cache is rejected as returned twice. On a get, the buffer is polled from the availability set and then removed from the
     * age-out cache. On expiry, whoever removes the buffer from the availability set owns it.
     * 
     * Sliced or duplicated buffers are never accepted back into the pool, since we never know when the parent buffer is reclaimed.
     * 
     * Deallocation of direct buffers is delegated to the configured DirectBufferAllocator, whose default relies on the GC.
     */
    
    public static enum Exhaustion {
        NONE, BLOCK, ALLOCATE_HEAP
    }
    
    final String name;
    final long maxMemorySize;
    final long minMemorySize;
    final long ageoutTimeMillis;
    
    private final AtomicLong currentAllocationSize = new AtomicLong();
    private final AtomicLong currentCheckedOutSize = new AtomicLong();
    
    /** 
     * Holds a strong reference to every pooled buffer. Entries that are not checked out again within the timeout expire
     * and their buffers are deallocated, unless the pool has dropped below its minimum memory size.
     */
    private final ExpiringMap<BufferWrapper, BufferWrapper> ageoutCache;

    /** Available pooled buffers, ordered by capacity and then by address. **/
    private final ConcurrentSkipListSet<BufferWrapper> availableSet = new ConcurrentSkipListSet<BufferWrapper>();
    
    private final int maxCapacityMultiple;
    private final int minMaxCapacity;
    private final int maxMaxCapacityDifference;
    private final DirectBufferAllocator directBufferAllocater;
    private volatile int blockingCount = 0;
    private final Object blockLock = new Object();

    // Garbage collection tracking.
    private final boolean trackAllocations;
    private final ConcurrentMap<Long, AllocCacheEntry> debugTrackMap;
    private final ReferenceQueue<ByteBuffer> garbageTrackingQueue;

    private static final DirectBufferAllocator DEFAULT_ALLOCATER = new DirectBufferAllocator() {

        @Override
        public ByteBuffer allocate(int capacity) {
            return ByteBuffer.allocateDirect(capacity);
        }

        @Override
        public void deallocate(ByteBuffer byteBuffer) {
            // Rely on GC to address this deallocation
        }
    };
    
    private static StringBuilder dumpEntry(AllocCacheEntry entry, long now, StringBuilder soFar) {
        long durationNanos = now - entry.allocTimestampNanos;
        ByteBuffer bb = entry.reference.get();
        if (bb != null) {
            soFar.append("size = ").append(bb.capacity());
        } else {
            soFar.append("ByteBuffer GCed");
        }
        soFar.append(", time checked out for = ").append(TimeUnit.NANOSECONDS.toMillis(durationNanos)).append(" (ms)").append('\n');
        StringWriter stringWriter = new StringWriter();
        entry.stackTrace.printStackTrace(new PrintWriter(stringWriter));
        soFar.append(stringWriter.toString());
        return soFar;
    }
    
    /**
     * Builder-style configuration for the pool.
     */
    abstract static class PoolConfigurationBase<T extends PoolConfigurationBase<T>> {
        
        private static final AtomicInteger count = new AtomicInteger();
        
        private final long maxMemorySize;
        private final long minMemorySize;
        private long timeoutMillis = TimeUnit.MINUTES.toMillis(5);
        private int maxCacheSize;
        private boolean trackAllocations = false;
        private int maxCapacityMultiple = 2;
        private int minMaxCapacity = 4096;
        private int maxMaxCapacityDifference = (int) StorageUnit.MB.toB(1.0);
        private DirectBufferAllocator directBufferAllocater = DEFAULT_ALLOCATER;
        private String name = "ByteBufferPool-" + count.incrementAndGet();
        
        PoolConfigurationBase(long maxMemorySize, long minMemorySize) {
            this.maxMemorySize = maxMemorySize;
            this.minMemorySize = minMemorySize;
            this.maxCacheSize = (int) (maxMemorySize / StorageUnit.KB.toB(16.0));
        }
        
        public T directBufferAllocator(DirectBufferAllocator directBufferAllocater) {
            this.directBufferAllocater = directBufferAllocater;
            return instance();
        }
        
        public T maxCacheSize(int maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return instance();
        }
        
        public T maxCapacityMultiple(int maxCapacityMultiple) {
            this.maxCapacityMultiple = maxCapacityMultiple;
            return instance();
        }
        
        public T maxMaxCapacityDifference(int maxMaxCapacityDifference) {
            this.maxMaxCapacityDifference = maxMaxCapacityDifference;
            return instance();
        }
        
        public T minMaxCapacity(int minMaxCapacity) {
            this.minMaxCapacity = minMaxCapacity;
            return instance();
        }
        
        public T name(String name) {
            this.name = name;
            return instance();
        }
                
        public T timeout(long time, TimeUnit unit) {
            this.timeoutMillis = unit.toMillis(time);
            return instance();
        }
        
        public T timeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return instance();
        }
        
        public T trackAllocations(boolean trackAllocations) {
            this.trackAllocations = trackAllocations;
            return instance();
        }
        
        abstract T instance();
    }
    
    ByteBufferPoolBase(PoolConfigurationBase<?> pc) {
        this.name = pc.name;
        this.maxMemorySize = pc.maxMemorySize;
        this.minMemorySize = pc.minMemorySize;
        this.ageoutTimeMillis = pc.timeoutMillis;
        this.ageoutCache = ExpiringInsertionMap.create(this.name + " ageout cache", pc.maxCacheSize, 
                pc.maxCacheSize, ageoutTimeMillis, new ByteBufferExpirationListener()); 
        this.maxCapacityMultiple = pc.maxCapacityMultiple;
        this.minMaxCapacity = pc.minMaxCapacity;
        this.maxMaxCapacityDifference = pc.maxMaxCapacityDifference;
        this.directBufferAllocater = pc.directBufferAllocater;
        
        this.trackAllocations = pc.trackAllocations || Boolean.getBoolean(DEBUG_TRACK_ALLOCATIONS);
        if (trackAllocations) {
            log.log(Level.WARNING, "{0}: byte buffer pool constructed with debug tracking enabled!", this.name);
            debugTrackMap = new ConcurrentHashMap<Long, ByteBufferPoolBase.AllocCacheEntry>();
            garbageTrackingQueue = new ReferenceQueue<ByteBuffer>();
        } else {
            this.debugTrackMap = null;
            this.garbageTrackingQueue = null;
        }
    }
    
    public long allocated() {
        return this.currentAllocationSize.get();
    }
    
    public long checkedOut() {
        return this.currentCheckedOutSize.get();
    }
        
    public String dumpTrackedBuffers(int limit) {
        return dumpTrackedBuffers(limit, -1);
    }
    
    public String dumpTrackedBuffers(int limit, int sizeFilter) {
        if (!this.trackAllocations) {
            return "allocation tracking not enabled, set -Dhds.byteBufferPool.trackAlloc=true to enable allocation tracking gloabally";
        }
        
        handleGarbage();
        List<AllocCacheEntry> trackList = Lists.newArrayListWithExpectedSize(debugTrackMap.size());
        trackList.addAll(debugTrackMap.values());
        Collections.sort(trackList, ALLOC_CACHE_ENTRY_COMPARATOR);
        
        long now = System.nanoTime();
        int dumpCount = 0;
        Iterator<AllocCacheEntry> iter = trackList.iterator();
        StringBuilder builder = new StringBuilder(); 
        while (dumpCount < limit && iter.hasNext()) {
            AllocCacheEntry ent = iter.next();
            ByteBuffer bb = ent.reference.get();
            if (bb == null || sizeFilter < 0 || bb.capacity() == sizeFilter) {
                dumpEntry(ent, now, builder);
                dumpCount++;
            }
        }
        return builder.toString();
    }
    
    public int pooledBuffersCount() {
        return this.availableSet.size();
    }
    
    /**
     * Core allocation method that serves as the workhorse method for this ByteBufferPool. Other implementations of this base class are free to implement
     * their own variants that transform the buffer before returning or accessing their large pools to allocate buffers for this pool. 
     */
    ByteBuffer allocateResource(int capacity, AllocationCallbacks callbacks, Exhaustion exhaustion) {
        int retry = 0;
        handleGarbage();
        NavigableSet<BufferWrapper> subSet = getSubSetMinimumCapacity(capacity);
        ByteBuffer buffer = tryAllocate(capacity, subSet, callbacks, retry);
        
        if (buffer == null) {
            if (exhaustion == Exhaustion.BLOCK) {
                synchronized (blockLock) {
                    if (blockingCount++ == 0) {
                        log.log(Level.FINE, "{0}: Blocking on request for buffer of size {1}", this.name, capacity);
                    }
                    
                    try {
                        boolean interrupted = false;
                        for (;;) {
                            retry++;
                            if ((buffer = tryAllocate(capacity, subSet, callbacks, retry)) != null) {
                                if (interrupted) {
                                    Thread.currentThread().interrupt();
                                }
                                break;
                            }
                            
                            try {
                                blockLock.wait(BLOCK_TIMEOUT_MILLIS);
                            } catch (InterruptedException ire) {
                                interrupted = true;
                                continue;
                            }
                        }
                    } finally {
                        blockingCount--;
                    }
                }
            } else if (exhaustion == Exhaustion.ALLOCATE_HEAP) {
                buffer = ByteBuffer.allocate(capacity);
            }
        }
        return trackIfNecessary(buffer);
    }
    
    /**
     * Should be used ONLY for testing purposes
     */
    @VisibleForTesting
    void clearPool() {
        this.availableSet.clear();
        this.ageoutCache.clear();
    }
    
    /**
     * Exists to make testing easier without needing to mock and especially without modifying members.
     */
    @VisibleForTesting
    ByteBuffer handleMaxReached(int capacity, NavigableSet<BufferWrapper> subSet, long reserved) {
        ByteBuffer buffer = null;
        
        // If the discrepency is bigger than what we currently need, we can lower our
        // reservation and check for a buffer to reuse.
        if (this.currentAllocationSize.get() - currentCheckedOutSize.get() >= capacity - reserved) {
            // Loop while we don't have a buffer and we are trying to reserve capacity. Each loop attempts to free an entry in order to 
            // eventually get the needed space.
            Map.Entry<BufferWrapper, BufferWrapper> entry;
            while (buffer == null && reserved < capacity && (entry = ageoutCache.forceExpire(false)) != null) {
                BufferWrapper wrapper = entry.getKey();
                
                // If the removal succeeds, reserve the amount.
                if (removeWrapperFromSet(wrapper)) {
                    reserved += wrapper.capacity();
                    directBufferAllocater.deallocate(wrapper.getBuffer());
                }
                
                // Also every time we force free a space in cache, check for an available buffer that matches our spec. If one was added,
                // then it gets chosen.
                if (subSet != null) {
                    buffer = checkoutBufferFromSubSet(subSet);
                }
            }
        }
        
        long unreserve = reserved;
        
        // If we aren't given a buffer and we have enough space to return something, then we need to actually do the allocation.
        if (buffer == null && reserved >= capacity) {
            buffer = allocateWithSpaceReserved(capacity);
            
            // Release whatever was reserved beyond the requested capacity.
            unreserve = reserved - capacity;
        }
        
        if (unreserve > 0) {
            this.currentAllocationSize.getAndAdd(-unreserve);
        }
        return buffer;
    }

    /**
     * Returns the resource to the pool. Non-direct and sliced buffers are dropped; onReturn is applied once the buffer is pooled.
     */
    void returnResource(ByteBuffer resource, Function<ByteBuffer, Void> onReturn) {
        handleGarbage();
        if (rejectBuffer(resource)) {
            return;
        }
        
        BufferWrapper wrapper = new BufferWrapper(resource);
        removeFromTrackerIfNecessary(resource);
        
        if (returnResource(wrapper)) {
            if (onReturn != null) {
                onReturn.apply(resource);
            }
            notifyBlockers();
        }
    }
    
    @VisibleForTesting
    NavigableSet<BufferWrapper> subSet(int minCapacity, int maxCapacity) {
        return this.availableSet.subSet(new SearchKey(minCapacity), new SearchKey(maxCapacity));
    }

    private void notifyBlockers() {
        if (blockingCount > 0) {
            synchronized (this.blockLock) {
                this.blockLock.notifyAll();
            }
        }
    }

    private boolean addToAgeoutCache(BufferWrapper wrapper) {
        return ageoutCache.putIfAbsent(wrapper, wrapper) == null;
    }
    
    private void addWrapperToSet(BufferWrapper wrapper) {
        this.availableSet.add(wrapper);
    }
    
    private ByteBuffer allocateNewBuffer(int capacity, NavigableSet<BufferWrapper> subSet) {
        // Reserve as much of the requested capacity as the pool maximum allows.
        long currentAlloc;
        long reserved;
        do {
            currentAlloc = currentAllocationSize.get();
            reserved = Math.min(this.maxMemorySize - currentAlloc, capacity);
        } while (reserved > 0 && !currentAllocationSize.compareAndSet(currentAlloc, currentAlloc + reserved));
        
        ByteBuffer buffer;
        if (reserved == capacity) {
            buffer = allocateWithSpaceReserved(capacity);
        } else {
            buffer = handleMaxReached(capacity, subSet, reserved);
        }
        return buffer;
    }
    
    private ByteBuffer allocateWithSpaceReserved(int capacity) {
        ByteBuffer directBuffer = this.directBufferAllocater.allocate(capacity);
        if (directBuffer == null) {
            // We failed to allocate a buffer, so we need to reverse our space reservation.
            currentAllocationSize.getAndAdd(-capacity);
            return null;
        }
        
        increaseCheckedOutMemoryUsage(directBuffer);
        return directBuffer;
    }
    
    /**
     * If we're in a simple case of getting a buffer off of the set, we can remove and return the buffer... 
     */
    private ByteBuffer checkoutBufferFromSubSet(NavigableSet<BufferWrapper> subSet) {
        BufferWrapper wrap = subSet.pollFirst();
        if (wrap != null) {
            removeFromAgeoutCache(wrap);
            ByteBuffer buffer = wrap.getBuffer();
            increaseCheckedOutMemoryUsage(buffer);
            return buffer;
        }
        return null;
    }
    
    private void decreaseCheckedOutMemory(final ByteBuffer checkedOutBuffer) {
        currentCheckedOutSize.getAndAdd(-(checkedOutBuffer.capacity()));
    }
    
    private void increaseCheckedOutMemoryUsage(final ByteBuffer checkedOutBuffer) {
        currentCheckedOutSize.getAndAdd(checkedOutBuffer.capacity());
    }
    
    private NavigableSet<BufferWrapper> getSubSetMinimumCapacity(int capacity) {
        int maxCapacity = Math.max(capacity * this.maxCapacityMultiple, this.minMaxCapacity);
        
        // Take min of multiple and difference.
        maxCapacity = Math.min(maxCapacity, capacity + this.maxMaxCapacityDifference) + 1;
        return subSet(capacity, maxCapacity);
    }
    
    private void handleGarbage() {
        if (this.trackAllocations) {
           Reference<? extends ByteBuffer> ref;
           while ((ref = this.garbageTrackingQueue.poll()) != null) {
               AllocCacheEntry entry = debugTrackMap.remove(((BufferReference) ref).key);
               if (entry != null) {
                   log.log(Level.SEVERE, "{0}: Buffer leaked! Checked out for {1}ns",
                           entry.stackTrace, this.name, System.nanoTime() - entry.allocTimestampNanos);
               }
           }
        }
    }
    
    /**
     * Returns false if the buffer should be added to the pool 
     * @param resource the returned buffer
     * @return true if the buffer is a slice or non-direct 
     */
    private boolean rejectBuffer(ByteBuffer resource) {
        if (!resource.isDirect()) {
            return true;
        }
        DirectBuffer db = (DirectBuffer) resource;
            
        // An attachment that is itself a direct buffer means we are dealing with a sliced or duplicated buffer.
        if (db.attachment() != null) {
            if (db.attachment() instanceof DirectBuffer) {
                log.log(Level.SEVERE, "{0}: {1} appears to be a slice or copy of {2}", new RuntimeException(), this.name, db, db.attachment());
                return true;
            }
        }
        
        return false;
    }
    
    private boolean removeFromAgeoutCache(BufferWrapper wrapper) {
        return ageoutCache.remove(wrapper) != null;
    }
    
    private void removeFromTrackerIfNecessary(ByteBuffer buff) {
        if (this.trackAllocations) {
            debugTrackMap.remove(bufferToCacheKey(buff));
        }
    }
    
    private boolean removeWrapperFromSet(BufferWrapper wrapper) {
        return this.availableSet.remove(wrapper);
    }
    
    private boolean returnResource(BufferWrapper buffer) {
        if (addToAgeoutCache(buffer)) {
            decreaseCheckedOutMemory(buffer.getBuffer());
            buffer.doClean();
            addWrapperToSet(buffer);
            return true;
        }
        log.log(Level.SEVERE, "{0}: Same buffer added twice", new RuntimeException(), this.name);
        return false;
    }
    
    private ByteBuffer trackIfNecessary(ByteBuffer bufferToTrack) {
        // If tracking is enabled, record direct buffers in the tracking cache
        if (this.trackAllocations && bufferToTrack != null && bufferToTrack.isDirect()) {
            addBufferToTrackingCache(bufferToTrack);
        }
        
        return bufferToTrack;
    }

    private ByteBuffer tryAllocate(int capacity, NavigableSet<BufferWrapper> subSet, AllocationCallbacks callbacks, int retry) {
        ByteBuffer buffer = null;
        if (callbacks.preAllocation(capacity)) {
            try {
                buffer = checkoutBufferFromSubSet(subSet);
                
                if (buffer != null && !callbacks.postAllocation(capacity, buffer)) {
                    // If we got a buffer that is rejected, then we are going to reclaim it, but we are
                    // going to skip the pooled buffers for the rest of this attempt.
                    returnResource(buffer, null);
                    buffer = null;
                    subSet = null;
                }
                
                if (buffer == null) {
                    buffer = allocateNewBuffer(capacity, subSet);
                    buffer = postAllocate(buffer, capacity, callbacks, false);
                }
            } catch (Throwable t) {
                // We don't need the result of the post allocation method here since we are already exiting
                postAllocate(buffer, capacity, callbacks, true);
                throw t;
            }
        }
        
        if (buffer == null) {
            callbacks.exhausted(capacity, retry);
        }
        return buffer;
    }
    
    /**
     * Method that manages a pending allocation and whethre or not it succeeds. If it doesn't, we notify that we're changing state.
     * @return the buffer to give to the user, or null if the allocation failed or was rejected.
     */
    private ByteBuffer postAllocate(ByteBuffer buffer, final int requestedCapacity, 
            final AllocationCallbacks callbacks, boolean failed) {
        
        if (buffer == null) {
            callbacks.allocationFailure(requestedCapacity);
            notifyBlockers();
        } else {
            if (failed || !callbacks.postAllocation(requestedCapacity, buffer)) {
                returnResource(buffer, new Function<ByteBuffer, Void>() {
                    @Override
                    public Void apply(ByteBuffer input) {
                        callbacks.allocationFailure(requestedCapacity);
                        return null;
                    }
                });
                buffer = null;
            }
        }
        
        return buffer;
    }
    
    private void addBufferToTrackingCache(ByteBuffer buff) {
        AllocCacheEntry entry = new AllocCacheEntry(buff);
        debugTrackMap.put(entry.key(), entry);
        
    }
    
    interface AllocationCallbacks {
        
        /**
         * Model for aquiring, trying and setting.
         * 
         * Before trying. 
         * @param capacity
         * @return true proceed.
         */
        boolean preAllocation(int capacity);
        
        /**
         * After trying, but before client has control.
         * @param capacity
         * @param buffer
         * @return false to reject the buffer.
         */
        boolean postAllocation(int capacity, ByteBuffer buffer);

        /**
         * Called if no buffer could be allocated, or if an allocated buffer was rejected
         * and returned to the pool.
         * 
         * @param requestedCapacity
         */
        void allocationFailure(int requestedCapacity);
        
        /**
         * Called any time an allocation attempt yields no buffer, including the first attempt.
         * @param capacity
         * @param retry
         */
        void exhausted(int capacity, int retry);
        
    }
    
    /**
     * Wrapper for pooled buffers. Ordered by capacity and then by address; equality is buffer identity.
     */
    static class BufferWrapper implements Comparable<BufferWrapper> {
        
        public final ByteBuffer buffer;
        
        public BufferWrapper(ByteBuffer buff) {
            this.buffer = buff;
        }

        public int capacity() {
            return this.buffer.capacity();
        }
        
        /**
         * If the buffers are the same key (address), then they should be equal.  This is an ever present condition that behaves accordingly
         * during concurrent updates.  
         */
        @Override
        public int compareTo(BufferWrapper o) {
            int result = Integer.compare(this.capacity(), o.capacity());
            if (result == 0) {
                // This key represents the key of the address.  If addresses match we know that the buffers
                // are actually the exact same. If they don't match, then we can compare the addresses
                // This frees us up from having to worry about equals, and knowing how this
                // behaves at this layer, we don't care.  We just don't want to lose objects because
                // they look the same as other objects in the set.
                result = Long.compare(bufferToCacheKey(this.buffer), bufferToCacheKey(o.buffer));
            }
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof BufferWrapper) {
                return this.buffer == ((BufferWrapper) obj).buffer;
            }
            return false;
        }

        public ByteBuffer getBuffer() {
            return this.buffer;
        }
        
        @Override
        public int hashCode() {
            return System.identityHashCode(this.buffer);
        }
        
        /** Clean the buffer in order to return it to the pool **/
        protected void doClean() {
            this.buffer.clear();
        }
    }
    
    private static final class SearchKey extends BufferWrapper {

        private final int capacity;
        
        public SearchKey(int capacity) {
            super(null);
            this.capacity = capacity;
        }
        
        @Override
        public int capacity() {
            return this.capacity;
        }
    }
    
    private final class ByteBufferExpirationListener implements ExpiringMap.ExpirationListener<BufferWrapper, BufferWrapper> {
        
        @Override
        public void entryExpired(BufferWrapper buffer, BufferWrapper value, boolean forced) {                         
            if (!removeWrapperFromSet(buffer)) {
                // Someone got in first.
                return;
            }
           
            // Unless forced, keep the buffer pooled while the pool is below its minimum size.
            long newSize = currentAllocationSize.addAndGet(-value.capacity());
            if (forced || newSize >= minMemorySize) {
               directBufferAllocater.deallocate(buffer.getBuffer()); 
            } else if (addToAgeoutCache(buffer)) {
                addWrapperToSet(buffer);
                currentAllocationSize.addAndGet(buffer.capacity());
            }
        }
    }

    private final class AllocCacheEntry {
        
        final BufferReference reference;
        final Exception stackTrace;
        final long allocTimestampNanos;
        
        public AllocCacheEntry(ByteBuffer buff) {
            this.reference = new BufferReference(buff);
            this.stackTrace = new Exception();
            this.allocTimestampNanos = System.nanoTime();
        }
        
        public Long key() {
            return this.reference.key;
        }
    }
    
    /**
     * Weak reference used to detect buffers that are garbage collected without having been returned to the pool.
     */
    private class BufferReference extends WeakReference<ByteBuffer> {
        
        final Long key;
        
        public BufferReference(ByteBuffer referent) {
            super(referent, ByteBufferPoolBase.this.garbageTrackingQueue);
            this.key = bufferToCacheKey(referent);
        }
    }
    
}
