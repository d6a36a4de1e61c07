/*
 * Runs the Toodledo sync against a local server process started with a single account, and reads
 * that account back through the server's /state JSON. Each test signs in by storing the email and
 * password through ToodledoSyncHelper, creates lists with fixed ids, runs syncs with SyncRun, and
 * compares counts and fields on both sides. Changes from another device are made with a separate
 * ToodledoApiImpl that looks up the account and opens its own session, so those changes reach the
 * server through the same API calls the app uses.
 */
package com.quadalix.seltania.sync.toodledo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.LocalServer;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncRun;
import com.quadalix.seltania.sync.toodledo.v2.impl.ToodledoApiImpl;
import com.quadalix.seltania.sync.toodledo.v2.model.RepeatModifier;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Toodledo sync against the Toodledo stand-in server on this machine: the first
 * (merging) sync sends the local list and task, a task edited by another device comes down, a task
 * deleted here is deleted there, and a refused login stops the sync with the error the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ToodledoSyncJobsTest {

    /**
     * This is the single account the server knows; it is passed as email:password when the server
     * starts.
     */
    private static final String EMAIL = "me@example.com";
    private static final String PASSWORD = "secret";

    private LocalServer server;
    private TodoDAO dao;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start("python3", new java.io.File(LocalServer.SERVERS, "toodledo_server.py").getPath(),
                "--port", "{port}", "--user", EMAIL + ":" + PASSWORD);
        RuntimeEnvironment.getApplication();
        dao = A2DOApplication.getTodoDAO();
        // Once this URL is stored, the app's Toodledo requests go to the local server, and the
        // sync method selects Toodledo.
        A2DOApplication.getSettings().setToodledoServerUrl(server.url());
        A2DOApplication.getSettings().setSyncMethod(ToodledoSyncHelper.class.getCanonicalName());
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Stores the credentials the next sync uses; a wrong password passed here is refused by the
     * server.
     */
    private void signIn(String password) {
        ToodledoSyncHelper.saveUsername(A2DOApplication.getContext(), EMAIL, dao);
        ToodledoSyncHelper.savePassword(A2DOApplication.getContext(), password, dao);
    }

    private JSONObject serverAccount() throws Exception {
        return new JSONObject(server.get("/state")).getJSONObject("users").getJSONObject(EMAIL);
    }

    /**
     * Returns the first server task whose title matches exactly, or null when none does, which is
     * how the deletion check below works.
     */
    private JSONObject serverTask(String title) throws Exception {
        JSONObject tasks = serverAccount().getJSONObject("tasks");
        for (java.util.Iterator<String> ids = tasks.keys(); ids.hasNext(); ) {
            JSONObject task = tasks.getJSONObject(ids.next());
            if (title.equals(task.optString("title")))
                return task;
        }
        return null;
    }

    @Test
    public void listsAndTasksGoUpChangesComeDownDeletionsGoUp() throws Exception {
        signIn(PASSWORD);
        TaskList list = new TaskList();
        list.setId("work");
        list.setTitle("Work");
        list = dao.saveTaskList(list, false);
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle("Buy milk");
        task = dao.saveTask(task, false);

        // the first sync asks how to start; the user picks "merge"
        assertEquals(SyncErrorType.NEED_TO_MERGE_ASK_USER, SyncRun.run().last().getErrorType());
        // Action "3" is the merge named above, and setting it between the runs makes the second
        // sync take it.
        A2DOApplication.getSettings().setNextSyncAction("3");
        // remoteAdded counts tasks created on the server, which here is the single local task.
        assertEquals(1, SyncRun.run().result().remoteAdded);

        JSONArray folders = serverAccount().getJSONArray("folders");
        assertEquals("Work", folders.getJSONObject(0).getString("name"));
        JSONObject sent = serverTask("Buy milk");
        assertNotNull(sent);
        // The task was placed in the folder made for its list, matched by that folder's numeric
        // id.
        assertEquals(folders.getJSONObject(0).getInt("id"), sent.getInt("folder"));
        Task local = dao.getTaskById(task.getId());
        // The local task holds the server's numeric id as a string.
        assertEquals(String.valueOf(sent.getInt("id")), local.getToodledoId());

        // another device renames the task; the app counts its own upload as newer for two seconds
        Thread.sleep(3100);
        ToodledoApiImpl other = new ToodledoApiImpl();
        String userId = other.lookupAccount("YOUR_TOODLEDO_APP_ID", "YOUR_TOODLEDO_APP_TOKEN", EMAIL, PASSWORD);
        // This separate session is signed in with the correct password, independent of the app's
        // own session.
        Session session = other.createSessionFull(userId, PASSWORD, "YOUR_TOODLEDO_APP_ID", "YOUR_TOODLEDO_APP_TOKEN", "1", "test", "test");
        // Only the id, title and folder are set, and editTasks changes the task with that id on
        // the server.
        ToodledoTask renamed = new ToodledoTask(sent.getInt("id"));
        renamed.setTitle("Buy oat milk");
        renamed.setFolder(sent.getInt("folder"));
        other.editTasks(session, Collections.singletonList(renamed), true);

        assertEquals(1, SyncRun.run().result().localUpdated);
        assertEquals("Buy oat milk", dao.getTaskById(task.getId()).getTitle());

        // deleted here, deleted there
        dao.deleteTask(dao.getTaskById(task.getId()), false, false);
        SyncRun.run().result();
        assertNull(serverTask("Buy oat milk"));
        // The server's list of deletions holds the deleted task's id first.
        assertEquals(sent.getInt("id"), serverAccount().getJSONArray("deleted").getJSONObject(0).getInt("id"));
    }

    @Test
    public void moreTasksThanOneRequestCarriesAllGoUp() throws Exception {
        signIn(PASSWORD);
        A2DOApplication.getSettings().setNextSyncAction("3");
        TaskList list = new TaskList();
        list.setId("errands");
        list.setTitle("Errands");
        list = dao.saveTaskList(list, false);
        // 41 tasks is one more than a single request carries.
        for (int i = 1; i <= 41; i++) {
            Task task = dao.createNewTask(list, null, false, false);
            task.setTitle("Errand " + i);
            dao.saveTask(task, false);
        }

        // a request carries 40 tasks at most; the 41st goes in a second one
        assertEquals(41, SyncRun.run().result().remoteAdded);
        assertEquals(41, serverAccount().getJSONObject("tasks").length());
    }

    @Test
    public void aRepeatOnTheNthWeekdayComesDownWithItsWeekday() throws Exception {
        signIn(PASSWORD);
        A2DOApplication.getSettings().setNextSyncAction("3");
        TaskList list = new TaskList();
        // "club" is the list id that getTasks looks up below.
        list.setId("club");
        list.setTitle("Club");
        dao.saveTaskList(list, false);
        // This first sync creates the folder for the list, and the new task below is placed in
        // that folder by its id.
        SyncRun.run().result();

        // another device adds a task repeating on the second Monday of each month
        Thread.sleep(3100);
        ToodledoApiImpl other = new ToodledoApiImpl();
        String userId = other.lookupAccount("YOUR_TOODLEDO_APP_ID", "YOUR_TOODLEDO_APP_TOKEN", EMAIL, PASSWORD);
        Session session = other.createSessionFull(userId, PASSWORD, "YOUR_TOODLEDO_APP_ID", "YOUR_TOODLEDO_APP_TOKEN", "1", "test", "test");
        ToodledoTask meeting = new ToodledoTask();
        meeting.setTitle("Club meeting");
        meeting.setFolder(serverAccount().getJSONArray("folders").getJSONObject(0).getInt("id"));
        meeting.setRepeat("On the 2nd Mon of each month");
        meeting.setRepeatFrom(RepeatModifier.FROM_DUE_DATE);
        other.addTasks(session, Collections.singletonList(meeting), true);

        assertEquals(1, SyncRun.run().result().localAdded);
        Task local = dao.getTasks("club", true).get(0);
        // Value 2 matches the "2nd" in the repeat text, and the type is compared against the code
        // the app stores.
        assertEquals(2, local.getRecurrenceValue());
        assertEquals(260, local.getRecurrenceType());
    }

    @Test
    public void refusedLoginEndsInTheAuthenticationErrorAndKeepsLocalData() throws Exception {
        signIn("not the password");
        A2DOApplication.getSettings().setNextSyncAction("3");
        TaskList list = new TaskList();
        list.setId("home");
        list.setTitle("Home");
        dao.saveTaskList(list, false);
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle("Water plants");
        task = dao.saveTask(task, false);

        SyncRun run = SyncRun.run();

        assertEquals("SYNC_ERROR", run.last().getEventType());
        assertEquals(SyncErrorType.AUTHENTICATION_FAILED, run.last().getErrorType());
        Task kept = dao.getTaskById(task.getId());
        assertEquals("Water plants", kept.getTitle());
        assertEquals(1, kept.getSyncStatus());
        assertTrue(kept.getToodledoId() == null || kept.getToodledoId().isEmpty());
        // The failed run is not recorded as a completed Toodledo sync.
        assertFalse(dao.getLastSyncState(com.quadalix.seltania.model.types.SyncType.TOODLEDO).hasSyncedOnce());
        // The server holds no tasks, so nothing was sent with the refused login.
        assertEquals(0, serverAccount().getJSONObject("tasks").length());
    }
}
