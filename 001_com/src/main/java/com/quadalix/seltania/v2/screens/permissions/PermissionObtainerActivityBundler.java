/*
 * Reads and writes the extras of PermissionObtainerActivity under fixed keys. Builder collects the
 * context name, permission list and metadata map, writes only the non-null ones into a Bundle, and
 * wraps that Bundle in an Intent for the activity. Parser reads the values back from a Bundle or
 * an Intent and returns null when the bundle is missing. Its inject copies only the keys that are
 * present into the activity's fields, so absent extras keep the field defaults.
 */
package com.quadalix.seltania.v2.screens.permissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import in.workarounds.bundler.annotations.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionObtainerActivityBundler {
    /**
     * Passed to Utils.cast as the class name when the metadata value is cast.
     */
    public static final String CLASS_NAME = "PermissionObtainerActivityBundler";

    public static void inject(com.quadalix.seltania.v2.screens.permissions.PermissionObtainerActivity target, Bundle extras) {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Never returns null: a null bundle is replaced by a new, empty one.
     */
    public static Bundle nonNullBundle(com.quadalix.seltania.v2.screens.permissions.PermissionObtainerActivity target,
                                        Bundle bundle) {
        return bundle == null ? new Bundle() : bundle;
    }

    public static Parser parse(Bundle bundle) {
        return new Parser(bundle);
    }

    /**
     * A null intent, or one with no extras, gives a Parser over a null bundle, whose getters
     * return null and whose has-checks return false.
     */
    public static Parser parse(Intent intent) {

        if (intent == null) {
            return new Parser(null);
        }

        return parse(intent.getExtras());
    }

    public interface Keys {
        /**
         * Builder and Parser both go through these constants, so the keys written and the keys
         * read always match.
         */
        String CONTEXT_NAME = "context_name_to_use_in_error";
        String PERMISSIONS = "permissions";
        String EXTRA_META_DATA = "extra_meta_data";
    }

    public static class Builder {
        private String contextName;

        private ArrayList<String> permissions;

        private HashMap<String, Object> extraMetaData;

        public Builder setContextName(String contextName) {
            this.contextName = contextName;
            return this;
        }

        /**
         * Uses plain startActivity, so no result comes back. Use createIntent with
         * startActivityForResult to receive RESULT_OK and the map.
         */
        public void start(Context context) {
            context.startActivity(createIntent(context));
        }

        private Builder() {
        }

        public Builder setPermissions(ArrayList<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setExtraMetaData(HashMap<String, Object> extraMetaData) {
            this.extraMetaData = extraMetaData;
            return this;
        }


        /**
         * Null fields are left out rather than stored as null, so the has-checks on the parsed
         * bundle report them missing. For example, calling only setPermissions([CAMERA]) gives a
         * bundle with the single key "permissions".
         */
        public Bundle build() {
            Bundle bundler = new Bundle();

            if (contextName != null) {
                bundler.putString(Keys.CONTEXT_NAME, contextName);
            }

            if (permissions != null) {
                bundler.putStringArrayList(Keys.PERMISSIONS, permissions);
            }

            if (extraMetaData != null) {
                // Stored as Serializable, so every value in the map must itself be serializable
                // when the extras are written out.
                bundler.putSerializable(Keys.EXTRA_META_DATA, extraMetaData);
            }

            return bundler;
        }

        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, PermissionObtainerActivity.class);
            intent.putExtras(build());

            return intent;
        }
    }

    public static class Parser {
        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getContextName() {
            // Checks only for a null bundle, so a missing key yields null from Bundle.getString.
            if (isEmpty())
                return null;

            String value = null;
            value = bundle.getString(Keys.CONTEXT_NAME);
            return value;
        }

        public ArrayList<String> getPermissions() {
            if (isEmpty())
                return null;

            ArrayList<String> value = null;
            value = bundle.getStringArrayList(Keys.PERMISSIONS);
            return value;
        }

        public HashMap<String, Object> getExtraMetaData() {
            // Unlike the other getters, this one also checks for the key and returns null when it
            // is absent, then casts the stored value with Utils.cast.
            if (!hasExtraMetaData())
                return null;

            HashMap<String, Object> value = null;
            Object valueObj = (Object) bundle.getSerializable(Keys.EXTRA_META_DATA);
            value = Utils.cast("extraMetaData", valueObj, "java.util.HashMap<java.lang.String, java.lang.Object>", null, CLASS_NAME);
            return value;
        }

        public boolean hasContextName() {
            return !isEmpty() && bundle.containsKey(Keys.CONTEXT_NAME);
        }

        public boolean hasPermissions() {
            return !isEmpty() && bundle.containsKey(Keys.PERMISSIONS);
        }

        public boolean hasExtraMetaData() {
            return !isEmpty() && bundle.containsKey(Keys.EXTRA_META_DATA);
        }

        public boolean isEmpty() {
            return bundle == null;
        }

        /**
         * Each field is overwritten only when its key exists, so field initializers such as the
         * empty metadata map survive a missing extra.
         */
        public void inject(com.quadalix.seltania.v2.screens.permissions.PermissionObtainerActivity target) {

            if (hasContextName()) {
                target.contextName = getContextName();
            }

            if (hasPermissions()) {
                target.permissions = getPermissions();
            }

            if (hasExtraMetaData()) {
                target.extraMetaData = getExtraMetaData();
            }
        }
    }
}
