// Stand-in for the Mapbox Maps SDK v10 (not served here): how a style pack loads and the metadata stored with it. Nothing reads
// a style pack's metadata back here, so it is not kept.
package com.mapbox.maps;

import com.mapbox.bindgen.Value;

public final class StylePackLoadOptions {

    private StylePackLoadOptions() {
    }

    public static final class Builder {

        public Builder metadata(Value metadata) {
            return this;
        }

        public StylePackLoadOptions build() {
            return new StylePackLoadOptions();
        }
    }
}
