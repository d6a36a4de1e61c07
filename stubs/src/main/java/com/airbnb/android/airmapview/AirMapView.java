/* Stand-in for airmapview (not served). A map is a renderer and is not rebuilt: this plain view
 * keeps the camera (centre, zoom), the markers and the circles, draws them as shapes on a blank
 * ground in Web Mercator projection (no tiles), reports initialisation after initialize() and
 * turns a tap into the LatLng under it. */
package com.airbnb.android.airmapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.airbnb.android.airmapview.listeners.OnMapClickListener;
import com.airbnb.android.airmapview.listeners.OnMapInitializedListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AirMapView extends FrameLayout {

    private final List<AirMapMarker<?>> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private AirMapInterface mapInterface;
    private OnMapInitializedListener initializedListener;
    private OnMapClickListener clickListener;
    private boolean initialized;
    private boolean myLocationEnabled;
    private LatLng center = new LatLng(0, 0);
    private int zoom = 1;
    private float downX, downY;

    public AirMapView(Context context) {
        this(context, null);
    }

    public AirMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    /* The map is ready on the next main-loop turn; the listener is then told once. */
    public void initialize(FragmentManager fragmentManager, AirMapInterface mapInterface) {
        // The FragmentManager argument is ignored here, while the airmapview library uses it to
        // place the map fragment of mapInterface into this view; here mapInterface only supplies
        // its options and circles.
        this.mapInterface = mapInterface;
        post(() -> {
            initialized = true;
            if (initializedListener != null)
                initializedListener.onMapInitialized();
        });
    }

    public void setOnMapInitializedListener(OnMapInitializedListener listener) {
        initializedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AirMapInterface getMapInterface() {
        return mapInterface;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored and no location is drawn, unlike the library, where the map then
        // shows the device's location.
        myLocationEnabled = enabled;
    }

    public void addMarker(AirMapMarker<?> marker) {
        markers.add(marker);
        invalidate();
    }

    public void removeMarker(AirMapMarker<?> marker) {
        markers.remove(marker);
        invalidate();
    }

    /* Removes the markers and the drawn circles. */
    public void clearMarkers() {
        markers.clear();
        if (mapInterface != null)
            mapInterface.circles.clear();
        invalidate();
    }

    public void setCenterZoom(LatLng center, int zoom) {
        this.center = center;
        this.zoom = zoom;
        invalidate();
    }

    /* No renderer to animate: the camera moves at once. */
    public void animateCenterZoom(LatLng center, int zoom) {
        setCenterZoom(center, zoom);
    }

    public int getZoom() {
        return zoom;
    }

    private double worldSize() {
        return 256 * density * Math.pow(2, zoom);
    }

    private double toX(double lng) {
        return (lng + 180) / 360 * worldSize();
    }

    private double toY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private LatLng toLatLng(float x, float y) {
        double worldX = toX(center.longitude) + x - getWidth() / 2.0;
        double worldY = toY(center.latitude) + y - getHeight() / 2.0;
        double lng = worldX / worldSize() * 360 - 180;
        double n = Math.PI - 2 * Math.PI * worldY / worldSize();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lng);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float offsetX = (float) (getWidth() / 2.0 - toX(center.longitude));
        float offsetY = (float) (getHeight() / 2.0 - toY(center.latitude));
        if (mapInterface != null) {
            for (AirMapInterface.Circle circle : mapInterface.circles) {
                float x = (float) toX(circle.center.longitude) + offsetX;
                float y = (float) toY(circle.center.latitude) + offsetY;
                double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(circle.center.latitude))
                        / Math.pow(2, zoom) / density;
                float radius = (float) (circle.radiusMeters / metersPerPixel);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.fillColor);
                canvas.drawCircle(x, y, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.strokeWidth);
                paint.setColor(circle.strokeColor);
                canvas.drawCircle(x, y, radius, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        for (AirMapMarker<?> marker : markers) {
            if (marker.getLatLng() != null)
                canvas.drawCircle((float) toX(marker.getLatLng().longitude) + offsetX,
                        (float) toY(marker.getLatLng().latitude) + offsetY, 8 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        // Dragging and pinching never move the camera here, unlike the library's maps; only a tap
        // that moves less than the touch slop reaches the click listener.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && clickListener != null && initialized
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            clickListener.onMapClick(toLatLng(event.getX(), event.getY()));
        }
        return true;
    }
}
