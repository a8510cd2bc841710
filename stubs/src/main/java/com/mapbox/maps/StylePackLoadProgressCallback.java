// Stand-in for the Mapbox Maps SDK v10 (not served here): receives the progress of a style pack load.
package com.mapbox.maps;

public interface StylePackLoadProgressCallback {
    void run(StylePackLoadProgress progress);
}
