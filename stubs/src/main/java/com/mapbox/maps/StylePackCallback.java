// Stand-in for the Mapbox Maps SDK v10 (not served here): receives the style pack a load ended with.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;

public interface StylePackCallback {
    void run(Expected<StylePackError, StylePack> stylePack);
}
