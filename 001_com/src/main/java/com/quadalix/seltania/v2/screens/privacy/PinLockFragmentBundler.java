/*
 * Converts PinLockFragment's arguments and state to and from Bundles. Builder and Parser carry
 * only the phase and list id as arguments, under the Keys constants. saveFields and restoreFields
 * also hold the confirmation flag, the fingerprint flag, the first entry and the partial entry,
 * under separate camelCase keys. This lets the fragment resume a set-and-confirm flow or a
 * half-typed PIN after recreation.
 */
package com.quadalix.seltania.v2.screens.privacy;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import in.workarounds.bundler.annotations.Utils;

import java.io.Serializable;

public class PinLockFragmentBundler
{
    public final static String TAG = "PinLockFragmentBundler";

    /**
     * A null bundle means there is nothing to restore. The booleans fall back to their current
     * values when a key is missing, and the strings are replaced only when their key is present.
     */
    public static void restoreFields(final PinLockFragment object, @Nullable final Bundle bundle)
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

        object.verifyingEnteredNumber = bundle.getBoolean("isVerifyingEnteredNumber", object.verifyingEnteredNumber);

        object.checkingFingerPrint = bundle.getBoolean("isCheckingFingerPrint", object.checkingFingerPrint);

        if (bundle.containsKey("enteredPin")) {
            object.enteredPin = bundle.getString("enteredPin");
        }

        if (bundle.containsKey("tempPin")) {
            object.tempPin = bundle.getString("tempPin");
        }

    }

    /**
     * Always returns a bundle, creating one when given null. The two flags are always written, and
     * null strings are skipped. Example: after typing 12 during setup, tempPin "12" is saved under
     * "tempPin", restored, and passed to setPin by setupPinLockView.
     */
    @Nullable
    public static Bundle saveFields(final PinLockFragment object, @Nullable Bundle bundle)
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

        bundle.putBoolean("isVerifyingEnteredNumber", object.verifyingEnteredNumber);

        bundle.putBoolean("isCheckingFingerPrint", object.checkingFingerPrint);

        if (object.enteredPin != null) {
            bundle.putString("enteredPin", object.enteredPin);
        }

        if (object.tempPin != null) {
            bundle.putString("tempPin", object.tempPin);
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

    public static class Builder
    {
        private PasswordManipulationPhase phase;

        private String markListUnlocked;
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

        /**
         * Leaves out unset fields. No flag or PIN value is part of the arguments.
         */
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

            return bundle;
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
         * Copies only keys present in the bundle, so a missing phase leaves the target's phase
         * unchanged.
         */
        public void inject(@NonNull PinLockFragment target)
        {
            if(hasManipulationPhase())
            {
                target.phase = getManipulationPhase();
            }

            if(hasMarkListUnlocked())
            {
                target.markListUnlocked = getMarkListUnlocked();
            }

        }

        public boolean isBundleNull()
        {
            return bundle == null;
        }


        public boolean hasManipulationPhase()
        {
            return !isBundleNull() && bundle.containsKey(Keys.KEY_MANIPULATION_PHASE);
        }


        public boolean hasMarkListUnlocked()
        {
            return !isBundleNull() && bundle.containsKey(Keys.KEY_MARK_LIST_UNLOCKED);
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
         * No has-check is needed, because getString returns null for a missing key.
         */
        @Nullable
        public String getMarkListUnlocked()
        {
            if(isBundleNull()) return null;
            return bundle.getString(Keys.KEY_MARK_LIST_UNLOCKED);
        }

    }


    /**
     * Keys for the arguments only; saved state uses different strings.
     */
    public interface Keys {
        String KEY_MANIPULATION_PHASE = "manipulation_phase";

        String KEY_MARK_LIST_UNLOCKED = "mark_list_unlocked";
    }

}
