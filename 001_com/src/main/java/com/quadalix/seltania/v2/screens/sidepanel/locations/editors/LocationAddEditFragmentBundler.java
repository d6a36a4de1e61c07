/*
 * Carries the location editor's Location in two ways. builder().setLocation(...).toBundle() writes
 * it into fragment arguments through a shared Parceler serializer under Keys.LOCATION, and
 * parse(bundle).injectInto(fragment) reads it back into the fragment's location field.
 * saveToBundle and restoreFromBundle keep the same field across recreation with Java serialization
 * under a separate state key, so arguments and saved state never overwrite each other.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations.editors;

import android.os.Bundle;

import com.quadalix.seltania.model.entity.Location;

import in.workarounds.bundler.parceler.ParcelerSerializer;

/**
 * Reads and writes the fragment's optional location argument; a missing or null location is left
 * out of the bundle.
 */
public class LocationAddEditFragmentBundler {
    /**
     * Static, so every Parser and Builder uses the same serializer instance.
     */
    private static final ParcelerSerializer serializer = new ParcelerSerializer();

    public interface Keys {
        String LOCATION = "location";
    }

    public static class Parser {
        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public boolean isBundleNull() {
            return bundle == null;
        }

        public boolean hasLocation() {
            // False for a null bundle as well as for arguments built without a location.
            return !isBundleNull() && bundle.containsKey(Keys.LOCATION);
        }

        public Location getLocation() {
            if (isBundleNull()) return null;
            return (Location) serializer.get(Keys.LOCATION, bundle);
        }

        public void injectInto(LocationAddEditFragment fragment) {
            // When the key is absent the fragment's current location is left as it is, so
            // injecting empty arguments never clears it.
            if (hasLocation())
                fragment.location = getLocation();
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
            // Skipping null keeps the key out, so hasLocation on the parsed bundle is false rather
            // than true with a null value.
            if (location != null)
                serializer.put(Keys.LOCATION, location, bundle);
            return bundle;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Parser parse(Bundle bundle) {
        return new Parser(bundle);
    }

    /**
     * State uses its own key, apart from the argument key.
     */
    public static Bundle saveToBundle(LocationAddEditFragment fragment, Bundle bundle) {
        // A null bundle is replaced by a new one, so callers must use the returned bundle.
        if (bundle == null)
            bundle = new Bundle();
        if (fragment.location != null)
            bundle.putSerializable("locationState", fragment.location);
        return bundle;
    }

    public static void restoreFromBundle(LocationAddEditFragment fragment, Bundle bundle) {
        if (bundle == null) return;
        // Without the key the field keeps its value, and a null bundle changes nothing either.
        if (bundle.containsKey("locationState"))
            fragment.location = (Location) bundle.getSerializable("locationState");
    }
}
