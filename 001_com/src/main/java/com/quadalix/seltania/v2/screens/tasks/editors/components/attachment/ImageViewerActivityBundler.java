/*
 * Builds and parses the intent extras for ImageViewerActivity, which declares no keys. The builder
 * therefore makes an intent whose bundle is empty. The inject methods leave the target unchanged.
 * Parser only reports whether a bundle exists at all.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.attachment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ImageViewerActivityBundler {
  /**
   * Log tag equal to this class's simple name.
   */
  public static final String TAG = "ImageViewerActivityBundler";

  public interface Keys {
  }

  public static class Parser {
    private Bundle bundle;

    public boolean isEmpty() {
      // True only when there is no bundle at all; a present bundle with no entries counts as
      // non-empty.
      return bundle == null;
    }

    private Parser(Bundle bundle) {
      this.bundle = bundle;
    }

    public void inject(ImageViewerActivity target) {
    }
  }

  public static class Builder {
    /**
     * Returns a new, empty bundle on each call, because there are no keys to write.
     */
    public Bundle createBundle() {
      Bundle bundle = new Bundle();
      return bundle;
    }

    public void start(Context context) {
      // Builds the intent and starts the activity at once with the caller's context.
      Intent intent = createIntent(context);
      context.startActivity(intent);
    }

    /**
     * Private, so builder() is the only way to get an instance.
     */
    private Builder() {
    }

    public Intent createIntent(Context context) {
      Intent intent = new Intent(context, ImageViewerActivity.class);

      Bundle bundle = createBundle();
      intent.putExtras(bundle);
      return intent;
    }
  }

  public static void inject(ImageViewerActivity target, Bundle bundle) {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Parser parseBundle(Bundle bundle) {
    return new Parser(bundle);
  }

  public static Parser parseIntent(Intent intent) {
    // A null intent yields a parser whose isEmpty() returns true, rather than throwing.
    if (intent == null) {
      return new Parser(null);
    }
    return parseBundle(intent.getExtras());
  }

  public static Bundle ensureBundle(ImageViewerActivity target, Bundle bundle) {
    // Replaces a null bundle with a new empty one, so callers can write to the result without a
    // null check.
    return bundle == null ? new Bundle() : bundle;
  }
}
