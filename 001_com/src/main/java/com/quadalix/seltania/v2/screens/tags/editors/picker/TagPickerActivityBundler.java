/*
 * Argument helper for TagPickerActivity. The Builder writes the optional selected-tags string into
 * a bundle or a launching intent. The Parser reads the string back and copies it into the
 * activity's field. ensureBundle only replaces a null bundle with an empty one, and saveState
 * writes nothing.
 */
package com.quadalix.seltania.v2.screens.tags.editors.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TagPickerActivityBundler {
    public static final String bundlerName = "TagPickerActivityBundler";

    public interface Keys {
        /**
         * The Builder writes under this key and every Parser getter reads it.
         */
        String selectedTagsKey = "selected_tags";
    }

    
    public static Bundle ensureBundle(TagPickerActivity target, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        
        return bundle;
    }

    public static void saveState(TagPickerActivity target, Bundle outState) {
    }

    
    public static Builder builder() {
        return new Builder();
    }
    
    
    public static Parser parse(Bundle bundle) {
        return new Parser(bundle);
    }

    public static Parser parse(Intent intent) {
        // A null intent, like one with no extras, gives a Parser whose isEmpty is true, whose
        // hasSelectedTags is false and whose getter returns null.
        return intent == null ? new Parser(null) : parse(intent.getExtras());
    }


    public static class Builder {
        private String selectedTags;
        
        
        
        private Builder() {
        
        }
        
        public Builder withSelectedTags(String selectedTags) {
            this.selectedTags = selectedTags;
            return this;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            
            // A null value is left out rather than stored, so the receiving side sees no key.
            if (selectedTags != null)
                bundle.putString(Keys.selectedTagsKey, selectedTags);

            return bundle;
        }

        public Intent toIntent(Context context) {
            // Targets the activity explicitly; start() uses startActivity, so no result comes back
            // through it.
            Intent intent = new Intent(context, TagPickerActivity.class);
            intent.putExtras(this.toBundle());
            return intent;
        }

        public void start(Context context) {
            context.startActivity(this.toIntent(context));
        }
    }

    
    public static class Parser {
        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public boolean isEmpty() {
            return bundle == null;
        }

        public boolean hasSelectedTags() {
            return !isEmpty() && bundle.containsKey(Keys.selectedTagsKey);
        }

        public String getSelectedTags() {
            return isEmpty() ? null : bundle.getString(Keys.selectedTagsKey);
        }

        public void applyTo(TagPickerActivity target) {
            // The field is left untouched when the key is missing, so any value the target already
            // holds survives.
            if (hasSelectedTags()) target.selectedTags = getSelectedTags();
        }
    }
}
