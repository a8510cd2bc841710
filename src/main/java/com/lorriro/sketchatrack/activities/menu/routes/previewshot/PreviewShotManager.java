/*
 * Renders a preview image per project: it draws the project's GPX tracks and waypoints as
 * annotations on a map view, fits the camera to them, snapshots the map and saves a PNG in the
 * app's private files. The constructor loads the map style and creates the annotation managers;
 * projects given earlier are held until the map first goes idle. Projects are handled as a chain,
 * with each finished or skipped step calling mayUpdateNext for the next index. Parsing and file
 * writes run on background threads, annotations and camera moves are posted to the UI thread, and
 * only the latest updater thread's chain continues.
 */
package com.lorriro.sketchatrack.activities.menu.routes.previewshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.observable.eventdata.MapIdleEventData;
import com.mapbox.maps.extension.style.utils.ColorUtils;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationPluginImplKt;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManagerKt;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManagerKt;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.delegates.listeners.OnMapIdleListener;
import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.gpx.extensions.TrkDisplayColorExtensionParser;
import com.lorriro.sketchatrack.gpx.extensions.WptDisplayColorExtensionPullParser;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.WaypointMarker;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eltalio.gpx.beans.GPX;
import org.eltalio.gpx.beans.GPXTrack;
import org.eltalio.gpx.beans.GPXWaypoint;

public class PreviewShotManager {

    /**
     * Becomes true once the style has loaded and the map has gone idle for the first time; until
     * then mayUpdateProjects only stores its arguments.
     */
    private boolean mapStyleLoaded = false;

    /**
     * A private copy of the last list passed to mayUpdateProjects; it is replaced and read only
     * while holding lock.
     */
    private List<Project> projects = null;
    private int currentRenderingProjectId = -1;
    /**
     * Guards projects. As a Java monitor it is reentrant, so the nested mayUpdateNext calls that a
     * run of skipped projects makes on one thread do not block each other.
     */
    private Object lock = new Object();

    private MenuActivity activity = null;

    private MapView mapView = null;
    private MapboxMap map = null;

    private GPXManager gpxManager = null;
    private PolylineAnnotationManager lineManager = null;
    /**
     * Annotations currently drawn, so clearMap can delete them before the next project is drawn.
     * Both lists are changed inside runnables posted to the map view and in onDestroy.
     */
    private ArrayList<PolylineAnnotation> lines = new ArrayList<>();
    private PointAnnotationManager pointManager = null;
    private ArrayList<PointAnnotation> waypoints = new ArrayList<>();

    /**
     * Hull of every coordinate added for the project being drawn. The updater thread writes it
     * while adding tracks and waypoints, and it is reset to null before each project.
     */
    private CoordinateBounds mapBounds;

    private boolean justOne = true;
    /**
     * The idle listener the current chain is waiting on, kept so onStop can remove it.
     */
    private OnMapIdleListener onMapViewDidBecomeIdleListener = null;
    /**
     * The pending snapshot callback, kept so onStop and onLowMemory can cancel it.
     */
    private PreviewSnapshotCapturedCallback previewSnapshotCapturedCallback = null;
    private PreviewSnapshotReadyCallback previewSnapshotReadyCallback = null;
    /**
     * Identity of the newest updater thread. Each chain compares its own thread with it, and
     * volatile makes a replacement visible to the UI and worker threads that read it.
     */
    private volatile Thread updaterThread;

    /**
     * Expects R.id.mapView to be in the activity's current layout. The style load and annotation
     * setup finish asynchronously, so mayUpdateProjects may be called before they do.
     */
    public PreviewShotManager(MenuActivity activity, Bundle savedInstanceState) {
        this.activity = activity;

        //set up map view
        mapView = activity.findViewById(R.id.mapView);
        mapView.setSnapshotLegacyMode(true);

        gpxManager = new GPXManager(null);
        this.map = mapView.getMapboxMap();

        // The icon manager is initialised off the UI thread first, so the style and annotation
        // managers are set up only after it has finished.
        new Thread("TT.previewShotManager") {
            @Override
            public void run() {
                // NOTE that we are not on UI thread, but we also should not block UI thread
                WaypointMarkerSymIconManager.getInstance().init(activity);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // init things that require UI thread
                        if (map == null)
                            return;

                        String url = "mapbox://styles/example/preview-style";
                        map.loadStyleUri(url, new Style.OnStyleLoaded() {
                            @Override
                            public void onStyleLoaded(@NonNull Style style) {
                                AnnotationPlugin annotationApi = AnnotationPluginImplKt.getAnnotations(mapView);
                                // Created only after the style has loaded; until then
                                // addTracksToMap and addWaypointsToMap return false because these
                                // managers are null.
                                lineManager = PolylineAnnotationManagerKt.createPolylineAnnotationManager(annotationApi, new AnnotationConfig());
                                pointManager = PointAnnotationManagerKt.createPointAnnotationManager(annotationApi, new AnnotationConfig());

                                CameraOptions cameraPosition = new CameraOptions.Builder()
                                        .zoom(0.0)
                                        .build();
                                map.setCamera(cameraPosition);

                                // One-shot: the listener removes itself on the first idle and then
                                // marks the map ready.
                                map.addOnMapIdleListener(new OnMapIdleListener() {
                                    @Override
                                    public void onMapIdle(@NonNull MapIdleEventData mapIdleEventData) {
                                        map.removeOnMapIdleListener(this);
                                        mapStyleLoaded = true;
                                        // Starts the projects that arrived while the style was
                                        // loading, using the callback stored by that call.
                                        if (projects != null)
                                            mayUpdateProjects(projects, previewSnapshotReadyCallback);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Replaces the project list and callback, then restarts the chain at index 0. Projects whose
     * preview is already current are passed over by the timestamp check, so a repeat call renders
     * only changed or previously failed projects.
     */
    public void mayUpdateProjects(List<Project> projects, PreviewSnapshotReadyCallback cb) {
        Utils.log(Utils.LOG_TAG, "mayUpdateProjects: mapStyleLoaded = " + this.mapStyleLoaded + ", updatingActive = ");

        synchronized (lock) {
            // Copies the list so later changes by the caller cannot shift the indexes a running
            // chain uses.
            this.projects = new ArrayList<>(projects);
        }

        this.previewSnapshotReadyCallback = cb;

        if (!this.mapStyleLoaded)
            return;

        // Passing -1 makes mayUpdateNext start at index 0.
        mayUpdateNext(-1);
    }

    /**
     * Example: a project modified at time 1000 whose shot was taken at 1200 is skipped, and the
     * chain moves to the next index; one modified at 1300 is rendered on a new updater thread.
     */
    private void mayUpdateProject(Project p, int projectListIndex) {
        if (p.lastPreviewShotTimestamp >= p.lastModifiedTimestamp) {
            mayUpdateNext(projectListIndex);
        } else {
            // Only the latest updater thread is kept; any earlier one is interrupted, and its chain
            // stops at its next step (see updatePreviewShot).
            if (updaterThread != null)
                updaterThread.interrupt();

            updaterThread = null;
            updaterThread = new Thread("TT.mayUpdateProject") {
                public void run() {
                    updatePreviewShot(p, projectListIndex);
                }
            };

            updaterThread.start();
        }
    }

    /**
     * Advances to index current + 1 and does nothing past the end of the list, which is where a
     * chain ends. It reads projects under lock, so a concurrent mayUpdateProjects cannot swap the
     * list mid-read.
     */
    private void mayUpdateNext(int currentProjectListIndex) {
        int projectListIndex = currentProjectListIndex + 1;

        synchronized (lock) {
            if (this.projects.size() > projectListIndex)
                mayUpdateProject(this.projects.get(projectListIndex), projectListIndex);
        }
    }

    private void updatePreviewShot(final Project p, final int projectListIndex) {
        // This chain goes on only while its thread is the latest updater. Once a newer chain has
        // started, each step below returns instead of touching the bounds, the map or the next
        // project.
        final Thread updater = Thread.currentThread();

        // A project without a track file, or whose file is locked, gets no new shot and the chain
        // moves on.
        if (p.trackSetFilename == null || p.isTrackSetFileLocked()) {
            mayUpdateNext(projectListIndex);
            return;
        }

        File gpxFile = new File(this.activity.getFilesDir(), p.trackSetFilename);
        GPX gpx = gpxManager.getGPXFromFile(gpxFile, null);
        // Parsing can take a while, so the thread identity is checked again before shared state is
        // touched.
        if (updater != updaterThread)
            return;
        // A track file that cannot be parsed is skipped and the chain moves on.
        if (gpx == null) {
            mayUpdateNext(projectListIndex);
            return;
        }

        // Reset so the bounds cover only this project's coordinates.
        mapBounds = null;

        final List<GPXTrack> tracks = gpx.getTracks();
        final HashSet<GPXWaypoint> waypoints = gpx.getWaypoints();
        // clearMap posts its work before the add methods post theirs, and runnables posted to the
        // view run in order, so the old annotations are deleted before the new ones are created.
        clearMap();
        final boolean hasPolylines = addTracksToMap(tracks);
        final boolean hasWaypoints = addWaypointsToMap(waypoints);

        if (mapView == null)
            return;

        // Copied into a final local so the posted runnable keeps this project's bounds even if a
        // newer chain resets the field.
        final CoordinateBounds finalMapBounds = mapBounds != null ? new CoordinateBounds(mapBounds.getSouthwest(), mapBounds.getNortheast()) : null;

        // Posted after the annotation runnables, so the camera work starts once they have run.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (updater != updaterThread)
                    return;

                // Example: a single track with one valid point draws no line, because at least two
                // are needed, but it does set the bounds; with no waypoints both flags are false,
                // so the old preview file is deleted and the callback still fires.
                if (!hasWaypoints && !hasPolylines || finalMapBounds == null) {
                    // nothing visible: drop the old preview shot
                    new Thread("TT.updatePreviewShot") {
                        public void run() {
                            File pvf = new File(activity.getFilesDir(), p.getPreviewShotFilename());
                            if (pvf.exists()) {
                                pvf.delete();
                            }
                            // The callback and the move to the next project run on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (previewSnapshotReadyCallback != null)
                                        previewSnapshotReadyCallback.onPreviewSnapshotReady(p);
                                    mayUpdateNext(projectListIndex);
                                }
                            });
                        }
                    }.start();
                    return;
                }

                if (map == null)
                    return;

                // Resets the camera to zoom 0 and waits for the map to go idle before fitting the
                // bounds; the fit and the snapshot each happen in their own idle listener, one
                // after the other.
                CameraOptions cameraPosition = new CameraOptions.Builder()
                        .zoom(0.0)
                        .build();
                map.setCamera(cameraPosition);

                onMapViewDidBecomeIdleListener = new OnMapIdleListener() {
                    @Override
                    public void onMapIdle(@NonNull MapIdleEventData mapIdleEventData) {
                        // Each idle listener removes itself first, so it runs only once.
                        map.removeOnMapIdleListener(this);
                        if (updater != updaterThread)
                            return;
                        onMapViewDidBecomeIdleListener = null;

                        // fit bounds with padding
                        CameraOptions cp = map.cameraForCoordinateBounds(finalMapBounds, new EdgeInsets(50, 50, 50, 50), null, null);
                        map.setCamera(cp);

                        // A second idle wait lets the map finish at the fitted camera before the
                        // snapshot is taken.
                        onMapViewDidBecomeIdleListener = new OnMapIdleListener() {
                            @Override
                            public void onMapIdle(@NonNull MapIdleEventData mapIdleEventData) {
                                map.removeOnMapIdleListener(this);
                                if (updater != updaterThread)
                                    return;
                                onMapViewDidBecomeIdleListener = null;

                                previewSnapshotCapturedCallback = new PreviewSnapshotCapturedCallback() {
                                    @Override
                                    public void onSnapshotReady(Bitmap snapshot) {
                                        // Canceled by onStop or onLowMemory, or a newer chain has
                                        // started. The snapshot is dropped and this chain stops.
                                        if (isCanceled() || updater != updaterThread) {
                                            return;
                                        }

                                        new Thread("TT.PreviewShotManager.onMapIdle") {
                                            public void run() {
                                                try {
                                                    // Writes to the same private file name that is
                                                    // deleted when nothing is visible, replacing any
                                                    // earlier shot. PNG is lossless, so Bitmap.compress
                                                    // ignores the quality value 90.
                                                    FileOutputStream out = activity.openFileOutput(p.getPreviewShotFilename(), Context.MODE_PRIVATE);
                                                    snapshot.compress(Bitmap.CompressFormat.PNG, 90, out);
                                                    out.close();
                                                    if (previewSnapshotReadyCallback != null)
                                                        previewSnapshotReadyCallback.onPreviewSnapshotReady(p);

                                                    // Setting the shot time marks the preview as
                                                    // current, so the timestamp check in
                                                    // mayUpdateProject skips this project until it is
                                                    // modified again.
                                                    p.lastPreviewShotTimestamp = System.currentTimeMillis();
                                                } catch (Exception e) {
                                                    // On a write failure the shot time stays old, so a
                                                    // later mayUpdateProjects call retries this project,
                                                    // and the chain still moves on.
                                                    Utils.log(Utils.LOG_TAG_SPECIAL, "catched error snapshot id = " + p.id);
                                                    Utils.log(Utils.LOG_TAG_SPECIAL, e.getMessage());
                                                    mayUpdateNext(projectListIndex);
                                                    return;
                                                }

                                                new Thread("TT.PreviewShotManager.onMapIdle_2") {
                                                    public void run() {
                                                        // Without a manager (or with the settings
                                                        // tab's, which has no state view model) the
                                                        // chain stops, and the remaining projects wait
                                                        // for the next mayUpdateProjects call.
                                                        if (activity.getManager() != null && activity.getManager().getStateViewModel() != null)
                                                            activity.getManager().getStateViewModel().updateProjectPreviewShotSync(p, "updatePreviewShot");
                                                        else
                                                            return;

                                                        // Only the newest chain goes on to the next project.
                                                        if (updater == updaterThread)
                                                            mayUpdateNext(projectListIndex);
                                                    }
                                                }.start();
                                            }
                                        }.start();
                                    }
                                };

                                mapView.snapshot(previewSnapshotCapturedCallback);
                            }
                        };

                        map.addOnMapIdleListener(onMapViewDidBecomeIdleListener);
                    }
                };
                map.addOnMapIdleListener(onMapViewDidBecomeIdleListener);
            }
        });
    }

    /**
     * Deletes the previous project's annotations on the UI thread; it does nothing once onDestroy
     * has cleared mapView.
     */
    private void clearMap() {
        if (mapView == null)
            return;

        mapView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lines.size(); i++) {
                    lineManager.delete(lines.get(i));
                }
                lines.clear();

                for (int i = 0; i < waypoints.size(); i++) {
                    pointManager.delete(waypoints.get(i));
                }
                waypoints.clear();
            }
        });
    }


    /**
     * Returns true if at least one track drew a line. Each track is nulled out of the list once
     * handled, so the GPX's track list holds only nulls afterwards.
     */
    private boolean addTracksToMap(List<GPXTrack> tracks) {
        if (lineManager == null) {
            return false;
        }

        boolean ret = false;

        if (tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                boolean hadPolylines = addTrackToMap(tracks.get(i));
                tracks.set(i, null);
                if (ret || hadPolylines)
                    ret = true;
            }
        }

        return ret;
    }

    private boolean addTrackToMap(GPXTrack gpxTrack) {
        // Only an explicit false hides a track; null counts as visible.
        if ((gpxTrack.getVisible() != null && gpxTrack.getVisible() == false))
            return false;

        ArrayList<ArrayList<GPXWaypoint>> trackSegments = gpxTrack.getTrackSegments();
        List<Point> points = new ArrayList<>();

        // The display-colour extension overrides the default colour only when Colors can parse it.
        Integer color = Configuration.TRACK_LINE_COLOR;
        Object deco = gpxTrack.getExtensionData(TrkDisplayColorExtensionParser.ID);
        if (deco != null) {
            Integer c = Colors.getInstance().getColorFromString((String) deco);
            if (c != null)
                color = c;
        }

        for (int j = 0; j < trackSegments.size(); j++) {
            ArrayList<GPXWaypoint> waypoints = trackSegments.get(j);
            // Segments and their points are nulled in place as they are read, so the parsed data
            // is emptied as the line is built.
            trackSegments.set(j, null);
            if (waypoints == null)
                continue;

            for (int k = 0; k < waypoints.size(); k++) {
                GPXWaypoint waypoint = waypoints.get(k);
                waypoints.set(k, null);

                if (waypoint.getLatitude() == null || waypoint.getLongitude() == null)
                    continue;
                // A null key-node flag counts as a key node; only points marked false are left
                // out, both of the line and of the bounds.
                if (!(waypoint.getKeyNode() == null ? true : waypoint.getKeyNode()))
                    continue;

                Point newLatLng = Point.fromLngLat(waypoint.getLongitude(), waypoint.getLatitude());
                points.add(newLatLng);

                if (mapBounds == null)
                    mapBounds = CoordinateBounds.hull(newLatLng, newLatLng);
                else
                    mapBounds = mapBounds.extend(newLatLng);
            }
        }

        // The bounds have already been extended by these points even when too few are left to draw
        // a line.
        if (points.size() < 2)
            return false;

        if (mapView == null)
            return false;

        Integer finalColor = color;

        // The annotation is created on the UI thread; lineManager is checked again because
        // onDestroy may have cleared it by then.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (lineManager != null) {
                    PolylineAnnotationOptions pa = new PolylineAnnotationOptions()
                            .withLineWidth(Configuration.TRACK_LINE_WIDTH)
                            .withPoints(points)
                            .withLineColor(ColorUtils.INSTANCE.colorToRgbaString(finalColor));
                    PolylineAnnotation pl = lineManager.create(pa);
                    lines.add(pl);

                    lineManager.update(pl);
                }
            }
        });

        return true;
    }

    /**
     * Returns true if any waypoint had coordinates. The iterator removes each waypoint from the
     * set as it is read, so the set ends up empty.
     */
    private boolean addWaypointsToMap(HashSet<GPXWaypoint> waypoints) {
        if (pointManager == null) {
            return false;
        }

        boolean hadWayPoints = false;

        if (waypoints != null) {
            Iterator<GPXWaypoint> iter = waypoints.iterator();
            while (iter.hasNext()) {
                GPXWaypoint waypoint = iter.next();
                iter.remove();
                boolean hadIt = addWaypointToMap(waypoint);
                if (!hadWayPoints && hadIt)
                    hadWayPoints = true;
            }
        }

        return hadWayPoints;
    }

    private boolean addWaypointToMap(GPXWaypoint gpxWaypoint) {
        Object deco = gpxWaypoint.getExtensionData(WptDisplayColorExtensionPullParser.ID);
        String color = deco != null ? (String) deco : null;
        // Waypoints without a symbol name use the Red Pin icon.
        String symname = gpxWaypoint.getSym() != null ? gpxWaypoint.getSym() : "Red Pin";

        // A waypoint lacking a coordinate adds nothing, not even to the bounds.
        if (gpxWaypoint.getLatitude() == null || gpxWaypoint.getLongitude() == null)
            return false;

        Point newLatLng = Point.fromLngLat(gpxWaypoint.getLongitude(), gpxWaypoint.getLatitude());

        if (mapBounds == null)
            mapBounds = CoordinateBounds.hull(newLatLng, newLatLng);
        else
            mapBounds = mapBounds.extend(newLatLng);

        // true means the marker was queued, not drawn; the runnable still drops it when no icon is
        // found for the symbol name.
        if (mapView == null)
            return false;

        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (pointManager != null) {
                    WaypointMarkerSymIcon si = WaypointMarkerSymIconManager.getInstance().getSymIcon(activity, symname);
                    if (si == null)
                        return;
                    String col = color;
                    // Without a colour extension, the icon's own colour is used.
                    if (col == null)
                        col = si.getColor();

                    Style style = map.getStyle();
                    // The image for this icon and colour is loaded into the style before the
                    // annotation refers to it by id.
                    WaypointMarker.loadMapboxImage(activity, si, col, style);

                    PointAnnotationOptions pa = new PointAnnotationOptions()
                            .withPoint(Point.fromLngLat(newLatLng.longitude(), newLatLng.latitude()))
                            .withIconOffset(Arrays.asList(
                                    -(si.getAnchorX() - 0.5) * 48.0,
                                    -(si.getAnchorY() - 0.5) * 48.0))
                            .withIconImage(WaypointMarker.getMapboxImageId(si, col));

                    PointAnnotation pl = pointManager.create(pa);
                    waypoints.add(pl);

                    pointManager.update(pl);
                }
            }
        });

        return true;
    }


    public void onStart() {
        mapView.onStart();
    }

    /**
     * Stops work in flight: it removes the pending idle listener, cancels the snapshot callback so
     * a late bitmap is dropped, and interrupts the updater thread.
     */
    public void onStop() {
        if (this.onMapViewDidBecomeIdleListener != null) {
            map.removeOnMapIdleListener(this.onMapViewDidBecomeIdleListener);
            this.onMapViewDidBecomeIdleListener = null;
        }

        if (this.previewSnapshotCapturedCallback != null)
            this.previewSnapshotCapturedCallback.cancel();

        if (this.updaterThread != null)
            this.updaterThread.interrupt();

        mapView.onStop();
    }

    public void onLowMemory() {
        mapView.onLowMemory();

        // Cancelling the callback drops any snapshot that arrives afterwards, and the chain stops
        // there.
        if (this.previewSnapshotCapturedCallback != null)
            this.previewSnapshotCapturedCallback.cancel();
    }

    /**
     * Releases the annotation managers and the map view. Nulling map and mapView makes pending
     * constructor setup, clearMap and the add methods return early.
     */
    public void onDestroy() {
        if (lineManager != null)
            lineManager.onDestroy();
        if (pointManager != null)
            pointManager.onDestroy();

        lines.clear();
        lineManager = null;
        waypoints.clear();
        pointManager = null;

        map = null;
        mapView.onDestroy();
        mapView = null;
    }
}
