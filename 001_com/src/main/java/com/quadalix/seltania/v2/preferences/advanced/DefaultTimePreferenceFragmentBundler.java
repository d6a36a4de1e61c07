/*
 * Carries the forStartTime flag for DefaultTimePreferenceFragment. Builder writes it into a bundle
 * under Keys.IS_FOR_START_TIME_KEY, and Parser reads it back with a caller-supplied default.
 * inject and saveInstanceState copy the flag to and from a bundle under the key "isForStartTime".
 */
package com.quadalix.seltania.v2.preferences.advanced;

import android.os.Bundle;

public class DefaultTimePreferenceFragmentBundler{
  public static final String BUNDLER_NAME = "DefaultTimePreferenceFragmentBundler";

  public interface Keys {
    String IS_FOR_START_TIME_KEY = "is_for_start_time";
  }


  /**
   * A null bundle leaves the field unchanged; a missing key keeps the current value, which is
   * passed as the default.
   */
  public static void inject(DefaultTimePreferenceFragment target, Bundle savedInstanceState) {
    if (savedInstanceState == null) return;
    target.forStartTime = savedInstanceState.getBoolean("isForStartTime", target.forStartTime);
  }
  public static Bundle saveInstanceState(DefaultTimePreferenceFragment target, Bundle outState) {
    if (outState == null) outState = new Bundle();
    outState.putBoolean("isForStartTime", target.forStartTime);
    return outState;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Parser fromBundle(Bundle bundle) {
    return new Parser(bundle);
  }

  public static class Parser {

    public boolean hasValue() {
      return !isBundleNull() && bundle.containsKey(DefaultTimePreferenceFragmentBundler.Keys.IS_FOR_START_TIME_KEY);
    }

    public boolean isBundleNull() {
      return bundle == null;
    }

    private Bundle bundle;
    private Parser(Bundle bundle) {
      this.bundle = bundle;
    }

    public boolean getForStartTime(boolean defaultValue) {
      if (isBundleNull()) return defaultValue;
      return bundle.getBoolean(DefaultTimePreferenceFragmentBundler.Keys.IS_FOR_START_TIME_KEY, defaultValue);
    }

    public void applyTo(DefaultTimePreferenceFragment target) {
      // Overwrites the field only when the key is present in the bundle.
      if (hasValue()) target.forStartTime = getForStartTime(target.forStartTime);
    }
  }

  public static class Builder {
    private Builder() {
    }

    /**
     * A null value means unset, and toBundle then leaves the key out entirely.
     */
    private Boolean forStartTime;
    public Builder setForStartTime(boolean forStartTime) {
      this.forStartTime = forStartTime;
      return this;
    }

    public Bundle toBundle() {
      Bundle bundle = new Bundle();
      if (forStartTime != null) bundle.putBoolean(Keys.IS_FOR_START_TIME_KEY, forStartTime.booleanValue());

      return bundle;
    }
  }
}
