/*
 * Sets up three sync accounts end to end under Robolectric by driving the real preference screens.
 * Each sync test starts a local server process through LocalServer, points the app's settings at
 * it and saves a local task. It then picks the service in the account picker, signs in on the sync
 * settings fragment and waits until the account is valid. The first SyncRun must stop with
 * NEED_TO_MERGE_ASK_USER; after the answer on the next-sync screen, a second run moves the data,
 * which the test checks on the server or in the DAO. The fields server and screens hold what each
 * test opens, and tearDown releases it afterwards.
 */
package com.quadalix.seltania.v2.preferences.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dropbox.core.android.AuthActivity;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.sync.LocalServer;
import com.quadalix.seltania.sync.SyncErrorType;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.sync.SyncRun;
import com.quadalix.seltania.sync.caldav.CalDAVSyncHelper;
import com.quadalix.seltania.sync.dropbox.DropboxSyncHelper;
import com.quadalix.seltania.sync.toodledo.ToodledoSyncHelper;
import com.quadalix.seltania.v2.preferences.BasePreferenceActivity;
import com.quadalix.seltania.v2.preferences.sync.account.SyncAccountPickerActivityFragment;
import com.quadalix.seltania.v2.preferences.sync.options.SyncNextActionPreferencesActivityFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import in.workarounds.bundler.Bundler;

/**
 * Setting a sync account up the way a user does: the service is picked in the account
 * picker, the account entered and signed in on the sync settings screen (the Dropbox link goes
 * through the Dropbox sign-in page of the stand-in server), the first sync's question is answered
 * on the next-sync screen, and the sync service then syncs with the server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSetupJobsTest {

    /**
     * Stays null in the test that starts no server, so tearDown checks it before closing.
     */
    private LocalServer server;
    /**
     * Holds every controller created through show, so tearDown can destroy them; controllers built
     * directly with setup(), such as the Dropbox AuthActivity, are not in this list.
     */
    private final java.util.List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Fetches the application object at the start of each test; the returned value is not kept.
     */
    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the server is closed; each goes through pause, stop and
        // destroy in the order they were shown.
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        if (server != null)
            server.close();
    }

    /**
     * Polls the condition until it holds or 30 s pass, idling the main looper and sleeping 20 ms
     * between polls so main-thread callbacks posted by background work can run. One last idle runs
     * before the assertion, so a condition that only becomes true during that idle still passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    private <T extends FragmentActivity> T show(ActivityController<T> controller) {
        // The theme is set on the activity before setup() runs create, start and resume, so the
        // layouts inflate under it.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        // Registers the controller so tearDown destroys it.
        screens.add(controller);
        return controller.get();
    }

    private PreferenceFragmentCompat open(Class<?> fragmentClass) {
        // The fragment class name travels in the intent built by Bundler; BasePreferenceActivity
        // shows that fragment in content_frame.
        BasePreferenceActivity screen = show(Robolectric.buildActivity(BasePreferenceActivity.class,
                Bundler.basePreferenceActivity().fragmentClass(fragmentClass.getName()).intent(RuntimeEnvironment.getApplication())));
        return shown(screen);
    }

    private static PreferenceFragmentCompat shown(FragmentActivity screen) {
        // Returns null if no fragment sits in content_frame; a fragment of another type fails the
        // cast.
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private SyncPreferencesActivityFragment openSyncSettings() {
        SyncPreferencesActivity screen = show(Robolectric.buildActivity(SyncPreferencesActivity.class));
        return (SyncPreferencesActivityFragment) shown(screen);
    }

    /** The user picks a sync service in the account picker. */
    private void pickService(String key) throws InterruptedException {
        // The old sync method is recorded first and the wait ends only when it changes, so picking
        // the service that is already selected would time out.
        String before = A2DOApplication.getSettings().getSyncMethod();
        // An unknown key makes findPreference return null and the click throws.
        open(SyncAccountPickerActivityFragment.class).findPreference(key).performClick();
        waitFor(() -> !A2DOApplication.getSettings().getSyncMethod().equals(before));
    }

    /** The user taps the button of a button row of a settings screen. */
    private static void tapButton(PreferenceFragmentCompat screen, CharSequence label) {
        ViewGroup list = screen.getListView();
        // The list's rows exist as views only after a measure and layout pass; 1080 wide and up to
        // 4000 tall lets rows far down the screen, such as button rows, be laid out too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        // Labels are matched ignoring case, and the first matching button wins.
        Button button = findButton(list, label.toString());
        assertTrue("no button " + label, button != null);
        button.performClick();
    }

    /**
     * Depth-first search in child order; returns null when no button in the tree has the label.
     */
    private static Button findButton(View view, String label) {
        if (view instanceof Button && label.equalsIgnoreCase(((Button) view).getText().toString()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The user answers the first sync's question on the next-sync screen and confirms it. */
    private void chooseNextSync(String key) throws InterruptedException {
        PreferenceFragmentCompat screen = open(SyncNextActionPreferencesActivityFragment.class);
        // Clicking the option only selects it; the back press makes the screen show a confirmation
        // dialog, which the idle below lets appear.
        screen.findPreference(key).performClick();
        screen.requireActivity().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the most recent dialog, which must be a MaterialDialog; pressing its positive
        // button confirms the choice.
        com.afollestad.materialdialogs.MaterialDialog confirm = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Task localTask(String listTitle, String title) {
        TaskList list = new TaskList();
        list.setTitle(listTitle);
        // The list is saved first so it has an id before the task is created in it; both saves
        // pass false.
        list = A2DOApplication.getTodoDAO().saveTaskList(list, false);
        Task task = A2DOApplication.getTodoDAO().createNewTask(list, null, false, false);
        task.setTitle(title);
        return A2DOApplication.getTodoDAO().saveTask(task, false);
    }

    @Test
    public void theServicePickedFromTheSyncScreenShowsItsAccountFieldsThere() throws Exception {
        ActivityController<SyncPreferencesActivity> syncScreen = Robolectric.buildActivity(SyncPreferencesActivity.class);
        PreferenceFragmentCompat settings = shown(show(syncScreen));
        // Before any service is picked the sync screen has no username field.
        assertNull(settings.findPreference("pref_username"));
        settings.findPreference("pref_accountscreen").performClick();
        // The sync screen goes to the background while the picker runs, as it would on a device,
        // and comes back with restart().resume().
        syncScreen.pause().stop();
        // The picker is built from the intent the sync screen started, not from a new intent.
        BasePreferenceActivity picker = show(Robolectric.buildActivity(BasePreferenceActivity.class, shadowOf(syncScreen.get()).getNextStartedActivity()));

        shown(picker).findPreference("chck_toodledo").performClick();
        // Picking a service ends the picker.
        waitFor(picker::isFinishing);
        syncScreen.restart().resume();

        // The fragment is looked up again after the resume rather than reusing the earlier
        // reference.
        settings = shown(syncScreen.get());
        assertTrue(settings.findPreference("pref_username").isVisible());
        assertTrue(settings.findPreference("pref_password").isVisible());
    }

    @Test
    public void toodledoAccountIsSetUpSignedInAndSynced() throws Exception {
        // The script is given its port and a single user as name and password joined by a colon.
        server = LocalServer.start("python3", new File(LocalServer.SERVERS, "toodledo_server.py").getPath(),
                "--port", "{port}", "--user", "me@example.com:secret");
        // The server URL is set before the service is picked and before sign-in, so both use the
        // local server.
        A2DOApplication.getSettings().setToodledoServerUrl(server.url());
        Task task = localTask("Work", "Buy milk");

        pickService("chck_toodledo");
        assertEquals(ToodledoSyncHelper.class.getCanonicalName(), A2DOApplication.getSettings().getSyncMethod());

        SyncPreferencesActivityFragment settings = openSyncSettings();
        ((EditTextPreference) settings.findPreference("pref_username")).setText("me@example.com");
        ((EditTextPreference) settings.findPreference("pref_password")).setText("secret");
        // Sign-in runs in the background; the wait below ends once the stored sync state marks the
        // account valid.
        tapButton(settings, settings.getString(R.string.common_signin_button_text));
        waitFor(() -> A2DOApplication.getTodoDAO().getLastSyncState(SyncType.TOODLEDO).isAccountValid());

        // With a local task present, the first run is expected to stop and ask how to merge.
        assertEquals(SyncErrorType.NEED_TO_MERGE_ASK_USER, SyncRun.run().last().getErrorType());
        chooseNextSync("chck_merge");
        // Choosing chck_merge stores "3" as the next sync action.
        assertEquals("3", A2DOApplication.getSettings().getNextSyncAction());
        // The second run adds one item remotely, the single local task, which then appears in the
        // server's state and gets a non-empty remote id locally.
        assertEquals(1, SyncRun.run().result().remoteAdded);
        assertTrue(server.get("/state").contains("\"title\": \"Buy milk\""));
        assertTrue(A2DOApplication.getTodoDAO().getTaskById(task.getId()).getToodledoId().length() > 0);
    }

    @Test
    public void customCalDAVAccountIsSetUpSignedInAndSynced() throws Exception {
        // A temporary folder holds the plain-text password file with one user and the calendar
        // storage folder.
        File dir = Files.createTempDirectory("radicale").toFile();
        File users = new File(dir, "users");
        Files.write(users.toPath(), "me:secret\n".getBytes(StandardCharsets.UTF_8));
        server = LocalServer.start("radicale", "--config", "", "--server-hosts", "127.0.0.1:{port}",
                "--auth-type", "htpasswd", "--auth-htpasswd-filename", users.getPath(), "--auth-htpasswd-encryption", "plain",
                "--storage-filesystem-folder", new File(dir, "collections").getPath(), "--rights-type", "owner_only", "--web-type", "none");
        // the store reports the CalDAV purchase (test code only: the billing stand-in answers unpaid)
        A2DOApplication.getInstance().getBillingClient().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                new ArrayList<>(Collections.singletonList(new Purchase("{\"productIds\":[\"2do_caldav\"],\"purchaseState\":0,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "s"))));
        // The task's list, Work, is the one whose CalDAV id is checked at the end.
        localTask("Work", "Call Anna");
        // the account has a task calendar
        okhttp3.Request mkcalendar = new okhttp3.Request.Builder().url(server.url() + "/me/inbox/")
                .header("Authorization", okhttp3.Credentials.basic("me", "secret"))
                .method("MKCALENDAR", okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/xml"),
                        "<C:mkcalendar xmlns:C=\"urn:ietf:params:xml:ns:caldav\"><D:set xmlns:D=\"DAV:\"><D:prop><D:displayname>Inbox</D:displayname>"
                                + "<C:supported-calendar-component-set><C:comp name=\"VTODO\"/></C:supported-calendar-component-set></D:prop></D:set></C:mkcalendar>")).build();
        // The task calendar is created on the server before sign-in, with the same basic
        // credentials; the response is closed without checking its status.
        new okhttp3.OkHttpClient().newCall(mkcalendar).execute().close();

        pickService("chck_caldav");
        // Picking CalDAV also sets the server type to CUSTOM_CALDAV_SERVER.
        assertEquals("CUSTOM_CALDAV_SERVER", A2DOApplication.getSettings().getCaldavServerType());

        SyncPreferencesActivityFragment settings = openSyncSettings();
        ((EditTextPreference) settings.findPreference(settings.getString(R.string.CALDAV_SERVER_URL))).setText(server.url());
        ((SwitchPreference) settings.findPreference(settings.getString(R.string.CALDAV_SERVER_USE_SSL))).setChecked(false);
        ((EditTextPreference) settings.findPreference("pref_username")).setText("me");
        ((EditTextPreference) settings.findPreference("pref_password")).setText("secret");
        tapButton(settings, settings.getString(R.string.common_signin_button_text));
        waitFor(() -> A2DOApplication.getTodoDAO().getLastSyncState(SyncType.CALDAV).isAccountValid());
        // Sign-in has found the user's home set under /me/.
        assertTrue(CalDAVSyncHelper.getHomeset().endsWith("/me/"));

        assertEquals(SyncErrorType.NEED_TO_MERGE_ASK_USER, SyncRun.run().last().getErrorType());
        // With chck_server chosen, the next run gives the local Work list a CalDAV id under the
        // user's collection path on the server.
        chooseNextSync("chck_server");
        SyncRun.run().result();
        assertTrue(A2DOApplication.getTodoDAO().getTaskListByTitle("Work", false).getCaldavId().startsWith(server.url() + "/me/"));
    }

    @Test
    public void dropboxIsLinkedThroughItsSignInPageAndSynced() throws Exception {
        server = LocalServer.start("python3", new File(LocalServer.SERVERS, "dropbox_server.py").getPath(), "--port", "{port}");
        // The server URL is set before the helper is reset and before the link is made.
        A2DOApplication.getSettings().setDropboxServerUrl(server.url());
        SyncFactory.getHelperByType(SyncType.DROPBOX).reset();
        localTask("Work", "Buy milk");

        pickService("chck_dropbox");
        assertEquals(DropboxSyncHelper.class.getCanonicalName(), A2DOApplication.getSettings().getSyncMethod());

        // The controller is kept so the intent the screen starts can be read and the screen paused
        // and resumed.
        ActivityController<SyncPreferencesActivity> syncScreen = Robolectric.buildActivity(SyncPreferencesActivity.class);
        SyncPreferencesActivityFragment settings = (SyncPreferencesActivityFragment) show(syncScreen)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Tapping the link button starts the Dropbox AuthActivity; its intent is taken from the
        // sync screen.
        tapButton(settings, settings.getString(R.string.dropbox_link));
        Intent auth = shadowOf(syncScreen.get()).getNextStartedActivity();
        syncScreen.pause();
        // Built with setup(), AuthActivity starts a browser intent whose data is the sign-in page
        // address.
        ActivityController<AuthActivity> authScreen = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        // the browser opens Dropbox's sign-in page (this machine's stand-in), which sends it back to the app
        Uri page = shadowOf(authScreen.get()).getNextStartedActivity().getData();
        assertEquals("/1/connect", page.getPath());
        // Redirects are turned off so the Location header, the address that leads back into the
        // app, can be read rather than followed; reading the header opens the connection.
        HttpURLConnection browser = (HttpURLConnection) new URL(server.url() + page.getPath() + "?" + page.getEncodedQuery()).openConnection();
        browser.setInstanceFollowRedirects(false);
        Uri back = Uri.parse(browser.getHeaderField("Location"));
        // The Location address is handed to AuthActivity as a VIEW intent, as a browser returning
        // to the app would; resuming the sync screen afterwards lets it take up the link, and the
        // wait ends once an access token is stored.
        authScreen.newIntent(new Intent(Intent.ACTION_VIEW, back));
        syncScreen.resume();
        waitFor(() -> !A2DOApplication.getSettings().getDropboxAccessToken().isEmpty());

        assertEquals(SyncErrorType.NEED_TO_MERGE_ASK_USER, SyncRun.run().last().getErrorType());
        chooseNextSync("chck_server");
        SyncRun.run().result();
        // After the run with chck_server chosen, the server's state must mention ".tod".
        assertTrue(server.get("/state").contains(".tod"));
    }
}
