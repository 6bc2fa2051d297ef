/*
 * Checks that ByteCache keeps its arrays within the size given to its constructor, evicting the
 * least recently used entry first.
 */
package com.evtatra.castme.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ByteCacheTest {
    @Test
    public void evictsToStayWithinItsSize() {
        ByteCache cache = new ByteCache(100);
        cache.put("a", new byte[40]);
        cache.put("b", new byte[40]);
        cache.get("a");
        // Reading a leaves b the oldest; 40 + 40 + 30 is 110 of 100, so b is evicted, leaving 70.
        cache.put("c", new byte[30]);

        assertNotNull(cache.get("c"));
        // the least recently used entry goes
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
    }

    @Test
    public void keepsTheFirstValueAndRefusesOversizedOnes() {
        ByteCache cache = new ByteCache(10);
        cache.put("k", new byte[] {1});
        cache.put("k", new byte[] {2});
        // A later put of a key keeps the first value, and 11 bytes exceed the whole size of 10.
        cache.put("big", new byte[11]);

        assertArrayEquals(new byte[] {1}, cache.get("k"));
        assertNull(cache.get("big"));
    }
}
