// Stand-in for the Mapbox Maps SDK v10 (not served here): stops a running operation.
package com.mapbox.common;

public interface Cancelable {
    void cancel();
}
