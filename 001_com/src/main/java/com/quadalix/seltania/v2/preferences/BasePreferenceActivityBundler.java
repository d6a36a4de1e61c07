/*
 * Moves BasePreferenceActivity's launch arguments in and out of intent extras. Builder puts the
 * fragment class, title and fragment arguments under the Keys names and makes the intent for the
 * activity. Parser reads them back into the activity's fields. Saving and restoring state do
 * nothing, since the arguments stay in the intent.
 */
package com.quadalix.seltania.v2.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Carries the preference fragment a BasePreferenceActivity shows, its title and its arguments in the
 * intent extras.
 */
public class BasePreferenceActivityBundler {

  /**
   * Extra names shared by Builder and Parser. Both sides must use the same keys.
   */
  public interface Keys {
    String FRAGMENT_CLASS = "fragment_class";
    String TITLE = "title";
    String FRAGMENT_ARGS = "fragment_args";
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Parser parseIntent(Intent intent) {
    // A null intent, or one without extras, gives a parser whose isEmpty is true.
    return new Parser(intent == null ? null : intent.getExtras());
  }

  /**
   * Nothing but the launch arguments is kept, and they stay in the intent.
   */
  public static Bundle saveState(BasePreferenceActivity target, Bundle outState) {
    // A null outState gets a fresh empty Bundle, so the result can always be passed on to the
    // superclass.
    return outState == null ? new Bundle() : outState;
  }

  /**
   * Has nothing to read back, since saveState writes nothing.
   */
  public static void restoreState(BasePreferenceActivity target, Bundle savedInstanceState) {
  }

  public static class Parser {
    private final Bundle bundle;

    private Parser(Bundle bundle) {
      this.bundle = bundle;
    }

    public boolean isEmpty() {
      return bundle == null;
    }

    /**
     * Callers must check isEmpty first: an empty parser holds a null bundle. A missing key leaves
     * that field as it was.
     */
    public void applyTo(BasePreferenceActivity target) {
      if (bundle.containsKey(Keys.FRAGMENT_CLASS))
        target.fragmentClass = bundle.getString(Keys.FRAGMENT_CLASS);
      if (bundle.containsKey(Keys.TITLE))
        target.title = bundle.getCharSequence(Keys.TITLE);
      if (bundle.containsKey(Keys.FRAGMENT_ARGS))
        target.fragmentArgs = bundle.getBundle(Keys.FRAGMENT_ARGS);
    }
  }

  public static class Builder {
    private final Bundle bundle = new Bundle();

    private Builder() {
    }

    /**
     * Any value, null included, is stored under its key. The parser then sets the field, even to
     * null.
     */
    public Builder fragmentClass(String fragmentClass) {
      bundle.putString(Keys.FRAGMENT_CLASS, fragmentClass);
      return this;
    }

    public Builder title(CharSequence title) {
      bundle.putCharSequence(Keys.TITLE, title);
      return this;
    }

    public Builder fragmentArgs(Bundle fragmentArgs) {
      bundle.putBundle(Keys.FRAGMENT_ARGS, fragmentArgs);
      return this;
    }

    public Intent intent(Context context) {
      // The extras are copied into an intent that targets BasePreferenceActivity in the given
      // context.
      return new Intent(context, BasePreferenceActivity.class).putExtras(bundle);
    }
  }
}
