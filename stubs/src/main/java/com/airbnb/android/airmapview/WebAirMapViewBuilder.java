/* Stand-in for airmapview (not served): makes the map interface of a web map. */
package com.airbnb.android.airmapview;

public class WebAirMapViewBuilder {

    public AirMapInterface build() {
        return new AirMapInterface(null);
    }
}
