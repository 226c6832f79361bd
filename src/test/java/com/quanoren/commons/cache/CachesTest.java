/*
 * Exercises the commons caches. It covers size and time eviction in the three ExpiringMap kinds,
 * access renewal in the LRU map, MultiKeyCache sharing one loaded value across several key caches,
 * and SimpleLRUCache ordering. Recorder turns each expiration callback into a string on a blocking
 * queue. Tests can then poll the events in order, or wait for ones that arrive later.
 */
package com.quanoren.commons.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CachesTest {

    static final class Recorder implements ExpiringMap.ExpirationListener<String, Integer> {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void entryExpired(String key, Integer value, boolean forced) {
            // forced is set for the size evictions in the first test and absent for the time
            // expiries in the second, so the strings tell the two apart.
            events.add(key + "=" + value + (forced ? " forced" : ""));
        }
    }

    @Test
    void mapsEvictBySizeAndTellTheListener() {
        Recorder l = new Recorder();
        // Both LRU kinds hold two entries with a minute's lifetime, so only size can evict here.
        List<ExpiringMap<String, Integer>> lru = List.of(ExpiringLRUMap.create("lru", 2, 60_000, l),
                TimeBoundedLRUCache.create("tblru", 2, 60_000, l));
        for (ExpiringMap<String, Integer> m : lru) {
            m.put("a", 1);
            m.put("b", 2);
            // Reading a makes b the least recently used entry, so putting c evicts b.
            assertEquals(1, m.get("a"));
            m.put("c", 3);
            assertEquals(Set.of("a", "c"), m.keySet());
            assertEquals("b=2 forced", l.events.poll());
        }
        ExpiringMap<String, Integer> insertion = ExpiringInsertionMap.create("ins", 2, 2, 60_000, l);
        insertion.put("a", 1);
        insertion.put("b", 2);
        // The insertion-ordered map ignores this read, so c evicts a, the oldest insert.
        insertion.get("a");
        insertion.put("c", 3);
        assertEquals(Set.of("b", "c"), insertion.keySet());
        assertEquals("a=1 forced", l.events.poll());
        // A maximum size of zero is refused.
        assertThrows(IllegalArgumentException.class, () -> TimeBoundedLRUCache.create("bad", 0, 1000));
    }

    @Test
    void entriesExpireByTimeAndTheListenerHears() throws Exception {
        Recorder l = new Recorder();
        // Each map gets a 1 ms lifetime, so the 5 ms sleep below leaves every entry stale.
        List<ExpiringMap<String, Integer>> maps = List.of(ExpiringLRUMap.create("lru", 10, 1, l),
                ExpiringInsertionMap.create("ins", 10, 10, 1, l), TimeBoundedLRUCache.create("tblru", 10, 1, l));
        for (ExpiringMap<String, Integer> m : maps) {
            m.put("x", 1);
            Thread.sleep(5);
            // the map's own eviction task runs this every few seconds
            ExpiringMap.expireStaleCacheEntries(m);
            // The stale entry is gone after one expiry pass, and its event has no forced mark.
            assertEquals(0, m.size());
            // The poll waits up to ten seconds so that a listener call arriving later is still
            // seen.
            assertEquals("x=1", l.events.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void lruMapRenewsAnEntryOnAccess() throws Exception {
        // A null listener is accepted.
        ExpiringLRUMap<String, Integer> m = ExpiringLRUMap.create("renew", 10, 60_000, null);
        m.put("a", 1);
        m.put("b", 2);
        // The sleep makes the expiration that access renews on a strictly later than b's.
        Thread.sleep(2);
        m.get("a");
        // b, untouched since it was put, is the least recently accessed, and a carries the later
        // expiration.
        List<ExpiringMap<String, Integer>.ExpiringEntry> entries = m.getLeastRecentlyAccessedEntries(2, 0);
        assertEquals("b", entries.get(0).getKey());
        assertTrue(entries.get(1).getExpirationDate() > entries.get(0).getExpirationDate());
    }

    record Item(int id, String name) {
    }

    @Test
    void multiKeyCacheLoadsOnceAndServesEveryKey() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        // Holds a single value, which the eviction check further down relies on.
        MultiKeyCache<Item, IOException> cache = new MultiKeyCache<>(1);
        // Each key cache both loads by its own key and extracts that key from any item. An item
        // loaded through one cache is therefore found by key in every other.
        KeyCache<Integer, Item, IOException> byId = cache.createKeyCache(new ValueLoaderKeyExtractor<Integer, Item, IOException>() {
            public Integer extractKey(Item value) {
                return value.id();
            }

            public Item loadValue(Integer key) throws IOException {
                loads.incrementAndGet();
                if (key < 0) {
                    throw new IOException("no item " + key);
                }
                return new Item(key, "n" + key);
            }
        });
        KeyCache<String, Item, IOException> byName = cache.createKeyCache(new ValueLoaderKeyExtractor<String, Item, IOException>() {
            public String extractKey(Item value) {
                return value.name();
            }

            public Item loadValue(String key) {
                loads.incrementAndGet();
                if (key.equals("err")) {
                    throw new AssertionError("no item err");
                }
                return new Item(Integer.parseInt(key.substring(1)), key);
            }
        });

        Item one = byId.get(1);
        assertSame(one, byId.get(1));
        // byName finds the item byId loaded by extracting its name, with no second load.
        assertSame(one, byName.getIfCached("n1"));
        assertSame(one, byName.get("n1"));
        assertEquals(1, loads.get());

        // Invalidating by value removes the item under every key at once.
        cache.invalidate(one);
        assertNull(byId.getIfCached(1));
        assertNull(byName.getIfCached("n1"));

        // a second entry pushes the first out of every key cache
        byId.get(1);
        byId.get(2);
        // n1 is dropped from byName as well, while n2 is found there with no load, its name
        // extracted from the item byId loaded.
        assertNull(byName.getIfCached("n1"));
        assertEquals("n2", byName.getIfCached("n2").name());

        // a failed load is not cached
        assertThrows(IOException.class, () -> byId.get(-1));
        assertThrows(IOException.class, () -> byId.get(-1));
        // Five loads: 1, 1 again after invalidation, 2, and -1 twice, so each failed load was
        // tried anew.
        assertEquals(5, loads.get());

        // nor is one that fails with an Error: the next get loads again instead of waiting for ever
        assertThrows(AssertionError.class, () -> byName.get("err"));
        // assertTimeoutPreemptively runs the second get on another thread and fails the test after
        // ten seconds if it blocks.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(AssertionError.class, () -> byName.get("err")));
    }

    @Test
    void simpleLruCacheDropsTheLeastRecentlyUsed() {
        // Capacity 2; keySet runs from least to most recently used, so after reading a, c evicts
        // b.
        SimpleLRUCache<String, Integer> c = new SimpleLRUCache<>(2);
        c.put("a", 1);
        c.put("b", 2);
        c.get("a");
        c.put("c", 3);
        assertEquals(List.of("a", "c"), new ArrayList<>(c.keySet()));
    }
}
