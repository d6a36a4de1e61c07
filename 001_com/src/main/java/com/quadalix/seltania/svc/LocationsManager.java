package com.quadalix.seltania.svc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the device's last known position and registers one geofence per location that open tasks
 * use, so GeofencingIntentService hears when the user dwells at one of them.
 */
public class LocationsManager {

    public static final LocationsManager instance = new LocationsManager();

    /** Receives the outcome of a geofence registration. */
    public abstract static class LocationResultCallback {
        public abstract String getIdentifier();

        public abstract int getRequestCode();

        public abstract String getDescription();

        public abstract void onResult(Result result);

        public abstract void onError(String errorMessage);
    }

    /** The service that handles geofence transitions (services.GeofencingIntentService). */
    private static final String GEOFENCING_SERVICE = "com.quadalix.seltania.services.GeofencingIntentService";

    private LatLng currentLocation;

    public void setCurrentLocation(LatLng location) {
        currentLocation = location;
    }

    /** The position of an address, or null when the geocoder finds none. */
    public static LatLng geocodeAddress(String address) throws Exception {
        List<Address> found = new Geocoder(A2DOApplication.getContext()).getFromLocationName(address, 1);
        if (found == null || found.isEmpty())
            return null;
        return new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
    }

    /** The locations of open tasks that alert on arrival, one geofence each. */
    List<Geofence> buildGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        float radius = A2DOApplication.getSettings().getGeofencingRadius();
        TodoDAO dao = A2DOApplication.getTodoDAO();
        for (Location location : dao.getLocations(false))
            if (!dao.getTasksForLocation(location.getTitle()).isEmpty())
                geofences.add(new Geofence.Builder().setRequestId(location.getId())
                        .setCircularRegion(location.getLat(), location.getLon(), radius)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE).setLoiteringDelay(60000)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                        .build());
        return geofences;
    }

    /**
     * Replaces the registered geofences with those of the current locations. The caller has
     * checked the location permission.
     */
    @SuppressLint("MissingPermission")
    public void registerGeofences(final LocationResultCallback callback) {
        Context context = A2DOApplication.getContext();
        PendingIntent intent = PendingIntent.getService(context, callback.getRequestCode(),
                new Intent().setClassName(context, GEOFENCING_SERVICE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        final List<Geofence> geofences = buildGeofences();
        LocationServices.getGeofencingClient(context).removeGeofences(intent).addOnCompleteListener(removed -> {
            if (geofences.isEmpty()) {
                callback.onResult(Status.RESULT_SUCCESS);
                return;
            }
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL).addGeofences(geofences).build();
            LocationServices.getGeofencingClient(context).addGeofences(request, intent)
                    .addOnSuccessListener(v -> callback.onResult(Status.RESULT_SUCCESS))
                    .addOnFailureListener(e -> callback.onError(e.getMessage()));
        });
    }
}
