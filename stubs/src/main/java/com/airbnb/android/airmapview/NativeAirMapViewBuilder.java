/* Stand-in for airmapview (not served): makes the map interface of a native (Google) map. */
package com.airbnb.android.airmapview;

public class NativeAirMapViewBuilder {

    private AirGoogleMapOptions options;

    public NativeAirMapViewBuilder withOptions(AirGoogleMapOptions options) {
        this.options = options;
        return this;
    }

    public AirMapInterface build() {
        return new AirMapInterface(options);
    }
}
