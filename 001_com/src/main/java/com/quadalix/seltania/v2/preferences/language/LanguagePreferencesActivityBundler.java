/*
 * Builds the intent that starts LanguagePreferencesActivity and reads one back; the screen takes
 * no arguments and keeps no state. parseIntent wraps the extras in a Parser whose applyTo sets
 * nothing, and saveState returns the bundle it was given so the activity can hand it to its
 * superclass.
 */
package com.quadalix.seltania.v2.preferences.language;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * LanguagePreferencesActivity takes no arguments: the parser has nothing to apply and no state is kept.
 */
public class LanguagePreferencesActivityBundler {

  public static Builder builder() {
    return new Builder();
  }

  public static Parser parseIntent(Intent intent) {
    // A null intent gives a Parser over a null bundle, which isEmpty then reports.
    return new Parser(intent == null ? null : intent.getExtras());
  }

  public static Bundle saveState(LanguagePreferencesActivity target, Bundle outState) {
    // A null bundle becomes a new empty one, so the caller always has a bundle to pass on.
    return outState == null ? new Bundle() : outState;
  }

  public static void restoreState(LanguagePreferencesActivity target, Bundle savedInstanceState) {
  }

  public static class Parser {
    private final Bundle bundle;

    private Parser(Bundle bundle) {
      this.bundle = bundle;
    }

    public boolean isEmpty() {
      // True only when there was no intent or it carried no extras.
      return bundle == null;
    }

    public void applyTo(LanguagePreferencesActivity target) {
    }
  }

  public static class Builder {
    private Builder() {
    }

    public Intent intent(Context context) {
      return new Intent(context, LanguagePreferencesActivity.class);
    }
  }
}
