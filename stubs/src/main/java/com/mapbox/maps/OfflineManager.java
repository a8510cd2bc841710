// Stand-in for the Mapbox Maps SDK v10 (not served here): the manager of style packs and tileset
// descriptors. It keeps each style pack with its metadata for the life of the process. A style pack
// here is the style document alone, one resource that nothing needs to fetch.
package com.mapbox.maps;

import com.mapbox.bindgen.ExpectedFactory;
import com.mapbox.common.Cancelable;
import com.mapbox.common.TilesetDescriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OfflineManager {
    private static final Map<String, StylePack> stylePacks = new HashMap<>();

    public OfflineManager(ResourceOptions resourceOptions) {
    }

    public TilesetDescriptor createTilesetDescriptor(TilesetDescriptorOptions options) {
        return new TilesetDescriptor(options.minZoom, options.maxZoom);
    }

    /**
     * Runs on a worker thread: reports 0 of 1 resources, then keeps the pack and reports it done,
     * unless cancelled in between.
     */
    public Cancelable loadStylePack(String styleURI, StylePackLoadOptions options,
                                    StylePackLoadProgressCallback onProgress, StylePackCallback onFinished) {
        AtomicBoolean canceled = new AtomicBoolean(false);
        new Thread("OfflineManager.loadStylePack") {
            @Override
            public void run() {
                onProgress.run(new StylePackLoadProgress(0, 1));
                if (canceled.get()) {
                    onFinished.run(ExpectedFactory.createError(new StylePackError("Style pack load canceled")));
                    return;
                }
                StylePack stylePack = new StylePack(styleURI, options.metadata, 1, 1);
                synchronized (stylePacks) {
                    stylePacks.put(styleURI, stylePack);
                }
                onFinished.run(ExpectedFactory.createValue(stylePack));
            }
        }.start();
        return () -> canceled.set(true);
    }
}
