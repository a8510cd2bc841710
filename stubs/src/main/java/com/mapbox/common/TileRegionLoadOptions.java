// Stand-in for the Mapbox Maps SDK v10 (not served here): what a tile region load covers and the metadata stored with it.
package com.mapbox.common;

import com.mapbox.bindgen.Value;
import com.mapbox.geojson.Geometry;

import java.util.List;

public final class TileRegionLoadOptions {
    final Geometry geometry;
    final List<TilesetDescriptor> descriptors;
    final Value metadata;

    private TileRegionLoadOptions(Builder builder) {
        geometry = builder.geometry;
        descriptors = builder.descriptors;
        metadata = builder.metadata;
    }

    public static final class Builder {
        private Geometry geometry;
        private List<TilesetDescriptor> descriptors;
        private Value metadata;

        public Builder geometry(Geometry geometry) {
            this.geometry = geometry;
            return this;
        }

        public Builder descriptors(List<TilesetDescriptor> descriptors) {
            this.descriptors = descriptors;
            return this;
        }

        /**
         * Nothing is fetched here, so expired tiles never come up.
         */
        public Builder acceptExpired(boolean acceptExpired) {
            return this;
        }

        /**
         * Nothing is fetched here, so no network is used.
         */
        public Builder networkRestriction(NetworkRestriction networkRestriction) {
            return this;
        }

        public Builder metadata(Value metadata) {
            this.metadata = metadata;
            return this;
        }

        public TileRegionLoadOptions build() {
            return new TileRegionLoadOptions(this);
        }
    }
}
