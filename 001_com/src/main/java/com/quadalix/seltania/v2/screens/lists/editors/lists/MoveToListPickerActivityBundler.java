/*
 * Carries four optional launch values for MoveToListPickerActivity as intent extras. Builder
 * writes only the values that were set. Parser reads them back, returning null or a
 * caller-supplied fallback when a value is missing, and applyTo copies the present values onto the
 * activity's fields. putFields and restoreFields save and restore nothing, so none of these values
 * are kept in instance state by this class.
 */
package com.quadalix.seltania.v2.screens.lists.editors.lists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MoveToListPickerActivityBundler {
    public static final String TAG = "MoveToListPickerActivityBundler";
    public MoveToListPickerActivityBundler() {
    }

    /**
     * These keys are separate from the EXTRA_ constants that MoveToListPickerActivity reads
     * directly from its intent.
     */
    public interface Keys {
        String SELECTED_LIST_UID = "selected_list_ui_d";
        String SELECTED_PROJECT_UID = "selected_project_ui_d";
        String TASK_UID = "task_ui_d";
        String LIST_PICKING_MODE = "list_picking_mode";
    }
    /**
     * No fields are restored; apart from the null check, the saved bundle is ignored.
     */
    public static void restoreFields(com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivity input, Bundle savedState) {
        if (savedState == null) return;

    }

    /**
     * Returns the given bundle unchanged, or an empty new one when none is given.
     */
    public static Bundle putFields(com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivity input, Bundle toSaveState) {
        if (toSaveState == null) toSaveState = new Bundle();
        return toSaveState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Parser parseIntent(Intent intent) {
        if (intent == null) return new Parser(null);
        return parseBundle(intent.getExtras());
    }
     public static Parser parseBundle(Bundle bundle) {
        return new Parser(bundle);
    }

    public static class Builder {
        private String selectedListUid;
        private String selectedProjectUid;
        private String taskUid;
        /**
         * Boxed so that an unset mode (null) can be told apart from mode 0; an unset mode is left
         * out of the bundle entirely.
         */
        private Integer listPickingMode;
        public Builder setSelectedListUid(String selectedListUid) {
            this.selectedListUid = selectedListUid;
            return this;
        }

        public Builder setSelectedProjectUid(String selectedProjectUid) {
            this.selectedProjectUid = selectedProjectUid;
            return this;
        }

        public Builder setTaskUid(String taskUid) {
            this.taskUid = taskUid;
            return this;
        }

        private Builder() {
        }

        /**
         * The int is boxed on assignment, so any explicit value, including 0, is later written by
         * toBundle.
         */
        public Builder setListPickingMode(int listPickingMode) {
            this.listPickingMode = listPickingMode;
            return this;
        }

        /**
         * Builds the intent with toIntent and launches it from the given context.
         */
        public void start(Context ctx) {
             Intent intent = toIntent(ctx);
             ctx.startActivity(intent);
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            if (selectedListUid != null) {
                bundle.putString(Keys.SELECTED_LIST_UID, selectedListUid);
            }

            if (selectedProjectUid != null) {
                bundle.putString(Keys.SELECTED_PROJECT_UID, selectedProjectUid);
            }

            if (taskUid != null) {
                bundle.putString(Keys.TASK_UID, taskUid);
            }

            // Written only when a setter was called, so Parser.hasListPickingMode is false for a
            // Builder that never set a mode.
            if (listPickingMode != null) {
                bundle.putInt(Keys.LIST_PICKING_MODE, listPickingMode);
            }
            return bundle;
        }

        public Intent toIntent(Context ctx) {
           Intent res = new Intent(ctx, MoveToListPickerActivity.class);
           res.putExtras(toBundle());
           return res;
        }
    }

    public static class Parser {
        private Bundle bundle;
        public boolean hasListPickingMode() {
            return !isEmpty() && bundle.containsKey(Keys.LIST_PICKING_MODE);
        }

        public boolean hasSelectedListUid() {
            return !isEmpty() && bundle.containsKey(Keys.SELECTED_LIST_UID);
        }

        public boolean hasSelectedProjectUid() {
            return !isEmpty() && bundle.containsKey(Keys.SELECTED_PROJECT_UID);
        }

        public boolean hasTaskUid() {
            return !isEmpty() && bundle.containsKey(Keys.TASK_UID);
        }

        public boolean isEmpty() {
            return bundle == null;
        }

        public String getSelectedListUid() {
            if (isEmpty()) return null;
            return bundle.getString(Keys.SELECTED_LIST_UID);
        }

        public String getSelectedProjectUid() {
            if (isEmpty()) return null;
            return bundle.getString(Keys.SELECTED_PROJECT_UID);
        }

        public String getTaskUid() {
            if (isEmpty()) return null;
            return bundle.getString(Keys.TASK_UID);
        }

        private Parser(Bundle from) {
            bundle = from;
        }

        /**
         * Returns fallbackValue when there is no bundle or no key; for example, a bundle without
         * the mode key and a fallback of 1 gives 1.
         */
        public int getListPickingMode(int fallbackValue) {
            if (isEmpty()) return fallbackValue;
            return bundle.getInt(Keys.LIST_PICKING_MODE, fallbackValue);
        }

        public void applyTo(com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivity input) {
            if (hasSelectedListUid()) input.selectedList = getSelectedListUid();
            if (hasSelectedProjectUid()) input.selectedProjectId = getSelectedProjectUid();
            if (hasTaskUid()) input.taskId = getTaskUid();
            // The field's current value is passed as the fallback, so if the stored value is not
            // readable as an int, getInt returns the fallback and the field stays unchanged.
            if (hasListPickingMode()) input.listPickingMode = getListPickingMode(input.listPickingMode);
        }
    }
}
