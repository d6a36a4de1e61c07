/*
 * Builds launch intents for TagPickerActivity and reads the selected-tags value back out of a
 * bundle or an intent. Builder writes the value under Keys.SELECTED_TAGS only when it was set.
 * Parser tolerates a missing bundle, so callers can check hasSelectedTags before relying on the
 * value, and injectInto copies the value into the activity's field.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TagPickerActivityBundler {

    public static final String TAG = "TagPickerActivityBundler";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Null means the key is left out of the bundle entirely.
         */
        private String selectedTags;

        private Builder() {

        }

        public Builder withSelectedTags(String _selectedTags) {
            this.selectedTags = _selectedTags;
            return this;
        }

        public Bundle buildBundle() {
            Bundle bundle = new Bundle();

            // Skipping null keeps hasSelectedTags false on the receiving side instead of storing
            // an explicit null value.
            if (this.selectedTags != null) {
                bundle.putString(TagPickerActivityBundler.Keys.SELECTED_TAGS, this.selectedTags);
            }
            return bundle;
        }

        public Intent buildIntent(Context context) {
            Intent intent = new Intent(context, TagPickerActivity.class);
            intent.putExtras(buildBundle());
            return intent;
        }

        public void start(Context context) {
            // startActivity delivers no result; buildIntent yields the same intent for launching
            // the activity another way.
            context.startActivity(buildIntent(context));
        }
    }

    public interface Keys {
        String SELECTED_TAGS = "selected_tags";
    }

    /**
     * Returns the given bundle, or an empty one when it is null.
     */
    public static Bundle bundleOrEmpty(TagPickerActivity activity, Bundle savedInstanceState) {
        return savedInstanceState == null ? new Bundle() : savedInstanceState;
    }

    public static void inject(TagPickerActivity activity, Bundle bundle) {
    }

    public static Parser parser(Bundle bundle) {
        return new Parser(bundle);
    }

    public static Parser parser(Intent intent) {
        // A null intent gives a parser over a null bundle, whose getters return null or false
        // instead of throwing.
        if (intent == null) {
            return new Parser(null);
        } else {
            return parser(intent.getExtras());
        }
    }

    public static class Parser {
        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public boolean hasSelectedTags() {
            return !isBundleNull() && bundle.containsKey(Keys.SELECTED_TAGS);
        }

        public boolean isBundleNull() {
            return bundle == null;
        }

        public String getSelectedTags() {
            if (isBundleNull()) {
                return null;
            }
            // getString returns null when the key is missing.
            return bundle.getString(Keys.SELECTED_TAGS);
        }

        public void injectInto(TagPickerActivity target) {
            // Assigns only when the key is present, so otherwise the value already in the field is
            // kept.
            if (this.hasSelectedTags()) {
                target.selectedTags = this.getSelectedTags();
            }
        }

    }
}
