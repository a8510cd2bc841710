/*
 * Queries elevation for each track of the current project, one track per handler post and delay
 * milliseconds apart, then refreshes the elevation chart after the last track. A request that
 * arrives during a pass only sets a flag, so any number of calls during one pass collapse into a
 * single rerun once it finishes.
 */
package com.lorriro.sketchatrack.manager;

import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.LifecycleAwareHandler;

import java.util.ArrayList;

public class ElevationRequestManager {

    private LifecycleAwareHandler lifecycleAwareHandler;

    int delay = 10; // milliseconds
    boolean busy = false;
    boolean queue = false;
    int counter = 0;

    public ElevationRequestManager(MainActivity mainActivity) {
        lifecycleAwareHandler = new LifecycleAwareHandler(mainActivity);
    }

    public void requestElevations(final MainManager manager) {

        if (busy) {
            queue = true;
            return;
        }
        busy = true;
        counter = 0;

        // Working on a copy keeps the indices stable if the project's track list changes during
        // the pass.
        final ArrayList<Track> tracksCopy = new ArrayList<>(manager.getProject().trackSet.getTracks());

        if (tracksCopy.size() == 0) {
            busy = false;
            return;
        }


        Runnable elevationRequest = new Runnable() {
            @Override
            public void run() {

                // The counter is reset at the start of each pass. With three tracks, track 0 is
                // queried now, track 1 after 10 ms and track 2 after another 10 ms, and then the
                // chart updates.
                Track t = tracksCopy.get(counter);
                t.queryElevation(manager);

                counter++;
                if (counter < tracksCopy.size()) {
                    lifecycleAwareHandler.postDelayed(this, delay);
                }
                else {
                    busy = false;
                    manager.updateElevationChart();

                    // A pass requested while this one ran starts over with the current track list.
                    if (queue) {
                        queue = false;
                        requestElevations(manager);
                    }
                }
            }
        };
        lifecycleAwareHandler.post(elevationRequest);
    }
}
