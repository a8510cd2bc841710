// Stand-in for the Mapbox Maps SDK v10 (not served here): makes the results the other stand-ins report.
package com.mapbox.bindgen;

public final class ExpectedFactory {

    public static <E, V> Expected<E, V> createValue(V value) {
        return new Expected<>(null, value);
    }

    public static <E, V> Expected<E, V> createError(E error) {
        return new Expected<>(error, null);
    }
}
