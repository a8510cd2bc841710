/*
 * Keeps track line polylines on the Mapbox map, using one dedicated active manager plus a growing
 * list of other managers that hold at most MAX_ANNOTATIONS_PER_MANAGER polylines each. create
 * always places a new polyline in one of the other managers. update moves a line into the active
 * manager when its current manager is crowded. When it does, the polyline previously held by the
 * active manager is copied back into a free manager. Moving a line means creating a new annotation
 * from a copy of its options and handing it back to the TrackLine.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.trackline;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.delegates.MapDelegateProvider;
import com.lorriro.sketchatrack.mapbox.CustomPolylineAnnotationManager;
import com.lorriro.sketchatrack.mapbox.CustomPolylineAnnotationManagerKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to construct dynamic polylines in Mapbox.
 *
 * One highly dynamic AnnotationManager holds the last actively updated
 * TrackLine. All other TrackLines are placed in other AnnotationManagers,
 * each holding a limited number of annotations.
 */
public class DynamicPolylineAnnotationManager {
    private TrackLineManager.LineComponent lineComponent;
    private MapDelegateProvider delegateProvider;
    private List<CustomPolylineAnnotationManager> allOtherAnnotationManagers;
    /**
     * Holds only the most recently moved track line, so updates to that line touch one small
     * layer.
     */
    private CustomPolylineAnnotationManager activeAnnotationManager;

    /**
     * The TrackLine whose polyline is currently in the active manager, or null when the active
     * manager was emptied without a replacement.
     */
    private TrackLine lastActiveTrackLine = null;

    private final int MAX_ANNOTATIONS_PER_MANAGER = 10;
    /**
     * Minimum size of the owning manager before update moves a line into the active manager.
     */
    private final int USE_ACTIVE_ANNOTATION_MANAGER_THRESHOLD = 5;

    public DynamicPolylineAnnotationManager(MapDelegateProvider delegateProvider, TrackLineManager.LineComponent lineComponent) {
        this.lineComponent = lineComponent;
        this.delegateProvider = delegateProvider;
        allOtherAnnotationManagers = new ArrayList<>();
        // The first AnnotationConfig argument names the layer that the annotation layer is placed
        // below; each manager is created with the same value.
        activeAnnotationManager = CustomPolylineAnnotationManagerKt.createPolylineAnnotationManager(delegateProvider, new AnnotationConfig("TouchTrails_line_point_separator"));
    }

    private CustomPolylineAnnotationManager getAllOtherAnnotationManagerForAnnotation(PolylineAnnotation polylineAnnotation) {
        for (int i = 0; i < allOtherAnnotationManagers.size(); i++) {
            CustomPolylineAnnotationManager manager = allOtherAnnotationManagers.get(i);
            if (manager.getAnnotations().contains(polylineAnnotation)) {
                return manager;
            }
        }
        return null;
    }

    /**
     * Returns the first manager with fewer than 10 annotations, or creates and registers a new one
     * when every manager is full.
     */
    private CustomPolylineAnnotationManager obtainFreeAnnotationManager() {
        for (int i = 0; i < allOtherAnnotationManagers.size(); i++) {
            CustomPolylineAnnotationManager manager = allOtherAnnotationManagers.get(i);
            if (manager.getAnnotations().size() < MAX_ANNOTATIONS_PER_MANAGER) {
                return manager;
            }
        }
        CustomPolylineAnnotationManager annotationManager = CustomPolylineAnnotationManagerKt.createPolylineAnnotationManager(delegateProvider, new AnnotationConfig("TouchTrails_line_point_separator"));
        allOtherAnnotationManagers.add(annotationManager);
        return annotationManager;
    }

    /**
     * Both pools are checked because the polyline may sit in the active manager or in one of the
     * others.
     */
    public void delete(PolylineAnnotation polylineAnnotation) {
        CustomPolylineAnnotationManager manager = getAllOtherAnnotationManagerForAnnotation(polylineAnnotation);

        if (manager != null) {
            manager.delete(polylineAnnotation);
        }
        if (activeAnnotationManager.getAnnotations().contains(polylineAnnotation)) {
            activeAnnotationManager.delete(polylineAnnotation);
        }
    }

    public PolylineAnnotation create(PolylineAnnotationOptions options) {
        return obtainFreeAnnotationManager().create(options);

    }

    public void onDestroy() {
        for (int i = 0; i < allOtherAnnotationManagers.size(); i++) {
            allOtherAnnotationManagers.get(i).onDestroy();
        }
        activeAnnotationManager.onDestroy();
    }

    /**
     * A line already in the active manager is updated in place. Otherwise it is updated in its
     * owning manager, or moved into the active manager if that manager is crowded. A line held by
     * no manager is not updated.
     */
    public void update(TrackLine trackLine) {
        List<PolylineAnnotation> activeAnnotations = activeAnnotationManager.getAnnotations();
        PolylineAnnotation annotation = trackLine.getMapboxPolyline(lineComponent);
        if (activeAnnotationManager.getAnnotations().contains(annotation)) {
            // classic update
            activeAnnotationManager.update(annotation);
        } else {
            // This runs before any branch, so it may create and register a new manager even when
            // nothing is moved there.
            CustomPolylineAnnotationManager freeAnnotationManager = obtainFreeAnnotationManager();
            CustomPolylineAnnotationManager manager = getAllOtherAnnotationManagerForAnnotation(annotation);
            if (manager != null) {
                int annotationsCount = manager.getAnnotations().size();
                // With the threshold at 5, an owner holding 7 polylines makes the line move into
                // the active manager, while an owner holding 3 gets a plain update.
                if (annotationsCount >= USE_ACTIVE_ANNOTATION_MANAGER_THRESHOLD) {
                    // the manager is crowded, so the track line moves into the active manager
                    manager.delete(annotation);
                    // move the previously active annotations into a free manager and store them on lastActiveTrackLine
                    for (int i = 0; i < activeAnnotations.size(); i ++) {
                        // The copies are made before deleteAll below, so the old active geometry
                        // is read while it is still on the map.
                        if (lastActiveTrackLine != null)
                            lastActiveTrackLine.setMapboxPolyline(addAnnotationToManager(activeAnnotations.get(i), freeAnnotationManager), lineComponent);
                    }
                    // add the trackline to the active manager and update it there
                    activeAnnotationManager.deleteAll();
                    // The TrackLine gets the newly created annotation, because the old one was
                    // deleted from its manager above.
                    trackLine.setMapboxPolyline(addAnnotationToManager(annotation, activeAnnotationManager), lineComponent);
                    lastActiveTrackLine = trackLine;
                    activeAnnotationManager.update(trackLine.getMapboxPolyline(lineComponent));
                } else {
                    // move the previously active annotations into a free manager and store them on lastActiveTrackLine
                    for (int i = 0; i < activeAnnotations.size(); i ++) {
                        if (lastActiveTrackLine != null) {
                            lastActiveTrackLine.setMapboxPolyline(addAnnotationToManager(activeAnnotations.get(i), freeAnnotationManager), lineComponent);
                            freeAnnotationManager.update(lastActiveTrackLine.getMapboxPolyline(lineComponent));
                        }
                    }

                    // update managers and reset lastActiveTrackLine = null
                    lastActiveTrackLine = null;
                    activeAnnotationManager.deleteAll();
                    manager.update(trackLine.getMapboxPolyline(lineComponent));
                }
            }
        }
    }

    /**
     * Rebuilds the polyline in the target manager from its points and width, copying color and
     * opacity only when they are set. The returned annotation is a new object, and the source
     * annotation is not removed here.
     */
    private PolylineAnnotation addAnnotationToManager(PolylineAnnotation polylineAnnotation, CustomPolylineAnnotationManager annotationManager) {
        PolylineAnnotationOptions options = new PolylineAnnotationOptions();
        options.withPoints(polylineAnnotation.getPoints());
        options.withLineWidth(polylineAnnotation.getLineWidth());
        if (polylineAnnotation.getLineColorInt() != null) {
            options.withLineColor(polylineAnnotation.getLineColorInt());
        }
        if (polylineAnnotation.getLineOpacity() != null) {
            options.withLineOpacity(polylineAnnotation.getLineOpacity());
        }
        return annotationManager.create(options);
    }
}
