/*
 * Callback given to MapMatchingManager.mapMatch, which receives the collected matchings after
 * every request has answered.
 */
package com.lorriro.sketchatrack.mapmatching;

import com.mapbox.api.matching.v5.models.MapMatchingMatching;

import java.util.List;

public interface MapMatchingListener {
    void onResult(List<MapMatchingMatching> result);
}
