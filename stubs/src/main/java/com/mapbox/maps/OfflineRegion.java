// Stand-in for the Mapbox Maps SDK v10 (not served here): a legacy offline region with its metadata.
package com.mapbox.maps;

import com.mapbox.bindgen.ExpectedFactory;
import com.mapbox.bindgen.None;

public final class OfflineRegion {
    private final long identifier;
    private byte[] metadata;

    OfflineRegion(long identifier, byte[] metadata) {
        this.identifier = identifier;
        this.metadata = metadata;
    }

    public long getIdentifier() {
        return identifier;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setMetadata(byte[] metadata, AsyncOperationResultCallback callback) {
        this.metadata = metadata;
        callback.run(ExpectedFactory.createValue(None.getInstance()));
    }

    /**
     * Removes the region from its manager.
     */
    public void purge(AsyncOperationResultCallback callback) {
        synchronized (OfflineRegionManager.regions) {
            OfflineRegionManager.regions.remove(this);
        }
        callback.run(ExpectedFactory.createValue(None.getInstance()));
    }
}
