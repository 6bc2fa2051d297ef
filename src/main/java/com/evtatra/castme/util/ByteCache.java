package com.evtatra.castme.util;

import java.util.LinkedHashMap;

/**
 * Keeps the total length of the stored arrays within maxSize; currentSize is that running total.
 */
public class ByteCache {

    private final int maxSize;
	private int currentSize;
    /**
     * True selects access order, so get() also reorders entries.
     */
    private final LinkedHashMap<String, byte[]> cache = new LinkedHashMap<>(16, 0.75f, true);

    public ByteCache(int maxSize) {
        this.maxSize = maxSize;
    }

	public synchronized byte[] get(String key) {
        return this.cache.get(key);
    }

    public synchronized void put(String key, byte[] value) 
	{
        // An existing key keeps its old value; the new one is dropped, not replaced.
        if (this.cache.containsKey(key)) {
            return;
        }

        // An array longer than the whole budget is never stored.
        if (value.length > this.maxSize) {
            return;
        }

        Object[] keys = this.cache.keySet().toArray();
        // Removes from the start of the access order (least recently used first) until the new value
        // fits. Example: maxSize 100, currentSize 80, putting 30 bytes removes entries until at most
        // 70 bytes remain.
        for (int i = 0; i < keys.length && value.length + this.currentSize > this.maxSize; i++) {
            byte[] evictedValue = this.cache.remove(keys[i]);
            this.currentSize -= evictedValue.length;
        }

        this.cache.put(key, value);
        this.currentSize += value.length;
    }
}
