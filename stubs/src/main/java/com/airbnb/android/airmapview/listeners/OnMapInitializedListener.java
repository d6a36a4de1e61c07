/* Stand-in for airmapview (not served): told once the map is ready for markers and camera moves. */
package com.airbnb.android.airmapview.listeners;

public interface OnMapInitializedListener {
    void onMapInitialized();
}
