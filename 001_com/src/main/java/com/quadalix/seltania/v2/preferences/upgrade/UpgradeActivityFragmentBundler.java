/*
 * Packs and reads the arguments of UpgradeActivityFragment, which has none. The Builder gives an
 * empty bundle to set as the fragment's arguments, parseBundle wraps a given bundle in a Parser
 * whose applyTo sets nothing, and saveState returns the given bundle, or a new one for null.
 */
package com.quadalix.seltania.v2.preferences.upgrade;

import android.os.Bundle;

/**
 * UpgradeActivityFragment takes no arguments: the parser has nothing to apply and no state is kept.
 */
public class UpgradeActivityFragmentBundler {

  public static Builder builder() {
    return new Builder();
  }

  public static Parser parseBundle(Bundle bundle) {
    return new Parser(bundle);
  }

  public static Bundle saveState(UpgradeActivityFragment target, Bundle outState) {
    // A null bundle becomes a new empty one, so the fragment can pass the result straight to its
    // superclass.
    return outState == null ? new Bundle() : outState;
  }

  public static void restoreState(UpgradeActivityFragment target, Bundle savedInstanceState) {
  }

  public static class Parser {
    private final Bundle bundle;

    private Parser(Bundle bundle) {
      this.bundle = bundle;
    }

    public boolean isEmpty() {
      // True only for a null bundle; an empty but non-null bundle does not count as empty here.
      return bundle == null;
    }

    public void applyTo(UpgradeActivityFragment target) {
    }
  }

  public static class Builder {
    private Builder() {
    }

    public Bundle bundle() {
      return new Bundle();
    }
  }
}
