/*
 * Packs the picker's four optional arguments into a Bundle and reads them back onto a
 * MoveToListPickerFragment. Builder writes only the values that were set, under the names in Keys.
 * Parser.applyTo copies only the keys that are present, so fields missing from the bundle keep
 * whatever the fragment already holds.
 */
package com.quadalix.seltania.v2.screens.lists.editors.lists;

import android.os.Bundle;

public class MoveToListPickerFragmentBundler {
    public static final String TAG = MoveToListPickerFragmentBundler.class.getSimpleName();

    /**
     * Returns the given bundle, or a new empty one for null; target is not used.
     */
    public static Bundle ensureBundle(MoveToListPickerFragment target, Bundle bundle) {
        return (bundle == null ? new Bundle() : bundle);

    }

    /**
     * The body is empty, so nothing is restored from state here.
     */
    public static void restoreInstanceState(MoveToListPickerFragment target, Bundle state) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Parser parser(Bundle args) {
        return new Parser(args);
    }

    /**
     * Builder.build and Parser share these names. A bundle written under one name cannot be read
     * under another.
     */
    public interface Keys {
        String selectedListKey = "selected_list_ui_d";
        String selectedProjectKey = "selected_project_ui_d";
        String taskKey = "task_ui_d";
        String listPickingModeKey = "list_picking_mode";
    }

    public static class Builder {
        private String selectedList;

        private String selectedProject;

        private String task;

        /**
         * Boxed so an unset mode (null) can be told apart from an explicit 0; only a set value is
         * written.
         */
        private Integer listPickingMode;

        private Builder() {
        }

        public Builder setSelectedList(String selectedList) {
            this.selectedList = selectedList;
            return this;
        }

        public Builder setSelectedProject(String selectedProject) {
            this.selectedProject = selectedProject;
            return this;
        }

        public Builder setTask(String task) {
            this.task = task;
            return this;
        }

        public Builder setListPickingMode(int listPickingMode) {
            this.listPickingMode = listPickingMode;
            return this;
        }

        /**
         * Skips null values, so setTask(null) leaves the task key out entirely and hasTask then
         * returns false.
         */
        public Bundle build() {
            Bundle bundle = new Bundle();
            if (this.selectedList != null) {
                bundle.putString(Keys.selectedListKey, this.selectedList);
            }
            if (this.selectedProject != null) {
                bundle.putString(Keys.selectedProjectKey, this.selectedProject);
            }
            if (this.task != null) {
                bundle.putString(Keys.taskKey, this.task);
            }
            if (this.listPickingMode != null) {
                bundle.putInt(Keys.listPickingModeKey, this.listPickingMode);
            }
            return bundle;

        }
    }

    public static class Parser {
        private Bundle bundle;

        private Parser(Bundle bundle) {
            this.bundle = bundle;
        }

        /**
         * Copies only the keys that are present. For example, a bundle holding just
         * list_picking_mode = 2 sets listPickingMode to 2 and leaves the three strings as they
         * were.
         */
        public void applyTo(MoveToListPickerFragment target) {
            if (this.hasSelectedList()) {
                target.selectedList = getSelectedList();
            }
            if (this.hasSelectedProject()) {
                target.selectedProject = getSelectedProject();
            }
            if (this.hasTask()) {
                target.task = getTask();
            }
            if (this.hasListPickingMode()) {
                // The field's current value serves as the default, although hasListPickingMode has
                // already confirmed the key exists.
                target.listPickingMode = getListPickingMode(target.listPickingMode);
            }
        }

        /**
         * A key that is present with a null value still counts as present, so applyTo would then
         * assign null.
         */
        public boolean hasSelectedList() {
            return !isEmpty() && bundle.containsKey(Keys.selectedListKey);
        }

        public String getSelectedList() {
            return !isEmpty() ? bundle.getString(Keys.selectedListKey) : null;
        }

        public boolean hasSelectedProject() {
            return !isEmpty() && bundle.containsKey(Keys.selectedProjectKey);
        }

        public String getSelectedProject() {
            return !isEmpty() ? bundle.getString(Keys.selectedProjectKey) : null;
        }

        public boolean hasTask() {
            return !isEmpty() && bundle.containsKey(Keys.taskKey);
        }

        public String getTask() {
            return !isEmpty() ? bundle.getString(Keys.taskKey) : null;
        }

        public boolean hasListPickingMode() {
            return !isEmpty() && bundle.containsKey(Keys.listPickingModeKey);
        }

        /**
         * Returns defaultValue for a null bundle or a missing key.
         */
        public int getListPickingMode(int defaultValue) {
            return isEmpty() ? defaultValue : bundle.getInt(Keys.listPickingModeKey, defaultValue);
        }

        /**
         * Only a null bundle counts as empty. A Bundle with no entries is not empty here, though
         * every has method returns false for it.
         */
        public boolean isEmpty() {
            return bundle == null;
        }
    }
}
