/*
 * Moves the picker's selectedTags value to and from a Bundle under the key "selected_tags".
 * Builder writes the value only when it is non-null. Parser reads it back with null-bundle checks,
 * and applyTo copies it onto a fragment only when the key is present. ensureBundle returns the
 * bundle it is given, or a new empty one when that is null.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker;

import android.os.Bundle;

public class TagPickerFragmentBundler {

    public static final String TAG = "TagPickerFragmentBundler";

    public interface Keys {
        String SELECTED_TAGS_KEY = "selected_tags";
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Bundle ensureBundle(TagPickerFragment fragment, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    public static Parser parse(Bundle bundle) {
        return new Parser(bundle);
    }

    public static void inject(TagPickerFragment target, Bundle extras) {
    }

    public static class Builder {
        private String selectedTags;

        private Builder() {
        }

        public Builder setSelectedTags(String selectedTags) {
            this.selectedTags = selectedTags;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            // A null value leaves the key out, so hasSelectedTags later returns false rather than
            // reporting a stored null.
            if (selectedTags != null) {
                bundle.putString(Keys.SELECTED_TAGS_KEY, selectedTags);
            }
            return bundle;
        }
    }

    public static class Parser {
        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public boolean hasSelectedTags() {
            return !isBundleMissing() && bundle.containsKey(Keys.SELECTED_TAGS_KEY);
        }

        public String getSelectedTags() {
            // A null bundle returns null instead of throwing.
            if (isBundleMissing()) {
                return null;
            }
            return bundle.getString(Keys.SELECTED_TAGS_KEY);
        }

        public boolean isBundleMissing() {
            return bundle == null;
        }

        public void applyTo(TagPickerFragment target) {
            // Without the key, the target's current selectedTags is left as it was.
            if (hasSelectedTags()) {
                target.selectedTags = getSelectedTags();
            }
        }
    }
}
