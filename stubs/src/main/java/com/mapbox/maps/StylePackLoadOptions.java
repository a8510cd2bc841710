// Stand-in for the Mapbox Maps SDK v10 (not served here): how a style pack loads and the metadata stored with it.
package com.mapbox.maps;

import com.mapbox.bindgen.Value;

public final class StylePackLoadOptions {
    final Value metadata;

    private StylePackLoadOptions(Value metadata) {
        this.metadata = metadata;
    }

    public static final class Builder {
        private Value metadata;

        public Builder metadata(Value metadata) {
            this.metadata = metadata;
            return this;
        }

        public StylePackLoadOptions build() {
            return new StylePackLoadOptions(metadata);
        }
    }
}
