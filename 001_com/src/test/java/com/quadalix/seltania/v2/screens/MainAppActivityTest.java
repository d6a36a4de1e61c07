/*
 * Starts MainAppActivity under Robolectric, with the launcher intent or the Today shortcut's
 * action, and checks what the first screens show and which activities they start. launch builds
 * the activity through the StartedActivities rule, runs it to resume and then calls settle, which
 * pumps the main looper with short real sleeps so posted work and background loads finish. Shown
 * content is read as text through StartScreen.dumpView, and clicks are checked through the intents
 * the activity starts. Before a click whose result is checked, tests call startedActivities to
 * empty the queue of intents already started, so only the click's own intents remain. DAO data and
 * settings written in one launch are still there when a second launch in the same test reads them.
 */
package com.quadalix.seltania.v2.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.preferences.MainPreferencesActivity;
import com.quadalix.seltania.v2.preferences.walkthrough.WalkthroughActivity;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.ExtraListViewHolder;
import com.quadalix.seltania.v2.screens.privacy.PinLockActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivityBundler;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The program's start as the launcher does it (Application from the manifest, then MainAppActivity
 * through resume), the new-task button, and the rules the start rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAppActivityTest {
    @Rule
    public final StartedActivities activities = new StartedActivities();

    private ActivityController<MainAppActivity> launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible before settle runs.
        ActivityController<MainAppActivity> controller = activities.buildActivity(MainAppActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Lets posted work, layout passes and background loads finish. */
    private static void settle() {
        // Fifteen rounds of 50 ms of looper time and a 30 ms real sleep give about 750 ms of
        // looper time and at least 450 ms of wall time, then a final idle runs what is left.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // An interruption only cuts one sleep short; the loop goes on.
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownTexts(View view) {
        StringBuilder dump = new StringBuilder();
        // Each line has the view's class, " #" and its id name, and the text in quotes; hidden
        // views are left out.
        StartScreen.dumpView(view, "", dump);
        return dump.toString();
    }

    /** The app bar's title switcher shows the title (Robolectric's ViewSwitcher misreports the current child). */
    private static boolean toolbarShows(MainAppActivity activity, String title) {
        // Each child of the switcher is checked, so the result is true if any child holds the
        // title.
        for (int i = 0; i < activity.toolbarTextSwitcher.getChildCount(); i++)
            if (title.contentEquals(((TextView) activity.toolbarTextSwitcher.getChildAt(i)).getText()))
                return true;
        return false;
    }

    /** The lists panel's row that shows the given title. */
    private static View listRow(MainAppActivity activity, String title) {
        // Only rows that are currently attached to the RecyclerView are searched; a row off the
        // screen fails the lookup.
        RecyclerView lists = (RecyclerView) activity.findViewById(R.id.listRecyclerView);
        // Matching on `#listTitle "title"` finds the row whose title view shows exactly that text.
        for (int i = 0; i < lists.getChildCount(); i++)
            if (shownTexts(lists.getChildAt(i)).contains("#listTitle \"" + title + "\""))
                return lists.getChildAt(i);
        // The failure message includes the dump of the whole list for diagnosis.
        throw new AssertionError("list shown in the panel: " + title + "\n" + shownTexts(lists));
    }

    private static String counterOf(View listRow) {
        // Throws NullPointerException if the row has no listCounters view.
        return ((TextView) listRow.findViewById(R.id.listCounters)).getText().toString();
    }

    @Test
    public void startShowsTheListsPanelWithTheDefaultListsAndTheSelectedListsTasks() {
        ActivityController<MainAppActivity> first = launch(launcherIntent());
        String listTexts = shownTexts(first.get().findViewById(R.id.sliderPanelStart));
        // Each of the four default list titles must appear in quotes in the dump of the lists
        // panel.
        for (String title : new String[]{first.get().getString(R.string.all), first.get().getString(R.string.today),
                first.get().getString(R.string.starred), first.get().getString(R.string.home)})
            assertTrue(title + " in\n" + listTexts, listTexts.contains("\"" + title + "\""));

        // a task the user added, then the program is closed and started again
        TodoDAO dao = A2DOApplication.getTodoDAO();
        TaskList home = dao.getTaskListByTitle(first.get().getString(R.string.home), false);
        Task task = dao.createNewTask(home, null, false, false);
        task.setTitle("Water the plants");
        // The task is saved before the first activity is destroyed, so the second launch reads it
        // from the DAO.
        dao.saveTask(task, true);
        first.pause().stop().destroy();

        MainAppActivity activity = launch(launcherIntent()).get();
        // After the restart the current list is the one of type 1, and the app bar shows the All
        // title.
        assertEquals(dao.getTaskListByType(1).getId(), activity.getCurrentTaskList().getId());
        assertTrue(toolbarShows(activity, activity.getString(R.string.all)));
        String taskTexts = shownTexts(activity.findViewById(R.id.sliderPanelCenter));
        assertTrue(taskTexts, taskTexts.contains("\"Water the plants\""));
        // The Home row's counter, trimmed, shows 1 for the one saved task.
        assertEquals("1", counterOf(listRow(activity, activity.getString(R.string.home))).trim());
    }

    @Test
    public void newTaskButtonOpensTheEditorForANewTaskInTheCurrentList() {
        MainAppActivity activity = launch(launcherIntent()).get();
        TaskList home = A2DOApplication.getTodoDAO().getTaskListByTitle(activity.getString(R.string.home), false);
        listRow(activity, home.getTitle()).performClick();
        settle();
        assertEquals(home.getId(), activity.getCurrentTaskList().getId());
        // Empties the queue so the next started intent is the one from the button.
        startedActivities(activity);

        activity.findViewById(R.id.v2_action_new_task).performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(TaskEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The task comes out of the editor intent's bundle; it is not in the DAO yet, as the
        // assertion below checks.
        Task newTask = TaskEditorActivityBundler.fromIntent(editor).getTask();
        assertNotNull(newTask);
        assertEquals(home.getId(), newTask.getTaskListID());
        // a new task: the editor saves it
        assertNull(A2DOApplication.getTodoDAO().getTaskById(newTask.getId()));
    }

    @Test
    public void aLockedListHidesItsTasksUntilItsPlaceholderGetsThePin() {
        MainAppActivity activity = launch(launcherIntent()).get();
        TodoDAO dao = A2DOApplication.getTodoDAO();
        TaskList home = dao.getTaskListByTitle(activity.getString(R.string.home), false);
        Task task = dao.createNewTask(home, null, false, false);
        task.setTitle("Diary");
        dao.saveTask(task, true);
        // The PIN is set and the list secured only after the task is saved; the settle that
        // follows lets the panel refresh.
        A2DOApplication.getSettings().setPin("2468");
        home.setSecured(true);
        dao.saveTaskList(home, true);
        settle();
        listRow(activity, home.getTitle()).performClick();
        settle();
        // Once the locked list is opened, the task title is missing from the tasks panel.
        assertFalse(shownTexts(activity.findViewById(R.id.sliderPanelCenter)).contains("\"Diary\""));
        startedActivities(activity);

        activity.findViewById(R.id.tasksEmptyPlaceholder).performClick();
        // Clicking the placeholder starts PinLockActivity for a result; this request's intent is
        // reused when the result is delivered back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PinLockActivity.class.getName(), request.intent.getComponent().getClassName());
        PinLockActivity pinScreen = activities.buildActivity(PinLockActivity.class, request.intent).setup().get();
        // Entering the PIN that was stored makes the PIN screen set its result intent, which is
        // then passed to the main activity with RESULT_OK.
        pinScreen.onPinEntered("2468"); // what the PIN pad calls once the PIN matches
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pinScreen).getResultIntent());
        settle();
        assertTrue(shownTexts(activity.findViewById(R.id.sliderPanelCenter)).contains("\"Diary\""));
    }

    @Test
    public void theSettingsTabOfTheListsPanelOpensTheSettings() {
        MainAppActivity activity = launch(launcherIntent()).get();
        RecyclerView lists = (RecyclerView) activity.findViewById(R.id.listRecyclerView);
        // The last adapter position is the settings tab; scrolling there first makes its view
        // holder attached, since findViewHolderForAdapterPosition returns null for a row that is
        // not laid out.
        int last = lists.getAdapter().getItemCount() - 1;
        lists.scrollToPosition(last);
        settle();
        startedActivities(activity);

        // the extra tabs close the panel: new list, calendar, settings
        RecyclerView.ViewHolder settingsTab = lists.findViewHolderForAdapterPosition(last);
        assertTrue(settingsTab instanceof ExtraListViewHolder);
        settingsTab.itemView.performClick();
        settle();
        // The intents started by the click are read after settle, and the settings screen must be
        // among them.
        assertTrue(startedActivities(activity).contains(MainPreferencesActivity.class.getName()));
    }

    @Test
    public void theWalkthroughOpensOnTheFirstStartOnly() {
        MainAppActivity first = launch(launcherIntent()).get();
        // The first launch in a test starts the walkthrough; a second launch in the same test,
        // without the first being destroyed, must not.
        assertTrue(startedActivities(first).contains(WalkthroughActivity.class.getName()));

        MainAppActivity second = launch(launcherIntent()).get();
        assertFalse(startedActivities(second).contains(WalkthroughActivity.class.getName()));
    }

    private static String startedActivities(MainAppActivity activity) {
        StringBuilder names = new StringBuilder();
        Intent intent;
        // Drains the queue until it returns null, skipping intents with no component set and
        // writing one class name per line; the queue is left empty.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
            if (intent.getComponent() != null)
                names.append(intent.getComponent().getClassName()).append('\n');
        return names.toString();
    }

    @Test
    public void theTodayShortcutOpensTheTodayList() {
        // A full launch and teardown come before the shortcut launch.
        launch(launcherIntent()).pause().stop().destroy();
        MainAppActivity activity = launch(new Intent("com.quadalix.seltania.appshortcuts.SHOW_TODAY")).get();

        // The shortcut opens the list of type 2, and the app bar shows the Today title.
        assertEquals(A2DOApplication.getTodoDAO().getTaskListByType(2).getId(), activity.getCurrentTaskList().getId());
        assertTrue(toolbarShows(activity, activity.getString(R.string.today)));
    }

    @Test
    public void backExitsOnlyOnTheSecondPress() {
        MainAppActivity activity = launch(launcherIntent()).get();

        activity.onBackPressed();
        // The first back press leaves the activity running; only the second one finishes it.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
