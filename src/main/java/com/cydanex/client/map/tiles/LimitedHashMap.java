package com.cydanex.client.map.tiles;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that keeps at most limit entries, dropping the least recently used.
 */
public class LimitedHashMap<K, V> extends LinkedHashMap<K, V> {
	private final int limit;

	public LimitedHashMap(int limit) {
		// true selects access order, so a get also counts as use when choosing what to evict.
		super(16, 0.75f, true);
		this.limit = limit;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > limit;
	}
}
