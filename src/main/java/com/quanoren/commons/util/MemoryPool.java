/*
 * Defines a pool that hands out resources by requested size, with byte-based size bounds and an
 * idle age-out time.
 */
package com.quanoren.commons.util;

public interface MemoryPool <T>
{
  long getMaxPoolSizeInBytes();
  long getMinPoolSizeInBytes();
  long getPoolIdleAgeoutMillis();
  T allocateResource(final int reqSize);
  T tryAllocateResource(final int reqSize);
  void returnResource(final T resource);
}
