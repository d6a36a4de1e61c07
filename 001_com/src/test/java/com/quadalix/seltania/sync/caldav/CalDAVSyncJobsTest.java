/*
 * Runs the CalDAV sync end to end against a real CalDAV server process that each test starts with
 * a fresh user file and storage folder. Every test points the app's settings at the server, sets
 * up local data and server state, runs one or more syncs through SyncRun, and then checks both
 * sides. The server side is read with raw WebDAV requests that sign in with the correct account,
 * so it can be inspected even when the app's own password is set wrong. Settings such as the next
 * sync action take effect only when set before the SyncRun they steer.
 */
package com.quadalix.seltania.sync.caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.LocalServer;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * CalDAV sync against a Radicale server on this machine (Debian's radicale): a
 * replacing first sync makes the local list a calendar and its task a VTODO, a VTODO edited by
 * another client comes down, a task deleted here is deleted there; a refused login and a missing
 * CalDAV purchase stop the sync with the error the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CalDAVSyncJobsTest {

    /**
     * This is the only account the server accepts, and every raw request in this class signs in
     * with it; the refused-login test changes only the app's password.
     */
    private static final String USER = "me";
    private static final String PASSWORD = "secret";

    private LocalServer server;
    private TodoDAO dao;
    /**
     * This client belongs to the test and is separate from the app's, so it can read and write the
     * server without going through the sync.
     */
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        // Each test gets an empty temporary folder, so calendars made in one test never reach the
        // next.
        File dir = Files.createTempDirectory("radicale").toFile();
        File users = new File(dir, "users");
        // With plain htpasswd encryption the users file is read as user:password lines, so this
        // single line makes the only account.
        Files.write(users.toPath(), (USER + ":" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        // The owner_only rights limit the user to collections under their own path, which is why
        // every calendar in these tests lives below /me/.
        server = LocalServer.start("radicale", "--config", "", "--server-hosts", "127.0.0.1:{port}",
                "--auth-type", "htpasswd", "--auth-htpasswd-filename", users.getPath(), "--auth-htpasswd-encryption", "plain",
                "--storage-filesystem-folder", new File(dir, "collections").getPath(), "--rights-type", "owner_only", "--web-type", "none");
        RuntimeEnvironment.getApplication();
        dao = A2DOApplication.getTodoDAO();
        // The helper's canonical class name selects CalDAV as the sync method, and the custom
        // server type lets the URL set next take effect.
        A2DOApplication.getSettings().setSyncMethod(CalDAVSyncHelper.class.getCanonicalName());
        A2DOApplication.getSettings().setCaldavServerType("CUSTOM_CALDAV_SERVER");
        CalDAVSyncHelper.setServerUrl(server.url());
        CalDAVSyncHelper.setUseSsl(false);
        CalDAVSyncHelper.setUsername(USER);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The store reports the CalDAV purchase (test code only: the billing stand-in answers unpaid). */
    private static void buyCalDAV() throws Exception {
        // The purchase JSON names the CalDAV product in a purchased, acknowledged state, and it is
        // fed to onPurchasesUpdated with an OK result, as the store's callback would deliver it.
        Purchase purchase = new Purchase("{\"productIds\":[\"2do_caldav\"],\"purchaseState\":0,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "sig");
        A2DOApplication.getInstance().getBillingClient().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), new ArrayList<>(Collections.singletonList(purchase)));
    }

    /**
     * Sends one WebDAV request and returns the response body whatever the status. A null body
     * sends no body, as GET needs, and any body is sent as XML. The Depth header is added only
     * when one is given.
     */
    private String dav(String method, String path, String body, String depth) throws Exception {
        Request.Builder request = new Request.Builder().url(server.url() + path).header("Authorization", Credentials.basic(USER, PASSWORD))
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("application/xml; charset=utf-8"), body));
        if (depth != null)
            request.header("Depth", depth);
        // The try-with-resources block closes the response, which releases the connection before
        // the next call.
        try (Response response = http.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The hrefs below a collection whose PROPFIND answer matches the pattern. */
    private List<String> members(String collection, String mustContain) throws Exception {
        // allprop asks for every property, including displayname and resourcetype, so callers can
        // match on either one.
        String answer = dav("PROPFIND", collection, "<propfind xmlns=\"DAV:\"><allprop/></propfind>", "1");
        List<String> hrefs = new ArrayList<>();
        // Splitting on the bare <response> tag works only while the server writes DAV elements
        // without a prefix. The first piece is the multistatus header and holds no response href.
        for (String response : answer.split("<response>"))
            if (response.contains(mustContain)) {
                Matcher href = Pattern.compile("<href>([^<]+)</href>").matcher(response);
                // A depth-1 answer also lists the collection itself, so its own href is skipped;
                // members("/me/", ...) therefore returns only what lies below /me/.
                if (href.find() && !href.group(1).equals(collection))
                    hrefs.add(href.group(1));
            }
        return hrefs;
    }

    /**
     * Creates a list with one titled task in it and returns the saved task, whose id the tests
     * look up after each sync.
     */
    private Task localTask(String listTitle, String title) {
        TaskList list = new TaskList();
        list.setTitle(listTitle);
        list = dao.saveTaskList(list, false);
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle(title);
        return dao.saveTask(task, false);
    }

    @Test
    public void listBecomesCalendarTaskBecomesTodoServerEditComesDownDeletionGoesUp() throws Exception {
        buyCalDAV();
        CalDAVSyncHelper.setPassword(PASSWORD);
        // an account has a task calendar already
        dav("MKCALENDAR", "/me/inbox/", "<C:mkcalendar xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><D:set xmlns:D=\"DAV:\"><D:prop>"
                + "<D:displayname>Inbox</D:displayname><C:supported-calendar-component-set><C:comp name=\"VTODO\"/></C:supported-calendar-component-set>"
                + "</D:prop></D:set></C:mkcalendar>", null);
        // This task exists only locally, while the Inbox calendar is already on the server, so
        // both sides hold data when the first sync runs.
        Task task = localTask("Work", "Call Anna");

        // the first sync asks how to start; the user replaces the server's data
        assertEquals(SyncErrorType.NEED_TO_MERGE_ASK_USER, SyncRun.run().last().getErrorType());
        // The action is set between the two runs, so the second sync starts by replacing the
        // server's data.
        A2DOApplication.getSettings().setNextSyncAction("1");
        SyncRun.run().result();

        // Exactly one collection under /me/ carries the list's title as its display name, which
        // shows the list became one calendar, not two.
        List<String> calendars = members("/me/", "<displayname>Work</displayname>");
        assertEquals(1, calendars.size());
        List<String> todos = members(calendars.get(0), ".ics");
        assertEquals(1, todos.size());
        String ics = dav("GET", todos.get(0), null, null);
        assertTrue(ics, ics.contains("BEGIN:VTODO") && ics.contains("SUMMARY:Call Anna"));
        // The list stores the calendar's full URL; comparing that URL's path with the href ties
        // the list to this calendar.
        assertEquals(calendars.get(0), java.net.URI.create(dao.getTaskListByTitle("Work", false).getCaldavId()).getPath());

        // another client edits the VTODO
        String edited = ics.replace("SUMMARY:Call Anna", "SUMMARY:Call Anna back");
        Request put = new Request.Builder().url(server.url() + todos.get(0)).header("Authorization", Credentials.basic(USER, PASSWORD))
                .put(RequestBody.create(MediaType.parse("text/calendar; charset=utf-8"), edited)).build();
        // The response is closed without checking its status; the next sync's result is what shows
        // that the edit arrived.
        http.newCall(put).execute().close();

        SyncRun.run().result();
        assertEquals("Call Anna back", dao.getTaskById(task.getId()).getTitle());

        // deleted here, deleted there
        dao.deleteTask(dao.getTaskById(task.getId()), false, false);
        SyncRun.run().result();
        assertTrue(members(calendars.get(0), ".ics").isEmpty());
        assertNull(dao.getTaskById(task.getId()));
    }

    @Test
    public void anEventInACalendarOfTasksAndEventsDoesNotBecomeATask() throws Exception {
        // Action "2" is set before the first sync, so that sync runs without asking; the calendar
        // holds nothing yet when it runs.
        buyCalDAV();
        CalDAVSyncHelper.setPassword(PASSWORD);
        A2DOApplication.getSettings().setNextSyncAction("2");
        dav("MKCALENDAR", "/me/mixed/", "<C:mkcalendar xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><D:set xmlns:D=\"DAV:\"><D:prop>"
                + "<D:displayname>Mixed</D:displayname><C:supported-calendar-component-set><C:comp name=\"VTODO\"/><C:comp name=\"VEVENT\"/>"
                + "</C:supported-calendar-component-set></D:prop></D:set></C:mkcalendar>", null);
        SyncRun.run().result();

        // another client puts an event into it
        String event = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:meeting-1\r\n"
                + "DTSTAMP:20240101T090000Z\r\nDTSTART:20240102T090000Z\r\nSUMMARY:Meeting\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
        http.newCall(new Request.Builder().url(server.url() + "/me/mixed/meeting-1.ics").header("Authorization", Credentials.basic(USER, PASSWORD))
                .put(RequestBody.create(MediaType.parse("text/calendar; charset=utf-8"), event)).build()).execute().close();

        // localAdded counts tasks created locally from server data, so zero means the event was
        // not turned into a task.
        assertEquals(0, SyncRun.run().result().localAdded);
    }

    @Test
    public void refusedLoginEndsInTheLoginErrorAndKeepsLocalData() throws Exception {
        buyCalDAV();
        // Only the app's password is wrong; the raw helper still uses the right one, so the server
        // checks below can still be made.
        CalDAVSyncHelper.setPassword("not the password");
        A2DOApplication.getSettings().setNextSyncAction("1");
        Task task = localTask("Home", "Water plants");

        SyncRun run = SyncRun.run();

        assertEquals("SYNC_ERROR", run.last().getEventType());
        assertEquals(SyncErrorType.UNAUTHORIZED, run.last().getErrorType());
        Task kept = dao.getTaskById(task.getId());
        assertNotNull(kept);
        // The task keeps sync status 1 and gets no CalDAV id, so the refused login changed nothing
        // about it locally.
        assertEquals(1, kept.getSyncStatus());
        assertTrue(kept.getCaldavId() == null || kept.getCaldavId().isEmpty());
        // No entry under /me/ contains a calendar resourcetype, which shows no calendar was
        // created on the server.
        assertTrue(members("/me/", "<C:calendar />").isEmpty());
    }

    @Test
    public void withoutTheCalDAVPurchaseTheSyncIsRefused() throws Exception {
        // There is no buyCalDAV call here, so the billing client reports no purchase, and the sync
        // stops before creating anything on the server.
        CalDAVSyncHelper.setPassword(PASSWORD);
        A2DOApplication.getSettings().setNextSyncAction("1");
        localTask("Home", "Water plants");

        SyncRun run = SyncRun.run();

        assertEquals(SyncErrorType.CALDAV_NOT_PURCHASED, run.last().getErrorType());
        assertTrue(members("/me/", "<C:calendar />").isEmpty());
    }
}
