/*
 * Application subclass that, right after the base onCreate, runs the Mapbox maps initializer
 * through AndroidX App Startup's AppInitializer.
 */
package com.lorriro.sketchatrack;

import android.app.Application;

import androidx.startup.AppInitializer;

import com.mapbox.maps.loader.MapboxMapsInitializer;

public class SketchaTrackApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppInitializer initializer = AppInitializer.getInstance(this);
        initializer.initializeComponent(MapboxMapsInitializer.class);
    }
}
