// Stand-in for the Mapbox Maps SDK v10 (not served here): receives the end of an operation that returns nothing.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.None;

public interface AsyncOperationResultCallback {
    void run(Expected<String, None> result);
}
