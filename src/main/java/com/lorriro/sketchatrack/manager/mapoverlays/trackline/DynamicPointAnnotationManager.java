/*
 * Spreads point markers across a growing list of Mapbox point annotation managers, filling each to
 * at most MAX_ANNOTATIONS_PER_MANAGER annotations. create places a marker in the first manager
 * with room and adds a manager when all are full. delete, update and bulkUpdate first find the
 * owning manager by a linear search of each manager's annotations. The show and hide methods
 * toggle the layer visibility of every manager at once, and onDestroy tears them all down.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.trackline;

import com.mapbox.maps.extension.style.layers.properties.generated.Visibility;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.delegates.MapDelegateProvider;
import com.lorriro.sketchatrack.mapbox.CustomPointAnnotationManager;
import com.lorriro.sketchatrack.mapbox.CustomPointAnnotationManagerKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class to construct dynamic point annotations in Mapbox.
 *
 * The annotations are spread over several annotation managers, each
 * holding a limited number of annotations.
 */
public class DynamicPointAnnotationManager {
    private TrackLineManager.MarkerComponent markerComponent;
    private MapDelegateProvider delegateProvider;
    /**
     * Managers are only ever appended here, never removed, so the list grows with the peak number
     * of markers.
     */
    private List<CustomPointAnnotationManager> allOtherAnnotationManagers;

    private TrackLineEndMarker lastActiveTrackLineEndMarker = null;

    /**
     * Capacity check for obtainFreeAnnotationManager: a manager holding 9 annotations still takes
     * one more, while one holding 10 is skipped.
     */
    private final int MAX_ANNOTATIONS_PER_MANAGER = 10;
    private final int USE_ACTIVE_ANNOTATION_MANAGER_THRESHOLD = 5;

    public DynamicPointAnnotationManager(MapDelegateProvider delegateProvider, TrackLineManager.MarkerComponent markerComponent) {
        this.markerComponent = markerComponent;
        this.delegateProvider = delegateProvider;
        allOtherAnnotationManagers = new ArrayList<>();
    }

    /**
     * Returns the first manager whose annotations contain the given one, or null if no manager
     * holds it, so callers must handle an annotation that is not on the map.
     */
    private CustomPointAnnotationManager getAllOtherAnnotationManagerForAnnotation(PointAnnotation pointAnnotation) {
        for (int i = 0; i < allOtherAnnotationManagers.size(); i++) {
            CustomPointAnnotationManager manager = allOtherAnnotationManagers.get(i);
            if (manager.getAnnotations().contains(pointAnnotation)) {
                return manager;
            }
        }
        return null;
    }

    /**
     * Scans the managers in list order and reuses the first one with spare capacity; for example,
     * with managers holding 10 and 4 annotations the second is chosen, and only when every manager
     * is full is a new one created.
     */
    private CustomPointAnnotationManager obtainFreeAnnotationManager() {
        for (int i = 0; i < allOtherAnnotationManagers.size(); i++) {
            CustomPointAnnotationManager manager = allOtherAnnotationManagers.get(i);
            if (manager.getAnnotations().size() < MAX_ANNOTATIONS_PER_MANAGER) {
                return manager;
            }
        }
        CustomPointAnnotationManager annotationManager = CustomPointAnnotationManagerKt.createPointAnnotationManager(delegateProvider, new AnnotationConfig());
        // Lets icons overlap and ignore placement collisions, so markers on top of each other stay
        // drawn.
        annotationManager.setIconAllowOverlap(true);
        annotationManager.setIconIgnorePlacement(true);
        annotationManager.setTextIgnorePlacement(true);
        allOtherAnnotationManagers.add(annotationManager);
        return annotationManager;
    }

    /**
     * Deleting an annotation that no manager holds does nothing.
     */
    public void delete(PointAnnotation pointAnnotation) {
        CustomPointAnnotationManager manager = getAllOtherAnnotationManagerForAnnotation(pointAnnotation);

        if (manager != null) {
            manager.delete(pointAnnotation);
        }
    }

    public PointAnnotation create(PointAnnotationOptions options) {
        return obtainFreeAnnotationManager().create(options);

    }

    public void onDestroy() {
        for (int i = 0; i < allOtherAnnotationManagers.size(); i++) {
            allOtherAnnotationManagers.get(i).onDestroy();
        }
    }

    /**
     * Locates the marker's current manager and pushes its changed properties there; a marker not
     * held by any manager is not updated.
     */
    public void update(TrackLineEndMarker trackLineEndMarker) {
        CustomPointAnnotationManager manager = getAllOtherAnnotationManagerForAnnotation(
                trackLineEndMarker.getMapboxMarker(markerComponent));

        CustomPointAnnotationManager annotationManager = obtainFreeAnnotationManager();

        if (manager != null) {
            manager.update(trackLineEndMarker.getMapboxMarker(markerComponent));
        }
    }

    /**
     * Hides every manager's layer through its visibility property; doBulkSymbolUpdateShow reverses
     * this.
     */
    public void doBulkSymbolUpdateHide() {
        for (int i = 0; i < allOtherAnnotationManagers.size(); i++) {
            allOtherAnnotationManagers.get(i).getLayer().visibility(Visibility.NONE);
        }
    }

    public void doBulkSymbolUpdateShow() {
        for (int i = 0; i < allOtherAnnotationManagers.size(); i++) {
            allOtherAnnotationManagers.get(i).getLayer().visibility(Visibility.VISIBLE);
        }
    }

    /**
     * Groups the annotations by owning manager, so each manager gets a single update call with its
     * whole batch instead of one call per annotation.
     */
    public void bulkUpdate(List<PointAnnotation> pointAnnotations) {
        HashMap<CustomPointAnnotationManager, List<PointAnnotation>> map = new HashMap<>();
        for (int i = 0; i < pointAnnotations.size(); i++) {
            PointAnnotation pointAnnotation = pointAnnotations.get(i);
            for (int j = 0; j < allOtherAnnotationManagers.size(); j++) {
                CustomPointAnnotationManager manager = allOtherAnnotationManagers.get(j);
                if (manager.getAnnotations().contains(pointAnnotation)) {
                    if (! map.containsKey(manager)) {
                        map.put(manager, new ArrayList<PointAnnotation>());
                    }
                    map.get(manager).add(pointAnnotation);
                    // Stops at the first owner, so each annotation is added to exactly one batch;
                    // annotations found in no manager are left out.
                    break;
                }
            }
        }

        for (CustomPointAnnotationManager manager : map.keySet()) {
            manager.update(map.get(manager));
        }
    }

    /**
     * Builds a new list with the annotations of all managers, in manager order.
     */
    public List<PointAnnotation> getAnnotations() {
        List<PointAnnotation> list = new ArrayList<>();
        for (int i = 0; i < allOtherAnnotationManagers.size(); i++) {
            list.addAll(allOtherAnnotationManagers.get(i).getAnnotations());
        }
        return list;
    }
}
