// Stand-in for the Mapbox Maps SDK v10 (not served here): a shape on the map that an annotation manager holds.
package com.mapbox.maps.plugin.annotation;

public abstract class Annotation {
    final long id;

    protected Annotation(long id) {
        this.id = id;
    }
}
