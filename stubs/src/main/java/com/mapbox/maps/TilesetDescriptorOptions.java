// Stand-in for the Mapbox Maps SDK v10 (not served here): which style's tilesets and which zooms a region covers.
package com.mapbox.maps;

public final class TilesetDescriptorOptions {
    final byte minZoom;
    final byte maxZoom;
    final String styleURI;

    private TilesetDescriptorOptions(Builder builder) {
        minZoom = builder.minZoom;
        maxZoom = builder.maxZoom;
        styleURI = builder.styleURI;
    }

    public static final class Builder {
        private byte minZoom;
        private byte maxZoom;
        private String styleURI;

        public Builder minZoom(byte minZoom) {
            this.minZoom = minZoom;
            return this;
        }

        public Builder maxZoom(byte maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        public Builder styleURI(String styleURI) {
            this.styleURI = styleURI;
            return this;
        }

        public TilesetDescriptorOptions build() {
            return new TilesetDescriptorOptions(this);
        }
    }
}
