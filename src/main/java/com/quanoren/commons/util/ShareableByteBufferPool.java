/*
 * Tracks how much memory the pool and each Share may use, with atomic counters and no locks. The
 * pool-wide counter sharedAvailable starts at maxMemorySize. Each Share removes its fixed reserve
 * from that counter when it is created. An allocation uses the share's own reserve first, then
 * borrows the rest from sharedAvailable, up to maxShared. A share passes its callbacks to the
 * enclosing pool's allocate and return calls, so its counters follow each buffer. When a buffer is
 * returned, memory goes back to the shared side first and to the reserve after that.
 */
package com.quanoren.commons.util;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.quanoren.commons.util.logging.RISLogger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Implement memory based (rather than object based) shared resource management
 * driven by Blocks of ByteBuffers
 */
public class ShareableByteBufferPool extends ByteBufferPoolBase {
    private static final RISLogger log = RISLogger.getLogger();
    /**
     * This initializer runs after the base constructor returns, so it reads the maxMemorySize
     * value that the base class set.
     */
    private final AtomicLong sharedAvailable = new AtomicLong(maxMemorySize);
    
    public static ShareableByteBufferPool create(long maxMemorySize, long minMemorySize) {
        return builder(maxMemorySize, minMemorySize).build();
    }

    public static Builder builder(long maxMemorySize, long minMemorySize) {
        return new Builder(maxMemorySize, minMemorySize);
    }
    
    /**
     * instance() returns this, so the fluent setters inherited from PoolConfigurationBase keep the
     * Builder type.
     */
    static public class Builder extends PoolConfigurationBase<Builder> {
        private Builder(long maxMemorySize, long minMemorySize) {
            super(maxMemorySize, minMemorySize);
        }
        
        @Override
        Builder instance() {
             return this;
        }

        public ShareableByteBufferPool build() {
            return new ShareableByteBufferPool(this);
        }
    }

    ShareableByteBufferPool(Builder pc) {
        super(pc);
    }

    /**
     * The reserve is taken from the pool at once. The call throws IllegalArgumentException if the
     * pool's unreserved memory is smaller than the reserve.
     */
    public Share createShare(String name, long reserve, long maxMemory, Exhaustion exhaustion, boolean setLimit) {
        return new Share(name, reserve, maxMemory, exhaustion, setLimit);
    }

    /**
     * Share configures memory for a set of work queues, so related work queues can co-operate and share capacity, but tasks
     * don't saturate all memory.
     * 
     */
    public final class Share implements MemoryPool<ByteBuffer> {
        /**
         * This is the part of this share's reserve that is not in use. The pool-wide
         * sharedAvailable and this share's sharedUsed hold the memory borrowed beyond the reserve.
         */
        private final AtomicLong reservedAvailable;
        private final AtomicLong sharedUsed = new AtomicLong();
        private final String name;
        private final long maxShared;
        private final Exhaustion exhaustion;
        private final boolean setLimit;
        
        /**
         * Example: sharedAvailable is 100 and reserve is 30, so sharedAvailable becomes 70. A
         * reserve of 130 throws, and nothing is deducted. If the CAS fails, the loop reads the
         * counter again.
         */
        private Share(String name, long reserve, long maxMemory, Exhaustion exhaustion, boolean setLimit) {
            Preconditions.checkArgument(reserve <= maxMemory);
            long available;
            do {
                available = sharedAvailable.get();
                if( available < reserve ) {
                    throw new IllegalArgumentException("Can not reserve: " + reserve + "B, available: " + available + "B");
                }
            } while( !sharedAvailable.compareAndSet(available, available - reserve ));
            
            this.name = name;
            this.reservedAvailable = new AtomicLong(reserve);
            // The reserve <= maxMemory check keeps this value at zero or above. With maxMemory 50
            // and reserve 30, the share can borrow at most 20 bytes from the pool.
            this.maxShared = maxMemory - reserve;
            this.exhaustion = exhaustion == null ? Exhaustion.NONE : exhaustion;
            this.setLimit = setLimit;
        }
        
        /**
         * These getters report the pool-wide settings, not this share's limits.
         */
        @Override
        public long getMaxPoolSizeInBytes() {
            return maxMemorySize;
        }

        @Override
        public long getMinPoolSizeInBytes() {
            return minMemorySize;
        }

        @Override
        public long getPoolIdleAgeoutMillis() {
            return ageoutTimeMillis;
        }

        @Override
        public ByteBuffer allocateResource(int capacity) {
            return allocateResource(capacity, exhaustion);
        }

        /**
         * Passes Exhaustion.NONE in place of the share's configured exhaustion mode.
         */
        @Override
        public ByteBuffer tryAllocateResource(int capacity) {
            return allocateResource(capacity, Exhaustion.NONE);
        }
        
        /**
         * The pool can return a buffer larger than the request. With setLimit, the limit is cut
         * back to the requested capacity, so callers see only the size they asked for.
         */
        public ByteBuffer allocateResource(int capacity, Exhaustion exhaustion) {
            ByteBuffer resource = ShareableByteBufferPool.this.allocateResource(capacity, allocationCallbacks, exhaustion);
            if (setLimit && resource != null ) {
                resource.limit(capacity);
            }
            return resource;
        }

        @Override
        public void returnResource(ByteBuffer resource) {
            ShareableByteBufferPool.this.returnResource(resource, onReturn);
        }
        
        /**
         * Reserves the extra bytes when the buffer's capacity is larger than requested. Example:
         * asking for 1000 and getting 1024 reserves 24 more.
         */
        private boolean handleOverAllocation(int requestedCapacity, ByteBuffer resource) {
            int overAllocation = resource.capacity() - requestedCapacity;
            
            return overAllocation == 0 || reserve(overAllocation);
        }
        
        /**
         * First takes as much as the reserve can give. Example: reservedAvailable 10 and capacity
         * 25 takes 10 from the reserve, leaving 15 to borrow. If the borrow fails, the 10 goes
         * back to the reserve, so a failed call keeps nothing.
         */
        private boolean reserve(int capacity) { 
            long available;
            long reserved;
            do {
                available = reservedAvailable.get();
                reserved = Math.min(available, capacity); 

            } while( !reservedAvailable.compareAndSet( available, available - reserved ));
            
            if( reserved != capacity ) {
                final long wanted = capacity - reserved;
                do {
                    available = sharedAvailable.get();
                    if( (available < wanted) || sharedUsed.get() + wanted > maxShared  ) {
                        // Release reserved memory as it was not enough to satisfy the request.
                        reservedAvailable.getAndAdd(reserved);
                        return false;
                    }
                } while( !sharedAvailable.compareAndSet(available, available - wanted));
                // The check before the CAS and this add are not one atomic step. Other threads may
                // have borrowed at the same time, so the total is checked again and the whole
                // capacity is released if it goes over.
                final long shared = sharedUsed.addAndGet(wanted);
                if( shared > maxShared ) {
                    unreserve(capacity);
                    return false;
                }
            }
            
            return true;
        }

        /**
         * Gives memory back to the shared side first. Example: sharedUsed 8 and capacity 20 puts 8
         * back into sharedAvailable and 12 back into reservedAvailable.
         */
        private void unreserve(int capacity) {
            long shared = sharedUsed.get();
            long returned = 0;
            if( shared > 0 ) {
                returned = Math.min(shared, capacity);
                while( !sharedUsed.compareAndSet( shared, shared - returned ) ) {
                    shared = sharedUsed.get();
                    returned = Math.min(shared, capacity);
                }
                sharedAvailable.getAndAdd(returned);
            }
            
            if( returned < capacity ) {
                reservedAvailable.getAndAdd(capacity-returned);
            }
        }

        private void logExhaustion(int capacity, int retry) {
            log.log(Level.INFO, "{0} {1}: Can not allocate: {2}, reservedAvailable: {3}, maxShared: {4}, sharedUsed: {5}, sharedAvailable: {6}, retry: {7}", 
                    ShareableByteBufferPool.this.name, name, 
                    capacity, 
                    reservedAvailable.get(), 
                    maxShared, 
                    sharedUsed.get(), 
                    sharedAvailable.get(), 
                    retry);
        }
        
        /**
         * Releases the buffer's full capacity, which matches what was reserved for it, including
         * any over-allocation.
         */
        private final Function<ByteBuffer, Void> onReturn = new Function<ByteBuffer, Void>() {
            @Override
            public Void apply(ByteBuffer input) {
                unreserve(input.capacity());
                return null;
            }
        };

        private final AllocationCallbacks allocationCallbacks = new AllocationCallbacks() {
            @Override
            public boolean preAllocation(int capacity) {
                return reserve(capacity);
            }

            @Override
            public boolean postAllocation(int capacity, ByteBuffer buffer) {
                return handleOverAllocation(capacity, buffer);
            }

            @Override
            public void allocationFailure(int capacity) {
                unreserve(capacity);
            }

            @Override
            public void exhausted(int capacity, int retry) {
                // Logs on retries 0, 32, 64 and so on, so a long wait does not flood the log.
                if( retry % 32 == 0 ) {
                    logExhaustion(capacity, retry);
                }
            }
        };
    }
}
