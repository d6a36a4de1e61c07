/*
 * Moves the picker activity's appLevel flag into and out of Bundles and Intents under one key.
 * Builder writes the key only after setAppLevel was called. Parser.applyTo overwrites the field
 * only when the key is present. An absent flag therefore leaves the field at its current value,
 * which is false for a fresh instance.
 */
package com.quadalix.seltania.v2.screens.timezones;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TimeZonePickerActivityBundler {

  public static final String NAME = "TimeZonePickerActivityBundler";

  public interface Keys {
    /**
     * Same key string as the fragment's bundler uses.
     */
    String APP_LEVEL = "for_app_level";
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Bundle prepareBundle(TimeZonePickerActivity instance, Bundle args) {
    // A null argument bundle is replaced by an empty one, so callers always get a Bundle back.
    if(args == null) args = new Bundle();
    return args;
  }

  public static Parser parser(Bundle bundle) {
    return new Parser(bundle);
  }

  public static Parser parser(Intent intent) {
    // A null intent yields a parser with no bundle, whose getter returns the default it is given.
    if (intent == null) {
      return new Parser((Bundle) null);
    } else {
      return parser(intent.getExtras());
    }
  }

  public static void restoreState(TimeZonePickerActivity instance, Bundle source) {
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
        return defaultValue;
      } else {
        return this.bundle.getBoolean(Keys.APP_LEVEL, defaultValue);
      }
    }

    public void applyTo(TimeZonePickerActivity instance) {
      if(hasAppLevel()) {
        // Runs only when the key exists, so the stored value wins. The field's current value is
        // passed only as getBoolean's fallback.
        instance.appLevel = getAppLevel(instance.appLevel);
      }
    }
  }

  public static class Builder {
    /**
     * Boxed so that null means not set, and build then leaves the key out.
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

    public Intent intent(Context context) {
      Intent intent = new Intent(context, TimeZonePickerActivity.class);
      // Example: builder().setAppLevel(true).intent(ctx) gives an intent to TimeZonePickerActivity
      // with extras {for_app_level=true}.
      intent.putExtras(build());
      return intent;
    }

    public void start(Context context) {
      context.startActivity(intent(context));
    }
  }
}
