package com.quadalix.seltania.v2.screens.tasks.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.Priority;
import com.quadalix.seltania.model.types.TaskType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventOpenTask;
import com.google.android.material.tabs.TabLayout;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd.QuickAddActivity;
import com.quadalix.seltania.v2.screens.timezones.TimeZonePickerActivity;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.TimeUtils;

import in.workarounds.bundler.Bundler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The task editor's jobs, each started as the user starts it: the program starts (Application
 * from the manifest, then MainAppActivity), then the new-task button, a tapped task or quick add
 * opens the editor, and the user's taps follow. Each change is checked in the database and again
 * in a freshly opened editor.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEditorJobsTest {
    private MainAppActivity main;
    private TodoDAO dao;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle();
        dao = A2DOApplication.getTodoDAO();
        shadowOf(main).clearNextStartedActivities();
    }

    // region helpers

    /** Lets posted and delayed work and background loads finish. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor for a new task, as the main screen's new-task button opens it. */
    private TaskEditorActivity newTaskEditor() {
        main.findViewById(R.id.v2_action_new_task).performClick();
        return startEditor(shadowOf(main).getNextStartedActivity());
    }

    /** The editor for a stored task, as tapping its row opens it (the row posts EventOpenTask). */
    private TaskEditorActivity openTaskEditor(String taskId) {
        RxBus.instance.post(new EventOpenTask(taskId, false));
        settle();
        return startEditor(shadowOf(main).getNextStartedActivity());
    }

    /** Quick add, as a long press on the main screen's new-task button opens it. */
    private QuickAddActivity quickAddFromMainScreen() {
        main.findViewById(R.id.v2_action_new_task).performLongClick();
        return startQuickAdd(shadowOf(main).getNextStartedActivity());
    }

    static QuickAddActivity startQuickAdd(Intent intent) {
        assertNotNull("quick add was started", intent);
        QuickAddActivity quickAdd = Robolectric.buildActivity(QuickAddActivity.class, intent).setup().get();
        settle();
        return quickAdd;
    }

    /** Types one line into quick add and confirms it with the keyboard's Done. */
    static void quickAddLine(QuickAddActivity quickAdd, String line, int dueShortcutId) {
        EditText title = (EditText) quickAdd.findViewById(R.id.txtTaskTitle);
        title.setText(line);
        if (dueShortcutId != 0)
            quickAdd.findViewById(dueShortcutId).performClick();
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    private Activity main() {
        return main;
    }

    /** The list the main screen shows, where the new-task button puts new tasks. */
    private TaskList currentList() {
        return main.getCurrentTaskList();
    }

    static TaskEditorActivity startEditor(Intent intent) {
        assertNotNull("the editor was started", intent);
        TaskEditorActivity editor = Robolectric.buildActivity(TaskEditorActivity.class, intent).setup().get();
        // opened over the main screen, not as the task's root
        shadowOf(editor).setIsTaskRoot(false);
        settle();
        return editor;
    }

    /**
     * Back, as the system delivers it: the activity's own handling first, then its finish() (the
     * framework's finish path that Robolectric's back press skips).
     */
    static void pressBack(Activity activity) {
        activity.onBackPressed();
        if (activity.isFinishing())
            activity.finish();
        settle();
    }

    /** A stored task with a title, created through the editor as the user does. */
    private Task createTask(String title) {
        TaskEditorActivity editor = newTaskEditor();
        ((EditText) editor.findViewById(R.id.taskName)).setText(title);
        pressBack(editor);
        for (Task task : dao.getTasks(currentList(), true))
            if (title.equals(task.getTitle()))
                return task;
        throw new AssertionError("task created: " + title);
    }

    /** The bottom bar item of a property page: dates, alerts, repeat, action, location, attachment. */
    static void openPage(TaskEditorActivity editor, int index) {
        List<View> items = new ArrayList<>();
        collect(editor.findViewById(R.id.editorBottomNavBar), R.id.bottom_navigation_small_container, items);
        items.get(index).performClick();
        settle();
    }

    static void collect(View view, int id, List<View> out) {
        if (view.getId() == id)
            out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), id, out);
    }

    static View find(TaskEditorActivity editor, int id) {
        List<View> found = new ArrayList<>();
        collect(editor.findViewById(R.id.propertiesEditor), id, found);
        assertFalse("shown on the open page: " + editor.getResources().getResourceEntryName(id), found.isEmpty());
        return found.get(0);
    }

    static String rowText(TaskEditorActivity editor, int rowId) {
        StringBuilder text = new StringBuilder();
        texts(editor.findViewById(rowId), text);
        return text.toString();
    }

    static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    // endregion

    @Test
    public void aNewTaskWithATitleIsCreatedInTheCurrentListAndAnEmptyOneIsNot() {
        int before = dao.getTasks(currentList(), true).size();

        TaskEditorActivity empty = newTaskEditor();
        pressBack(empty);
        assertEquals(before, dao.getTasks(currentList(), true).size());

        TaskEditorActivity editor = newTaskEditor();
        ((EditText) editor.findViewById(R.id.taskName)).setText("Buy milk");
        pressBack(editor);

        Task task = createdTask("Buy milk");
        assertEquals(currentList().getId(), task.getTaskListID());
        assertEquals(before + 1, dao.getTasks(currentList(), true).size());
        TaskEditorActivity reopened = openTaskEditor(task.getId());
        assertEquals("Buy milk", ((EditText) reopened.findViewById(R.id.taskName)).getText().toString());
    }

    @Test
    public void dueAndStartDateAndTimeAndATimeZoneAreSavedAndShownAgain() {
        Task task = createTask("Call the bank");
        TaskEditorActivity editor = openTaskEditor(task.getId());

        openPage(editor, 0);
        find(editor, R.id.bottomShortcutSecond).performClick();
        settle();
        find(editor, R.id.taskDatesCurrentTimeIndicator).performClick();
        settle();
        android.app.TimePickerDialog timeDialog = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(14, 30);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((TabLayout) find(editor, R.id.taskDatesTabSelector)).getTabAt(1).select();
        settle();
        find(editor, R.id.bottomShortcutFirst).performClick();
        settle();

        editor.findViewById(R.id.miniViewerDueDate).findViewById(R.id.editorViewContainer).performLongClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(TimeZonePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(TimeZonePickerActivity.DATA_EXTRA, "Pacific/Auckland"));
        settle();

        Task saved = dao.getTaskById(task.getId());
        // the dates were set in the user's zone, before the task got its own
        assertEquals(TimeUtils.tomorrowStartMillis(), saved.getDueDate());
        assertEquals(1430, saved.getDueTime());
        assertEquals(TimeUtils.todayStartMillis(), TimeUtils.startOfDayMillis(saved.getStartDate()));
        assertEquals("Pacific/Auckland", saved.getTimeZoneId());
        TaskEditorActivity reopened = openTaskEditor(task.getId());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.miniViewerTimeZone).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.miniViewerDueDate).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.miniViewerStartDate).getVisibility());
    }

    @Test
    public void aWeeklyRepeatMovesTheTaskToTheNextWeekWhenItIsCompleted() {
        Task task = createTask("Water the plants");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        openPage(editor, 0);
        find(editor, R.id.bottomShortcutFirst).performClick();
        settle();

        openPage(editor, 2);
        RecyclerView presets = (RecyclerView) find(editor, R.id.repeatPresetsList);
        layOut(presets);
        clickPreset(presets, editor.getString(R.string.v2_repeat_preset_weekly));
        settle();
        Task repeating = dao.getTaskById(task.getId());
        assertTrue(repeating.getRecurrenceType() != 0);

        editor.findViewById(R.id.taskTypeIcon).performClick();
        settle();
        Task next = dao.getTaskById(task.getId());
        assertFalse(next.isCompleted());
        assertEquals(TimeUtils.dayOffsetMillis(7, next.getDynTimeZone()), next.getDueDate());
        assertTrue(rowText(openTaskEditor(task.getId()), R.id.miniViewerRepeat).length() > 0);
    }

    @Test
    public void typePriorityAndStarAreSavedAndTheProjectGetsSubtasksFromQuickAdd() {
        Task task = createTask("Move house");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        editor.findViewById(R.id.taskTypePrioExpandIcon).performClick();
        settle();
        editor.findViewById(R.id.taskeditorBtnTypeProject).performClick();
        settle();
        editor.findViewById(R.id.taskTypePrioExpandIcon).performClick();
        settle();
        editor.findViewById(R.id.taskeditorBtnPrioHigh).performClick();
        settle();
        editor.findViewById(R.id.taskTypePrioExpandIcon).performClick();
        settle();
        editor.findViewById(R.id.taskeditorBtnPrioStarred).performClick();
        settle();

        Task project = dao.getTaskById(task.getId());
        assertEquals(TaskType.PROJECT, project.getTaskType());
        assertEquals(Priority.HIGH, project.getPriority());
        assertTrue(project.isStarred());

        // quick add in the project's view puts the new task into the project
        QuickAddActivity quickAdd = startQuickAdd(Bundler.quickAddActivity().setList(project.getTaskListID())
                .setProject(project.getId()).createIntent(main()));
        quickAddLine(quickAdd, "Book the van", 0);
        quickAddLine(quickAdd, "Pack the books", 0);
        List<String> subtasks = new ArrayList<>();
        for (Task subtask : dao.getSubTasks(project))
            subtasks.add(subtask.getTitle());
        assertTrue(subtasks.toString(), subtasks.contains("Book the van") && subtasks.contains("Pack the books"));
        assertEquals(TaskType.PROJECT, dao.getTaskById(task.getId()).getTaskType());
    }

    @Test
    public void quickAddCreatesATaskFromOneLineWithTheDueDateItWasGiven() {
        QuickAddActivity quickAdd = quickAddFromMainScreen();
        quickAddLine(quickAdd, "  Pay the rent  ", R.id.bottomShortcutSecond);

        Task task = createdTask("Pay the rent");
        assertEquals(TimeUtils.tomorrowStartMillis(), task.getDueDate());
        // the dialog stays open with an empty line for the next task
        assertEquals("", ((EditText) quickAdd.findViewById(R.id.txtTaskTitle)).getText().toString());
        assertFalse(quickAdd.isFinishing());
    }

    @Test
    public void aTaskMovesToTheListPickedFromItsListRibbon() {
        Task task = createTask("Renew passport");
        TaskList other = new TaskList();
        other.setId("errands");
        other.setTitle("Errands");
        dao.saveTaskList(other, true);
        TaskEditorActivity editor = openTaskEditor(task.getId());

        editor.findViewById(R.id.taskListRibbonView).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MoveToListPickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(MoveToListPickerActivity.EXTRA_DATA, "errands"));
        settle();

        assertEquals("errands", dao.getTaskById(task.getId()).getTaskListID());
        assertTrue(rowText(openTaskEditor(task.getId()), R.id.taskListRibbonView).contains("Errands"));
    }

    static void clickPreset(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.presetListItemName);
            if (title != null && name.contentEquals(title.getText())) {
                row.findViewById(R.id.presetListItemOpenClickWrapper).performClick();
                return;
            }
        }
        throw new AssertionError("preset shown: " + name);
    }

    private Task createdTask(String title) {
        for (Task task : dao.getTasks(currentList(), true))
            if (title.equals(task.getTitle()))
                return task;
        throw new AssertionError("task created: " + title);
    }
}
