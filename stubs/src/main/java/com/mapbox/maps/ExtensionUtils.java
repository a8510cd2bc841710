// Stand-in for the Mapbox Maps SDK v10 (not served here): helpers between camera types.
package com.mapbox.maps;

public final class ExtensionUtils {

    public static CameraOptions toCameraOptions(CameraState state) {
        return new CameraOptions.Builder().center(state.getCenter()).padding(state.padding).zoom(state.getZoom())
                .bearing(state.getBearing()).pitch(state.getPitch()).build();
    }
}
