/*
 * Moves three string fields of ListAddEditActivity (taskListId, taskListGroupId,
 * taskListGroupName) in and out of Bundles along two paths. Builder writes the values into intent
 * extras to launch the activity, and Parser reads those extras back, with applyTo copying them
 * onto the activity. putFields and restoreFields save and reload the same three fields in instance
 * state under separate keys. On every path a missing or null value is skipped rather than written
 * as null, so an absent key never clears a field.
 */
package com.quadalix.seltania.v2.screens.lists.editors.lists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ListAddEditActivityBundler {
    public static final String TAG = "ListAddEditActivityBundler";
    public ListAddEditActivityBundler() {
    }

    /**
     * Builder.toBundle and Parser both read these constants, so a change here keeps sender and
     * reader in step, but extras already packed under the old key will no longer be found.
     */
    public interface Keys {
        String LIST_TO_EDIT_ID = "list_to_edit_id";
        String LIST_GROUP_UI_FOR_NEW_LIST = "list_group_ui_dfor_new_list";
        String LIST_GROUP_NAME_FOR_NEW_LIST = "list_group_name_for_new_list";
    }

    // Saved instance state uses its own keys, separate from the intent extras in Keys.
    public static void restoreFields(com.quadalix.seltania.v2.screens.lists.editors.lists.ListAddEditActivity input, Bundle savedState) {
        // A null bundle means there is no saved state, and the activity's fields are left exactly
        // as they are.
        if (savedState == null) return;

        // Each containsKey check means a missing key leaves the current field value in place, such
        // as one applyTo already set from the intent, instead of overwriting it with null.
        if (savedState.containsKey("listToEditID")) {
            String object = savedState.getString("listToEditID");
            input.taskListId = object;
        }

        if (savedState.containsKey("listGroupUIDForNewList")) {
            String object = savedState.getString("listGroupUIDForNewList");
            input.taskListGroupId = object;
        }

        if (savedState.containsKey("listGroupNameForNewList")) {
            String object = savedState.getString("listGroupNameForNewList");
            input.taskListGroupName = object;
        }
    }

    /**
     * Null fields are not written, so after a round trip through restoreFields they keep whatever
     * value the activity already holds. A null toSaveState is replaced by a new Bundle, and the
     * bundle actually filled is returned.
     */
    public static Bundle putFields(com.quadalix.seltania.v2.screens.lists.editors.lists.ListAddEditActivity input, Bundle toSaveState) {
        if (toSaveState == null) toSaveState = new Bundle();
        if (input.taskListId != null) toSaveState.putString("listToEditID", input.taskListId);
        if (input.taskListGroupId != null) toSaveState.putString("listGroupUIDForNewList", input.taskListGroupId);
        if (input.taskListGroupName != null) toSaveState.putString("listGroupNameForNewList", input.taskListGroupName);
        return toSaveState;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A null intent gives a Parser over a null bundle, whose has methods return false and get
     * methods return null, so callers need no null check of their own.
     */
    public static Parser parseIntent(Intent intent) {
        if (intent == null) return new Parser(null);
        return parseBundle(intent.getExtras());
    }
     public static Parser parseBundle(Bundle bundle) {
        return new Parser(bundle);
    }

    /**
     * Collects optional values for a launch; any setter left uncalled keeps its field null, and
     * that key is then left out of the bundle.
     */
    public static class Builder {
        private String listToEditId;
        private String groupUid;
        private String groupName;
        public Builder setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public Builder setGroupUid(String groupUid) {
            this.groupUid = groupUid;
            return this;
        }

        public Builder setListToEditId(String listToEditId) {
            this.listToEditId = listToEditId;
            return this;
        }

        private Builder() {
        }
        /**
         * Builds a new Bundle on each call and writes only non-null values, so Parser's has
         * methods return true only for values that were actually set.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            if (listToEditId != null) {
                bundle.putString(Keys.LIST_TO_EDIT_ID, listToEditId);
            }

            if (groupUid != null) {
                bundle.putString(Keys.LIST_GROUP_UI_FOR_NEW_LIST, groupUid);
            }

            if (groupName != null) {
                bundle.putString(Keys.LIST_GROUP_NAME_FOR_NEW_LIST, groupName);
            }
            return bundle;
        }

        public void start(Context ctx) {
             Intent intent = toIntent(ctx);
             ctx.startActivity(intent);
        }

        /**
         * Builds an explicit intent for ListAddEditActivity carrying the extras from toBundle, and
         * start launches it from the given context.
         */
        public Intent toIntent(Context ctx) {
           Intent res = new Intent(ctx, ListAddEditActivity.class);
           res.putExtras(toBundle());
           return res;
        }
    }

    /**
     * Wraps a possibly null bundle; isEmpty is true only when there is no bundle at all, not when
     * the bundle has no keys.
     */
    public static class Parser {
        private Bundle bundle;
        /**
         * The has methods test only whether a key is present; a key stored with a null value still
         * counts as present and applyTo copies the null.
         */
        public boolean hasGroupName() {
            return !isEmpty() && bundle.containsKey(Keys.LIST_GROUP_NAME_FOR_NEW_LIST);
        }

        public boolean hasGroupUid() {
            return !isEmpty() && bundle.containsKey(Keys.LIST_GROUP_UI_FOR_NEW_LIST);
        }

        public boolean hasListToEditId() {
            return !isEmpty() && bundle.containsKey(Keys.LIST_TO_EDIT_ID);
        }

        public boolean isEmpty() {
            return bundle == null;
        }

        public String getGroupName() {
            if (isEmpty()) return null;
            return bundle.getString(Keys.LIST_GROUP_NAME_FOR_NEW_LIST);
        }

        public String getGroupUid() {
            if (isEmpty()) return null;
            return bundle.getString(Keys.LIST_GROUP_UI_FOR_NEW_LIST);
        }

        public String getListToEditId() {
            if (isEmpty()) return null;
            return bundle.getString(Keys.LIST_TO_EDIT_ID);
        }

        private Parser(Bundle from) {
            bundle = from;
        }

         /**
          * Copies only the keys that are present, so extras that were never set leave the
          * activity's existing field values untouched.
          */
         public void applyTo(com.quadalix.seltania.v2.screens.lists.editors.lists.ListAddEditActivity input) {
            if (hasListToEditId()) input.taskListId = getListToEditId();
            if (hasGroupUid()) input.taskListGroupId = getGroupUid();
            if (hasGroupName()) input.taskListGroupName = getGroupName();
         }
    }
}
