/* Stand-in for airmapview (not served): chooser between native and web maps; the callers build
 * their map with NativeAirMapViewBuilder or WebAirMapViewBuilder themselves. */
package com.airbnb.android.airmapview;

import android.content.Context;

public class DefaultAirMapViewBuilder {

    public DefaultAirMapViewBuilder(Context context) {
    }
}
