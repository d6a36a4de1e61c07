/*
 * Static helpers for GiftCodeActivityFragment's arguments and saved state. The fragment declares
 * no keys, so Builder returns an empty bundle, both inject methods do nothing, and Parser only
 * reports whether it was given a null bundle.
 */
package com.quadalix.seltania.v2.preferences.giftcode;

import android.os.Bundle;

public class GiftCodeActivityFragmentBundler {
  public static final String bundlerTag = "GiftCodeActivityFragmentBundler";

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Adds nothing to the state: it returns the given bundle, or a new empty one when it is null.
   */
  public static Bundle saveState(GiftCodeActivityFragment target, Bundle source) {
    return source == null ? new Bundle() : source;
  }

  public static void inject(GiftCodeActivityFragment target, Bundle bundle) {
  }

  public static Parser parseBundle(Bundle bundle) {
    return new Parser(bundle);
  }

  public interface Keys {
  }

  public static class Builder {
    private Builder() {
    }

    public Bundle createBundle() {
      final Bundle bundler = new Bundle();
      return bundler;
    }
  }

  public static class Parser {
    private Bundle bundle;

    private Parser(Bundle bundle) {
      this.bundle = bundle;
    }

    public void inject(GiftCodeActivityFragment target) {
    }

    public boolean isBundleNull() {
      return bundle == null;
    }
  }
}
