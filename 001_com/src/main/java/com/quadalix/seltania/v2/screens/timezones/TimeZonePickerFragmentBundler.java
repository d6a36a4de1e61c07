/*
 * Stores the fragment's appLevel flag in an argument Bundle and reads it back. Builder writes the
 * key only after setAppLevel is called. Parser.applyTo updates the field only when the key is
 * present, so a missing key keeps the field's existing value.
 */
package com.quadalix.seltania.v2.screens.timezones;

import android.os.Bundle;

public class TimeZonePickerFragmentBundler {

  public static final String NAME = "TimeZonePickerFragmentBundler";

  public interface Keys {
    /**
     * Same key string as the activity's bundler uses.
     */
    String APP_LEVEL = "for_app_level";
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Bundle prepareBundle(TimeZonePickerFragment instance, Bundle args) {
    // A null argument bundle is replaced with an empty one, so the result is never null.
    if(args == null) args = new Bundle();
    return args;
  }

  public static Parser parser(Bundle bundle) {
    return new Parser(bundle);
  }

  public static void restoreState(TimeZonePickerFragment instance, Bundle source) {
  }

  public static class Parser {
    private Bundle bundle;

    private Parser(Bundle bundle) {
      this.bundle = bundle;
    }

    public boolean hasAppLevel() {
      return !this.hasNoBundle() && this.bundle.containsKey(Keys.APP_LEVEL);
    }

    public boolean hasNoBundle() {
      return this.bundle == null;
    }

    public boolean getAppLevel(boolean defaultValue) {
      if (this.hasNoBundle()) {
        // With no bundle the default comes back unchanged, so getAppLevel(false) gives false.
        return defaultValue;
      } else {
        return this.bundle.getBoolean(Keys.APP_LEVEL, defaultValue);
      }
    }

    public void applyTo(TimeZonePickerFragment instance) {
      if(hasAppLevel()) {
        instance.appLevel = getAppLevel(instance.appLevel);
      }
    }
  }

  public static class Builder {
    /**
     * Null until set, and build then omits the key, so an untouched builder yields an empty
     * Bundle.
     */
    private Boolean appLevel;

    public Builder setAppLevel(boolean value) {
      appLevel = value;
      return this;
    }


    private Builder() {
    }

    public Bundle build() {
      Bundle bundle = new Bundle();
      if (appLevel != null) {
        bundle.putBoolean(Keys.APP_LEVEL, appLevel);
      }
      return bundle;
    }

  }
}
