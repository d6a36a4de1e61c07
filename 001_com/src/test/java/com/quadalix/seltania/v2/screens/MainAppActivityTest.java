package com.quadalix.seltania.v2.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderState;
import com.quadalix.seltania.v2.preferences.walkthrough.WalkthroughActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivityBundler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The program's start as the launcher does it (Application from the manifest, then MainAppActivity
 * through resume), the new-task button, and the rules the start rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAppActivityTest {

    private static ActivityController<MainAppActivity> launch(Intent intent) {
        ActivityController<MainAppActivity> controller = Robolectric.buildActivity(MainAppActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Lets background loads post their results to the main thread. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownTexts(android.view.View view) {
        StringBuilder dump = new StringBuilder();
        StartScreen.dumpView(view, "", dump);
        return dump.toString();
    }

    private static String toolbarTitle(MainAppActivity activity) {
        TextView title = (TextView) activity.toolbarTextSwitcher.getCurrentView();
        return title.getText().toString();
    }

    @Test
    public void startShowsTheAllListWithItsTasksAndTheListsPanelWithTheDefaultLists() {
        MainAppActivity activity = launch(launcherIntent()).get();
        TodoDAO dao = A2DOApplication.getTodoDAO();
        TaskList all = dao.getTaskListByType(1);

        assertEquals(all.getId(), activity.getCurrentTaskList().getId());
        assertEquals(activity.getString(R.string.all), toolbarTitle(activity));

        // the tasks of the selected list are shown in the task list
        List<Task> tasks = dao.getTasks(all, false);
        assertFalse(tasks.isEmpty());
        String taskTexts = shownTexts(activity.findViewById(R.id.sliderPanelCenter));
        boolean anyShown = false;
        for (Task task : tasks)
            anyShown |= taskTexts.contains(task.getTitle());
        assertTrue("a task of the list is shown:\n" + taskTexts, anyShown);

        // the lists panel, slid open as a user swipes it in, shows the default lists and their counts
        MainSliderFrameLayout slider = activity.findViewById(R.id.v2_main_slider);
        slider.setSliderState(SliderState.PHONE_SHOWING_START, true);
        settle();
        String listTexts = shownTexts(activity.findViewById(R.id.sliderPanelStart));
        assertTrue(listTexts, listTexts.contains(activity.getString(R.string.today)));
        assertTrue(listTexts, listTexts.contains(activity.getString(R.string.starred)));
        assertTrue(listTexts, listTexts.contains("Gardening"));
        int undone = all.getDynNotDoneTaskCount(dao, false);
        assertTrue(listTexts, listTexts.contains(String.valueOf(undone)));
    }

    @Test
    public void newTaskButtonOpensTheEditorForANewTaskInTheCurrentList() {
        MainAppActivity activity = launch(launcherIntent()).get();
        startedActivities(activity);

        activity.findViewById(R.id.v2_action_new_task).performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(TaskEditorActivity.class.getName(), editor.getComponent().getClassName());
        Task newTask = TaskEditorActivityBundler.fromIntent(editor).getTask();
        assertNotNull(newTask);
        assertEquals(activity.getCurrentTaskList().getId(), newTask.getTaskListID());
        // a new task: it is saved only by the editor
        assertNull(A2DOApplication.getTodoDAO().getTaskById(newTask.getId()));
    }

    @Test
    public void theWalkthroughOpensOnTheFirstStartOnly() {
        MainAppActivity first = launch(launcherIntent()).get();
        assertTrue(startedActivities(first).contains(WalkthroughActivity.class.getName()));

        MainAppActivity second = launch(launcherIntent()).get();
        assertFalse(startedActivities(second).contains(WalkthroughActivity.class.getName()));
    }

    private static String startedActivities(MainAppActivity activity) {
        StringBuilder names = new StringBuilder();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
            if (intent.getComponent() != null)
                names.append(intent.getComponent().getClassName()).append('\n');
        return names.toString();
    }

    @Test
    public void theTodayShortcutOpensTheTodayList() {
        launch(launcherIntent());
        MainAppActivity activity = launch(new Intent("com.quadalix.seltania.appshortcuts.SHOW_TODAY")).get();

        assertEquals(A2DOApplication.getTodoDAO().getTaskListByType(2).getId(), activity.getCurrentTaskList().getId());
        assertEquals(activity.getString(R.string.today), toolbarTitle(activity));
    }

    @Test
    public void backExitsOnlyOnTheSecondPress() {
        MainAppActivity activity = launch(launcherIntent()).get();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
