/*
 * Static helpers for launching DefaultCollectionListPreferencesActivity and reading its extras.
 * The activity takes no arguments, so every bundle built here is empty and both inject methods do
 * nothing. newBuilder returns a Builder whose start launches the activity through createIntent.
 * parseIntent and parseBundle wrap the extras in a Parser that can only report whether a bundle
 * was present.
 */
package com.quadalix.seltania.v2.preferences.defaultcollection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DefaultCollectionListPreferencesActivityBundler {
   public static final String bundlerTag = "DefaultCollectionListPreferencesActivityBundler";

   public static Builder newBuilder() {
      return new Builder();
   }

   /**
    * Returns the given bundle, or a new empty one when it is null, so callers can always write
    * into the result.
    */
   public static Bundle ensureBundle(DefaultCollectionListPreferencesActivity target, Bundle source) {
      return source == null ? new Bundle() : source;
   }

   public static void inject(DefaultCollectionListPreferencesActivity target, Bundle bundle) {
   }

   public static Parser parseBundle(Bundle bundle) {
      return new Parser(bundle);
   }

   public static Parser parseIntent(Intent intent) {
      // A null intent gives the same result as an intent without extras, since getExtras returns
      // null in that case: the Parser's isBundleNull is true.
      if (intent == null) return new Parser(null);
      return parseBundle(intent.getExtras());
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

      public Intent createIntent(Context context) {
         Intent intent = new Intent(context, DefaultCollectionListPreferencesActivity.class);
         intent.putExtras(createBundle());
         return intent;
      }

      public void start(Context context) {
         context.startActivity(createIntent(context));
      }
   }

   public static class Parser {
      private Bundle bundle;

      private Parser(Bundle bundle) {
         this.bundle = bundle;
      }

      public void inject(DefaultCollectionListPreferencesActivity target) {
      }

      public boolean isBundleNull() {
         return bundle == null;
      }
   }
}
