/*
 * Maps each known Mapbox style URI to a localized map type label from string resources; any
 * unrecognised URI yields an empty string rather than null, so callers can display the result
 * directly.
 */
package com.lorriro.sketchatrack.tiles;

import android.content.Context;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

/* Mapbox map style handling */
public class MapStyle {
    /**
     * Custom outdoor style URI; it also serves as a case label below, so it must stay a
     * compile-time constant.
     */
    public final static String TOUCHTRAILS_OUTDOORS = "mapbox://styles/pixelclash/ckhhyhwjx2whk19np25th9a7s";


    public static String getTextForStyle(String style, Context context) {
        switch (style) {
            case "mapbox://styles/mapbox/satellite-streets-v11" -> {
                return Utils.getStringFromResource(R.string.type_hybrid, context);
            }
            case "mapbox://styles/mapbox/satellite-v9" -> {
                return Utils.getStringFromResource(R.string.type_satellite, context);
            }
            case "mapbox://styles/mapbox/streets-v11" -> {
                return Utils.getStringFromResource(R.string.type_normal, context);
            }
            case TOUCHTRAILS_OUTDOORS -> {
                return Utils.getStringFromResource(R.string.type_terrain, context);
            }
        }
        return "";
    }
}
