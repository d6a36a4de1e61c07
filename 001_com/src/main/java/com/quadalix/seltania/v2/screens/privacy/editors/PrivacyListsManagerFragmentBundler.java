/*
 * Passes PrivacyListsManagerFragment its mode through the fragment arguments and keeps its filter
 * across recreation. Builder writes only the mode. Parser reads both mode and filter from an
 * arguments bundle, and saveState and injectState store the filter under "filter" whenever it is
 * set.
 */
package com.quadalix.seltania.v2.screens.privacy.editors;

import android.os.Bundle;

/**
 * Carries PrivacyListsManagerFragment's mode and filter in its arguments; the filter is also kept
 * in the saved state.
 */
public class PrivacyListsManagerFragmentBundler {
    public interface Keys {
        String MODE = "mode";
        String FILTER = "filter";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Null until setManagerMode is called, and then toBundle writes no mode key.
         */
        private Integer mode;

        private Builder() {
        }

        public Builder setManagerMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            if (mode != null)
                bundle.putInt(Keys.MODE, mode);
            return bundle;
        }
    }

    public static class Parser {
        private final Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public boolean isBundleNull() {
            return bundle == null;
        }

        public void injectInto(PrivacyListsManagerFragment fragment) {
            // Needs a non-null bundle, which callers can test with isBundleNull first. Each field
            // is set only when its key is present, so absent keys keep the fragment's defaults.
            if (bundle.containsKey(Keys.MODE))
                fragment.mode = bundle.getInt(Keys.MODE);
            if (bundle.containsKey(Keys.FILTER))
                fragment.filter = bundle.getString(Keys.FILTER);
        }
    }

    public static Parser fromBundle(Bundle bundle) {
        return new Parser(bundle);
    }

    public static Bundle saveState(PrivacyListsManagerFragment fragment, Bundle bundle) {
        if (bundle == null)
            bundle = new Bundle();
        // A null filter is not written, so injectState later leaves the restored fragment's filter
        // as it is.
        if (fragment.filter != null)
            bundle.putString("filter", fragment.filter);
        return bundle;
    }

    public static void injectState(PrivacyListsManagerFragment fragment, Bundle bundle) {
        if (bundle != null && bundle.containsKey("filter"))
            fragment.filter = bundle.getString("filter");
    }
}
