/*
 * Supplies and releases pool buffers; the pool treats a null allocate result as failure.
 */
package com.quanoren.commons.util;

import java.nio.ByteBuffer;

public interface DirectBufferAllocator {

    ByteBuffer allocate(int capacity);
    void deallocate(ByteBuffer byteBuffer);
}
