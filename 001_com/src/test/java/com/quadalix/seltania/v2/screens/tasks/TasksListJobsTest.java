/*
 * Drives the main screen under Robolectric the way a user would. Each test starts MainAppActivity
 * from a launcher intent, seeds the Garden and Errands lists and a Garden project with two
 * sub-tasks through the DAO, then taps views, context menus and dialogs. It checks both what the
 * task RecyclerView shows and what the DAO has stored. Every interaction is followed by settle(),
 * which drains the main looper several times so background loads land before the assertions run.
 * choose and settle are public static and are also used by the calendar sheet test.
 */
package com.quadalix.seltania.v2.screens.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quadalix.seltania.v2.screens.lists.editors.lists.ListEditorsJobsTest.layOut;
import static com.quadalix.seltania.v2.screens.sidepanel.SidePanelJobsTest.openSidePanel;
import static com.quadalix.seltania.v2.screens.sidepanel.SidePanelJobsTest.tagRow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.ListType;
import com.quadalix.seltania.model.types.SortBy;
import com.quadalix.seltania.model.types.TaskType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerFragment;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.AbstractListViewHolder;
import com.quadalix.seltania.v2.screens.tasks.adapters.TasksRecyclerAdapter;
import com.quadalix.seltania.v2.screens.tasks.displaymode.TasksListDisplayMode;
import com.quadalix.seltania.v2.screens.tasks.displaymode.TasksListDisplayModeHUDFrameLayout;
import com.quadalix.seltania.v2.screens.tasks.search.range.SearchDateRangeFrameLayout;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskViewContent;
import com.quadalix.seltania.v2.utils.SortByUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The jobs of the task list and the lists panel, as a user does them on the main screen: the
 * program starts (Application from the manifest, then MainAppActivity), then the taps follow.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksListJobsTest {
    @Rule
    public final StartedActivities activities = new StartedActivities();

    /**
     * The controller is kept, not just the activity, so a test can call recreate() on it; after
     * that, activity must be fetched again from mainScreen.
     */
    private ActivityController<MainAppActivity> mainScreen;
    private MainAppActivity activity;
    /**
     * Assigned in start() only after the activity has been set up and settled, and read from
     * A2DOApplication rather than created here.
     */
    private TodoDAO dao;
    private TaskList garden;
    private TaskList errands;
    /**
     * A PROJECT-type task in Garden that holds "Paint shed" and "Fix door"; the project test taps
     * its row and compares the shown titles with the DAO's sub-tasks.
     */
    private Task project;

    @Before
    public void start() {
        // An ACTION_MAIN intent with the LAUNCHER category, the same intent the home screen sends
        // when the app icon is tapped.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first settle.
        mainScreen = activities.buildActivity(MainAppActivity.class, launcher).setup();
        activity = mainScreen.get();
        settle();
        dao = A2DOApplication.getTodoDAO();

        // Three top-level Garden tasks and two Errands tasks; the tests look them up by these
        // exact titles through taskTitled.
        garden = newList("Garden");
        errands = newList("Errands");
        newTask(garden, null, "Water roses");
        newTask(garden, null, "Plant tulips");
        newTask(garden, null, "Rake leaves");
        newTask(errands, null, "Buy milk");
        newTask(errands, null, "Post letter");
        // The project is reassigned to the instance saveTask returns, and that saved instance is
        // then passed as the parent of the two sub-tasks.
        project = dao.createNewTask(garden, null, false, false);
        project.setTitle("Shed");
        project.setTaskType(TaskType.PROJECT);
        project = dao.saveTask(project, true);
        newTask(garden, project, "Paint shed");
        newTask(garden, project, "Fix door");
        // Lets the shown list pick up the rows added after the screen first loaded.
        settle();
    }

    /**
     * Every seeded list starts sorted by due date, so picking Title in the sort test is a real
     * change of the list's sort field.
     */
    private TaskList newList(String title) {
        TaskList list = new TaskList(true);
        list.setTitle(title);
        list.setSortBy(SortBy.DUE);
        return dao.saveTaskList(list, true);
    }

    /**
     * A null parent makes a top-level task; the saved instance is returned so callers hold what
     * the DAO stored.
     */
    private Task newTask(TaskList list, Task parent, String title) {
        Task task = dao.createNewTask(list, parent, false, false);
        task.setTitle(title);
        return dao.saveTask(task, true);
    }

    // region helpers

    /** Lets posted work and background loads finish. */
    public static void settle() {
        // Fifteen rounds of idle plus a 40 ms sleep, about 600 ms of wall time, give background
        // threads time to post results that the next idle then runs.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException ignored) {
            }
        }
        // A final idle runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up on every call, because opening a project or going back changes which fragment is
     * active.
     */
    private TasksListFragment tasks() {
        return activity.getActiveTaskFragment();
    }

    /**
     * Reads the adapter rather than the child views, so rows outside the laid-out area are counted
     * too; adapter rows that are not a Task are skipped.
     */
    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView rows = tasks().getContentView().findViewById(R.id.tasksRecyclerView);
        TasksRecyclerAdapter adapter = (TasksRecyclerAdapter) rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getRow(i) instanceof Task)
                titles.add(((Task) adapter.getRow(i)).getTitle());
        return titles;
    }

    /**
     * Forces a layout first so that a view holder can exist for the task's adapter position.
     */
    private TaskViewContent row(Task task) {
        RecyclerView rows = tasks().getContentView().findViewById(R.id.tasksRecyclerView);
        layOut(rows);
        int position = ((TasksRecyclerAdapter) rows.getAdapter()).getPositionOfTask(task.getId());
        // A negative position means the adapter does not hold the task, and the test fails with
        // the task's title.
        assertTrue("task shown: " + task.getTitle(), position >= 0);
        // RecyclerView returns null for a position that has no laid-out holder, so assertNotNull
        // catches a row beyond the laid-out area.
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return (TaskViewContent) holder.itemView;
    }

    /** The row of the list in the main screen's lists panel. */
    public static AbstractListViewHolder listRow(MainAppActivity activity, TaskList list) {
        RecyclerView lists = (RecyclerView) activity.findViewById(R.id.listRecyclerView);
        layOut(lists);
        for (int i = 0; i < lists.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = lists.getChildViewHolder(lists.getChildAt(i));
            if (holder instanceof AbstractListViewHolder && ((AbstractListViewHolder) holder).taskList.getId().equals(list.getId()))
                return (AbstractListViewHolder) holder;
        }
        throw new AssertionError("list shown in the panel: " + list.getTitle());
    }

    /**
     * Searches the fragment's task results, not the adapter, and returns the first exact title
     * match; a missing title fails the test.
     */
    private Task taskTitled(String title) {
        for (Task task : tasks().getTaskResults())
            if (task.getTitle().equals(title))
                return task;
        throw new AssertionError("shown: " + title);
    }

    /** The user taps the list in the lists panel. */
    public static void choose(MainAppActivity activity, TaskList list) {
        listRow(activity, list).itemView.performClick();
        settle();
    }

    /**
     * The cast assumes the most recent dialog Robolectric recorded is a MaterialDialog; any other
     * dialog would throw ClassCastException.
     */
    private static MaterialDialog latestMaterialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The item's index in the dialog's items is reused as a child index of its RecyclerView, which
     * relies on the freshly laid-out list starting at its first item.
     */
    private static void pick(MaterialDialog dialog, CharSequence item) {
        int index = dialog.getItems().indexOf(item);
        assertTrue("offered: " + item + " in " + dialog.getItems(), index >= 0);
        layOut(dialog.getRecyclerView());
        dialog.getRecyclerView().getChildAt(index).performClick();
        settle();
    }

    /**
     * Builds the row's context menu directly with createContextMenu instead of simulating a long
     * press, then matches items by their resource string; contentEquals is used because menu
     * titles are CharSequence.
     */
    private MenuItem longTapItem(TaskViewContent row, int titleRes) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (activity.getString(titleRes).contentEquals(menu.getItem(i).getTitle()))
                return menu.getItem(i);
        throw new AssertionError("long-tap menu offers " + activity.getString(titleRes));
    }

    /**
     * invoke() runs the item's click handling the same way a tap in a shown menu would.
     */
    private void tapMenuItem(MenuItem item) {
        ((MenuItemImpl) item).invoke();
        settle();
    }

    /**
     * Settles first because the picker is added in a fragment transaction that runs later; it is
     * found by its "MoveToList" tag.
     */
    private MoveToListPickerFragment picker() {
        settle();
        MoveToListPickerFragment picker = (MoveToListPickerFragment) activity.getSupportFragmentManager().findFragmentByTag("MoveToList");
        assertNotNull("the list picker opened", picker);
        return picker;
    }

    /**
     * Expanding the toolbar's search item creates its action view, which is returned as the
     * SearchView the tests type into.
     */
    private SearchView openSearch() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.v2_main_toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.v2_action_tasks_search);
        search.expandActionView();
        settle();
        return (SearchView) search.getActionView();
    }

    /** How many bitmaps (the alert, duration, tags ... icons among them) the row draws. */
    private static int drawnIcons(TaskViewContent row) {
        // A one-element array, because the anonymous Canvas subclass can only capture effectively
        // final variables but still needs to increment the count.
        int[] icons = {0};
        // The bitmap is sized from the row's current width and height, so the row must already be
        // laid out, as row() ensures; only the drawBitmap(Bitmap, float, float, Paint) overload is
        // counted.
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                icons[0]++;
            }
        });
        return icons[0];
    }

    // endregion

    @Test
    public void choosingAnotherListShowsItsTasks() {
        TaskList list = errands;

        choose(activity, list);

        assertEquals(list.getId(), activity.getCurrentTaskList().getId());
        List<Task> expected = dao.getTasks(list, false);
        // Every shown result must belong to the chosen list, whatever the DAO query returned.
        for (Task task : tasks().getTaskResults())
            assertEquals(list.getId(), task.getTaskListID());
        // Only top-level tasks are required among the shown rows; sub-tasks are not checked.
        for (Task task : expected)
            if (!task.isSubTask())
                assertTrue(shownTitles().contains(task.getTitle()));
    }

    @Test
    public void inAllARowNamesItsListInTheListsColourAndShowsItsActiveAlert() {
        // The components 200, 40 and 90 are expected back as Color.rgb(200, 40, 90) on the row's
        // list-name text.
        garden.setRedColor(200);
        garden.setGreenColor(40);
        garden.setBlueColor(90);
        dao.saveTaskList(garden, true);
        Task alerted = dao.createNewTask(garden, null, false, false);
        alerted.setTitle("Feed the cat");
        Alarm alarm = new Alarm();
        alarm.setId("alert-feed");
        alarm.setTaskId(alerted.getId());
        // The alarm fires one hour from now, so it is still pending when the row is drawn.
        alarm.setNextAlarmTime(System.currentTimeMillis() + TimeUtils.MILLIS_PER_HOUR);
        alerted.addAlarm(alarm);
        alerted = dao.saveTask(alerted, true);

        // The All focus list shows tasks from every list, which is why the row names the list the
        // task belongs to.
        choose(activity, dao.getTaskListByType(ListType.ALL_FOCUS_LIST));

        TextView listName = row(alerted).findViewById(R.id.taskListName);
        assertEquals("Garden", listName.getText().toString());
        assertEquals(Color.rgb(200, 40, 90), listName.getCurrentTextColor());
        // "Plant tulips" is a Garden task with no alarm, so the alerted row should draw exactly
        // one more bitmap, the alert icon.
        assertEquals(drawnIcons(row(taskTitled("Plant tulips"))) + 1, drawnIcons(row(alerted)));
    }

    @Test
    public void aTaskWithAHeldTagIsCountedAndHiddenUntilTheHeldButtonShowsIt() {
        choose(activity, errands);
        Tag someday = new Tag();
        someday.setTitle("someday");
        Task held = taskTitled("Buy milk");
        // addMissingTags returns the "someday" tag as stored, and its serialized form becomes the
        // task's tag field.
        held.setTags(TagsUtil.serializeTags(dao.addMissingTags(Collections.singletonList(someday), false, true)));
        dao.saveTask(held, true);
        settle();
        assertTrue(shownTitles().contains("Buy milk"));

        // the user holds the tag from the tags panel (long tap, Pause) while the list is shown
        openSidePanel(activity);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        tagRow(activity, "someday").container.createContextMenu(menu);
        // The Pause entry is pinned to the third position (index 2) before it is tapped, so a
        // reordered menu fails here rather than tapping the wrong action.
        assertEquals(activity.getString(R.string.pause), menu.getItem(2).getTitle().toString());
        tapMenuItem(menu.getItem(2));
        assertFalse(shownTitles().contains("Buy milk"));
        RecyclerView rows = tasks().getContentView().findViewById(R.id.tasksRecyclerView);
        layOut(rows);
        // With one held task, the list's paused counter shows the singular one_task_paused string.
        assertEquals(activity.getString(R.string.one_task_paused), ((TextView) rows.findViewById(R.id.txtPaused)).getText().toString());
        View heldButton = tasks().getContentView().findViewById(R.id.sortBarPausedButton);
        assertEquals(View.VISIBLE, heldButton.getVisibility());

        heldButton.performClick();
        settle();
        assertTrue(shownTitles().contains("Buy milk"));
    }

    @Test
    public void changingTheSortOrderReordersTheTasks() {
        choose(activity, garden);

        ((TextView) tasks().getContentView().findViewById(R.id.sortBarSortingMode)).performClick();
        pick(latestMaterialDialog(), SortByUtils.getSortTypeName(activity, SortBy.TITLE));

        List<String> byTitle = new ArrayList<>(shownTitles());
        List<String> sorted = new ArrayList<>(byTitle);
        // Titles are expected in case-insensitive order, and the new sort field must be stored on
        // the list in the DAO.
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, byTitle);
        assertEquals(SortBy.TITLE, dao.getTaskListById(activity.getCurrentTaskList().getId()).getSortBy());

        // the same field again reverses the order
        ((TextView) tasks().getContentView().findViewById(R.id.sortBarSortingMode)).performClick();
        pick(latestMaterialDialog(), SortByUtils.getSortTypeName(activity, SortBy.TITLE));
        Collections.reverse(sorted);
        assertEquals(sorted, shownTitles());
    }

    @Test
    public void tickingATaskCompletesItAndTheCountsFollow() {
        TaskList list = errands;
        choose(activity, list);
        // The first result is used as the task to tick; undone is the DAO's baseline count before
        // any change.
        Task task = tasks().getTaskResults().iterator().next();
        int undone = dao.countUndone(list, false);

        row(task).findViewById(R.id.taskCheckmark).performClick();
        settle();

        assertTrue(dao.getTaskById(task.getId()).isCompleted());
        assertEquals(undone - 1, dao.countUndone(list, false));
        // the completed task stays in the list for the "show done tasks" time, and the panel counts
        assertTrue(shownTitles().contains(task.getTitle()));
        // The panel is laid out once, settled, then the row is looked up again, so the counter
        // text is read after the panel has caught up with the completion.
        listRow(activity, list);
        settle();
        assertTrue(listRow(activity, list).countersView.getText().toString().contains(String.valueOf(undone - 1)));

        // Ticking the same checkmark again reopens the task and restores the undone count.
        row(task).findViewById(R.id.taskCheckmark).performClick();
        settle();

        assertFalse(dao.getTaskById(task.getId()).isCompleted());
        assertEquals(undone, dao.countUndone(list, false));
    }

    @Test
    public void longTappingATaskOffersItsActionsAndEachDoesWhatItSays() {
        choose(activity, garden);
        Task moved = taskTitled("Water roses");
        Task deleted = taskTitled("Plant tulips");
        TaskList target = errands;

        // move to another list
        tapMenuItem(longTapItem(row(moved), R.string.move));
        // The picker's callback is called directly with the target list instead of tapping a row
        // in the picker.
        picker().onSelectionChanged(target, true);
        settle();
        assertEquals(target.getId(), dao.getTaskById(moved.getId()).getTaskListID());
        assertFalse(shownTitles().contains(moved.getTitle()));

        // change priority with the row's priority bar
        row(deleted).findViewById(R.id.priorityModeSelector).performClick();
        settle();
        row(deleted).findViewById(R.id.prioritySetterHigh).performClick();
        settle();
        assertEquals(3, dao.getTaskById(deleted.getId()).getPriority());

        // delete, after confirming
        tapMenuItem(longTapItem(row(deleted), R.string.delete));
        // Deleting needs the POSITIVE button of the confirmation dialog; afterwards the DAO
        // returns null for the task's id.
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertNull(dao.getTaskById(deleted.getId()));
        assertFalse(shownTitles().contains(deleted.getTitle()));
    }

    @Test
    public void convertingATaskToAChecklistMakesItAChecklist() {
        choose(activity, garden);
        Task task = taskTitled("Rake leaves");

        tapMenuItem(longTapItem(row(task), R.string.convert));
        // The Convert dialog is searched for the literal item "Checklist".
        pick(latestMaterialDialog(), "Checklist");

        assertEquals(TaskType.CHECKLIST, dao.getTaskById(task.getId()).getTaskType());
    }

    @Test
    public void aProjectOpensAsItsOwnListAndBackClosesIt() {
        choose(activity, garden);

        // Tapping a project row opens a separate fragment, so it must differ from the one
        // selectTaskFragment(true) returns.
        row(project).performClick();
        settle();

        TasksListFragment projectView = tasks();
        assertNotEquals(activity.selectTaskFragment(true), projectView);
        List<String> subTasks = new ArrayList<>();
        for (Task task : dao.getSubTasks(project))
            subTasks.add(task.getTitle());
        // Both title lists are sorted before comparing, so only the set of sub-tasks matters, not
        // their display order.
        Collections.sort(subTasks);
        List<String> shown = new ArrayList<>(shownTitles());
        Collections.sort(shown);
        assertEquals(subTasks, shown);

        // Back closes the project view and makes the main task fragment active again.
        activity.onBackPressed();
        settle();
        assertEquals(activity.selectTaskFragment(true), tasks());
    }

    @Test
    public void searchPresetAndDateRangeNarrowTheTasksAndClearingBringsThemBack() {
        // The baseline count comes from whatever list the screen shows after startup.
        int allCount = tasks().getTaskResults().size();
        Task wanted = taskTitled("Plant tulips");
        String word = "tulips";
        // "Buy milk" is starred now so that the starred preset later has exactly one match.
        Task starred = taskTitled("Buy milk");
        starred.setStarred(true);
        dao.saveTask(starred, true);

        SearchView search = openSearch();
        search.setQuery(word, true);
        settle();
        assertTrue(tasks().isSearching());
        assertTrue(shownTitles().contains(wanted.getTitle()));
        // Every shown title must contain the search word, compared in lower case.
        for (String title : shownTitles())
            assertTrue(title + " matches " + word, title.toLowerCase().contains(word.toLowerCase()));

        // a date range (tomorrow only) leaves only tasks due or starting then
        search.setQuery("*", true);
        settle();
        wanted = dao.getTaskById(wanted.getId());
        // Due one hour (3,600,000 ms) after tomorrow starts in the user's time zone, so it lies
        // inside the tomorrow-only range.
        wanted.setDueDate(TimeUtils.tomorrowStartMillis(TimeUtils.getUserTimeZone()) + 3600000L);
        dao.saveTask(wanted, true);
        settle();
        activity.findViewById(R.id.searchScopeDyanmicDate).performClick();
        settle();
        MaterialDialog rangeDialog = latestMaterialDialog();
        SearchDateRangeFrameLayout range = (SearchDateRangeFrameLayout) rangeDialog.getCustomView();
        long tomorrow = TimeUtils.tomorrowStartMillis(TimeUtils.getUserTimeZone());
        // The range is set on the dialog's view directly, from the start of tomorrow to the end of
        // that day, then confirmed with POSITIVE.
        range.onDateRangeChanged(tomorrow, TimeUtils.endOfDayMillis(tomorrow, TimeUtils.getUserTimeZone()));
        rangeDialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue(shownTitles().contains(wanted.getTitle()));
        assertTrue(shownTitles().size() < allCount);

        // a preset: only starred tasks
        tasks().getActiveSearchMetaData().clearAll();
        search.setQuery("", true);
        activity.findViewById(R.id.searchScopePresets).performClick();
        settle();
        View presets = activity.getSupportFragmentManager().findFragmentByTag("SearchPresets").getView();
        RecyclerView presetRows = presets.findViewById(R.id.presetsRecyclerView);
        layOut(presetRows);
        // Only laid-out preset rows are scanned; the row whose checkbox text matches the starred
        // preset is ticked.
        for (int i = 0; i < presetRows.getChildCount(); i++) {
            View checkbox = presetRows.getChildAt(i).findViewById(R.id.checkbox);
            if (checkbox != null && activity.getString(R.string.preset_starred).contentEquals(((TextView) checkbox).getText()))
                checkbox.performClick();
        }
        presets.findViewById(R.id.presets_done).performClick();
        settle();
        // The chosen preset is expected to show up in the search string, and it leaves "Buy milk"
        // as the only result.
        assertTrue(tasks().getActiveSearchMetaData().getSearchString().contains("starred"));
        assertEquals(1, tasks().getTaskResults().size());
        assertEquals("Buy milk", tasks().getTaskResults().iterator().next().getTitle());

        // clearing the search brings the whole list back
        search.setQuery("", true);
        tasks().getActiveSearchMetaData().clearAll();
        tasks().applySearch();
        settle();
        assertFalse(tasks().isSearching());
        assertEquals(allCount, tasks().getTaskResults().size());
    }

    @Test
    public void thePresetsDialogIsNotLeftOpenWithoutItsSearchWhenTheMainScreenIsRebuilt() {
        openSearch();
        activity.findViewById(R.id.searchScopePresets).performClick();
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SearchPresets"));
        // Recreating replaces the activity, so activity is fetched again before the fragment
        // manager is checked.
        mainScreen.recreate(); // rebuilt by the system while the dialog shows (e.g. night mode switched)
        settle();
        activity = mainScreen.get();
        assertNull("no presets dialog whose Done could not apply the choice",
                activity.getSupportFragmentManager().findFragmentByTag("SearchPresets"));
    }

    @Test
    public void aRangeOfTodayStillNarrowsTheTasksOnceTheSearchTextIsCleared() {
        int allCount = tasks().getTaskResults().size();
        Task wanted = taskTitled("Plant tulips");
        wanted.setDueDate(TimeUtils.todayStartMillis(TimeUtils.getUserTimeZone()) + 3600000L);
        dao.saveTask(wanted, true);
        openSearch();
        activity.findViewById(R.id.searchScopeDyanmicDate).performClick();
        settle();
        MaterialDialog rangeDialog = latestMaterialDialog();
        ((SearchDateRangeFrameLayout) rangeDialog.getCustomView()).onDynamicRangeChanged(0, 1); // today
        rangeDialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();

        // the user clears the "*" the range put into the search box
        tasks().search("", true);
        settle();
        assertTrue(tasks().isSearching());
        assertTrue(shownTitles().contains(wanted.getTitle()));
        assertTrue(shownTitles().size() < allCount);
    }

    @Test
    public void theSearchIsSavedAsASmartListThatShowsTheMatchingTasks() {
        Task wanted = taskTitled("Water roses");
        String word = "roses";
        openSearch().setQuery(word, true);
        settle();

        // The add/update button stores the current search as a smart list.
        activity.findViewById(R.id.searchScopeAddUpdate).performClick();
        settle();

        TaskList smart = null;
        // Finds the smart list whose stored search equals the word; if there are several, the last
        // match is the one kept.
        for (TaskList list : dao.getTaskLists(true, true, false))
            if (list.isSmartList() && word.equals(list.getSmartSearch()))
                smart = list;
        assertNotNull("a smart list for " + word, smart);
        assertTrue(A2DOApplication.getTodoDAO().fetchTasks(smart, null, 1, 0, false, true, false, "", 0, 0, false, true, false, 100)
                .getAllFetchedItems().contains(wanted));
    }

    @Test
    public void aSmartListSavedFromAThisListOnlySearchShowsOnlyThatListsMatches() {
        // "Water ferns" also matches "water" but lives in Errands, so the smart list saved from
        // Garden must leave it out.
        newTask(errands, null, "Water ferns");
        choose(activity, garden);
        openSearch().setQuery("water", true); // "this list only" is the default scope
        settle();

        activity.findViewById(R.id.searchScopeAddUpdate).performClick();
        settle();

        TaskList smart = null;
        for (TaskList list : dao.getTaskLists(true, true, false))
            if (list.isSmartList() && "water".equals(list.getSmartSearch()))
                smart = list;
        choose(activity, smart);
        // Opening the smart list must show exactly "Water roses".
        assertEquals(Collections.singletonList("Water roses"), shownTitles());
    }

    @Test
    public void selectedTasksAreChangedTogetherWithTheBatchSheet() {
        choose(activity, garden);
        List<Task> shown = new ArrayList<>(tasks().getTaskResults());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.v2_main_toolbar);
        // The toolbar action turns batch editing on; while it is on, tapping a row selects it
        // instead of opening it.
        toolbar.getMenu().performIdentifierAction(R.id.v2_action_tasks_batchedit, 0);
        settle();
        assertTrue(tasks().isBatchEditing());

        row(shown.get(0)).performClick();
        row(shown.get(1)).performClick();
        settle();
        TextView indicator = (TextView) activity.findViewById(R.id.batchTasksSelectionStateIndicator);
        // The selection indicator is formatted with the count, 2 here.
        assertEquals(activity.getString(R.string.several_tasks_selected, 2), indicator.getText().toString());

        // priority
        activity.findViewById(R.id.batchTasksSheetBtnPriority).performClick();
        settle();
        // The third entry of the batch priority options is expected to store priority 3 on both
        // selected tasks.
        pick(latestMaterialDialog(), activity.getResources().getStringArray(R.array.v2_batchedit_priority_options)[2]);
        assertEquals(3, dao.getTaskById(shown.get(0).getId()).getPriority());
        assertEquals(3, dao.getTaskById(shown.get(1).getId()).getPriority());

        // share
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.batchTasksSheetBtnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(shown.get(0).getTitle()) && text.contains(shown.get(1).getTitle()));

        // move
        TaskList target = errands;
        // Moving uses the same list picker as the single-task move, again answered through its
        // callback.
        activity.findViewById(R.id.batchTasksSheetBtnMove).performClick();
        picker().onSelectionChanged(target, true);
        settle();
        assertEquals(target.getId(), dao.getTaskById(shown.get(0).getId()).getTaskListID());
        assertEquals(target.getId(), dao.getTaskById(shown.get(1).getId()).getTaskListID());

        // delete (the moved tasks left the list, and the selection with them)
        row(shown.get(2)).performClick();
        settle();
        activity.findViewById(R.id.batchTasksSheetBtnDelete).performClick();
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertNull(dao.getTaskById(shown.get(2).getId()));
        assertNotNull(dao.getTaskById(shown.get(0).getId()));
    }

    @Test
    public void theBatchSheetShownTwiceLeavesNoGapUnderTheTaskList() {
        choose(activity, garden);
        // The list's bottom padding is the room it keeps clear for the batch sheet.
        android.view.View list = (android.view.View) tasks().getChildScrollViewToAdjust();
        int base = list.getPaddingBottom();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.v2_main_toolbar);
        int shown = 0;
        // The sheet is shown and hidden twice; each one-second idle lets the looper run its
        // scheduled work before the padding is read.
        for (int i = 0; i < 2; i++) {
            toolbar.getMenu().performIdentifierAction(R.id.v2_action_tasks_batchedit, 0);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            settle();
            shown = list.getPaddingBottom();
            toolbar.getMenu().performIdentifierAction(R.id.v2_action_tasks_batchedit, 0);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            settle();
        }
        // The padding measured while the sheet was shown in the second round must exceed the base,
        // and it must return to the base once the sheet is hidden.
        assertTrue("the sheet made room under the list: " + base + " -> " + shown, shown > base);
        assertEquals(base, list.getPaddingBottom());
    }

    @Test
    public void theSortBarSetsFocusModeAndAPinchChangesTheDisplayMode() {
        TaskList list = errands;
        choose(activity, list);

        tasks().getContentView().findViewById(R.id.sortBarFocusMode).performClick();
        settle();
        // Focus mode is stored on the list itself in the DAO.
        assertTrue(dao.getTaskListById(list.getId()).isInFocusMode());

        TasksListDisplayModeHUDFrameLayout hud = (TasksListDisplayModeHUDFrameLayout) activity.findViewById(R.id.v2_hud);
        TasksListDisplayMode before = A2DOApplication.getSettings().getDisplayMode();
        // A pinch sequence fed straight to the HUD's scale callbacks and ended with onScaleHudEnd
        // is expected to switch the saved display mode to Extended.
        hud.onScale(null, 1.2f, 0f, 1.0f);
        hud.onScale(null, 1.2f, 0f, 1.3f);
        hud.onScaleHudEnd(0f, 1.3f);
        settle();
        assertNotEquals(before, A2DOApplication.getSettings().getDisplayMode());
        assertEquals(TasksListDisplayMode.Extended, A2DOApplication.getSettings().getDisplayMode());
    }

    @Test
    public void aListsStatusesAreChangedFromItsLongTapMenu() {
        TaskList list = errands;
        AbstractListViewHolder row = listRow(activity, list);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The list row's context menu is built directly, and the change-statuses entry is found by
        // its title.
        row.itemView.createContextMenu(menu);
        MenuItem changeStatuses = null;
        for (int i = 0; i < menu.size(); i++)
            if (activity.getString(R.string.change_statuses).contentEquals(menu.getItem(i).getTitle()))
                changeStatuses = menu.getItem(i);
        assertNotNull(changeStatuses);
        tapMenuItem(changeStatuses);

        MaterialDialog dialog = latestMaterialDialog();
        layOut(dialog.getRecyclerView());
        // Tapping the first option in the statuses dialog is expected to leave no undone tasks in
        // Errands.
        dialog.getRecyclerView().getChildAt(0).performClick();
        settle();

        assertEquals(0, dao.countUndone(list, false));
    }
}
