/*
 * Models one waypoint: its int id, UUID and per-element revision UUIDs, its name, description and
 * position, and LiveData for marker position, appearance and visibility. The constructor wires a
 * MediatorLiveData that merges separate symbol and color values into one (symbol, color) pair,
 * filling gaps with "Red Pin" and that symbol's default color. It then starts a background thread
 * that posts the last-used symbol and color and counts down the latch. When markers are enabled,
 * it creates either the Google or the Mapbox position LiveData, which setPosition later feeds, and
 * hands itself to the marker manager.
 */
package com.lorriro.sketchatrack.waypoints;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.history.WaypointHistory;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.WaypointMarkerManager;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class Waypoint {

    /**
     * Keys of revisionElementUUIDs; initRevisionElementUUIDs puts one entry under each of these
     * six keys.
     */
    public static String REVISION_ELEMENT_NAME = "name";
    public static String REVISION_ELEMENT_DESCRIPTION = "description";
    public static String REVISION_ELEMENT_LOCATION = "location";
    public static String REVISION_ELEMENT_SYMBOL = "symbol";
    public static String REVISION_ELEMENT_COLOR = "color";
    public static String REVISION_ELEMENT_PHOTOS = "photos";

    private int id;
    private String name;
    private String description;

    /**
     * Own copy of the last position set; the marker LiveData fields carry the same position for
     * the map.
     */
    private LatLng position;

    private boolean isMapbox;
    /**
     * At most one of these two is created, and only when markers are enabled; otherwise both stay
     * null and their getters return null.
     */
    private MutableLiveData<LatLng> waypointMarkerPosition;
    private MutableLiveData<Point> waypointMarkerPositionMapbox;
    private boolean markerEnabled;

    private String uuid;
    /**
     * Maps each REVISION_ELEMENT_* key to its own UUID; filled with fresh ones at construction and
     * replaced wholesale by setRevisionElementUUIDs.
     */
    private Map<String,String> revisionElementUUIDs = new HashMap<>();

    /**
     * Emits (symbol, color) pairs; as a MediatorLiveData it only listens to symbol and color while
     * it has an active observer.
     */
    private MediatorLiveData<Pair<String,String>> appearance = new MediatorLiveData<>();
    private MutableLiveData<String> symbol;
    private MutableLiveData<String> color;

    /**
     * Counted down once, after the background load in initWithLatestUsed has posted symbol and
     * color, or at once without a manager, when nothing is loaded. Reaching zero means the values
     * were posted, not that observers have received them.
     */
    private CountDownLatch initializedCountDownLatch = new CountDownLatch(1);

    private MutableLiveData<Boolean> visible = new MutableLiveData<>(true);

    /**
     * The id comes from the caller, but the UUID and revision UUIDs are new on every construction,
     * so setUUID and setRevisionElementUUIDs are the way to give this object another identity.
     */
    public Waypoint(final int id, final boolean markerEnabled, MainManager manager, boolean initWithLastUsed) {
        this.id = id;
        this.markerEnabled = markerEnabled;

        this.isMapbox = true; //start as mapbox waypoint!
        if (manager!=null) {

            // With a manager, the flag follows whether a Mapbox map exists; the marker LiveData
            // below is chosen by the Google map instead.
            this.isMapbox = (manager.getMapboxMap() != null) ? true : false;
        }

        uuid = Utils.createUUID();
        initRevisionElementUUIDs(revisionElementUUIDs);

        symbol = new MutableLiveData<>();
        color = new MutableLiveData<>();
        // postValue hands the pair to the main thread, so appearance updates one step after symbol
        // changes; the color is read as it stands at that moment.
        appearance.addSource(symbol, new Observer<String>() {
            @Override
            public void onChanged(String newSymbol) {
                String newColor = color.getValue();
                if (newSymbol == null) newSymbol = "Red Pin";
                // With no color yet, the color falls back to the default of the chosen symbol's
                // icon.
                if (newColor == null) newColor = WaypointMarkerSymIconManager.getInstance().getSymIcon(manager.getActivity(), newSymbol).getColor();
                appearance.postValue(new Pair(newSymbol,newColor));
            }
        });
        appearance.addSource(color, new Observer<String>() {
            @Override
            public void onChanged(String newColor) {
                String newSymbol = symbol.getValue();
                if (newSymbol == null) newSymbol = "Red Pin";
                if (newColor == null) newColor = WaypointMarkerSymIconManager.getInstance().getSymIcon(manager.getActivity(), newSymbol).getColor();
                appearance.postValue(new Pair(newSymbol,newColor));
            }
        });

        // Returns at once; the load runs on its own thread, so the marker created below can exist
        // before the loaded symbol and color arrive.
        initWithLatestUsed(manager);

        if (markerEnabled) {
            // Google LiveData when a Google map exists, otherwise Mapbox; setPosition tests the
            // Google field to decide which one to feed.
            if (manager.getGoogleMap()!=null) {
                this.waypointMarkerPosition = new MutableLiveData<>();
            } else {
                this.waypointMarkerPositionMapbox = new MutableLiveData<>();
            }

            manager.getWaypointMarkerManager().createWaypointMarker(this);
        }
    }

    /**
     * Without a manager the latch is released at once and symbol and color stay unset, so
     * appearance gets a value only once a setter posts one.
     */
    private void initWithLatestUsed(MainManager manager) {
        if (manager == null) {
            initializedCountDownLatch.countDown();
            return;
        }
        final MainManager managerFinal = manager;
        Thread t = new Thread("TT.Waypoint.initWithLatestUsed") {
            public void run() {
                WaypointHistory latest = managerFinal.getStateViewModel().getWaypointHistoryLatestUsed(managerFinal.isPaidVersion());
                String symbol;
                // Falls back to "Red Pin" when there is no history entry or its key matches no
                // known icon; a stored key with no icon thus gives "Red Pin" and that icon's
                // color.
                if (latest==null || WaypointMarkerSymIconManager.getInstance().getSymIconByKey(latest.key)==null){
                    symbol = "Red Pin";
                }
                else {
                    symbol = WaypointMarkerSymIconManager.getInstance().getSymIconByKey(latest.key).getSymbol();
                }

                Waypoint.this.symbol.postValue(symbol);
                Waypoint.this.color.postValue(WaypointMarkerSymIconManager.getInstance().getSymIcon(managerFinal.getActivity(), symbol).getColor());
                // With a manager, counted down only after both posts, so anyone released by the
                // latch finds both values already queued.
                Waypoint.this.initializedCountDownLatch.countDown();
            }
        };

        t.start();

    }

    //use only to debug symbol
    private void debugInit(MainManager manager) {
        final boolean d1 = Math.random() > 0.5 ? true : false;
        String symbol = d1 ? "Information" : "Campground";
        this.symbol.postValue(symbol);
        this.color.postValue(WaypointMarkerSymIconManager.getInstance().getSymIcon(manager.getActivity(), symbol).getColor());
    }

    /**
     * Only marker-enabled waypoints have a marker to drop; removal is queued on the UI thread and
     * reads the id when it runs, not when discard is called.
     */
    public synchronized void discard(MainManager manager) {
        if (markerEnabled) {
            final MainManager managerFinal = manager;

            managerFinal.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    managerFinal.getWaypointMarkerManager().remove(Waypoint.this.id);
                }
            });

        }
    }

    public void setId(int newId) {
        this.id = newId;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Stores a copy, then posts the caller's value to whichever marker LiveData exists; Mapbox
     * takes longitude first, so LatLng(47.1, 8.5) becomes Point.fromLngLat(8.5, 47.1).
     */
    public void setPosition(LatLng newPosition) {
        this.position = new LatLng(newPosition.latitude, newPosition.longitude);

        if (markerEnabled) {
            if (waypointMarkerPosition!=null) {
                waypointMarkerPosition.postValue(newPosition);
            } else waypointMarkerPositionMapbox.postValue(Point.fromLngLat(newPosition.longitude, newPosition.latitude));
        }
    }

    public LatLng getPosition() {
        return this.position;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getName() {
        return this.name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Static so callers can reset any map: clears it, puts a fresh UUID under each of the six
     * keys, and returns the same map.
     */
    public static Map<String,String> initRevisionElementUUIDs(Map<String,String> revisionElementUUIDs) {
        revisionElementUUIDs.clear();
        revisionElementUUIDs.put(Waypoint.REVISION_ELEMENT_NAME, Utils.createUUID());
        revisionElementUUIDs.put(Waypoint.REVISION_ELEMENT_DESCRIPTION, Utils.createUUID());
        revisionElementUUIDs.put(Waypoint.REVISION_ELEMENT_LOCATION, Utils.createUUID());
        revisionElementUUIDs.put(Waypoint.REVISION_ELEMENT_PHOTOS, Utils.createUUID());
        revisionElementUUIDs.put(Waypoint.REVISION_ELEMENT_COLOR, Utils.createUUID());
        revisionElementUUIDs.put(Waypoint.REVISION_ELEMENT_SYMBOL, Utils.createUUID());
        return revisionElementUUIDs;
    }

    /**
     * Takes a new id and registers the marker again; the existing position LiveData is reused, not
     * recreated.
     */
    public void reCreate(int id, WaypointMarkerManager markerManager) {
        this.id = id;

        if (markerEnabled) {
            markerManager.createWaypointMarker(this);
        }
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * Keeps the given map itself, so later changes made by the caller show here.
     */
    public void setRevisionElementUUIDs(Map<String, String> revisionElementUUIDs) {
        Utils.log("Debug", "setRevisionElementUUIDs: " + revisionElementUUIDs);
        this.revisionElementUUIDs = revisionElementUUIDs;
    }

    public Map<String, String> getRevisionElementUUIDs() {
        return this.revisionElementUUIDs;
    }

    public LiveData<LatLng> getWaypointMarkerPosition() {
        return this.waypointMarkerPosition;
    }

    public LiveData<Point> getWaypointMarkerPositionMapbox() {
        return this.waypointMarkerPositionMapbox;
    }

    public void setColor(String newColor) {
        this.color.postValue(newColor);
    }

    public void setSymbol(String symbol) {
        this.symbol.postValue(symbol);
    }

    /**
     * Two separate posts, each prompting its own appearance recomputation that reads the other
     * value as it stands at that moment.
     */
    public void setAppearanceFromSymIcon(WaypointMarkerSymIcon symIcon) {
        setColor(symIcon.getColor());
        setSymbol(symIcon.getSymbol());
    }

    public LiveData<Pair<String,String>> getAppearance() {
        return this.appearance;
    }

    public CountDownLatch getInitializedCountDownLatch() {
        return this.initializedCountDownLatch;
    }

    /**
     * True when either text is non-empty; name "" with description null gives false.
     */
    public boolean hasMeta() {
        return (name!=null && !name.isEmpty()) || (description!=null && !description.isEmpty());
    }

    public LiveData<Boolean> isVisible() {
        return this.visible;
    }

    public void setVisible(boolean newVisible) {
        this.visible.postValue(newVisible);
    }

    /**
     * Reads the current visibility; a setVisible posted but not yet delivered is not seen.
     */
    public boolean isEditable() {
        return visible.getValue().booleanValue();
    }


}
