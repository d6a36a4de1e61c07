/*
 * Moves PrivacyListsManagerActivity's mode between three places. Builder writes it into a launch
 * intent under Keys.MANAGER_MODE, Parser copies it from the intent extras into the activity's
 * field, and saveState and injectState keep it in the saved state under the separate key
 * "managerMode". Each reader leaves the field as it is when its key is absent.
 */
package com.quadalix.seltania.v2.screens.privacy.editors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Carries PrivacyListsManagerActivity's manager mode in its intent and saved state.
 */
public class PrivacyListsManagerActivityBundler {
    public interface Keys {
        String MANAGER_MODE = "manager_mode";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * An Integer so an unset mode can be told from 0; an unset mode writes no extra, and the
         * activity then keeps its default of 0.
         */
        private Integer managerMode;

        private Builder() {
        }

        public Builder setManagerMode(int managerMode) {
            this.managerMode = managerMode;
            return this;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            if (managerMode != null)
                bundle.putInt(Keys.MANAGER_MODE, managerMode);
            return bundle;
        }

        public Intent intent(Context context) {
            return new Intent(context, PrivacyListsManagerActivity.class).putExtras(toBundle());
        }

        public void start(Context context) {
            context.startActivity(intent(context));
        }
    }

    public static class Parser {
        private final Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public boolean isBundleNull() {
            return bundle == null;
        }

        /**
         * Also false on a null bundle, so injectInto never reads from a missing bundle.
         */
        public boolean hasManagerMode() {
            return !isBundleNull() && bundle.containsKey(Keys.MANAGER_MODE);
        }

        public void injectInto(PrivacyListsManagerActivity activity) {
            if (hasManagerMode())
                activity.managerMode = bundle.getInt(Keys.MANAGER_MODE);
        }
    }

    public static Parser fromIntent(Intent intent) {
        // A null intent, or one without extras, gives a Parser whose bundle is null.
        return new Parser(intent == null ? null : intent.getExtras());
    }

    public static Bundle saveState(PrivacyListsManagerActivity activity, Bundle bundle) {
        if (bundle == null)
            bundle = new Bundle();
        // Written even when the mode is 0; a bundle is created when none is given, and it is
        // returned.
        bundle.putInt("managerMode", activity.managerMode);
        return bundle;
    }

    public static void injectState(PrivacyListsManagerActivity activity, Bundle bundle) {
        if (bundle != null && bundle.containsKey("managerMode"))
            activity.managerMode = bundle.getInt("managerMode");
    }
}
