// Stand-in for the Mapbox Maps SDK v10 (not served here): which networks a download may use.
package com.mapbox.common;

public enum NetworkRestriction {
    NONE
}
