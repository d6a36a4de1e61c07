/*
 * Moves QuickAddActivity's three optional string arguments (list, project and visible-list ids)
 * between an Intent's extras and the activity's fields. Builder puts only the non-null values into
 * a Bundle and starts the activity with it. Parser reads a Bundle that may be null, and applyTo
 * copies only the keys that are present onto the activity, leaving the other fields unchanged.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class QuickAddActivityBundler {
    public static final String TAG = "QuickAddActivityBundler";

    // Keys for arguments
    public interface Keys {
        /**
         * Builder writes and Parser reads under these same key constants.
         */
        String listKey = "list_ui_d";
        String visibleListKey = "visible_list_ui_d";
        String projectKey = "project_ui_d";
    }

    // Saves Lifecycle State
    public static Bundle saveState(QuickAddActivity target, Bundle state) {
        // Returns the given bundle unchanged, or a new empty one when it is null; nothing is
        // written to it.
        return state == null ? new Bundle() : state;
    }

    // Restores Lifecycle State
    public static void restoreState(QuickAddActivity target, Bundle state) {
    }

    // Bundle Parser
    public static Parser parseBundle(Bundle bundle) {
        return new Parser(bundle);
    }

    // Bundle Parser
    public static Parser parseIntent(Intent intent) {
        // A null intent, or an intent without extras, gives a Parser over null: every has method
        // returns false and every getter returns null.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            return parseBundle(bundle);
        } else return new Parser(null);
    }

    // Bundle Builder
    public static QuickAddActivityBundler.Builder builder() {
        return new QuickAddActivityBundler.Builder();
    }


    // Parser which parses arguments
    public static class Parser {
        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        // Checks if list is available in the bundle
        public boolean hasList() {
            // isNull is checked first, so a missing bundle gives false instead of a
            // NullPointerException.
            return !isNull() && bundle.containsKey(QuickAddActivityBundler.Keys.listKey);
        }

        // Checks if project is available in the bundle
        public boolean hasProject() {
            return !isNull() && bundle.containsKey(QuickAddActivityBundler.Keys.projectKey);
        }

        public boolean hasVisibleList() {
            return !isNull() && bundle.containsKey(QuickAddActivityBundler.Keys.visibleListKey);
        }

        // Checks if the bundle is missing
        public boolean isNull() {
            return bundle == null;
        }

        // Access list value from bundle
        public String getList() {
            if (isNull()) return null;
            return bundle.getString(QuickAddActivityBundler.Keys.listKey);
        }
        public String getProject() {
            if (isNull()) return null;
            return bundle.getString(QuickAddActivityBundler.Keys.projectKey);
        }

        public String getVisibleList() {
            if (isNull()) return null;
            return bundle.getString(QuickAddActivityBundler.Keys.visibleListKey);
        }

        // Injects arguments from the bundle into target
        public void applyTo(QuickAddActivity target) {
            // A field whose key is absent keeps its current value, so applying an empty bundle
            // changes nothing.
            if (hasList())
                target.listUuid = getList();

            if (hasProject())
                target.projectUuid = getProject();

            if (hasVisibleList())
                target.visibleListUuid = getVisibleList();
        }
    }

    public static class Builder {
        private String list;
        private String project;
        private String visibleList;

        private Builder() {
            // Private Constructor
        }

        public QuickAddActivityBundler.Builder setList(String list) {
            this.list = list;
            return this;
        }

        public QuickAddActivityBundler.Builder setProject(String project) {
            this.project = project;
            return this;
        }

        public QuickAddActivityBundler.Builder setVisibleList(String visibleList) {
            this.visibleList = visibleList;
            return this;
        }

        // Converts arguments to bundle
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            // Null values are left out, so Parser's has methods return false for them rather than
            // reading a stored null.
            if (list != null) {
                bundle.putString(QuickAddActivityBundler.Keys.listKey, this.list);
            }
            if (project != null) {
                bundle.putString(QuickAddActivityBundler.Keys.projectKey, this.project);
            }
            if (visibleList != null) {
                bundle.putString(QuickAddActivityBundler.Keys.visibleListKey, this.visibleList);
            }
            return bundle;
        }

        // Start Activity
        public void start(Context context) {
            Intent intent = createIntent(context);
            context.startActivity(intent);
        }

        // Create Intent
        public Intent createIntent(Context context) {
            Intent intent = new Intent(context, QuickAddActivity.class);
            // The bundle's entries become the intent's extras, which parseIntent later reads back.
            intent.putExtras(this.toBundle());
            return intent;
        }

    }
}
