/*
 * Drives MainAppActivity under Robolectric. The first test starts the Python Toodledo-protocol
 * server from LocalServer.SERVERS and points the settings and credentials at it. It saves one
 * local task, pulls the task list down, and runs the TaskSyncService that the screen started
 * through SyncRun. It answers the merge dialogs and checks the server's state. The second test
 * posts sync events on RxBus and reads the progress dialog. tearDown closes any server.
 */
package com.quadalix.seltania.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.services.TaskSyncService;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncProgress;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncType;
import com.quadalix.seltania.sync.toodledo.ToodledoSyncHelper;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.utils.RxBus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Sync now from the main screen: pulling the task list down syncs with the Toodledo
 * stand-in server on this machine; the first sync asks how to start, and "merge", confirmed, sends
 * the local task up.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenSyncJobsTest {
    @Rule
    public final StartedActivities activities = new StartedActivities();

    private LocalServer server;

    @After
    public void tearDown() {
        // The progress test starts no server, so the field can still be null there.
        if (server != null)
            server.close();
    }

    /** Runs the sync service the screen started. */
    private static SyncRun syncStartedByTheScreen() throws InterruptedException {
        Intent started = shadowOf(A2DOApplication.getInstance()).getNextStartedService();
        assertEquals(TaskSyncService.class.getName(), started.getComponent().getClassName());
        return SyncRun.run();
    }

    /**
     * Idles the main looper after the click, so whatever the click posts has run before the test
     * goes on.
     */
    private static void tapPositive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger drags the list down from its top and lets go; the end of the spinner's animation
     * (which Robolectric does not run for it) then calls the refresh listener, as on a device.
     */
    private static void pullDown(SwipeRefreshLayout view) throws Exception {
        // All events share one down time. The moves run from y = 30 to 990 in steps of 20, 49
        // events, each stamped time + y, before the release at y = 1000.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1000; y += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue("the pull starts a refresh", view.isRefreshing());
        // Reads the private mRefreshListener field of SwipeRefreshLayout by reflection, so
        // renaming that field in the library breaks this helper.
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(view)).onAnimationEnd(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullingTheListSyncsAndTheFirstSyncMergesWhenTheUserSaysSo() throws Exception {
        // The "{port}" argument becomes the free port, and --user sets the account that the
        // credentials below match.
        server = LocalServer.start("python3", new File(LocalServer.SERVERS, "toodledo_server.py").getPath(),
                "--port", "{port}", "--user", "me@example.com:secret");
        RuntimeEnvironment.getApplication();
        TodoDAO dao = A2DOApplication.getTodoDAO();
        A2DOApplication.getSettings().setToodledoServerUrl(server.url());
        A2DOApplication.getSettings().setSyncMethod(ToodledoSyncHelper.class.getCanonicalName());
        ToodledoSyncHelper.saveUsername(A2DOApplication.getContext(), "me@example.com", dao);
        ToodledoSyncHelper.savePassword(A2DOApplication.getContext(), "secret", dao);
        TaskList list = new TaskList();
        list.setId("work");
        list.setTitle("Work");
        Task task = dao.createNewTask(dao.saveTaskList(list, false), null, false, false);
        task.setTitle("Buy milk");
        dao.saveTask(task, false);

        MainAppActivity activity = activities.buildActivity(MainAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Lets the startup work run for a second, then clears the started-services record, so only
        // services started by the pull are seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(A2DOApplication.getInstance()).clearStartedServices();

        pullDown(activity.getActiveTaskFragment().getContentView().findViewById(R.id.tasksSwipeRefresh));
        // The first sync with local data stops with NEED_TO_MERGE_ASK_USER, and the screen then
        // shows a dialog whose positive button reads merge_data.
        assertEquals(SyncErrorType.NEED_TO_MERGE_ASK_USER, syncStartedByTheScreen().last().getErrorType());
        assertEquals(activity.getString(R.string.merge_data),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).getText().toString());
        tapPositive();
        tapPositive(); // "proceed"

        // The sync after the confirmation adds the one local task remotely, and the server's
        // /state lists its title in quotes.
        assertEquals(1, syncStartedByTheScreen().result().remoteAdded);
        assertTrue(server.get("/state").contains("\"Buy milk\""));

        // after a sync that changed the lists, the next pull syncs again
        pullDown(activity.getActiveTaskFragment().getContentView().findViewById(R.id.tasksSwipeRefresh));
        // result() is called only so the second sync runs to its end.
        syncStartedByTheScreen().result();
    }

    @Test
    public void theSyncDialogShowsTheProgressTheSyncReports() {
        activities.buildActivity(MainAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A SYNC_START event followed by a progress of 40. Idling the main looper lets the screen
        // apply both before the dialog is read.
        RxBus.instance.post(new EventSyncType("SYNC_START"));
        EventSyncProgress step = new EventSyncProgress("SYNC_UPDATE");
        step.setProgress(40);
        RxBus.instance.post(step);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
    }
}
