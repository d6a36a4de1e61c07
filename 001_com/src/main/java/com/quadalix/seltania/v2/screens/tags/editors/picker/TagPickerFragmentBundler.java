/*
 * Packs and unpacks the arguments Bundle for a TagPickerFragment. A Builder collects an optional
 * selected-tags string and either returns it as a Bundle or attaches it to a new fragment. A
 * Parser reads the same key back and tolerates a null Bundle. Its injectSelectedTags copies that
 * value into the fragment's initialFilter.
 */
package com.quadalix.seltania.v2.screens.tags.editors.picker;

import android.os.Bundle;

public class TagPickerFragmentBundler {

  public static final String TAG = "TagPickerFragmentBundler";

    /**
   * Call this to ensure that any unspecified args will be injected with a default value.
   */
  public static Bundle ensureArguments(TagPickerFragment injectable, Bundle args) {
    // Never returns null, so callers can read from the result without a null check.
    if (args == null) return new Bundle();
    return args;
  }

  public static void restoreState(TagPickerFragment injectable, Bundle savedInstanceState) {
  }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Parser parse(Bundle bundled) {
        return new Parser(bundled);
    }

    public interface Keys {
        String SELECTED_TAGS= "selected_tags";
    }

    public static class Builder {
        private String selectedTags;

        private Builder() {
        }

        public Builder setSelectedTags(String selectedTags) {
            this.selectedTags = selectedTags;
            return this;
        }

        /**
         * The key is written only when a value was set, so a Builder with nothing set yields an
         * empty Bundle and hasSelectedTags later reports false.
         */
        public Bundle build() {
            Bundle bundle = new Bundle();
            if (selectedTags != null) {
                bundle.putString(Keys.SELECTED_TAGS, selectedTags);
            }
            return bundle;
        }

        public TagPickerFragment newFragment() {
        TagPickerFragment f = new TagPickerFragment();
        f.setArguments(build());
        return f;
      }
    }

    public static class Parser {
        private Bundle bundle;
        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public boolean isBundleNull() {
            return bundle == null;
        }

        public boolean hasSelectedTags() {
            return !isBundleNull() && bundle.containsKey(Keys.SELECTED_TAGS);
        }

        public String getSelectedTags() {
            return isBundleNull() ? null : bundle.getString(Keys.SELECTED_TAGS);
        }

        /**
         * Leaves initialFilter untouched when the key is absent or the Bundle is null, so the
         * fragment keeps whatever value it already had.
         */
        public void injectSelectedTags(final TagPickerFragment fragment) {
            if (hasSelectedTags())
                fragment.initialFilter = getSelectedTags();
        }
    }
}
