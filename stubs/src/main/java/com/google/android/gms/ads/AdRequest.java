// Stand-in for the Google Mobile Ads SDK's AdRequest (not served here): an empty request; the
// stand-in SDK answers every request with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
