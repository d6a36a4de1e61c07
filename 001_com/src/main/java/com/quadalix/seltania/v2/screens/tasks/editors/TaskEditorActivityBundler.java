/*
 * Moves TaskEditorActivity's fields to and from bundles. Builder writes the task and edit id into
 * intent extras under the Keys names. Parser reads them back, and applyTo copies only the keys
 * present onto the activity. saveState and restoreState keep taskToAdd, taskToEditId and
 * activityCreatedOnce in the instance state under separate field-name keys, so launch arguments
 * and saved state never share keys.
 */
package com.quadalix.seltania.v2.screens.tasks.editors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadalix.seltania.model.entity.Task;

import in.workarounds.bundler.parceler.ParcelerSerializer;

public class TaskEditorActivityBundler {
    public static final String BUNDLER_NAME = "TaskEditorActivityBundler";
    private static final ParcelerSerializer parcelerSerializer = new ParcelerSerializer();

    @SuppressWarnings("WeakerAccess")
        public static Bundle saveState(TaskEditorActivity target, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (target.taskToAdd != null)
            bundle.putSerializable("taskToAdd", target.taskToAdd);
        if (target.taskToEditId != null)
            bundle.putString("taskToEditID", target.taskToEditId);

        bundle.putBoolean("activityCreatedOnce", target.activityCreatedOnce);
        return bundle;
    }

    @SuppressWarnings("WeakerAccess")
        public static void restoreState(TaskEditorActivity target, Bundle bundle) {
        if (bundle == null) return;
        if (bundle.containsKey("taskToAdd"))
            target.taskToAdd = (Task) bundle.getSerializable("taskToAdd");

        if (bundle.containsKey("taskToEditID"))
            target.taskToEditId = bundle.getString("taskToEditID");

        target.activityCreatedOnce = bundle.getBoolean("activityCreatedOnce", target.activityCreatedOnce);

    }

    /**
     * Launch-extra key names, distinct from the field-name keys used for saved state.
     */
    public interface Keys {
        String taskToAddKey = "task_to_add";
        String taskToEditIdKey = "task_to_edit_id";
    }

    public static Parser fromBundle(Bundle bundle) {
        return new Parser(bundle);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Parser fromIntent(Intent intent) {
        // A null intent yields a parser whose getters return null and whose has methods return
        // false.
        if (intent == null) {
            return new Parser(null);
        }
        return fromBundle(intent.getExtras());
    }

    @SuppressWarnings("WeakerAccess")
    public static class Builder {
        private Task task;
        private String taskToEditId;

        private Builder() {}

        public Builder setTask(Task task) {
            this.task = task;
            return this;
        }

        public Builder setTaskToEditId(String taskToEditId) {
            this.taskToEditId = taskToEditId;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            // The task goes through Parceler; null values are omitted, so the Parser reports them
            // as absent.
            if (task != null)
                parcelerSerializer.put(Keys.taskToAddKey, task, bundle);
            if (taskToEditId != null)
                bundle.putString(Keys.taskToEditIdKey, taskToEditId);
            return bundle;
        }

        public Intent buildIntent(Context context) {
            // Explicit intent to TaskEditorActivity carrying the built bundle as its extras.
            final Intent intent = new Intent(context, TaskEditorActivity.class);
            intent.putExtras(build());
            return intent;
        }

        public void start(Context context) {
            context.startActivity(buildIntent(context));
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class Parser {

        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public Task getTask() {
            return hasNoBundle() ? null : (Task) parcelerSerializer.get(Keys.taskToAddKey, bundle);
        }

        public String getTaskToEditId() {
            return hasNoBundle() ? null : bundle.getString(Keys.taskToEditIdKey);
        }

        public boolean hasTaskToAdd() {
            return !hasNoBundle() && bundle.containsKey(Keys.taskToAddKey);
        }

        public boolean hasTaskToEditId() {
            return !hasNoBundle() && bundle.containsKey(Keys.taskToEditIdKey);
        }

        /**
         * Only keys present in the bundle overwrite the activity's fields; absent ones keep their
         * current values.
         */
        public void applyTo(TaskEditorActivity target) {

            if (hasTaskToAdd())
                target.taskToAdd = getTask();
            if (hasTaskToEditId())
                target.taskToEditId = getTaskToEditId();

        }

        public boolean hasNoBundle() {
            return bundle == null;
        }
    }
}
