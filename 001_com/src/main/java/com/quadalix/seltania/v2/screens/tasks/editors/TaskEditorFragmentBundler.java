/*
 * Packs TaskEditorFragment's launch arguments and saved state. Builder puts the task (through
 * Parceler), the edit id and a shared image URI into an arguments bundle, leaving out nulls.
 * Parser reads them back, giving null or false when there is no bundle, and applyTo copies only
 * the values present onto the fragment. saveState and restoreState carry the fragment's editing
 * state across recreation under field-name keys: the current tab, a pending gallery pick after a
 * permission request, the camera path, result metadata and the app bar and picture flags.
 */
package com.quadalix.seltania.v2.screens.tasks.editors;

import android.net.Uri;
import android.os.Bundle;

import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;

import in.workarounds.bundler.parceler.ParcelerSerializer;

import java.util.HashMap;

public class TaskEditorFragmentBundler {
    public static final String BUNDLER_NAME = "TaskEditorFragmentBundler";
    private static final ParcelerSerializer parcelerSerializer = new ParcelerSerializer();

    @SuppressWarnings("WeakerAccess")
    public interface Keys {
        String taskToAddKey = "task_to_add";
        String taskToEditIdKey = "task_to_edit_id";
        String sharedImageUriKey = "shared_image_uri";
    }

    @SuppressWarnings("WeakerAccess")
    public static class Parser {

        private Bundle bundle;

        /**
         * Only fromBundle creates parsers, and a null bundle is allowed.
         */
        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        public Task getTask() {
            return hasNoBundle() ? null : (Task) parcelerSerializer.get(Keys.taskToAddKey, bundle);
        }

        public String getTaskToEditId() {
            return hasNoBundle() ? null : bundle.getString(Keys.taskToEditIdKey);
        }

        public Uri getSharedImageUri() {
            // Null when there is no bundle or no URI was shared.
            return hasNoBundle() ? null : (Uri) bundle.getParcelable(Keys.sharedImageUriKey);
        }

        public boolean hasTaskToAdd() {
            return !hasNoBundle() && bundle.containsKey(Keys.taskToAddKey);
        }

        public boolean hasTaskToEditId() {
            return !hasNoBundle() && bundle.containsKey(Keys.taskToEditIdKey);
        }

        public boolean hasSharedImageUri() {
            return !hasNoBundle() && bundle.containsKey(Keys.sharedImageUriKey);
        }

        /**
         * Copies only the arguments present, so a missing shared image URI leaves the fragment's
         * field as it was.
         */
        public void applyTo(TaskEditorFragment target) {

            if (hasTaskToAdd())
                target.taskToAdd = getTask();
            if (hasTaskToEditId())
                target.taskToEditId = getTaskToEditId();
            if (hasSharedImageUri())
                target.sharedImageUri = getSharedImageUri();

        }

        public boolean hasNoBundle() {
            return bundle == null;
        }
    }

    public static Parser fromBundle(Bundle bundle) {
        return new Parser(bundle);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @SuppressWarnings("WeakerAccess")
    public static class Builder {
        private Task task;
        private String taskToEditId;
        private Uri sharedImageUri;

        private Builder() {}

        public Builder setTask(Task task) {
            this.task = task;
            return this;
        }

        public Builder setTaskToEditId(String taskToEditId) {
            this.taskToEditId = taskToEditId;
            return this;
        }

        public Builder setSharedImageUri(Uri sharedImageUri) {
            this.sharedImageUri = sharedImageUri;
            return this;
        }

        /**
         * Null values are left out, so the matching has methods on Parser report false for them.
         */
        public Bundle build() {
            Bundle bundle = new Bundle();
            if (task != null)
                parcelerSerializer.put(Keys.taskToAddKey, task, bundle);
            if (taskToEditId != null)
                bundle.putString(Keys.taskToEditIdKey, taskToEditId);
            if (sharedImageUri != null)
                bundle.putParcelable(Keys.sharedImageUriKey, sharedImageUri);
            return bundle;
        }
    }

    @SuppressWarnings("WeakerAccess")
        public static Bundle saveState(TaskEditorFragment target, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("ignoreOverridingPendingTransition", target.ignoreOverridingPendingTransition);
        bundle.putBoolean("pendingPickFromGalleryAfterPermissionRequest", target.pendingPickFromGalleryAfterPermissionRequest);
        if (target.currentTab != null)
            bundle.putSerializable("currentTab", target.currentTab);
        if (target.lastActivityForResultMetaData != null)
            bundle.putSerializable("lastActivityForResultMetaData", target.lastActivityForResultMetaData);
        if (target.cameraPickingPath != null)
            bundle.putString("cameraPickingPath", target.cameraPickingPath);
        bundle.putBoolean("appBarPreviewWasExpanded", target.appBarPreviewWasExpanded);
        bundle.putBoolean("taskPictureUpdated", target.taskPictureUpdated);
        return bundle;
    }

    @SuppressWarnings("WeakerAccess")
        public static void restoreState(TaskEditorFragment target, Bundle bundle) {
        if (bundle == null) return;
        // The current field value serves as the default, so a missing key leaves the field
        // unchanged.
        target.ignoreOverridingPendingTransition = bundle.getBoolean("ignoreOverridingPendingTransition", target.ignoreOverridingPendingTransition);
        target.pendingPickFromGalleryAfterPermissionRequest = bundle.getBoolean("pendingPickFromGalleryAfterPermissionRequest", target.pendingPickFromGalleryAfterPermissionRequest);
        if (bundle.containsKey("currentTab"))
            target.currentTab = (TaskPropertiesViewPager.TaskEditorPropertyType) bundle.getSerializable("currentTab");
        if (bundle.containsKey("lastActivityForResultMetaData"))
            target.lastActivityForResultMetaData = (HashMap<Object, Object>) bundle.getSerializable("lastActivityForResultMetaData");
        if (bundle.containsKey("cameraPickingPath"))
            target.cameraPickingPath = bundle.getString("cameraPickingPath");
        target.appBarPreviewWasExpanded = bundle.getBoolean("appBarPreviewWasExpanded", target.appBarPreviewWasExpanded);
        target.taskPictureUpdated = bundle.getBoolean("taskPictureUpdated", target.taskPictureUpdated);

    }
}
