/*
 * Keeps a reference to the main activity and a list of map point annotations; both public methods
 * have empty bodies, so calling them changes nothing.
 */
package com.lorriro.sketchatrack.navigation;

import android.content.Context;

import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.lorriro.sketchatrack.activities.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

// for debugging navigation
public class NavigationDebugger {
    private MainActivity activity;
    private List<PointAnnotation> steps = new ArrayList<>();

    public NavigationDebugger(MainActivity activity) {
        this.activity = activity;
    }

    public void onDebugMapMatching(Context context) {
    }

    public void setNextActive(int nextStep) {
    }
}
