package com.quanoren.commons.util;

import com.google.common.base.Preconditions;
import com.quanoren.commons.util.logging.RISLogger;

import java.nio.ByteBuffer;
import java.util.logging.Level;

/**
 * A pool of byte buffers.  It simplifies the allocation and return of byte buffers,
 * optimizing the reuse while attempting to curb the footprint based on a maximum memory budget.
 * Depending on the configured exhaustion policy, the pool may block until another buffer
 * becomes available or allocate heap byte buffers should the pool become exhausted.
 * <h1>Usage Guidelines</h1>
 * Users are required to return all allocated byte buffers to the pool.
 */
public class ByteBufferPool extends ByteBufferPoolBase implements MemoryPool<ByteBuffer>
	{
	private static final RISLogger log=RISLogger.getLogger();
	
	public static ByteBufferPool create (long maxMemorySize, long minMemorySize)
		{
		return createBufferPool(createConfiguration(maxMemorySize,minMemorySize));
		}
	
	public static PoolConfiguration createConfiguration(long maxMemorySize,long minMemorySize)
		{
		return new PoolConfiguration(maxMemorySize,minMemorySize);
		}
	
	public static ByteBufferPool createBufferPool(PoolConfiguration pc)
		{
		return new ByteBufferPool(pc);	
		}
	
	public static class PoolConfiguration
			extends PoolConfigurationBase<PoolConfiguration>
		{
		private Exhaustion exhaustion = Exhaustion.NONE;
		
		private PoolConfiguration (long maxMemorySize, long minMemorySize)
			{
			super(maxMemorySize, minMemorySize);
			}
		
		@Deprecated
		public PoolConfiguration useHeapOnExhaustion(boolean useHeapOnExhaustion)
			{
			Preconditions.checkArgument(!useHeapOnExhaustion || exhaustion != Exhaustion.BLOCK);
			if (useHeapOnExhaustion)
				{
				exhaustion = Exhaustion.ALLOCATE_HEAP;
				}
			else if (exhaustion == Exhaustion.ALLOCATE_HEAP)
				{
				exhaustion = Exhaustion.NONE;
				}
			return this;
			}
		
		@Deprecated
		public PoolConfiguration blocking(boolean blocking)
			{
			Preconditions.checkArgument(!blocking || exhaustion != Exhaustion.ALLOCATE_HEAP);
			if (blocking)
				{
				exhaustion = Exhaustion.BLOCK;
				}
			else if (exhaustion == Exhaustion.BLOCK)
				{
				exhaustion = Exhaustion.NONE;
				}
			return this;
			}
		
		public PoolConfiguration exhaustion(Exhaustion exhaustion)
			{
			this.exhaustion = exhaustion;
			return this;
			}
		
		public ByteBufferPool create()
			{
			return createBufferPool(this);
			}
		
		@Override
		PoolConfiguration instance()
			{
			return this;
			}
		}
	
	private final Exhaustion exhaustion;
	
	/**
	 * Create a byte buffer pool
	 *@param pc the pool configuration, including the exhaustion policy.
	 */
	protected ByteBufferPool(PoolConfiguration pc)
		{
		super(pc);
		exhaustion = pc.exhaustion;
		}
	
	/**
	 * Allocate a heap byte buffer independently from the pool. This is intended for situations
	 * where the allocation does not warrant reuse of buffers of a pool, e.g., temporary buffers.
	 * @param size the size of the buffer in bytes.
	 * @return a heap byte buffer with the requested size.
	 */
	public ByteBuffer allocateTempHeapBuffer (int size)
		{
		return ByteBuffer.allocate(size);
		}
	

	/**
	 * Allocate a byte buffer of the requested capacity using the configured exhaustion policy.
	 */
	@Override
	public ByteBuffer allocateResource(int capacity)
		{
		return allocateResource(capacity, allocationCallbacks, exhaustion);
		}
	
	@Override
	public ByteBuffer tryAllocateResource(int capacity)
		{
		return allocateResource(capacity, allocationCallbacks, Exhaustion.NONE);
		}
	
	@Override
	public long getMaxPoolSizeInBytes()
		{
		return maxMemorySize;
		}
	
	@Override
	public long getMinPoolSizeInBytes()
		{
		return minMemorySize;
		}
	
	@Override
	public long getPoolIdleAgeoutMillis()
		{
		return ageoutTimeMillis;
		}
	
	@Override
	public void returnResource(ByteBuffer resource)
		{
		returnResource(resource, null);
		}
	
	/**
	 * Callbacks during allocations.
	 */
	private final AllocationCallbacks allocationCallbacks = new AllocationCallbacks()
		{
		public boolean preAllocation(int capacity) { return true; };
		public boolean postAllocation(final int requestedCapacity,final ByteBuffer buffer) {return true;};
		public void allocationFailure(final int capacity) {};
		public void exhausted(int capacity,int retry)
			{
			// log only every 32nd retry
			if ((retry % 32) == 0)
				{
				log.log(Level.INFO, "{0}: Buffer beyond max {1} checkedOut {2} allocating {3} retry {4}",
						name,
						maxMemorySize,
						checkedOut(),
						capacity,
						retry
						);
				}
			}
		};
	
	}
