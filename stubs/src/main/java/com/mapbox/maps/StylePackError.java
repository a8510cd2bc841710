// Stand-in for the Mapbox Maps SDK v10 (not served here): a failed style pack load.
package com.mapbox.maps;

public final class StylePackError {
    private final String message;

    StylePackError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
