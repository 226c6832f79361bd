/*
 * Checks ByteBufferPool reuse, exhaustion handling and freeing of idle buffers, and
 * ShareableByteBufferPool shares that stop at their limit. The tests follow the checked-out,
 * allocated and pooled counts through each allocate and return.
 */
package com.quanoren.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanoren.commons.util.ByteBufferPoolBase.Exhaustion;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ByteBufferPoolsTest {

    @Test
    void byteBufferPoolReusesAReturnedBuffer() {
        ByteBufferPool pool = ByteBufferPool.create(64 * 1024, 0);
        ByteBuffer buffer = pool.allocateResource(4096);
        assertTrue(buffer.isDirect());
        // checkedOut counts bytes, so one 4096-byte buffer shows 4096.
        assertEquals(4096, pool.checkedOut());
        buffer.putInt(7);
        pool.returnResource(buffer);
        assertEquals(0, pool.checkedOut());
        assertEquals(1, pool.pooledBuffersCount());

        // 3000 bytes fit in the returned 4096-byte buffer, so the same object comes back. Its
        // position is reset to 0 even though putInt had moved it to 4.
        ByteBuffer again = pool.allocateResource(3000);
        assertSame(buffer, again);
        assertEquals(0, again.position());
    }

    @Test
    void fullPoolFollowsItsExhaustionPolicyAndFreesIdleBuffers() {
        // The pool holds 8192 bytes and uses ALLOCATE_HEAP once it is full.
        ByteBufferPool pool = ByteBufferPool.createConfiguration(8192, 0).exhaustion(Exhaustion.ALLOCATE_HEAP).create();
        ByteBuffer full = pool.allocateResource(8192);
        // tryAllocateResource returns null when the pool is full, while allocateResource follows
        // the exhaustion policy and hands out a heap buffer.
        assertNull(pool.tryAllocateResource(1024));
        ByteBuffer heap = pool.allocateResource(1024);
        assertFalse(heap.isDirect());

        // heap buffers and slices are never pooled
        pool.returnResource(heap);
        // The slice is direct but is not the pooled buffer itself, so returning it adds nothing to
        // the pool.
        pool.returnResource(full.slice());
        assertEquals(0, pool.pooledBuffersCount());

        pool.returnResource(full);
        assertEquals(1, pool.pooledBuffersCount());
        // too big to reuse for a small request: the idle buffer is freed to make room
        ByteBuffer small = pool.allocateResource(2048);
        assertTrue(small.isDirect());
        assertEquals(0, pool.pooledBuffersCount());
        assertEquals(2048, pool.allocated());
    }

    @Test
    void shareRefusesPastItsShare() {
        ShareableByteBufferPool pool = ShareableByteBufferPool.create(64 * 1024, 0);
        // With these arguments and Exhaustion.NONE, the share hands out two 4096-byte buffers and
        // then returns null.
        ShareableByteBufferPool.Share share = pool.createShare("share", 4096, 8192, Exhaustion.NONE, false);
        ByteBuffer reserved = share.allocateResource(4096);
        assertNotNull(reserved);
        assertNotNull(share.allocateResource(4096));
        assertNull(share.allocateResource(4096));

        share.returnResource(reserved);
        // A returned buffer makes room again, and that same buffer is handed back out.
        assertSame(reserved, share.allocateResource(4096));
        // A share as large as the whole 64 KiB pool is refused.
        assertThrows(IllegalArgumentException.class, () -> pool.createShare("too big", 64 * 1024, 64 * 1024, null, false));
    }
}
