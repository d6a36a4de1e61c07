/*
 * Runs the Dropbox sync against a local server process that reports its files as a JSON object
 * from /state. Each test sets the access token and next sync action, creates local data, runs
 * syncs with SyncRun, and counts the server's files by name. A second WebDAVConnectDropbox, built
 * with no login of its own, plays another device and uploads a task file directly, using the same
 * code the app writes files with.
 */
package com.quadalix.seltania.sync.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.LocalServer;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.sync.SyncRun;
import com.quadalix.seltania.sync.dropbox.WebDAVConnect.WebDAVConnectDropbox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Dropbox sync against the Dropbox stand-in server on this machine: a replacing
 * first sync uploads the local list and task files, a task file another device uploads comes down,
 * a task deleted here loses its file there, and a token the server refuses stops the sync with the
 * app's "not linked" error.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxSyncJobsTest {

    /**
     * This is the only token the server is started with; the refused-token test stores a different
     * one.
     */
    private static final String TOKEN = "token-of-this-device";

    private LocalServer server;
    private TodoDAO dao;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start("python3", new File(LocalServer.SERVERS, "dropbox_server.py").getPath(),
                "--port", "{port}", "--token", TOKEN);
        RuntimeEnvironment.getApplication();
        dao = A2DOApplication.getTodoDAO();
        // The server URL and the sync method are stored settings, and the sync reads them when it
        // runs.
        A2DOApplication.getSettings().setDropboxServerUrl(server.url());
        A2DOApplication.getSettings().setSyncMethod(DropboxSyncHelper.class.getCanonicalName());
        // The helper fetched by type from SyncFactory is reset before each test runs.
        SyncFactory.getHelperByType(SyncType.DROPBOX).reset();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Task localTask(String listTitle, String title) {
        TaskList list = new TaskList();
        list.setTitle(listTitle);
        list = dao.saveTaskList(list, false);
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle(title);
        return dao.saveTask(task, false);
    }

    /** The server's files whose name holds the text. */
    private int serverFiles(String text) throws Exception {
        // Counts the top-level keys of /state that contain the lowercased text, so a mixed-case id
        // matches only where it appears in lowercase there.
        int count = 0;
        for (java.util.Iterator<String> names = new JSONObject(server.get("/state")).keys(); names.hasNext(); )
            if (names.next().contains(text.toLowerCase()))
                count++;
        return count;
    }

    @Test
    public void listsAndTasksGoUpChangesComeDownDeletionsGoUp() throws Exception {
        A2DOApplication.getSettings().setDropboxAccessToken(TOKEN);
        Task task = localTask("Work", "Buy milk");

        // the first sync asks how to start; the user replaces the data in Dropbox
        assertEquals(SyncErrorType.NEED_TO_MERGE_ASK_USER, SyncRun.run().last().getErrorType());
        A2DOApplication.getSettings().setNextSyncAction("1");
        SyncRun.run().result();
        // A task's file name holds the task id between _i_ and _d_ and ends in .tod, while the
        // list's file uses the list id and ends in .col.
        assertEquals(1, serverFiles("_i_" + task.getId() + "_d_.tod"));
        assertEquals(1, serverFiles("_i_" + task.getTaskListID() + "_d_.col"));

        // another device renames the task: it uploads the task's file as this app writes it
        Thread.sleep(1100);
        Task theirs = dao.getTaskById(task.getId());
        theirs.setTitle("Buy oat milk");
        // Built with no login or password, this connection uploads a file written by the app's own
        // code, so the file looks as if another copy of the app made it.
        WebDAVConnectDropbox otherDevice = new WebDAVConnectDropbox();
        otherDevice.initWithLoginAndPassword(A2DOApplication.getContext(), null, null);
        otherDevice.uploadFileWithObject(theirs.getSyncablePropertiesForWebDAVWithOP("u", dao), "tod", null);

        // Exactly one local task is updated, and it comes from the uploaded file.
        assertEquals(1, SyncRun.run().result().localUpdated);
        assertEquals("Buy oat milk", dao.getTaskById(task.getId()).getTitle());

        // deleted here, deleted there
        dao.deleteTask(dao.getTaskById(task.getId()), false, false);
        SyncRun.run().result();
        // After the deletion sync, no file name on the server contains the task id.
        assertEquals(0, serverFiles(task.getId()));
        assertNull(dao.getTaskById(task.getId()));
    }

    @Test
    public void listGroupDeletedHereLosesItsFileThere() throws Exception {
        A2DOApplication.getSettings().setDropboxAccessToken(TOKEN);
        A2DOApplication.getSettings().setNextSyncAction("1");
        TaskListGroup group = new TaskListGroup();
        group.setTitle("Trips");
        // The group is saved straight through the entity manager rather than through a DAO save
        // call, yet the sync still uploads a file named with its id.
        group.save(dao.getEntityManager());
        SyncRun.run().result();
        assertEquals(1, serverFiles(group.getId()));

        dao.deleteListGroup(dao.getTaskListGroupById(group.getId()), true, false, false);
        SyncRun.run().result();
        assertEquals(0, serverFiles(group.getId()));
    }

    @Test
    public void refusedTokenEndsInTheLinkErrorAndKeepsLocalData() throws Exception {
        A2DOApplication.getSettings().setDropboxAccessToken("a token the server never gave");
        A2DOApplication.getSettings().setNextSyncAction("1");
        Task task = localTask("Home", "Water plants");

        SyncRun run = SyncRun.run();

        assertEquals("SYNC_ERROR", run.last().getEventType());
        assertTrue(run.last().getErrorMessage(), run.last().getErrorMessage().contains("not linked"));
        Task kept = dao.getTaskById(task.getId());
        assertNotNull(kept);
        // The task keeps sync status 1, so the refused token left it as it was.
        assertEquals(1, kept.getSyncStatus());
        // An empty /state shows that nothing was uploaded with the refused token.
        assertEquals(0, new JSONObject(server.get("/state")).length());
    }
}
