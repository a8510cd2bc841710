/*
 * Holds a project's waypoints in a list and gives each new one an id one above the highest in use.
 * createWaypoint builds waypoints on the UI thread, blocking a background caller until the
 * runnable has added the waypoint. reCreate renumbers waypoints by list position and rebuilds
 * their markers.
 */
package com.lorriro.sketchatrack.waypoints;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.WaypointMarkerManager;

import java.util.ArrayList;
import java.util.List;

public class WaypointSet {

    private List<Waypoint> waypoints = new ArrayList<>();
    private boolean markerEnabled;
    private MutableLiveData<Boolean> allVisible = new MutableLiveData<>(true);

    public WaypointSet(boolean markerEnabled) {
        this.markerEnabled = markerEnabled;
    }

    /**
     * Renumbers ids to list positions: after removing id 1 from ids 0, 1, 2, the remaining two get
     * 0 and 1.
     */
    public void reCreate(WaypointMarkerManager markerManager) {
        for (int i=0; i<waypoints.size(); i++) {
            waypoints.get(i).reCreate(i,markerManager);
        }
    }

    public Waypoint createWaypoint(final MainActivity activity, boolean activate, boolean initWithLastUsed) {
        // One-element array lets the runnable hand its result back to this method.
        final Waypoint[] ret = { null };

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (activity == null) ret[0] = new Waypoint(getNextWaypointId(), markerEnabled, null, initWithLastUsed);
                else ret[0] = new Waypoint(getNextWaypointId(), markerEnabled, activity.getManager(), initWithLastUsed);
                waypoints.add(ret[0]);
                // Inside the runnable, this is the runnable itself, the same object the caller
                // waits on.
                synchronized (this) {
                    this.notify();
                }
            }
        };

        if (activity==null) {
            r.run();
        } else if (activity.getManager().isUIThread()) {
            r.run();
        } else {
            // Holding r's lock while posting keeps the UI thread's notify blocked until wait
            // releases the lock, so the wakeup cannot be missed. On interrupt the method logs and
            // returns what ret holds, which may still be null.
            synchronized (r) {
                activity.runOnUiThread(r);
                try {
                    r.wait();
                } catch (InterruptedException e) {
                    FirebaseCrashlytics.getInstance().log("InterruptedException: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }


        return ret[0];

    }

    public void removeWaypoint(Waypoint waypoint, MainManager manager) {
        waypoint.discard(manager);
        this.waypoints.remove(waypoint);

    }

    /**
     * One above the highest id, or 0 when empty: ids 0, 3, 1 give 4.
     */
    public int getNextWaypointId() {
        int id = 0;
        for (int i=0; i<waypoints.size(); i++) {
            int waypointId = waypoints.get(i).getId();
            id = Math.max(waypointId+1,id);
        }

        return id;

    }

    /**
     * Returns the first waypoint with an equal UUID, or null when none matches.
     */
    public Waypoint getWaypointByUUID(String waypointUUID) {
        for (int i=0; i<waypoints.size(); i++) {
            Waypoint wp = waypoints.get(i);
            if (wp.getUUID().equals(waypointUUID))
                return wp;
        }

        return null;
    }

    public List<Waypoint> getWaypoints() {
        return this.waypoints;
    }

    public LiveData<Boolean> isAllVisible() {
        return this.allVisible;
    }

    public void setAllVisible(boolean newAllVisible) {
        this.allVisible.postValue(newAllVisible);
    }

}
