/*
 * Carries the forStartTime flag for DefaultTimePreferenceActivity. Builder writes it into intent
 * extras under Keys.IS_FOR_START_TIME_KEY, and Parser reads it back from an intent or bundle.
 * saveInstanceState and restoreInstanceState copy it to and from a bundle under the key
 * "isForStartTime".
 */
package com.quadalix.seltania.v2.preferences.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DefaultTimePreferenceActivityBundler{
  public static final String BUNDLER_NAME = "DefaultTimePreferenceActivityBundler";

  public interface Keys {
    String IS_FOR_START_TIME_KEY = "is_for_start_time";
  }


  /**
   * A null bundle leaves the field unchanged; a missing key also keeps the current value, because
   * it is passed as the default.
   */
  public static void restoreInstanceState(DefaultTimePreferenceActivity target, Bundle savedInstanceState) {
    if (savedInstanceState == null) return;
    target.forStartTime = savedInstanceState.getBoolean("isForStartTime", target.forStartTime);
  }
  public static Bundle saveInstanceState(DefaultTimePreferenceActivity target, Bundle outState) {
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



  /**
   * A null intent gives a Parser with a null bundle, whose getter returns the default and whose
   * applyTo does nothing.
   */
  public static Parser fromIntent(Intent intent) {
    if (intent == null) {
      return new Parser(null);
    }
    return fromBundle(intent.getExtras());
  }



  public static class Parser {

    public boolean hasValue() {
      return !isBundleNull() && bundle.containsKey(DefaultTimePreferenceActivityBundler.Keys.IS_FOR_START_TIME_KEY);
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
      return bundle.getBoolean(DefaultTimePreferenceActivityBundler.Keys.IS_FOR_START_TIME_KEY, defaultValue);
    }

    /**
     * Overwrites the field only when the key is present, so absent extras keep the activity's own
     * value.
     */
    public void applyTo(DefaultTimePreferenceActivity target) {
      if (hasValue()) target.forStartTime = getForStartTime(target.forStartTime);
    }
  }

  public static class Builder {
    private Builder() {
    }

    /**
     * A null value means unset; toBundle then leaves the key out, so Parser.hasValue reports
     * false.
     */
    private Boolean forStartTime;
    public Builder setForStartTime(boolean forStartTime) {
      this.forStartTime = forStartTime;
      return this;
    }

    /**
     * The Context must be able to start activities.
     */
    public void launch(Context context) {
      context.startActivity(toIntent(context));
    }

    public Bundle toBundle() {
      Bundle bundle = new Bundle();
      if (forStartTime != null) bundle.putBoolean(Keys.IS_FOR_START_TIME_KEY, forStartTime);

      return bundle;
    }

    public Intent toIntent(Context context) {
      Intent intent = new Intent(context, DefaultTimePreferenceActivity.class);
      intent.putExtras(toBundle());
      return intent;
    }
  }
}
