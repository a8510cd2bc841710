/*
 * Returns a fixed speed of 16 for every directions profile and ignores both arguments.
 */
package com.lorriro.sketchatrack.navigation;

import android.content.Context;

public class NavigationUtils {

    public static float getSpeedForDirectionsProfile(Context context, String directionsProfile){
        return 16.0F;
    }
}
