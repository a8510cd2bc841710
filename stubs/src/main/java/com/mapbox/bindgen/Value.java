// Stand-in for the Mapbox Maps SDK v10 (not served here): a value handed to the map, such as region metadata.
package com.mapbox.bindgen;

public final class Value {
    private final String contents;

    public Value(String contents) {
        this.contents = contents;
    }

    /**
     * The contents as given, so metadata stored as a JSON string reads back unchanged.
     */
    @Override
    public String toString() {
        return contents;
    }
}
