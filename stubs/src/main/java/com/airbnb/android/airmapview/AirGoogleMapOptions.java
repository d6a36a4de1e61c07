/* Stand-in for airmapview (not served): Google map options for a native map. */
package com.airbnb.android.airmapview;

import com.google.android.gms.maps.GoogleMapOptions;

public class AirGoogleMapOptions {

    private final GoogleMapOptions options;

    public AirGoogleMapOptions(GoogleMapOptions options) {
        this.options = options;
    }

    public GoogleMapOptions getOptions() {
        return options;
    }
}
