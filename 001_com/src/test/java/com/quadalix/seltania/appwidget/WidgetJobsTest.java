/*
 * Drives the widget providers, their list services and the refresh job the way a launcher and the
 * system would. Robolectric's shadow AppWidgetManager creates the widgets and returns the views
 * each provider last set. setUp seeds the database as the main screen's first start does and adds
 * a "Garden" list holding one task. The helpers add tasks, run the main looper until the work
 * settles, read widget labels, build the rows a widget service hands the launcher, and consume the
 * next started activity. Activities are built through the StartedActivities rule, so each one is
 * closed after its test.
 */
package com.quadalix.seltania.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.appwidget.configuration.OutsideAppActivity;
import com.quadalix.seltania.appwidget.icon.UndoneIconWidgetProvider;
import com.quadalix.seltania.appwidget.list.TaskListWidgetProvider;
import com.quadalix.seltania.appwidget.list.TaskListWidgetService;
import com.quadalix.seltania.appwidget.list.transparent.TaskListTransparentWidgetProvider;
import com.quadalix.seltania.appwidget.list.transparent.TaskListTransparentWidgetService;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.services.JobRunner;
import com.quadalix.seltania.services.QuickAddTileService;
import com.quadalix.seltania.services.WidgetRefreshingJobService;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd.QuickAddActivity;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.DefaultsGenerator;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen widgets and the quick-add tile as the system starts them: a widget placed
 * (AppWidgetManager update), the widget refresh job after a change, taps on the widget, a tile click.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * Every activity built through this rule is closed after each test, the last one first.
     */
    @Rule
    public final StartedActivities activities = new StartedActivities();

    private Application app;
    private TodoDAO dao;
    private TaskList garden;
    /**
     * Creates widgets and returns the views last set for them.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = A2DOApplication.getTodoDAO();
        // the app was opened once before the widgets were placed: the main screen's first-start setup
        SystemListUtils.ensureDefaultGroups(dao);
        SystemListUtils.createSystemLists(dao);
        DefaultsGenerator.generateDefaultLists(dao);
        garden = new TaskList();
        garden.setId("garden");
        garden.setTitle("Garden");
        // The DAO returns the saved list, and that copy is the one kept. Its id "garden" is the
        // value the widget preferences store.
        garden = dao.saveTaskList(garden, false);
        addTask(garden, "Water roses");
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private Task addTask(TaskList list, String title) {
        // Creates a task in the given list, sets its title, and returns the copy the DAO saved.
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle(title);
        return dao.saveTask(task, true);
    }

    /**
     * Runs five rounds. Each round advances the main looper by 100 ms and then sleeps 20 ms, so
     * posted main-thread work runs and work on other threads has time to post back. That is 500 ms
     * of looper time in all.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private String text(int widgetId, int viewId) {
        TextView view = widgets.getViewFor(widgetId).findViewById(viewId);
        // A hidden label reads as the empty string, so an absent count cannot be mistaken for a
        // shown one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The titles the widget's list shows, read as the launcher does through the widget's service. */
    private List<String> rows(Class<? extends RemoteViewsService> service, int widgetId) {
        // A fresh service is set up for each call and asked for a factory, with the widget id in
        // the intent. onCreate and then onDataSetChanged run before the rows are read, the order a
        // launcher uses.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Inflates the row's RemoteViews into a throwaway FrameLayout so its title TextView
            // can be looked up.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            titles.add(((TextView) row.findViewById(R.id.widget_task_item_title)).getText().toString());
        }
        return titles;
    }

    private Intent nextStarted(Class<?> expected) {
        // Each call consumes one entry from the shadow application's queue of started activities.
        // It asserts that the entry exists and targets the expected class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The list is picked through the widget's title, then the widget shows it and follows a new task. */
    @Test
    public void listWidgetShowsThePickedListAndFollowsChanges() {
        int widgetId = widgets.createWidget(TaskListWidgetProvider.class, R.layout.appwidget_2do_task_list);
        // Lets the provider's first update run before its views are read.
        settle();

        // A tap on the title starts the OutsideAppActivity trampoline. Setting up the trampoline
        // starts the list picker, so the two intents are consumed in that order.
        widgets.getViewFor(widgetId).findViewById(R.id.appwidget_tasks_list_title_container).performClick();
        OutsideAppActivity trampoline = activities.buildActivity(OutsideAppActivity.class,
                nextStarted(OutsideAppActivity.class)).setup().get();
        MoveToListPickerActivity picker = activities.buildActivity(MoveToListPickerActivity.class,
                nextStarted(MoveToListPickerActivity.class)).setup().get();
        settle();
        assertTrue("the trampoline closes once the picker is up", trampoline.isFinishing());
        RecyclerView lists = picker.findViewById(R.id.listsResultsRecyclerView);
        // The RecyclerView is given an exact size of 1080 by 20000 px, so it lays out enough rows
        // for Garden to be found among its children.
        lists.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lists.layout(0, 0, 1080, 20000);
        View gardenRow = null;
        for (int i = 0; i < lists.getChildCount(); i++) {
            TextView title = lists.getChildAt(i).findViewById(R.id.listTitle);
            if (title != null && "Garden".contentEquals(title.getText()))
                gardenRow = lists.getChildAt(i);
        }
        assertNotNull("the picker offers Garden", gardenRow);
        // A click on the row's group container picks the list for the widget.
        gardenRow.findViewById(R.id.groupContainer).performClick();
        settle();

        assertEquals("Garden", text(widgetId, R.id.appwidget_tasks_list_title));
        // Garden holds only the task from setUp, so the count label reads "1 undone".
        assertEquals("1 undone", text(widgetId, R.id.appwidget_tasks_list_title_overdue));
        assertEquals(List.of("Water roses"), rows(TaskListWidgetService.class, widgetId));

        addTask(garden, "Cut the grass");
        // A task added later reaches the widget only once the refresh job runs. The job is started
        // directly through JobRunner.
        JobRunner.run(WidgetRefreshingJobService.class, 9);
        settle();
        assertEquals("2 undone", text(widgetId, R.id.appwidget_tasks_list_title_overdue));
        assertTrue(rows(TaskListWidgetService.class, widgetId).contains("Cut the grass"));
    }

    /** "+" on the widget opens the task editor for a new task in the widget's list. */
    @Test
    public void addFromTheWidgetOpensTheEditorForItsList() {
        int widgetId = widgets.createWidget(TaskListTransparentWidgetProvider.class, R.layout.appwidget_2do_task_list_transparent);
        // Instead of going through the picker, the test writes the widget's list preference
        // directly. The key is formatted with the widget id, and the refresh job then applies it.
        AppSettings.getPreferences(app).edit()
                .putString(app.getString(R.string.pref_appwidget_tasklist_calendar, String.valueOf(widgetId)), "garden").commit();
        JobRunner.run(WidgetRefreshingJobService.class, 9);
        settle();
        assertEquals("Garden", text(widgetId, R.id.appwidget_tasks_list_title));
        assertEquals(List.of("Water roses"), rows(TaskListTransparentWidgetService.class, widgetId));

        widgets.getViewFor(widgetId).findViewById(R.id.appwidget_tasks_add_icon).performClick();
        // Setting up the trampoline starts the editor, whose intent must name Garden, flag a new
        // task and carry the widget id.
        activities.buildActivity(OutsideAppActivity.class, nextStarted(OutsideAppActivity.class)).setup();
        Intent editor = nextStarted(TaskEditorActivity.class);
        assertEquals("garden", editor.getStringExtra(TaskEditorActivity.CALENDAR_ID_EXTRA));
        assertTrue(editor.getBooleanExtra(TaskEditorActivity.NEW_TASK_EXTRA, false));
        // The -1 default makes the check fail if the widget id extra is missing.
        assertEquals(widgetId, editor.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /** A checkbox tap in a row (the row's fill-in on the provider's click template) completes the task. */
    @Test
    public void checkboxTapInTheWidgetCompletesTheTask() {
        int widgetId = widgets.createWidget(TaskListWidgetProvider.class, R.layout.appwidget_2do_task_list);
        // The only task in Garden, added in setUp.
        Task task = dao.getTasks(garden, false).get(0);
        TaskListWidgetProvider provider = (TaskListWidgetProvider) widgets.getAppWidgetProviderFor(widgetId);
        // The broadcast goes straight to the provider instance the shadow created for this widget.
        // It carries the task id, the row position and the checkbox flag.
        provider.onReceive(app, new Intent(app, TaskListWidgetProvider.class)
                .setAction(TaskListWidgetProvider.CLICK_ACTION)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(TaskListWidgetProvider.TASK_ID_EXTRA, task.getId())
                .putExtra(TaskListWidgetProvider.TASK_POS_EXTRA, 0)
                .putExtra(TaskListWidgetProvider.CHECKBOX_CLICK_ACTION, true));
        settle();
        // The task is read back from the DAO after the broadcast's work has settled.
        assertTrue(dao.getTaskById(task.getId()).isCompleted());
    }

    /** A PIN-secured list is not shown on the widget unless widget access is allowed. */
    @Test
    public void securedListFallsBackUnlessWidgetAccessIsAllowed() {
        // A PIN is set and Garden is marked secured before the widget is created and pointed at
        // it.
        A2DOApplication.getSettings().setPin("1234");
        garden.setSecured(true);
        dao.saveTaskList(garden, false);
        int widgetId = widgets.createWidget(TaskListWidgetProvider.class, R.layout.appwidget_2do_task_list);
        String key = app.getString(R.string.pref_appwidget_tasklist_calendar, String.valueOf(widgetId));
        AppSettings.getPreferences(app).edit().putString(key, "garden").commit();
        // Redraws the widget at once, without the refresh job.
        TaskListWidgetProvider.updateWidget(TaskListWidgetProvider.class, widgetId, -1, true);
        // Without widget access the widget falls back to the title of the type-1 system list
        // instead of showing Garden.
        assertEquals(dao.getTaskListByType(1).getTitle(), text(widgetId, R.id.appwidget_tasks_list_title));

        // The list preference is written again in the same commit that allows widget access.
        AppSettings.getPreferences(app).edit().putString(key, "garden")
                .putBoolean(app.getString(R.string.pref_widget_access), true).commit();
        TaskListWidgetProvider.updateWidget(TaskListWidgetProvider.class, widgetId, -1, true);
        assertEquals("Garden", text(widgetId, R.id.appwidget_tasks_list_title));
    }

    /** The icon widget shows the undone tasks and follows a new one; a tap opens the main screen. */
    @Test
    public void iconWidgetShowsTheNumberOfUndoneTasks() {
        // The count is read before the widget is created, so the test does not depend on how many
        // tasks the seeded defaults hold.
        int undone = dao.getBadgeCount(0);
        int widgetId = widgets.createWidget(UndoneIconWidgetProvider.class, R.layout.widgetic);
        assertEquals(String.valueOf(undone), text(widgetId, R.id.centerText));

        addTask(garden, "Plant tulips");
        JobRunner.run(WidgetRefreshingJobService.class, 9);
        settle();
        // One new undone task raises the number on the icon by exactly one.
        assertEquals(String.valueOf(undone + 1), text(widgetId, R.id.centerText));

        widgets.getViewFor(widgetId).findViewById(R.id.widgetic_base_layout).performClick();
        // The tap opens the main screen with the badge search type passed as the string "0".
        assertEquals("0", nextStarted(MainAppActivity.class).getStringExtra(MainAppActivity.widgetBadgeSearchTypeExtra));
    }

    /** A click on the quick settings tile opens quick add. */
    @Test
    public void quickAddTileOpensQuickAdd() {
        // The tile's click starts quick add directly, with no trampoline in between.
        QuickAddTileService tile = Robolectric.setupService(QuickAddTileService.class);
        tile.onClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(QuickAddActivity.class.getName(), started.getComponent().getClassName());
    }
}
