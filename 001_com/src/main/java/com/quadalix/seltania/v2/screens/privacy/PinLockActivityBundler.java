/*
 * Moves PinLockActivity's arguments between the activity, Bundles and Intents. Builder collects a
 * phase, list id and metadata map and writes each non-null value under a Keys constant; it can
 * also wrap them in an Intent aimed at PinLockActivity or start that activity. Parser reads the
 * same keys back, and inject copies only the keys that are present into an activity. saveFields
 * and restoreFields keep phase and markListUnlocked across recreation under their own camelCase
 * key strings, which differ from the Keys constants, so a Parser does not read a saved-state
 * bundle.
 */
package com.quadalix.seltania.v2.screens.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.workarounds.bundler.annotations.Utils;

import java.io.Serializable;
import java.util.HashMap;

public class PinLockActivityBundler
{
    public final static String TAG = "PinLockActivityBundler";

    /**
     * A null bundle, as on a first launch with no saved state, leaves every field untouched. Keys
     * that are missing also keep the current values.
     */
    public static void restoreFields(final PinLockActivity object, @Nullable final Bundle bundle)
    {
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("manipulationPhase")) {
            object.phase = (PasswordManipulationPhase) bundle.getSerializable("manipulationPhase");
        }

        if (bundle.containsKey("markListUnlocked")) {
            object.markListUnlocked = bundle.getString("markListUnlocked");
        }

    }

    /**
     * Creates a bundle when given null and skips null fields, so restoring from it leaves those
     * fields as they were. extraMetaData is not written here, so it is not kept across recreation
     * by this method.
     */
    @Nullable
    public static Bundle saveFields(final PinLockActivity object, @Nullable Bundle bundle)
    {
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (object.phase != null) {
            bundle.putSerializable("manipulationPhase", object.phase);
        }

        if (object.markListUnlocked != null) {
            bundle.putString("markListUnlocked", object.markListUnlocked);
        }

        return bundle;
    }

    @NonNull
    public static Builder newBuilder()
    {
        return new Builder();
    }

    @NonNull
    public static Parser parseBundle(@Nullable Bundle bundle)
    {
        return new Parser(bundle);
    }

    /**
     * A null intent, or one with no extras, gives a Parser over null: all its has-methods return
     * false and all its getters return null.
     */
    @NonNull
    public static Parser parseIntent(@Nullable Intent intent)
    {
        if (intent == null) {
            return new Parser(null);
        }

        return parseBundle(intent.getExtras());
    }

    /**
     * Each setter returns the builder for chaining. Fields left unset are omitted from the bundle
     * rather than stored as null.
     */
    public static class Builder
    {
        private PasswordManipulationPhase phase;

        private String markListUnlocked;

        private HashMap<String, Object> extraMetaData;
        private Builder()
        {

        }

        public Builder setManipulationPhase(final PasswordManipulationPhase phase)
        {
            this.phase = phase;
            return this;
        }

        public Builder setMarkListUnlocked(final String markListUnlocked)
        {
            this.markListUnlocked = markListUnlocked;
            return this;
        }

        public Builder setExtraMetaData(final HashMap<String, Object> extraMetaData)
        {
            this.extraMetaData = extraMetaData;
            return this;
        }

        public Bundle build()
        {
            Bundle bundle = new Bundle();

            if(this.phase != null)
            {
                bundle.putSerializable(Keys.KEY_MANIPULATION_PHASE, phase);
            }

            if(this.markListUnlocked != null)
            {
                bundle.putString(Keys.KEY_MARK_LIST_UNLOCKED, markListUnlocked);
            }

            if(this.extraMetaData != null)
            {
                bundle.putSerializable(Keys.KEY_EXTRA_META_DATA, extraMetaData);
            }

            return bundle;
        }

        /**
         * Names PinLockActivity explicitly as the target and copies in the extras from build().
         * start uses plain startActivity, so the result set by the activity reaches a caller only
         * when that caller launches the intent with startActivityForResult itself.
         */
        public Intent toIntent(Context context)
        {
            Intent intent = new Intent(context, PinLockActivity.class);
            intent.putExtras(build());
            return intent;
        }

        public void start(Context context)
        {
            context.startActivity(toIntent(context));
        }
    }

    public static class Parser
    {
        private Bundle bundle;

        private Parser(@Nullable Bundle bundle)
        {
            this.bundle = bundle;
        }

        /**
         * Copies only keys present in the bundle, so missing arguments keep the target's field
         * initialisers. For example, extraMetaData stays the empty HashMap created in
         * PinLockActivity.
         */
        public void inject(@NonNull PinLockActivity target)
        {
            if(hasManipulationPhase())
            {
                target.phase = getManipulationPhase();
            }

            if(hasMarkListUnlocked())
            {
                target.markListUnlocked = getMarkListUnlocked();
            }

            if(hasExtraMetaData())
            {
                target.extraMetaData = getExtraMetaData();
            }
        }

        public boolean isBundleNull()
        {
            return bundle == null;
        }

        public boolean hasExtraMetaData()
        {
            return !isBundleNull() && bundle.containsKey(Keys.KEY_EXTRA_META_DATA);
        }


        public boolean hasManipulationPhase()
        {
            return !isBundleNull() && bundle.containsKey(Keys.KEY_MANIPULATION_PHASE);
        }


        public boolean hasMarkListUnlocked()
        {
            return !isBundleNull() && bundle.containsKey(Keys.KEY_MARK_LIST_UNLOCKED);
        }


        /**
         * Returns null when the bundle or key is missing. Otherwise the stored Serializable goes
         * through Utils.cast against the generic HashMap type name.
         */
        @Nullable
        public HashMap<String, Object> getExtraMetaData()
        {
            if(hasExtraMetaData()) {
                Serializable value = bundle.getSerializable(Keys.KEY_EXTRA_META_DATA);
                return Utils.cast("extraMetaData", value,
                        "java.util.HashMap<java.lang.String, java.lang.Object>",
                        null, TAG);
            }
            return null;
        }

        @Nullable
        public PasswordManipulationPhase getManipulationPhase()
        {
            if(hasManipulationPhase()) {
                Serializable value = bundle.getSerializable(Keys.KEY_MANIPULATION_PHASE);
                return Utils.cast("manipulationPhase", value,
                    "com.quadalix.seltania.v2.screens.privacy.PasswordManipulationPhase", null, TAG);
            }
            return null;
        }

        /**
         * Unlike the other getters this skips the has-check; Bundle.getString already returns null
         * for a missing key, so the result is the same.
         */
        @Nullable
        public String getMarkListUnlocked()
        {
            if(isBundleNull()) return null;
            return bundle.getString(Keys.KEY_MARK_LIST_UNLOCKED);
        }

    }


    /**
     * Keys used by Builder and Parser only. The state methods above use different strings.
     */
    public interface Keys {
        String KEY_EXTRA_META_DATA = "extra_meta_data";

        String KEY_MANIPULATION_PHASE = "manipulation_phase";

        String KEY_MARK_LIST_UNLOCKED = "mark_list_unlocked";
    }

}
