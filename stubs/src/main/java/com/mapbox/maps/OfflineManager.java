// Stand-in for the Mapbox Maps SDK v10 (not served here): the manager of style packs and tileset
// descriptors. A style pack here is the style document alone, one resource that nothing needs to
// fetch; nothing reads a loaded pack back, so none is kept.
package com.mapbox.maps;

import com.mapbox.bindgen.ExpectedFactory;
import com.mapbox.common.Cancelable;
import com.mapbox.common.TilesetDescriptor;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OfflineManager {
    public OfflineManager(ResourceOptions resourceOptions) {
    }

    public TilesetDescriptor createTilesetDescriptor(TilesetDescriptorOptions options) {
        return new TilesetDescriptor(options.minZoom, options.maxZoom);
    }

    /**
     * Runs on a worker thread: reports 0 of 1 resources, then reports the pack done,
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
                onFinished.run(ExpectedFactory.createValue(new StylePack(1, 1)));
            }
        }.start();
        return () -> canceled.set(true);
    }
}
