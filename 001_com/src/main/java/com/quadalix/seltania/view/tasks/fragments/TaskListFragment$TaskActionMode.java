/*
 * Shows a contextual action bar with notes, photo and alarm buttons for the task selected in the
 * fragment's list, and runs the chosen action only after the bar closes. onActionItemClicked just
 * records the item id and finishes the mode. The framework then calls onDestroyActionMode, which
 * reads the recorded id and dispatches to the fragment while the selection still exists, and only
 * then clears the selection. Both paths null the fragment's actionMode reference.
 */
package com.quadalix.seltania.view.tasks.fragments;

import android.text.TextUtils;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.util.AppTools;

class TaskListFragment$TaskActionMode implements ActionMode.Callback {
    /**
     * Set by a click and cleared each time the bar is created, so closing the bar without a click
     * (for example with Back) dispatches nothing.
     */
    private boolean itemClicked;
    /**
     * -1 means no item was chosen; the value is compared against the three menu ids in
     * onDestroyActionMode.
     */
    private int clickedItemId;

    final TaskListFragment fragment;

    TaskListFragment$TaskActionMode(TaskListFragment taskListFragment) {
        fragment = taskListFragment;
        itemClicked = false;
        clickedItemId = -1;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        itemClicked = true;
        clickedItemId = item.getItemId();

        // Finishing the mode leads to onDestroyActionMode, where the stored id is acted on;
        // returning true marks the click as handled.
        mode.finish();
        fragment.actionMode = null;
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Reset so that a click from an earlier bar does not fire again when this one closes.
        itemClicked = false;

        MenuItem noteItem = menu.add(
                Menu.NONE,
                R.id.menu_cab_open_note,
                0,
                fragment.getString(R.string.action_menu_open_notes));
        noteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        MenuItem photoItem = menu.add(
                Menu.NONE,
                R.id.menu_cab_open_photo,
                1,
                fragment.getString(R.string.action_menu_open_photo));
        photoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        MenuItem alarmItem = menu.add(
                Menu.NONE,
                R.id.menu_cab_open_alarm,
                2,
                fragment.getString(R.string.action_menu_open_alarms));
        alarmItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // setVisible only hides the photo item and does not remove it, so the positions 0 to 2
        // used below still match the three items.
        if (!AppTools.hasCamera(fragment.getSherlockActivity())) {
            photoItem.setVisible(false);
        }

        if (fragment.tasksList.getSelectedItem() != null) {
            // Reloads the task from the database by the selected row's id, so the icons reflect
            // the stored notes, image and alarms; a null result leaves the items without icons.
            Task task = A2DOApplication.getDatabase().getTaskById(fragment.tasksList.getSelectedItem().getTask().getId());

            if (task != null) {
                // Icons are set by position, which relies on the three items added above with
                // orders 0, 1 and 2. The note icon is "off" only when both the notes and the
                // preview are empty, so a task that has only a preview counts as having notes.
                if (TextUtils.isEmpty(task.getNotes()) && TextUtils.isEmpty(task.getNotesPreview())) {
                    menu.getItem(0).setIcon(R.drawable.ic_menu_note_colored_off);
                } else {
                    menu.getItem(0).setIcon(R.drawable.ic_menu_note_colored);
                }

                // A null or zero-length image byte array counts as having no photo.
                if ((task.getImage() != null) && (task.getImage().length > 0)) {
                    menu.getItem(1).setIcon(R.drawable.ic_menu_camera_colored);
                } else {
                    menu.getItem(1).setIcon(R.drawable.ic_menu_camera_colored_off);
                }

                if (task.getAlarmCount() > 0) {
                    menu.getItem(2).setIcon(R.drawable.ic_menu_alarm_colored);
                } else {
                    menu.getItem(2).setIcon(R.drawable.ic_menu_alarm_colored_off);
                }

            }
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.actionMode = null;
        // Dispatch runs before the selection is cleared at the end, because every branch reads the
        // selected item.
        if (itemClicked && (clickedItemId != -1) && (fragment.tasksList.getSelectedItem() != null)) {
            if (clickedItemId == R.id.menu_cab_open_note) {
                fragment.onNoteRequested(fragment.tasksList.getSelectedItem());
            }
            else if (clickedItemId == R.id.menu_cab_open_photo) {
                // When the task has no stored image, its id is kept in alarmTaskId and the
                // fragment state is saved before the camera starts. When it has one, the existing
                // photo is opened instead.
                if (!((fragment.tasksList.getSelectedItem().getTask().getImage() != null) && (fragment.tasksList.getSelectedItem().getTask().getImage().length > 0))) {
                    fragment.alarmTaskId = fragment.tasksList.getSelectedItem().getTask().getId();
                    fragment.saveState(true, false);
                    fragment.takePhoto();
                } else {
                    fragment.onPhotoRequested(fragment.tasksList.getSelectedItem());
                }
            } else if (clickedItemId == R.id.menu_cab_open_alarm) {
                fragment.alarmTaskId = fragment.tasksList.getSelectedItem().getTask().getId();
                fragment.openAlarmsEditor(fragment.tasksList.getSelectedItem());
            }
        }

        // Runs on every close, with or without a click, so the row selection never outlives the
        // bar.
        if ((fragment.tasksList != null) && (fragment.tasksList.hasSelection())) {
            fragment.tasksList.clearSelection();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so the items built in
        // onCreateActionMode stay as they are.
        return false;
    }

}
