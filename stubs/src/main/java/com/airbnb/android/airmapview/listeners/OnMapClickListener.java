/* Stand-in for airmapview (not served): told where on the map the user tapped. */
package com.airbnb.android.airmapview.listeners;

import com.google.android.gms.maps.model.LatLng;

public interface OnMapClickListener {
    void onMapClick(LatLng latLng);
}
