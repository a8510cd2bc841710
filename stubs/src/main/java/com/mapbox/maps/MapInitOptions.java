// Stand-in for the Mapbox Maps SDK v10 (not served here): the settings a map starts with.
package com.mapbox.maps;

import android.content.Context;

public final class MapInitOptions {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * No access token is needed here, since nothing is fetched.
         */
        public ResourceOptions getDefaultResourceOptions(Context context) {
            return new ResourceOptions.Builder().build();
        }
    }
}
