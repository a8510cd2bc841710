/*
 * Callback that receives the map's new camera position on each change.
 */
package com.lorriro.sketchatrack.manager.input;

import com.google.android.gms.maps.model.CameraPosition;

public interface MapCameraChangeListener {
    void cameraChanged(CameraPosition cameraPosition);
}
