// Stand-in for the Mapbox Maps SDK v10 (not served here): the store of offline tile regions. It keeps
// each region with its metadata for the life of the process; a load fetches nothing, but counts the
// tiles the region covers and reports them done in steps, one step each STEP_MILLIS as a download
// takes its time. Callbacks arrive on the store's worker threads, never on the caller's.
package com.mapbox.common;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.ExpectedFactory;
import com.mapbox.bindgen.Value;
import com.mapbox.turf.TurfMeasurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TileStore {
    private static final int PROGRESS_STEPS = 10;
    private static final long STEP_MILLIS = 300;
    private static TileStore instance;
    private static final Executor callbacks = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TileStore");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, TileRegion> regions = new LinkedHashMap<>();
    private final Map<String, Value> metadata = new HashMap<>();

    private TileStore() {
    }

    public static synchronized TileStore create() {
        if (instance == null) {
            instance = new TileStore();
        }
        return instance;
    }

    /**
     * Nothing is fetched here, so options such as the access token are not needed.
     */
    public void setOption(String key, TileDataDomain domain, Value value) {
    }

    /**
     * Runs on a worker thread: the region is kept from the start, its completed count grows in
     * tenths of the tile count over 10 steps of STEP_MILLIS, and a cancel ends the load with a
     * CANCELED error.
     */
    public Cancelable loadTileRegion(String id, TileRegionLoadOptions options,
                                     TileRegionLoadProgressCallback onProgress, TileRegionCallback onFinished) {
        AtomicBoolean canceled = new AtomicBoolean(false);
        new Thread("TileStore.loadTileRegion") {
            @Override
            public void run() {
                long required = countTiles(options);
                synchronized (TileStore.this) {
                    if (options.metadata != null) {
                        metadata.put(id, options.metadata);
                    }
                }
                for (int step = 0; step <= PROGRESS_STEPS; step++) {
                    TileRegion region = new TileRegion(id, required, required * step / PROGRESS_STEPS);
                    synchronized (TileStore.this) {
                        regions.put(id, region);
                    }
                    if (canceled.get()) {
                        onFinished.run(ExpectedFactory.createError(
                                new TileRegionError(TileRegionErrorType.CANCELED, "Tile region load canceled")));
                        return;
                    }
                    if (step < PROGRESS_STEPS) {
                        onProgress.run(new TileRegionLoadProgress(region.getCompletedResourceCount(), required));
                        try {
                            Thread.sleep(STEP_MILLIS);
                        } catch (InterruptedException e) {
                            canceled.set(true);
                        }
                    } else {
                        onFinished.run(ExpectedFactory.createValue(region));
                    }
                }
            }
        }.start();
        return () -> canceled.set(true);
    }

    public void getAllTileRegions(TileRegionsCallback callback) {
        List<TileRegion> list;
        synchronized (this) {
            list = new ArrayList<>(regions.values());
        }
        callbacks.execute(() -> callback.run(ExpectedFactory.createValue(list)));
    }

    public void getTileRegionMetadata(String id, TileRegionMetadataCallback callback) {
        Expected<TileRegionError, Value> result;
        synchronized (this) {
            result = regions.containsKey(id) ? ExpectedFactory.createValue(metadata.get(id)) : doesNotExist(id);
        }
        callbacks.execute(() -> callback.run(result));
    }

    public void removeTileRegion(String id) {
        removeTileRegion(id, region -> {
        });
    }

    public void removeTileRegion(String id, TileRegionCallback callback) {
        TileRegion removed;
        synchronized (this) {
            removed = regions.remove(id);
            metadata.remove(id);
        }
        Expected<TileRegionError, TileRegion> result = removed != null ? ExpectedFactory.createValue(removed) : doesNotExist(id);
        callbacks.execute(() -> callback.run(result));
    }

    private static <V> Expected<TileRegionError, V> doesNotExist(String id) {
        return ExpectedFactory.createError(new TileRegionError(TileRegionErrorType.DOES_NOT_EXIST, "No tile region " + id));
    }

    /**
     * Tiles of the Web Mercator grid that the geometry's bounding box touches, summed over every
     * zoom of every descriptor.
     */
    private static long countTiles(TileRegionLoadOptions options) {
        double[] bbox = TurfMeasurement.bbox(options.geometry); // west, south, east, north
        long count = 0;
        for (TilesetDescriptor descriptor : options.descriptors) {
            for (int zoom = descriptor.minZoom; zoom <= descriptor.maxZoom; zoom++) {
                long columns = tileX(bbox[2], zoom) - tileX(bbox[0], zoom) + 1;
                long rows = tileY(bbox[1], zoom) - tileY(bbox[3], zoom) + 1;
                count += columns * rows;
            }
        }
        return count;
    }

    private static long tileX(double longitude, int zoom) {
        long tiles = 1L << zoom;
        return Math.max(0, Math.min(tiles - 1, (long) Math.floor((longitude + 180) / 360 * tiles)));
    }

    private static long tileY(double latitude, int zoom) {
        long tiles = 1L << zoom;
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return Math.max(0, Math.min(tiles - 1, (long) Math.floor(y * tiles)));
    }
}
