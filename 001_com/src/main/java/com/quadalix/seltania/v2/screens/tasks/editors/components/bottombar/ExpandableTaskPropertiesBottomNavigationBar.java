/*
 * A bottom navigation bar for the task editor holds six property items and keeps each item's
 * highlight and enabled state in step with a task. onInitialized builds the items and tags each
 * with a TaskEditorPropertyType, which getItemByType later uses to find an item by page index.
 * Task updates arrive through onTaskChanged, either directly or through loadTask, which passes
 * EMPTY so that every block runs. Each block runs only when one of its field codes is in
 * changedFields. If any block ran, reselect is called once at the end. Until onInitialized has
 * run, the items are null and onTaskChanged returns without doing anything.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.bottombar;

import android.content.Context;
import android.util.AttributeSet;

import com.seltania.expandingnav.ExpandableBottomNavigationBar;
import com.seltania.expandingnav.ExpandableBottomNavigationItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.Arrays;
import java.util.List;

public class ExpandableTaskPropertiesBottomNavigationBar extends ExpandableBottomNavigationBar implements ITaskEditorDataViewer {

    /**
     * These are built in onInitialized and stay null before it runs; onTaskChanged checks only
     * dueDateItem to tell whether that has happened.
     */
    private ExpandableBottomNavigationItem actionItem;
    private ExpandableBottomNavigationItem attachmentItem;
    private ExpandableBottomNavigationItem locationItem;
    private ExpandableBottomNavigationItem dueDateItem;
    private ExpandableBottomNavigationItem repeatItem;
    private ExpandableBottomNavigationItem alertsItem;


    public ExpandableTaskPropertiesBottomNavigationBar(Context context) {
        this(context, null);
    }

    public ExpandableTaskPropertiesBottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTaskPropertiesBottomNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ExpandableTaskPropertiesBottomNavigationBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The bar starts with the inactive background colour, while each item gets the active
        // background through its own setColors call.
        setBackgroundBGColor(getResources().getColor(R.color.v2_editorbar_nav_bg_inactive));
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();

        // Every item is built the same way and differs only in its page type, icon and title; the
        // data set here is what getItemByType casts and compares.
        dueDateItem = new ExpandableBottomNavigationItem.Builder(getContext())
                .setData(TaskPropertiesViewPager.TaskEditorPropertyType.DueDate)
                .setIcon(R.drawable.vector_taskaddedittoolbardates)
                .setTitle(R.string.v2_taskeditor_bottombar_dates)
                .setColors(R.color.v2_editorbar_nav_icon_inactive, R.color.v2_editorbar_nav_icon_active, R.color.v2_editorbar_nav_other_icon_active, R.color.v2_editorbar_nav_bg_active)
                .setSelectionBackground(false, R.drawable.v2_taskeditor_tabbar_icon_selection_bg)
                .build();
        // Items are added in the order dates, alerts, repeat, action, location, attachment.
        addItem(dueDateItem);

        alertsItem = new ExpandableBottomNavigationItem.Builder(getContext())
                .setData(TaskPropertiesViewPager.TaskEditorPropertyType.Alerts)
                .setIcon(R.drawable.vector_taskaddedittoolbaralarms)
                .setTitle(R.string.v2_taskeditor_bottombar_alerts)
                .setColors(R.color.v2_editorbar_nav_icon_inactive, R.color.v2_editorbar_nav_icon_active, R.color.v2_editorbar_nav_other_icon_active, R.color.v2_editorbar_nav_bg_active)
                .setSelectionBackground(false, R.drawable.v2_taskeditor_tabbar_icon_selection_bg)
                .build();
        addItem(alertsItem);

        repeatItem = new ExpandableBottomNavigationItem.Builder(getContext())
                .setData(TaskPropertiesViewPager.TaskEditorPropertyType.Repeat)
                .setIcon(R.drawable.vector_taskaddedittoolbarrepeat)
                .setTitle(R.string.v2_taskeditor_bottombar_repeat)
                .setColors(R.color.v2_editorbar_nav_icon_inactive, R.color.v2_editorbar_nav_icon_active, R.color.v2_editorbar_nav_other_icon_active, R.color.v2_editorbar_nav_bg_active)
                .setSelectionBackground(false, R.drawable.v2_taskeditor_tabbar_icon_selection_bg)
                .build();
        addItem(repeatItem);

        actionItem = new ExpandableBottomNavigationItem.Builder(getContext())
                .setData(TaskPropertiesViewPager.TaskEditorPropertyType.Action)
                .setIcon(R.drawable.vector_taskaddedittoolbaraction)
                .setTitle(R.string.v2_taskeditor_bottombar_action)
                .setColors(R.color.v2_editorbar_nav_icon_inactive, R.color.v2_editorbar_nav_icon_active, R.color.v2_editorbar_nav_other_icon_active, R.color.v2_editorbar_nav_bg_active)
                .setSelectionBackground(false, R.drawable.v2_taskeditor_tabbar_icon_selection_bg)
                .build();
        addItem(actionItem);

        locationItem = new ExpandableBottomNavigationItem.Builder(getContext())
                .setData(TaskPropertiesViewPager.TaskEditorPropertyType.Location)
                .setIcon(R.drawable.vector_taskaddedittoolbarlocation)
                .setTitle(R.string.v2_taskeditor_bottombar_location)
                .setColors(R.color.v2_editorbar_nav_icon_inactive, R.color.v2_editorbar_nav_icon_active, R.color.v2_editorbar_nav_other_icon_active, R.color.v2_editorbar_nav_bg_active)
                .setSelectionBackground(false, R.drawable.v2_taskeditor_tabbar_icon_selection_bg)
                .build();
        addItem(locationItem);

        attachmentItem = new ExpandableBottomNavigationItem.Builder(getContext())
                .setData(TaskPropertiesViewPager.TaskEditorPropertyType.Attachment)
                .setIcon(R.drawable.vector_taskaddedittoolbarattachment)
                .setTitle(R.string.v2_taskeditor_bottombar_attachment)
                .setColors(R.color.v2_editorbar_nav_icon_inactive, R.color.v2_editorbar_nav_icon_active, R.color.v2_editorbar_nav_other_icon_active, R.color.v2_editorbar_nav_bg_active)
                .setSelectionBackground(false, R.drawable.v2_taskeditor_tabbar_icon_selection_bg)
                .build();
        addItem(attachmentItem);
    }


    @Override
    protected int getResourceForNavItem() {
        // Layout inflated for each item view of this bar.
        return R.layout.v2_editor_bottombar_nav_item;
    }

    @Override
    public void selectTab(ExpandableBottomNavigationItem clickedTab, boolean fromTouch) {
        // Only delegates to the base class, so tab selection behaves exactly as in
        // ExpandableBottomNavigationBar.
        super.selectTab(clickedTab, fromTouch);
    }

    @Override
    public boolean resetToInitialState(boolean canResetToInitialState) {
        // Always returns false, whatever canResetToInitialState is.
        return false;
    }

    @Override
    public void onViewerShown() {

    }

    @Override
    public void onViewerHidden() {

    }

    @Override
    public void applyChanges(Task task) {

    }

    /**
     * Sending EMPTY as the only changed field satisfies every block in onTaskChanged, so loadTask
     * recomputes all six items and ends with reselect(true).
     */
    @Override
    public void loadTask(Task task, boolean fullBind) {
        // field code 22 marks a full rebind of the task
        applyTaskChanges(task, Arrays.asList(TaskPropertyType.EMPTY), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
    }

    /**
     * Forwards unchanged to onTaskChanged so loadTask shares the same update path as change
     * events.
     */
    private void applyTaskChanges(Task task, List<Integer> changedFields, AbstractEventTaskType.EventTaskUpdateScope changeScope) {
        onTaskChanged(task, changedFields, changeScope);
    }

    @Override
    public void onTaskChanged(Task task, List<Integer> changedFields, AbstractEventTaskType.EventTaskUpdateScope changeScope) {
        // Set by every block below that updates an item, so reselect runs once at the end if any
        // item was touched.
        boolean itemTouched = false;

        // Checking dueDateItem stands in for all items, because onInitialized assigns them all
        // together.
        if (dueDateItem == null) return;
        if (task == null) return;

        // Example: changedFields = [ALARM] matches only the alerts block below, so this block is
        // skipped and reselect(false) runs at the end.
        if (changedFields.contains(TaskPropertyType.EMPTY) || changedFields.contains(TaskPropertyType.DUE) ||
                changedFields.contains(TaskPropertyType.START) || changedFields.contains(TaskPropertyType.DURATION) ||
                changedFields.contains(TaskPropertyType.TIME) || changedFields.contains(TaskPropertyType.LIST) ||
                changedFields.contains(TaskPropertyType.REPEAT)) {
            // A subtask whose getDynParentType() is 1 gets the dates item greyed out and
            // unhighlighted; the repeat block below uses the same rule.
            if (task.isSubTask() && (task.getDynParentType() == 1)) {
                dueDateItem.setHighlighted(false);
                dueDateItem.setItemEnabled(false);
            } else {
                // The item is highlighted when any of due date, start date or duration is set.
                // Example: due and start unset with duration 0 gives false, while a duration of 30
                // alone gives true.
                dueDateItem.setHighlighted((!TimeUtils.isUnset(task.getDueDate())) || (!TimeUtils.isUnset(task.getStartDate())) || (task.getTaskDuration() != 0));
                dueDateItem.setItemEnabled(true);
            }
            itemTouched = true;
        }

        // Unlike the dates and repeat blocks, this trigger set includes ALARM and leaves out LIST.
        if (changedFields.contains(TaskPropertyType.EMPTY) || changedFields.contains(TaskPropertyType.DUE) ||
                changedFields.contains(TaskPropertyType.START) || changedFields.contains(TaskPropertyType.DURATION) ||
                changedFields.contains(TaskPropertyType.TIME) || changedFields.contains(TaskPropertyType.ALARM) ||
                changedFields.contains(TaskPropertyType.REPEAT)) {
            // The item is highlighted only while the task's dynamic alarm count is positive; it is
            // never disabled here.
            alertsItem.setHighlighted(task.getDynAlarmCount() > 0);
            itemTouched = true;
        }

        if (changedFields.contains(TaskPropertyType.EMPTY) || changedFields.contains(TaskPropertyType.DUE) ||
                changedFields.contains(TaskPropertyType.START) || changedFields.contains(TaskPropertyType.DURATION) ||
                changedFields.contains(TaskPropertyType.TIME) || changedFields.contains(TaskPropertyType.LIST) ||
                changedFields.contains(TaskPropertyType.REPEAT)) {
            if (task.isSubTask() && (task.getDynParentType() == 1)) {
                repeatItem.setHighlighted(false);
                repeatItem.setItemEnabled(false);
            } else {
                // Any recurrence type other than 0 highlights the repeat item.
                repeatItem.setHighlighted(task.getRecurrenceType() != 0);
                repeatItem.setItemEnabled(true);
            }
            itemTouched = true;
        }

        if (changedFields.contains(TaskPropertyType.EMPTY) || changedFields.contains(TaskPropertyType.ACTION)) {
            // An action type of -1 leaves the item unhighlighted, and any other value, 0 included,
            // highlights it.
            actionItem.setHighlighted(task.getActionType() != -1);
            itemTouched = true;
        }

        // Only this item has its own null check, so when locationItem is null the other items
        // still update.
        if (locationItem != null) {
            if (changedFields.contains(TaskPropertyType.EMPTY) || changedFields.contains(TaskPropertyType.LOCATIONS)) {
                locationItem.setHighlighted((task.getLocationsCount() > 0));
                itemTouched = true;
            }
        }

        if (changedFields.contains(TaskPropertyType.EMPTY) || changedFields.contains(TaskPropertyType.AUDIO) ||
                changedFields.contains(TaskPropertyType.PICTURE)) {
            // Either an image or an audio note is enough to highlight the attachment item.
            attachmentItem.setHighlighted((task.isImageAttached() || task.isAudioNoteAttached()));
            itemTouched = true;
        }

        if (itemTouched) {
            // reselect receives true only for a full refresh, meaning EMPTY is present; partial
            // updates pass false.
            reselect(changedFields.contains(TaskPropertyType.EMPTY));
        }

    }

    /**
     * Items are matched by page index rather than by object identity, and the first match in the
     * items list wins. The result is null when no item has that index. Each item's data is cast to
     * TaskEditorPropertyType, so the lookup relies on every item carrying that type.
     */
    public ExpandableBottomNavigationItem getItemByType(TaskPropertiesViewPager.TaskEditorPropertyType propertyType) {
        for (ExpandableBottomNavigationItem item : items)
            if (propertyType.getPageIndex() == ((TaskPropertiesViewPager.TaskEditorPropertyType) item.getData()).getPageIndex())
                return item;
        return null;
    }
}
