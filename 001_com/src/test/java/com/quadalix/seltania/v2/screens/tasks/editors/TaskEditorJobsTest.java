/*
 * Robolectric tests that drive the task editor, quick add and the screens they start from the same
 * entry points a user reaches, then read the stored result back through the DAO. The setup builds
 * the main screen, switches it to the Work list through an RxBus event, and forgets the launches
 * that made. The helpers then follow a fixed order: closeOpenedScreens tears down the previous
 * editor and resumes the main screen, a click or event makes the main screen start an intent,
 * nextScreen takes that intent and pauses the main screen, and startEditor or startQuickAdd builds
 * the screen and records it in the static opened list. Results of screens started for a result are
 * never delivered automatically, so each test builds or fakes the child screen and passes its
 * result back with receiveResult. settle pumps the main looper between steps, and most tests
 * finish by reopening the editor to check that the change loads again.
 */
package com.quadalix.seltania.v2.screens.tasks.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.ActionType;
import com.quadalix.seltania.model.types.Priority;
import com.quadalix.seltania.model.types.TaskType;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventListSelected;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventOpenTask;
import com.google.android.material.tabs.TabLayout;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.privacy.PrivacyJobsTest;
import com.quadalix.seltania.v2.components.FlexibleAppBarLayout;
import com.quadalix.seltania.v2.components.text.LocationsEditText;
import com.quadalix.seltania.v2.components.text.tokenautocomplete.TokenCompleteTextView;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivity;
import com.quadalix.seltania.v2.screens.sidepanel.locations.editors.LocationAddEditActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.attachment.ImageViewerActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors.AlertEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.NotesEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd.QuickAddActivity;
import com.quadalix.seltania.v2.screens.timezones.TimeZonePickerActivity;
import com.quadalix.seltania.v2.utils.AlertPresetUtils;
import com.quadalix.seltania.v2.screens.permissions.PermissionObtainerActivity;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.storage.AttachmentsFileManager;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.TimeUtils;

import in.workarounds.bundler.Bundler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Locale;

/**
 * The task editor's jobs, each started as the user starts it: the program starts (Application
 * from the manifest, then MainAppActivity), then the new-task button, a tapped task or quick add
 * opens the editor, and the user's taps follow. Each change is checked in the database and again
 * in a freshly opened editor.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEditorJobsTest {
    /**
     * Controller for the main screen, kept so the helpers can pause it under an editor, resume it
     * afterwards and destroy it in leave().
     */
    private ActivityController<MainAppActivity> mainScreen;
    private MainAppActivity main;
    /** The main screen is paused under an editor (the editor's window is see-through). */
    private boolean mainPaused;
    /**
     * Read from the application once the main screen is set up; each assertion on stored tasks,
     * lists, notes and alarms goes through it.
     */
    private TodoDAO dao;

    /**
     * Runs before each test in this order: the opened list is emptied, the main screen is built
     * and settled, and only then is the list switched, because the switch posts an event to the
     * main screen's subscribers.
     */
    @Before
    public void start() throws Exception {
        PrivacyJobsTest.clearFileProviderCache();
        // opened is static, so without this, entries left by an earlier test would be closed again
        // by this test's first closeOpenedScreens.
        opened.clear();
        // setup() moves the activity through create, start, resume and visible, as a launcher
        // start does.
        mainScreen = Robolectric.buildActivity(MainAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        main = mainScreen.get();
        settle();
        dao = A2DOApplication.getTodoDAO();
        // the user picks the Work list in the lists panel (its row posts EventListSelected)
        for (TaskList list : dao.getTaskLists(false))
            if ("Work".equals(list.getTitle()))
                RxBus.instance.post(new EventListSelected(main.getCurrentTaskList(), list, true));
        // Lets the subscriber handle the event before the list is checked; if no list is titled
        // "Work" nothing is posted and the assertion below fails.
        settle();
        assertEquals("Work", currentList().getTitle());
        // Drops whatever the main screen started during setup, so the first nextScreen call
        // returns the editor's intent and not an earlier launch.
        shadowOf(main).clearNextStartedActivities();
    }

    /** The user leaves the app: the screens close and the main screen goes (its event subscriptions with it). */
    @After
    public void leave() {
        // Editors and quick add are closed before the main screen, so their back handling still
        // runs while the main screen is alive.
        closeOpenedScreens();
        if (mainScreen != null)
            mainScreen.pause().stop().destroy();
    }

    // region helpers

    /** Lets posted and delayed work and background loads finish. */
    static void settle() {
        // Ten rounds, each advancing the looper clock by 100 ms (one simulated second in total)
        // and sleeping 30 ms of real time, so background threads get time to post their results
        // back to the main looper.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor for a new task, as the main screen's new-task button opens it. */
    private TaskEditorActivity newTaskEditor() {
        // The earlier editor must be gone first, because the main screen does not start an editor
        // over an open one; the click then records the intent that nextScreen reads.
        closeOpenedScreens();
        main.findViewById(R.id.v2_action_new_task).performClick();
        return startEditor(nextScreen());
    }

    /** The editor for a stored task, as tapping its row opens it (the row posts EventOpenTask). */
    private TaskEditorActivity openTaskEditor(String taskId) {
        closeOpenedScreens();
        // Posting the event is what a tapped row does; settle lets the main screen's subscriber
        // start the editor before the intent is read.
        RxBus.instance.post(new EventOpenTask(taskId, false));
        settle();
        return startEditor(nextScreen());
    }

    /** Quick add, as a long press on the main screen's new-task button opens it. */
    private QuickAddActivity quickAddFromMainScreen() {
        closeOpenedScreens();
        // The long press on the same button starts quick add rather than the editor.
        main.findViewById(R.id.v2_action_new_task).performLongClick();
        return startQuickAdd(nextScreen());
    }

    static QuickAddActivity startQuickAdd(Intent intent) {
        // A null intent means the main screen started nothing; the assertion names that case
        // instead of failing later inside buildActivity.
        assertNotNull("quick add was started", intent);
        ActivityController<QuickAddActivity> screen = Robolectric.buildActivity(QuickAddActivity.class, intent).setup();
        // Registered so closeOpenedScreens takes it down before the next screen opens.
        opened.add(screen);
        QuickAddActivity quickAdd = screen.get();
        settle();
        return quickAdd;
    }

    /** Types one line into quick add and confirms it with the keyboard's Done. */
    static void quickAddLine(QuickAddActivity quickAdd, String line, int dueShortcutId) {
        EditText title = (EditText) quickAdd.findViewById(R.id.txtTaskTitle);
        // The title is set in one step; the per-key path is only taken through type().
        title.setText(line);
        // Zero means no due shortcut is tapped; any other id is clicked before Done, so the due
        // date is set on the line being added.
        if (dueShortcutId != 0)
            quickAdd.findViewById(dueShortcutId).performClick();
        // Sending IME_ACTION_DONE to the field runs the same editor-action handling as the
        // keyboard's Done key.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /**
     * Returns the main screen as a plain Activity, used as the context when a test builds an
     * intent itself.
     */
    private Activity main() {
        return main;
    }

    /** The list the main screen shows, where the new-task button puts new tasks. */
    private TaskList currentList() {
        return main.getCurrentTaskList();
    }

    /** The editor and quick-add screens a test opened, closed before the main screen opens the next one. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * The user leaves the screens still showing (back), and the system takes them down, as before
     * tapping the next task: the main screen opens no second editor over one that is open.
     */
    private void closeOpenedScreens() {
        // Each screen is taken down in three guarded steps, so a screen already finished or
        // destroyed by its own handling is not closed twice.
        for (ActivityController<? extends Activity> screen : opened) {
            Activity activity = screen.get();
            // Back comes first so the editor gets its own back handling, which the tests rely on
            // to store the task.
            if (!activity.isFinishing())
                pressBack(activity);
            // A screen whose back handling did not finish it is finished here.
            if (!activity.isFinishing())
                activity.finish();
            // Drives the remaining lifecycle; screens that destroyed themselves are skipped.
            if (!activity.isDestroyed())
                screen.pause().stop().destroy();
        }
        opened.clear();
        // what the closed screens started is done with (the record of started screens is shared)
        if (main != null) {
            // The started-activity records are per activity shadow but outlive the closed screens;
            // clearing them here keeps intents those screens started from being read by the next
            // test step.
            shadowOf(main).clearNextStartedActivities();
            // Pops every remaining for-result entry until the record is empty; the loop body is
            // empty on purpose.
            while (shadowOf(main).getNextStartedActivityForResult() != null) {
            }
        }
        // The main screen is resumed only if nextScreen paused it, and the flag is reset so a
        // second call does not resume it again.
        if (mainPaused) {
            mainScreen.resume();
            mainPaused = false;
        }
        settle();
    }

    /** The screen the main screen started, over which the main screen pauses. */
    private Intent nextScreen() {
        // Null when the main screen started nothing; the main screen then stays resumed and the
        // caller's assertion reports it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent != null) {
            // Pausing mirrors what the system does when the editor comes to the front.
            mainScreen.pause();
            mainPaused = true;
        }
        return intent;
    }

    static TaskEditorActivity startEditor(Intent intent) {
        assertNotNull("the editor was started", intent);
        // Built from the intent exactly as it was started, so its extras reach the editor
        // unchanged.
        ActivityController<TaskEditorActivity> screen = Robolectric.buildActivity(TaskEditorActivity.class, intent).setup();
        // Recorded so the next closeOpenedScreens closes it.
        opened.add(screen);
        TaskEditorActivity editor = screen.get();
        // opened over the main screen, not as the task's root
        shadowOf(editor).setIsTaskRoot(false);
        // Lets the editor's background loads fill its views before a test reads them.
        settle();
        return editor;
    }

    /**
     * Back, as the system delivers it: the activity's own handling first, then its finish() (the
     * framework's finish path that Robolectric's back press skips).
     */
    static void pressBack(Activity activity) {
        activity.onBackPressed();
        // isFinishing is true only when onBackPressed already chose to close; a back press the
        // activity consumes leaves it open and no finish is forced.
        if (activity.isFinishing())
            activity.finish();
        // Lets the save that the close starts reach the database before the caller checks it.
        settle();
    }

    /** A stored task with a title, created through the editor as the user does. */
    private Task createTask(String title) {
        // The task is made through the new-task button, so it lands in the current list (Work)
        // with whatever defaults the editor gives a new task.
        TaskEditorActivity editor = newTaskEditor();
        ((EditText) editor.findViewById(R.id.taskName)).setText(title);
        // Back is what stores the new task; without it the lookup below finds nothing.
        pressBack(editor);
        // The first task in the current list with this exact title is returned; the lookup throws
        // if none matches.
        for (Task task : dao.getTasks(currentList(), true))
            if (title.equals(task.getTitle()))
                return task;
        throw new AssertionError("task created: " + title);
    }

    /** The bottom bar item of a property page: dates, alerts, repeat, action, location, attachment. */
    static void openPage(TaskEditorActivity editor, int index) {
        // Items are collected in depth-first tree order, so index 0 is the first item laid out in
        // the bottom bar; an index past the last item throws IndexOutOfBoundsException.
        List<View> items = new ArrayList<>();
        collect(editor.findViewById(R.id.editorBottomNavBar), R.id.bottom_navigation_small_container, items);
        // Clicking the item switches the property page; settle lets the page's views be built
        // before find() searches them.
        items.get(index).performClick();
        settle();
    }

    /**
     * Pre-order walk: a matching view is added before its children, so matches come out in layout
     * order; a view with no children ends the recursion.
     */
    static void collect(View view, int id, List<View> out) {
        if (view.getId() == id)
            out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), id, out);
    }

    static View find(TaskEditorActivity editor, int id) {
        List<View> found = new ArrayList<>();
        // Only the properties editor subtree is searched, so ids reused elsewhere in the editor
        // are ignored.
        collect(editor.findViewById(R.id.propertiesEditor), id, found);
        // Fails with the id's resource name when the view is not on the open page; otherwise the
        // first match in tree order is returned.
        assertFalse("shown on the open page: " + editor.getResources().getResourceEntryName(id), found.isEmpty());
        return found.get(0);
    }

    static String rowText(TaskEditorActivity editor, int rowId) {
        StringBuilder text = new StringBuilder();
        // Every visible TextView under the row, EditTexts included, adds its text and a '|'
        // separator; a row showing "Due" and "Tomorrow" would give "Due|Tomorrow|".
        texts(editor.findViewById(rowId), text);
        return text.toString();
    }

    static void texts(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children, so text of hidden parts
        // never counts.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    static void layOut(View view) {
        // Exact 1080 by 4000 pixel specs give lists a size, so a RecyclerView lays out and
        // attaches its rows; before this getChildCount() can be zero.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    // endregion

    @Test
    public void aNewTaskWithATitleIsCreatedInTheCurrentListAndAnEmptyOneIsNot() {
        // Counted in the current list before any editor opens, so both checks below compare
        // against it.
        int before = dao.getTasks(currentList(), true).size();

        TaskEditorActivity empty = newTaskEditor();
        // An editor closed with an empty title must leave the count unchanged.
        pressBack(empty);
        assertEquals(before, dao.getTasks(currentList(), true).size());

        TaskEditorActivity editor = newTaskEditor();
        ((EditText) editor.findViewById(R.id.taskName)).setText("Buy milk");
        pressBack(editor);

        Task task = createdTask("Buy milk");
        // The new task takes the list the main screen shows.
        assertEquals(currentList().getId(), task.getTaskListID());
        assertEquals(before + 1, dao.getTasks(currentList(), true).size());
        // Reopening from the database proves the title was stored, not only kept in the closed
        // editor.
        TaskEditorActivity reopened = openTaskEditor(task.getId());
        assertEquals("Buy milk", ((EditText) reopened.findViewById(R.id.taskName)).getText().toString());
    }

    @Test
    public void dueAndStartDateTimeDurationAndAPickedTimeZoneAreSavedAndShownAgain() {
        Task task = createTask("Call the bank");
        TaskEditorActivity editor = openTaskEditor(task.getId());

        // Page 0 is the dates page; its due tab is the one shown first, and the assertions below
        // expect this shortcut to set tomorrow as the due date.
        openPage(editor, 0);
        find(editor, R.id.bottomShortcutSecond).performClick();
        settle();
        // Tapping the current-time indicator opens the platform time picker, which is read back as
        // the latest dialog.
        find(editor, R.id.taskDatesCurrentTimeIndicator).performClick();
        settle();
        android.app.TimePickerDialog timeDialog = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 is stored below as 1430, hours times 100 plus minutes: 14 × 100 + 30.
        timeDialog.updateTime(14, 30);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((TabLayout) find(editor, R.id.taskDatesTabSelector)).getTabAt(1).select();
        settle();
        find(editor, R.id.bottomShortcutFirst).performClick();
        settle();
        // the duration tab's second shortcut is one hour
        ((TabLayout) find(editor, R.id.taskDatesTabSelector)).getTabAt(2).select();
        settle();
        // Stored below as 3600, one hour in seconds.
        find(editor, R.id.bottomShortcutSecond).performClick();
        settle();

        // The long press on the due-date viewer starts the time zone picker for a result.
        editor.findViewById(R.id.miniViewerDueDate).findViewById(R.id.editorViewContainer).performLongClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(TimeZonePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is built by hand from the started intent; Robolectric does not start it.
        TimeZonePickerActivity zones = Robolectric.buildActivity(TimeZonePickerActivity.class, picker).setup().get();
        settle();
        ((EditText) zones.findViewById(R.id.txtFilter)).setText("Japan");
        // The filter is applied after a delay, so the list is laid out again on each try until a
        // row showing "Japan" appears.
        waitFor(() -> {
            RecyclerView rows = (RecyclerView) zones.findViewById(R.id.timeZonePickerRecyclerView);
            layOut(rows);
            return rowWithText(rows, "Japan") != null;
        });
        RecyclerView rows = (RecyclerView) zones.findViewById(R.id.timeZonePickerRecyclerView);
        // Tapping a row picks that zone and finishes the picker with a result.
        rowWithText(rows, "Japan").findViewById(R.id.rootView).performClick();
        settle();
        assertTrue(zones.isFinishing());
        // The picker's result code and data are handed back to the editor as the system would do
        // on return.
        shadowOf(editor).receiveResult(picker, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        settle();

        Task saved = dao.getTaskById(task.getId());
        // the dates were set in the user's zone, before the task got its own
        assertEquals(TimeUtils.tomorrowStartMillis(), saved.getDueDate());
        // 14:30 read back as 1430.
        assertEquals(1430, saved.getDueTime());
        assertEquals(TimeUtils.todayStartMillis(), TimeUtils.startOfDayMillis(saved.getStartDate()));
        assertEquals(3600, saved.getTaskDuration());
        // Compared by display name in Locale.US, so the check does not depend on which zone id the
        // picker stores.
        assertEquals("Japan Standard Time", TimeZone.getTimeZone(saved.getTimeZoneId()).getDisplayName(Locale.US));
        TaskEditorActivity reopened = openTaskEditor(task.getId());
        // All four viewers are expected visible in a freshly opened editor, so each value was
        // stored.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.miniViewerTimeZone).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.miniViewerDueDate).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.miniViewerStartDate).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.miniViewerDuration).getVisibility());
    }

    @Test
    public void aStartDateYearsAgoOpensOnTheStartTabAndIsKept() {
        Task task = createTask("Sort the old files");
        // Five years of 365 days each, 1825 days before today.
        long yearsAgo = TimeUtils.dayOffsetMillis(-5 * 365);
        task.setStartDate(yearsAgo);
        // Stored straight through the DAO, so the editor first meets the date on opening.
        dao.saveTask(task, true);
        TaskEditorActivity editor = openTaskEditor(task.getId());

        openPage(editor, 0);
        ((TabLayout) find(editor, R.id.taskDatesTabSelector)).getTabAt(1).select();
        settle();
        // Opening the start tab must leave the stored start date exactly as it was, to the
        // millisecond.
        assertEquals(yearsAgo, dao.getTaskById(task.getId()).getStartDate());
    }

    @Test
    public void aWeeklyRepeatMovesTheTaskToTheNextWeekWhenItIsCompleted() {
        Task task = createTask("Water the plants");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        openPage(editor, 0);
        find(editor, R.id.bottomShortcutFirst).performClick();
        settle();

        // Page 2 is the repeat page; its preset rows exist only once laid out, hence layOut before
        // clickPreset.
        openPage(editor, 2);
        RecyclerView presets = (RecyclerView) find(editor, R.id.repeatPresetsList);
        layOut(presets);
        // The preset is matched by its localized label, read from the same string resource the
        // list shows.
        clickPreset(presets, editor.getString(R.string.v2_repeat_preset_weekly));
        settle();
        Task repeating = dao.getTaskById(task.getId());
        // Any non-zero recurrence type counts as repeating here.
        assertTrue(repeating.getRecurrenceType() != 0);

        // Tapping the type icon completes the task; with a repeat set, the task is expected to
        // stay open and move forward.
        editor.findViewById(R.id.taskTypeIcon).performClick();
        settle();
        Task next = dao.getTaskById(task.getId());
        assertFalse(next.isCompleted());
        // Seven days from today, computed in the task's own time zone.
        assertEquals(TimeUtils.dayOffsetMillis(7, next.getDynTimeZone()), next.getDueDate());
        assertTrue(rowText(openTaskEditor(task.getId()), R.id.miniViewerRepeat).length() > 0);
    }

    @Test
    public void typePriorityAndStarAreSavedAndTheProjectGetsSubtasksFromQuickAdd() {
        Task task = createTask("Move house");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        // The expand icon is tapped before each of the three choices: type, priority and star.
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
        // Two lines in the same quick-add screen; the screen stays open after each Done.
        quickAddLine(quickAdd, "Book the van", 0);
        quickAddLine(quickAdd, "Pack the books", 0);
        List<String> subtasks = new ArrayList<>();
        for (Task subtask : dao.getSubTasks(project))
            subtasks.add(subtask.getTitle());
        // The titles are put into the message so a failure lists what was stored.
        assertTrue(subtasks.toString(), subtasks.contains("Book the van") && subtasks.contains("Pack the books"));
        // Adding subtasks must not change the project's type.
        assertEquals(TaskType.PROJECT, dao.getTaskById(task.getId()).getTaskType());
    }

    @Test
    public void quickAddCreatesATaskFromOneLineWithTheDueDateItWasGiven() {
        QuickAddActivity quickAdd = quickAddFromMainScreen();
        // quick add uses the default list unless its setting says otherwise, and shows its name
        TaskList defaultList = dao.getListForNewTask(null, null, true);
        assertEquals(defaultList.getTitle(), ((EditText) quickAdd.findViewById(R.id.txtListName)).getText().toString());
        // The spaces around the title are typed on purpose: the lookup below expects the title
        // without them.
        quickAddLine(quickAdd, "  Pay the rent  ", R.id.bottomShortcutSecond);

        Task task = null;
        for (Task added : dao.getTasks(defaultList, true))
            if ("Pay the rent".equals(added.getTitle()))
                task = added;
        assertNotNull(task);
        // The second due shortcut is expected to give tomorrow's start.
        assertEquals(TimeUtils.tomorrowStartMillis(), task.getDueDate());
        // the dialog stays open with an empty line for the next task
        assertEquals("", ((EditText) quickAdd.findViewById(R.id.txtTaskTitle)).getText().toString());
        assertFalse(quickAdd.isFinishing());

        // a blank line is not saved: done does nothing
        int tasks = dao.getTasks(defaultList, true).size();
        // Three spaces only; Done must neither store a task nor close quick add.
        quickAddLine(quickAdd, "   ", 0);
        assertEquals(tasks, dao.getTasks(defaultList, true).size());
        assertFalse(quickAdd.isFinishing());
    }

    @Test
    public void aTaskMovesToTheListPickedFromItsListRibbon() {
        Task task = createTask("Renew passport");
        // A second list is stored first so the picker has somewhere to move the task; its id
        // "errands" is what the faked result names.
        TaskList other = new TaskList();
        other.setId("errands");
        other.setTitle("Errands");
        dao.saveTaskList(other, true);
        TaskEditorActivity editor = openTaskEditor(task.getId());

        // Tapping the ribbon starts the list picker for a result.
        editor.findViewById(R.id.taskListRibbonView).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MoveToListPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is faked: OK with the chosen list's id under the picker's extra key.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(MoveToListPickerActivity.EXTRA_DATA, "errands"));
        settle();

        assertEquals("errands", dao.getTaskById(task.getId()).getTaskListID());
        // The open editor's ribbon must show the new list at once, and the reopened editor must
        // show it again.
        assertTrue(rowText(editor, R.id.taskListRibbonView).contains("Errands"));
        assertTrue(rowText(openTaskEditor(task.getId()), R.id.taskListRibbonView).contains("Errands"));
    }

    @Test
    public void anAlertFromAPresetAndACustomOneAreAddedAndOneIsRemoved() {
        Task task = createTask("Dentist");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        // A due date is set before the alerts page is used.
        openPage(editor, 0);
        find(editor, R.id.bottomShortcutSecond).performClick();
        settle();

        // Page 1 is the alerts page; its new-alert entry starts the alert editor for a result.
        openPage(editor, 1);
        find(editor, R.id.newAlertTxt).performClick();
        AlertEditorActivity presets = startAlertEditor(editor);
        RecyclerView presetList = (RecyclerView) presets.findViewById(R.id.presetsList);
        layOut(presetList);
        // The preset row whose label formatAlertPreset builds for -15 is clicked, so the label
        // matches the one the list shows.
        clickPreset(presetList, AlertPresetUtils.formatAlertPreset(presets, -15));
        saveAlert(editor, presets);

        find(editor, R.id.newAlertTxt).performClick();
        AlertEditorActivity custom = startAlertEditor(editor);
        ((TabLayout) custom.findViewById(R.id.alertModesTabSelector)).getTabAt(1).select();
        settle();
        custom.findViewById(R.id.fixedModeTimeBtn).performClick();
        settle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // Set to 8:00 before confirming with the positive button.
        time.updateTime(8, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        saveAlert(editor, custom);

        // Both the preset alert and the fixed one must be registered for the task.
        assertEquals(2, AlertsManager.getAlarmsForTask(task.getId()).size());
        RecyclerView alerts = (RecyclerView) find(editor, R.id.alertsList);
        layOut(alerts);
        // The row's delete action is clicked directly, without the swipe that reveals it.
        alerts.getChildAt(0).findViewById(R.id.swipeOutDeleteAction).performClick();
        settle();

        assertEquals(1, AlertsManager.getAlarmsForTask(task.getId()).size());
        TaskEditorActivity reopened = openTaskEditor(task.getId());
        // The alerts viewer (its id spelt as it stands) must still show text with one alert left.
        assertTrue(rowText(reopened, R.id.miniViewerAlers).length() > 0);
        openPage(reopened, 1);
        RecyclerView shown = (RecyclerView) find(reopened, R.id.alertsList);
        layOut(shown);
        // The reopened list must hold exactly the one remaining alert.
        assertEquals(1, shown.getAdapter().getItemCount());
    }

    private static AlertEditorActivity startAlertEditor(TaskEditorActivity editor) {
        // Pops the intent the task editor started for a result and checks it names the alert
        // editor before building it.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(AlertEditorActivity.class.getName(), intent.getComponent().getClassName());
        AlertEditorActivity alertEditor = Robolectric.buildActivity(AlertEditorActivity.class, intent).setup().get();
        settle();
        return alertEditor;
    }

    /** The alert editor's Save, and its result handed back to the task editor. */
    private static void saveAlert(TaskEditorActivity editor, AlertEditorActivity alertEditor) {
        Toolbar toolbar = (Toolbar) alertEditor.findViewById(R.id.toolbar);
        // Save is run through the toolbar's menu as a tap would; it must finish the alert editor.
        toolbar.getMenu().performIdentifierAction(R.id.v2_action_save, 0);
        assertTrue(alertEditor.isFinishing());
        // The alert editor's own intent is passed as the request intent, since it is the one the
        // task editor started.
        shadowOf(editor).receiveResult(alertEditor.getIntent(), shadowOf(alertEditor).getResultCode(), shadowOf(alertEditor).getResultIntent());
        settle();
    }

    @Test
    public void notesWrittenInTheNotesEditorAreSavedAndShownAgain() {
        Task task = createTask("Recipe");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        // Tapping the notes preview starts the notes editor for a result; that intent is reused
        // when the result is handed back.
        editor.findViewById(R.id.taskNotePreview).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        NotesEditorActivity notes = Robolectric.buildActivity(NotesEditorActivity.class, intent).setup().get();
        settle();

        ((EditText) notes.findViewById(R.id.editableEditText)).setText("200 g flour\n2 eggs");
        settle();
        // Back in the notes editor sets its result and finishes it; the result is then passed back
        // by hand.
        pressBack(notes);
        shadowOf(editor).receiveResult(intent, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        settle();

        // The stored notes must match exactly, the line break included.
        assertEquals("200 g flour\n2 eggs", dao.loadNotes(task.getId()));
        assertTrue(rowText(openTaskEditor(task.getId()), R.id.miniViewerNotes).contains("2 eggs"));
    }

    @Test
    public void tagsTypedIntoTheTagsRowAreSavedAndARemovedOneIsGone() {
        Task task = createTask("Tax return");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        TokenCompleteTextView<?> tags = (TokenCompleteTextView<?>) editor.findViewById(R.id.taskTagsPreview);
        tags.requestFocus();
        // Each comma closes the text before it into a token, so this types two tags; the trailing
        // comma closes the second.
        type(tags, "finance,home,");
        // Losing focus is what the test expects to store the tags.
        tags.clearFocus();
        settle();
        assertEquals(2, dao.getTaskById(task.getId()).getTagsCount());

        TaskEditorActivity reopened = openTaskEditor(task.getId());
        TokenCompleteTextView<?> shown = (TokenCompleteTextView<?>) reopened.findViewById(R.id.taskTagsPreview);
        assertEquals(2, shown.getObjects().size());
        shown.requestFocus();
        // the delete key right after the first tag removes it
        shown.setSelection(firstTokenEnd(shown) + 2);
        // The delete key there is expected to remove the whole first token, not a single
        // character.
        shown.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        shown.clearFocus();
        settle();

        Task saved = dao.getTaskById(task.getId());
        assertEquals(1, saved.getTagsCount());
        // "home" stays and "finance" is gone after the delete.
        assertTrue(saved.getTags().contains("home"));
        assertFalse(saved.getTags().contains("finance"));
    }

    @Test
    public void aTagPickedFromTheSuggestionsIsSavedAsThatTag() {
        // A first task tagged "finance" gives the suggestions something that starts with "fin".
        Task tagged = createTask("Tax return");
        TokenCompleteTextView<?> first = (TokenCompleteTextView<?>) openTaskEditor(tagged.getId()).findViewById(R.id.taskTagsPreview);
        first.requestFocus();
        type(first, "finance,");
        first.clearFocus();
        settle();

        Task task = createTask("Pay rent");
        TokenCompleteTextView<?> tags = (TokenCompleteTextView<?>) openTaskEditor(task.getId()).findViewById(R.id.taskTagsPreview);
        tags.requestFocus();
        settle();
        // Three letters are typed without a comma, so no token is closed and the field only
        // suggests.
        type(tags, "fin");
        // The drop-down is shown by hand if typing did not show it.
        if (!tags.isPopupShowing())
            tags.showDropDown();
        // The popup is read from the widget's private mPopup field, as the field exposes no getter
        // for its list.
        android.widget.ListView suggestions = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(tags, "mPopup")).getListView();
        // The first suggestion's view is built at position 0 and clicked as the user would tap it.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        settle();
        tags.clearFocus();
        settle();

        Task saved = dao.getTaskById(task.getId());
        assertEquals(1, saved.getTagsCount());
        // Only the start is compared, so the check passes whatever follows the tag in the stored
        // text.
        assertTrue(saved.getTags().startsWith("finance"));
    }

    @Test
    public void aLocationAddedFromTheLocationPageIsSetOnTheTask() {
        Task task = createTask("Buy paint");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        // Page 4 is the location page.
        openPage(editor, 4);
        find(editor, R.id.newLocationTxt).performClick();
        // the fine-location permission is asked first; granted, the location editor follows
        Intent ask = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PermissionObtainerActivity.class.getName(), ask.getComponent().getClassName());
        // The permission is granted before the OK result arrives, so the editor finds it granted
        // when it goes on to start the location editor.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(editor).receiveResult(ask, Activity.RESULT_OK, new Intent());
        settle();
        Intent add = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(LocationAddEditActivity.class.getName(), add.getComponent().getClassName());
        Location shop = new Location();
        shop.setTitle("Hardware store");
        shop.setAddress("1 Main Street");
        dao.addMissingLocations(Collections.singletonList(shop), false, true); // what the location editor stores
        // The location editor's result is faked: the location formatted by LocationsUtil under the
        // "data" key.
        shadowOf(editor).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("data", LocationsUtil.formatLocation(shop)));
        settle();

        Task saved = dao.getTaskById(task.getId());
        assertEquals(1, saved.getLocationsCount());
        assertTrue(saved.getLocations().contains("Hardware store"));
        LocationsEditText shownLocations = (LocationsEditText) openTaskEditor(task.getId()).findViewById(R.id.taskLocationsPreview);
        // The reopened editor's field holds location objects; the first one must carry the stored
        // title.
        assertEquals("Hardware store", ((Location) shownLocations.getObjects().get(0)).getTitle());
    }

    @Test
    public void aCallActionIsSetFromTheActionPageAndRunFromTheRibbon() {
        Task task = createTask("Call mum");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        // Page 3 is the action page.
        openPage(editor, 3);
        find(editor, R.id.btnActionCall).performClick();
        settle();
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the call options opens a text input dialog for the number.
        pickItem(options, 2);
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("+43 1 234567");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        settle();

        Task saved = dao.getTaskById(task.getId());
        // A typed number is stored as the ENTERED_CALL type with the number as its value.
        assertEquals(ActionType.ENTERED_CALL, saved.getActionType());
        assertEquals("+43 1 234567", saved.getActionValue());
        TaskEditorActivity reopened = openTaskEditor(task.getId());
        reopened.findViewById(R.id.taskActionRibbonView).performClick();
        // Tapping the action ribbon in a reopened editor must start an intent whose data is a tel:
        // address.
        Intent call = shadowOf(reopened).getNextStartedActivity();
        assertNotNull(call);
        assertTrue(call.getDataString(), call.getDataString().startsWith("tel:"));
    }

    @Test
    public void aSecondContactPickedForTheCallActionReplacesTheFirst() {
        Task task = createTask("Call the plumber");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        openPage(editor, 3);
        // Two contacts are picked in turn, 7 then 8; the check below expects the second to replace
        // the first.
        for (String contactId : new String[] {"7", "8"}) {
            Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
            // The fake cursor holds the contact's id and display name and is registered for that
            // contact's uri, so the editor's query finds it.
            RoboCursor row = new RoboCursor();
            row.setColumnNames(Arrays.asList("_id", "display_name"));
            row.setResults(new Object[][] {{contactId, "Plumber " + contactId}});
            shadowOf(editor.getContentResolver()).setCursor(contact, row);
            find(editor, R.id.btnActionCall).performClick();
            settle();
            pickItem((MaterialDialog) ShadowDialog.getLatestDialog(), 0); // pick a contact
            Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
            // The contact picker's result is faked with the contact's uri as the data.
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
            settle();
        }
        // Only the end of the stored value is checked, and it must name contact 8.
        assertTrue(dao.getTaskById(task.getId()).getActionValue().endsWith("/contacts/8"));
    }

    static void pickItem(MaterialDialog dialog, int index) {
        // Rows exist only after layout; the index counts laid-out children, which matches item
        // positions while every item fits.
        RecyclerView items = dialog.getRecyclerView();
        layOut(items);
        items.getChildAt(index).performClick();
        settle();
    }

    @Test
    public void aPictureIsAttachedFromTheAttachmentPageAndShownInTheViewer() throws Exception {
        Task task = createTask("Fix the fence");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fence.png");
        // A 40 by 30 bitmap written as PNG; it is both the picked file and the content the camera
        // branch writes.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a camera app is there to take the photo
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        TaskEditorActivity editor = openTaskEditor(task.getId());
        openPage(editor, 5);
        find(editor, R.id.btnTakePhoto).performClick();
        Intent take = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The editor may start either a capture intent or a content pick; each branch fakes the
        // result that intent expects.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(take.getAction())) {
            // the camera writes the photo where the editor asked and returns no data
            // (the file the provider's content uri stands for; the test writes it directly)
            Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The capture output's last path segment must be the draft file name the attachments
            // manager uses.
            assertEquals(AttachmentsFileManager.draftFileName, output.getLastPathSegment());
            try (OutputStream out = new FileOutputStream(new File(AttachmentsFileManager.getAttachmentsDir(), AttachmentsFileManager.draftFileName))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Capture results carry no data; the editor reads the draft file written above.
            shadowOf(editor).receiveResult(take, Activity.RESULT_OK, null);
        } else {
            // without the app's file provider the editor lets the user pick a picture instead
            assertEquals(Intent.ACTION_GET_CONTENT, take.getAction());
            // The pick branch returns the cache file's uri as the result data.
            shadowOf(editor).receiveResult(take, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        settle();

        Task saved = dao.getTaskById(task.getId());
        assertTrue(saved.isImageAttached());
        File stored = saved.getTaskPicture().getPictureFile();
        // The stored picture file must exist on disk, not only be referenced.
        assertTrue(stored.exists());

        TaskEditorActivity reopened = openTaskEditor(task.getId());
        openPage(reopened, 5);
        // Tapping the preview starts the image viewer, which is built to read the path it was
        // given.
        find(reopened, R.id.photoPreview).performClick();
        Intent viewer = shadowOf(reopened).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        ImageViewerActivity shown = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        // The viewer's intent carries the stored picture's path under "task_picture_test".
        assertEquals(stored.getPath(), shown.getIntent().getStringExtra("task_picture_test"));
    }

    @Test
    public void anAudioNoteIsRecordedOnceTheMicrophoneIsAllowedAndKeptWithTheTask() throws Exception {
        Task task = createTask("Song idea");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        openPage(editor, 5);

        // without the microphone permission the permission screen is asked first
        find(editor, R.id.btnRecordAudio).performClick();
        settle();
        Intent ask = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PermissionObtainerActivity.class.getName(), ask.getComponent().getClassName());
        // Nothing may be attached while the permission is missing.
        assertFalse(dao.getTaskById(task.getId()).isAudioNoteAttached());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted, the second tap starts recording instead of asking.
        find(editor, R.id.btnRecordAudio).performClick();
        settle();
        // the recorder writes its draft (no microphone here: the test writes the bytes)
        File draft = new File(AttachmentsFileManager.getAttachmentsDir(), "audio-attachment.draft.m4a");
        // Bytes are written to the draft file so it exists and is not empty when recording stops.
        try (OutputStream out = new FileOutputStream(draft)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        }
        // Stopping is expected to turn the draft into the task's audio note.
        find(editor, R.id.btnStopRecordAudio).performClick();
        settle();

        Task saved = dao.getTaskById(task.getId());
        assertTrue(saved.isAudioNoteAttached());
        assertTrue(saved.getTaskAudio().audioFileExists());
        assertEquals(View.VISIBLE, openTaskEditor(task.getId()).findViewById(R.id.miniViewerAudio).getVisibility());
    }

    @Test
    public void thePagesClearItemIsShownInTheEditorToolbarAndClearsTheDates() {
        Task task = createTask("Renew the passport");
        TaskEditorActivity editor = openTaskEditor(task.getId());
        // The toolbar is reached through the app bar layout, which holds the menu items the pages
        // add.
        Toolbar toolbar = ((FlexibleAppBarLayout) editor.findViewById(R.id.editorAppBarLayout)).getToolbar();
        openPage(editor, 0);
        find(editor, R.id.bottomShortcutSecond).performClick();
        settle();
        // The clear item must be visible and enabled once the dates page shows a date.
        MenuItem clear = toolbar.getMenu().findItem(R.id.v2_clear_button);
        assertTrue(clear.isVisible() && clear.isEnabled());

        toolbar.getMenu().performIdentifierAction(R.id.v2_clear_button, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        // The stored due date must read as unset, as TimeUtils defines it.
        assertTrue(TimeUtils.isUnset(dao.getTaskById(task.getId()).getDueDate()));
    }

    @Test
    public void aPhotoIsSharedAsAContentUriWithAReadGrant() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whiteboard.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An editor started by ACTION_SEND with a file uri, not through the main screen;
        // startEditor still records it for closing.
        TaskEditorActivity editor = startEditor(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)).setClass(RuntimeEnvironment.getApplication(), TaskEditorActivity.class));
        openPage(editor, 5);
        find(editor, R.id.btnPhotoShare).performClick();

        // The share button starts a chooser; the send intent it wraps is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be a content uri of the app's file provider authority, not the
        // file uri it came in as.
        assertEquals("content://" + AttachmentsFileManager.fileProviderAuthority, stream.getScheme() + "://" + stream.getAuthority());
        // The read grant flag must be set so the receiving app may open that uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aSearchSetWithTheActionPagesDefaultOptionSearchesTheWebForTheTitle() {
        TaskEditorActivity editor = openTaskEditor(createTask("Roman landmarks").getId());
        openPage(editor, 3);
        find(editor, R.id.btnActionGoogle).performClick();
        // Item 1 of the dialog the search action opens is the option chosen here.
        pickItem((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
        editor.findViewById(R.id.taskActionRibbonView).performClick();
        Intent search = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The title is percent-encoded in the query: the space in "Roman landmarks" becomes %20.
        assertTrue(search.getDataString(), search.getDataString().endsWith("/search?q=Roman%20landmarks"));
    }

    @Test
    public void sharedTextBecomesANewTaskInTheEditor() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read the article")
                .setClass(RuntimeEnvironment.getApplication(), TaskEditorActivity.class);
        TaskEditorActivity editor = startEditor(share);
        // The shared text fills the title field before the user types anything.
        assertEquals("Read the article", ((EditText) editor.findViewById(R.id.taskName)).getText().toString());
        pressBack(editor);

        // Back stores it in the default list for new tasks, where sharedTask looks.
        assertNotNull(sharedTask("Read the article"));
    }

    @Test
    public void aSharedLinkWithASubjectBecomesAnOpenUrlActionAndASharedPictureIsAttached() throws Exception {
        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/recipe").putExtra(Intent.EXTRA_SUBJECT, "Lemon cake")
                .setClass(RuntimeEnvironment.getApplication(), TaskEditorActivity.class);
        // The subject becomes the title, and back stores the task at once.
        pressBack(startEditor(link));
        Task linked = sharedTask("Lemon cake");
        assertNotNull(linked);
        // The shared address is kept as the task's action value.
        assertEquals("https://example.org/recipe", linked.getActionValue());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picture = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))
                .setClass(RuntimeEnvironment.getApplication(), TaskEditorActivity.class);
        TaskEditorActivity editor = startEditor(picture);
        ((EditText) editor.findViewById(R.id.taskName)).setText("Receipt");
        settle();
        pressBack(editor);
        Task pictured = sharedTask("Receipt");
        assertNotNull(pictured);
        assertTrue(pictured.isImageAttached());
        // The shared picture must be copied into a file the task keeps.
        assertTrue(pictured.getTaskPicture().pictureFileExists());
    }

    @Test
    public void anAssistantNoteIsSavedAtOnceWithoutTheEditor() {
        // The note intent names no class, only the action, type and text extra.
        Intent note = new Intent("com.google.android.gms.actions.CREATE_NOTE").setType("text/plain")
                .putExtra("com.google.android.gms.actions.extra.TEXT", "Buy stamps");
        // the assistant's intent names no class: the system resolves it through the manifest
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(note, PackageManager.MATCH_DEFAULT_ONLY);
        // Exactly one activity in the manifest handles it, and it must be the task editor.
        assertEquals(1, handlers.size());
        assertEquals(TaskEditorActivity.class.getName(), handlers.get(0).activityInfo.name);
        TaskEditorActivity editor = Robolectric.buildActivity(TaskEditorActivity.class, note).setup().get();
        settle();
        // The editor stores the note during setup and finishes without showing itself.
        assertTrue(editor.isFinishing());
        assertNotNull(sharedTask("Buy stamps"));
        // The toast names the list the note went to, formatted with the same string resource.
        assertEquals(editor.getString(R.string.v2_task_created_in_list, dao.getListForNewTask(null, null, true).getTitle()),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAssistantNoteWithANameIsTitledByTheNameAndKeepsItsTextInTheNotes() {
        Intent note = new Intent("com.google.android.gms.actions.CREATE_NOTE").setType("text/plain")
                .putExtra("com.google.android.gms.actions.extra.NAME", "Post office")
                .putExtra("com.google.android.gms.actions.extra.TEXT", "Buy stamps and send the parcel")
                .setClass(RuntimeEnvironment.getApplication(), TaskEditorActivity.class);
        // The name extra titles the task, and the text goes into its notes.
        Robolectric.buildActivity(TaskEditorActivity.class, note).setup();
        settle();
        Task task = sharedTask("Post office");
        assertNotNull(task);
        assertEquals("Buy stamps and send the parcel", task.getNotes());
    }

    @Test
    public void aSecondDoneWhileQuickAddShowsTheSavedLineDoesNotSaveItTwice() {
        QuickAddActivity quickAdd = quickAddFromMainScreen();
        TaskList defaultList = dao.getListForNewTask(null, null, true);
        EditText title = (EditText) quickAdd.findViewById(R.id.txtTaskTitle);
        title.setText("Water the plants");
        // Two Done actions with no settle in between, so the second arrives before the first
        // save's follow-up work runs.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        int saved = 0;
        for (Task added : dao.getTasks(defaultList, true))
            if ("Water the plants".equals(added.getTitle()))
                saved++;
        // Exactly one task with the title may exist in the default list.
        assertEquals(1, saved);
    }

    @Test
    public void theNewTaskLauncherShortcutOpensTheEditorForANewTask() throws Exception {
        // the launcher starts the intent of the shortcut the app declares
        Intent shortcut = null;
        // The shortcuts resource is parsed so the test starts the exact intent the launcher would.
        XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.shortcuts);
        String android = "http://schemas.android.com/apk/res/android";
        boolean newTask = false;
        // newTask is reset at each shortcut tag, so an intent is taken only inside the shortcut
        // whose id is new_task; if it has several intents, the last one wins.
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next())
            if (event == XmlResourceParser.START_TAG && "shortcut".equals(xml.getName()))
                newTask = "new_task".equals(xml.getAttributeValue(android, "shortcutId"));
            else if (event == XmlResourceParser.START_TAG && "intent".equals(xml.getName()) && newTask)
                shortcut = new Intent(xml.getAttributeValue(android, "action")).setClassName(
                        xml.getAttributeValue(android, "targetPackage"), xml.getAttributeValue(android, "targetClass"));
        assertNotNull("the new-task shortcut is declared", shortcut);

        TaskEditorActivity editor = startEditor(shortcut);
        // A shortcut-started editor must open with an empty title.
        assertEquals("", ((EditText) editor.findViewById(R.id.taskName)).getText().toString());
        ((EditText) editor.findViewById(R.id.taskName)).setText("Call the plumber");
        pressBack(editor);

        assertNotNull(sharedTask("Call the plumber"));
    }

    /** A task shared into the app lands in the list a new task without a list goes to. */
    private Task sharedTask(String title) {
        // Returns null rather than throwing, so callers decide with assertNotNull.
        for (Task task : dao.getTasks(dao.getListForNewTask(null, null, true), true))
            if (title.equals(task.getTitle()))
                return task;
        return null;
    }

    /** Waits (real time, for debounced input) until the condition holds, at most two seconds. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        try {
            // Up to 40 tries with 50 ms of real sleep after each failed one (2 seconds of sleeps),
            // plus each settle's own time.
            for (int i = 0; i < 40; i++) {
                settle();
                // An exception from the condition is rethrown as an AssertionError, so the test
                // fails instead of erroring.
                if (condition.call())
                    return;
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Returns the first laid-out row whose visible text contains the given text, or null if none
     * does.
     */
    static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder shown = new StringBuilder();
            texts(list.getChildAt(i), shown);
            if (shown.toString().contains(text))
                return list.getChildAt(i);
        }
        return null;
    }

    /** Where the first token's span ends (its ", " separator follows). */
    static int firstTokenEnd(EditText field) {
        Editable text = field.getText();
        // The ImageSpan with the smallest start is the first token; its end is returned, or -1
        // when the field holds no token.
        int start = Integer.MAX_VALUE, end = -1;
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class))
            if (text.getSpanStart(span) < start) {
                start = text.getSpanStart(span);
                end = text.getSpanEnd(span);
            }
        return end;
    }

    /** Types the text a key at a time, each comma closing a token as it does on the keyboard. */
    static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // One character per append with a settle after each, so the field's text handling sees
            // every comma on its own, as it does with key presses.
            field.getText().append(c);
            settle();
        }
    }

    /**
     * A preset is matched by exact label; its click wrapper is tapped, not the row itself.
     */
    static void clickPreset(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.presetListItemName);
            // Rows without a preset name view are skipped.
            if (title != null && name.contentEquals(title.getText())) {
                row.findViewById(R.id.presetListItemOpenClickWrapper).performClick();
                return;
            }
        }
        // Fails when no laid-out row carries the label, which includes rows never laid out.
        throw new AssertionError("preset shown: " + name);
    }

    /**
     * The same lookup as createTask's, for a task the test made with its own editor steps.
     */
    private Task createdTask(String title) {
        for (Task task : dao.getTasks(currentList(), true))
            if (title.equals(task.getTitle()))
                return task;
        throw new AssertionError("task created: " + title);
    }
}
