// Stand-in for the Mapbox Maps SDK v10 (not served here): which style's tilesets and which zooms a region covers. No tile is
// fetched here, so only the zooms count.
package com.mapbox.maps;

public final class TilesetDescriptorOptions {
    final byte minZoom;
    final byte maxZoom;

    private TilesetDescriptorOptions(Builder builder) {
        minZoom = builder.minZoom;
        maxZoom = builder.maxZoom;
    }

    public static final class Builder {
        private byte minZoom;
        private byte maxZoom;

        public Builder minZoom(byte minZoom) {
            this.minZoom = minZoom;
            return this;
        }

        public Builder maxZoom(byte maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        public Builder styleURI(String styleURI) {
            return this;
        }

        public TilesetDescriptorOptions build() {
            return new TilesetDescriptorOptions(this);
        }
    }
}
