// Stand-in for the Mapbox Maps SDK v10 (not served here): the account settings of the maps services. Nothing is fetched here, so
// the access token is not needed.
package com.mapbox.maps;

public final class ResourceOptions {

    private ResourceOptions() {
    }

    public static final class Builder {

        public Builder accessToken(String accessToken) {
            return this;
        }

        public ResourceOptions build() {
            return new ResourceOptions();
        }
    }
}
