/* Stand-in for airmapview (not served): a marker at a position, with an optional title. */
package com.airbnb.android.airmapview;

import com.google.android.gms.maps.model.LatLng;

/**
 * T is never stored here, unlike airmapview, whose marker carries an object of type T.
 */
public class AirMapMarker<T> {

    private final LatLng latLng;
    private final String title;

    private AirMapMarker(LatLng latLng, String title) {
        this.latLng = latLng;
        this.title = title;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder<T> {
        private LatLng latLng;
        private String title;

        public Builder<T> position(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Builder<T> title(String title) {
            this.title = title;
            return this;
        }

        public AirMapMarker<T> build() {
            return new AirMapMarker<>(latLng, title);
        }
    }
}
