/* Stand-in for airmapview (not served): the map behind an AirMapView. A map renderer is not
 * rebuilt: this keeps the map's settings and the circles drawn on it for AirMapView to show. */
package com.airbnb.android.airmapview;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AirMapInterface {

    static class Circle {
        final LatLng center;
        final int radiusMeters, strokeColor, strokeWidth, fillColor;

        Circle(LatLng center, int radiusMeters, int strokeColor, int strokeWidth, int fillColor) {
            this.center = center;
            this.radiusMeters = radiusMeters;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
            this.fillColor = fillColor;
        }
    }

    /* Null for a web map. */
    final AirGoogleMapOptions options;
    final List<Circle> circles = new ArrayList<>();
    boolean mapToolbarEnabled;
    boolean zoomControlsEnabled;

    AirMapInterface(AirGoogleMapOptions options) {
        this.options = options;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void drawCircle(LatLng center, int radiusMeters, int strokeColor, int strokeWidth, int fillColor) {
        circles.add(new Circle(center, radiusMeters, strokeColor, strokeWidth, fillColor));
    }
}
