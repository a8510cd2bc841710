// Stand-in for the Mapbox Maps SDK v10 (not served here): the account settings of the maps services. Nothing is fetched here, so
// the access token is kept but not used.
package com.mapbox.maps;

public final class ResourceOptions {
    final String accessToken;

    private ResourceOptions(String accessToken) {
        this.accessToken = accessToken;
    }

    public static final class Builder {
        private String accessToken;

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public ResourceOptions build() {
            return new ResourceOptions(accessToken);
        }
    }
}
