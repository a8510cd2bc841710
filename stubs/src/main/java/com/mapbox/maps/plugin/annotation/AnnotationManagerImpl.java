// Stand-in for the Mapbox Maps SDK v10 (not served here): what every annotation manager does: it keeps its annotations, in the order
// they were created, from create until delete, deleteAll or onDestroy. Annotations are changed in
// place; update only checks that the manager still holds them, as nothing is drawn here.
package com.mapbox.maps.plugin.annotation;

import com.mapbox.maps.plugin.delegates.MapDelegateProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AnnotationManagerImpl<A extends Annotation, O> {
    private static long nextId = 0;

    private final MapDelegateProvider delegateProvider;
    private final Map<Long, A> annotations = new LinkedHashMap<>();

    protected AnnotationManagerImpl(MapDelegateProvider delegateProvider, AnnotationConfig annotationConfig) {
        this.delegateProvider = delegateProvider;
    }

    protected abstract A build(long id, O options);

    public MapDelegateProvider getDelegateProvider() {
        return delegateProvider;
    }

    public A create(O options) {
        A annotation;
        synchronized (AnnotationManagerImpl.class) {
            annotation = build(nextId++, options);
        }
        annotations.put(annotation.id, annotation);
        return annotation;
    }

    /**
     * An annotation this manager does not hold is left out.
     */
    public void update(A annotation) {
        if (annotations.containsKey(annotation.id)) {
            annotations.put(annotation.id, annotation);
        }
    }

    public void update(List<A> annotations) {
        for (A annotation : annotations) {
            update(annotation);
        }
    }

    public void delete(A annotation) {
        annotations.remove(annotation.id);
    }

    public void deleteAll() {
        annotations.clear();
    }

    /**
     * A new list: changing it does not change the manager.
     */
    public List<A> getAnnotations() {
        return new ArrayList<>(annotations.values());
    }

    /**
     * The manager leaves the map with all its annotations.
     */
    public void onDestroy() {
        annotations.clear();
    }
}
