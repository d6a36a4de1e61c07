/*
 * Carries the optional Location between intents, bundles and LocationAddEditActivity. Builder
 * writes it through ParcelerSerializer under Keys.LOCATION_EXTRA_KEY, and Parser reads it back and
 * copies it into the activity's field. saveToBundle and restoreFromBundle keep it under a separate
 * key as a Serializable. A null location is never written, so readers treat an absent key as
 * nothing to edit and leave the field unchanged.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations.editors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadalix.seltania.model.entity.Location;

import in.workarounds.bundler.parceler.ParcelerSerializer;

public class LocationAddEditActivityBundler {
    private static final ParcelerSerializer serializer = new ParcelerSerializer();

    public static final String BUNDLER_NAME = "LocationAddEditActivityBundler";

    public interface Keys {

        String LOCATION_EXTRA_KEY = "location_to_edit";
    }

    public static class Parser {

        private Bundle bundle;

        /**
         * Returns false for a null bundle, so a Parser built from a null intent reports no
         * location.
         */
        public boolean hasLocation() {
            return !isBundleNull() && bundle.containsKey(Keys.LOCATION_EXTRA_KEY);
        }
        public boolean isBundleNull() {
            return bundle == null;
        }
        public Location getLocation() {
            if (isBundleNull()) return null;
            return (Location) serializer.get(Keys.LOCATION_EXTRA_KEY, bundle);
        }

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public void injectInto(LocationAddEditActivity activity) {
            // Overwrites the field only when the key is present; otherwise any value already in
            // the activity is kept.
            if (hasLocation())
                activity.location = getLocation();

        }

    }

    public static class Builder {
        private Location location;

        private Builder() {}

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            // Leaving the key out for a null location is what lets readers tell the new-location
            // case apart from editing.
            if (location != null)
            {
                serializer.put(Keys.LOCATION_EXTRA_KEY, location, bundle);
            }
            return bundle;
        }

        public Intent toIntent(Context context) {
            Intent intent = new Intent(context, LocationAddEditActivity.class);
            intent.putExtras(toBundle());
            return intent;
        }

        public void start(Context context) {
            context.startActivity(toIntent(context));
        }

    }

    /**
     * Creates a bundle when given null and returns the bundle it filled, so callers must use the
     * returned value.
     */
    public static Bundle saveToBundle(LocationAddEditActivity activity, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (activity.location != null) {
            bundle.putSerializable("locationToEdit", activity.location);
        }
        return bundle;
    }


    public static void restoreFromBundle(LocationAddEditActivity activity, Bundle bundle) {
        if (bundle == null) return;
        // A null bundle or a missing key leaves the activity's location untouched.
        if (bundle.containsKey("locationToEdit"))
            activity.location = (Location) bundle.getSerializable("locationToEdit");
    }

    public static Parser fromBundle(Bundle bundle) {
        return new Parser(bundle);
    }

    public static Parser fromIntent(Intent intent) {
        // A null intent gives a Parser with a null bundle, so hasLocation is false and getLocation
        // returns null.
        if (intent == null) return new Parser(null);
        return fromBundle(intent.getExtras());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

}
