/*
 * Keeps tiles by key in a LimitedHashMap built with limit 256, and runs their downloads on a
 * shared thread pool. get only looks up tiles already held, while getOrCreate also makes and
 * stores a new empty one. fetchImage hands the tile this manager's server prefix and executor.
 */
package com.cydanex.client.map.tiles;

import com.cydanex.utils.Threads;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TileManager {
    private final Map<TileKey, Tile> cache =
            new LimitedHashMap<TileKey, Tile>(256);

    /**
     * Because the LinkedBlockingQueue has no bound, at most the 10 core threads run and further
     * downloads wait in the queue.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(10, Integer.MAX_VALUE,
            30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new Threads.ThreadFactory("TILE-"));

    private final String serverPrefix;

    public TileManager(String serverPrefix) {
        this.serverPrefix = serverPrefix;
    }

    public Tile get(TileKey key) {
        // Returns null for a key that was never created, so the caller never starts a new tile.
        return cache.get(key);
    }

    public Tile getOrCreate(TileKey key) {
        Tile tile = cache.get(key);
        if (tile == null) {
            tile = new Tile(key);
            cache.put(key, tile);
        }
        return tile;
    }

    public void fetchImage(Tile tile, Tile.FetchSuccess callback) {
        // The tile itself skips the request while one is under way or within five seconds of a
        // failure.
        tile.fetchImage(serverPrefix, executor, callback);
    }
}
