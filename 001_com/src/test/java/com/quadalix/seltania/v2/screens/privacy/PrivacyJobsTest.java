/*
 * Robolectric tests for PIN setup, change and removal through the privacy settings screen and
 * PinLockActivity, for locking lists and the whole app, for the CSV export and for managing list
 * groups. start() resets the authentication session and FileProvider's static cache before the
 * main screen launches, so state from an earlier test does not carry over. The main screen's
 * controller is kept so a test can pause and resume it, which is what raises the app lock. Screens
 * started for a result are captured from a shadow and built from that intent, and their result is
 * fed back with receiveResult, the path Android takes when such a screen closes. The waits and row
 * lookups come from ListEditorsJobsTest.
 */
package com.quadalix.seltania.v2.screens.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.preferences.BasePreferenceActivity;
import com.quadalix.seltania.v2.preferences.privacy.PasswordPreferencesActivityFragment;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.lists.ListsPanelFragment;
import com.quadalix.seltania.v2.screens.lists.editors.lists.ListEditorsJobsTest;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerActivity;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerFragment;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import in.workarounds.bundler.Bundler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The PIN and privacy-list jobs, started as the user starts them: the privacy settings screen
 * opens the PIN screen and the locked-lists chooser, the main screen asks for the PIN when it
 * comes back while the app is locked, and the export screen writes the chosen lists as CSV.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyJobsTest {
    @Rule
    public final StartedActivities activities = new StartedActivities();

    /**
     * Kept so tests can pause and resume the main screen, as leaving and coming back does.
     */
    private ActivityController<MainAppActivity> mainController;
    private MainAppActivity main;
    private TodoDAO dao;
    /**
     * The application context, used to build Bundler intents for screens that no tap starts.
     */
    private Context app;

    /** FileProvider keeps the folders of its first use in a static cache; each test has its own. */
    public static void clearFileProviderCache() throws Exception {
        // Reads the private static sCache field by reflection; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void start() throws Exception {
        // AuthManager.INSTANCE outlives a single test, so its session is reset before the main
        // screen starts.
        AuthManager.INSTANCE.resetSession();
        clearFileProviderCache();
        // setup() is taken on the controller, not followed by get(), so the controller stays
        // available for pause and resume.
        mainController = activities.buildActivity(MainAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        main = mainController.get();
        ListEditorsJobsTest.settle();
        dao = A2DOApplication.getTodoDAO();
        app = RuntimeEnvironment.getApplication();
        shadowOf(main).clearNextStartedActivities();
    }

    // region helpers

    private BasePreferenceActivity openPrivacySettings() {
        // Bundler builds the intent that names the fragment class, so the settings activity shows
        // the password preferences.
        BasePreferenceActivity settings = activities.buildActivity(BasePreferenceActivity.class, Bundler.basePreferenceActivity()
                .fragmentClass(PasswordPreferencesActivityFragment.class.getName()).intent(app)).setup().get();
        ListEditorsJobsTest.settle();
        return settings;
    }

    private static void tapPreference(BasePreferenceActivity settings, int keyRes) {
        // The preference fragment sits in content_frame; its preference is looked up by the key
        // string resource and clicked as a tap would.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        fragment.findPreference(settings.getString(keyRes)).performClick();
        ListEditorsJobsTest.settle();
    }

    private PinLockActivity startPinScreen(ShadowActivity.IntentForResult request) {
        // A null request means the tap started nothing for a result.
        assertNotNull("the PIN screen was started", request);
        assertEquals(PinLockActivity.class.getName(), request.intent.getComponent().getClassName());
        PinLockActivity pinScreen = activities.buildActivity(PinLockActivity.class, request.intent).setup().get();
        ListEditorsJobsTest.settle();
        return pinScreen;
    }

    /** Presses the digits on the PIN pad. */
    private static void enterPin(PinLockActivity pinScreen, String pin) {
        // The pad's digit buttons are found by their label text.
        View pad = (View) pinScreen.findViewById(R.id.pinLockView);
        for (char digit : pin.toCharArray())
            button(pad, String.valueOf(digit)).performClick();
        ListEditorsJobsTest.settle();
    }

    private static Button button(View view, String label) {
        // contentEquals compares the button's CharSequence text. The search is depth-first, and
        // the first match wins.
        if (view instanceof Button && label.contentEquals(((Button) view).getText()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void returnResult(Activity caller, ShadowActivity.IntentForResult request, PinLockActivity pinScreen) {
        // The screen must have closed with RESULT_OK; only then is that result and its intent
        // handed to the caller.
        assertTrue("the PIN screen closed", pinScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pinScreen).getResultIntent());
        ListEditorsJobsTest.settle();
    }

    /** Turns the password switch on and enters the PIN twice. */
    private BasePreferenceActivity setPin(String pin) {
        BasePreferenceActivity settings = openPrivacySettings();
        // The password switch starts the PIN screen for a result from the settings activity.
        tapPreference(settings, R.string.dummy_use_pass_key);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        PinLockActivity setup = startPinScreen(request);
        // The first entry chooses the PIN and the second confirms it.
        enterPin(setup, pin);
        enterPin(setup, pin);
        returnResult(settings, request, setup);
        return settings;
    }

    private List<TaskList> userLists() {
        List<TaskList> lists = new ArrayList<>();
        // The same filter as the move test: no smart lists, no inbox.
        for (TaskList list : dao.getTaskLists(false))
            if (!list.isSmartList() && !SystemListUtils.isInboxList(list))
                lists.add(list);
        // Tests index the first and second entries, so at least two are required.
        assertTrue("two user lists", lists.size() >= 2);
        return lists;
    }

    private static void check(Activity screen, TaskList list) {
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.listsResultsRecyclerView);
        // The tap goes to the row's checkbox, not the row itself.
        ListEditorsJobsTest.rowShowing(rows, R.id.listTitle, list.getTitle()).findViewById(R.id.listCheckbox).performClick();
        ListEditorsJobsTest.settle();
    }

    // endregion

    @Test
    public void aPinIsSetChangedAndRemovedAndAWrongOneIsRefused() {
        BasePreferenceActivity settings = openPrivacySettings();
        tapPreference(settings, R.string.dummy_use_pass_key);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        PinLockActivity setup = startPinScreen(request);
        enterPin(setup, "1234");
        enterPin(setup, "5678"); // the confirmation differs: refused, the setup starts over
        // After the mismatch the screen stays open and waits for a fresh first entry.
        assertFalse(setup.isFinishing());
        enterPin(setup, "1234");
        enterPin(setup, "1234");
        // The second, matching pair closes the screen with RESULT_OK.
        returnResult(settings, request, setup);
        assertTrue(AuthManager.isLockEnabled());
        // isPinMatch checks a candidate against the stored PIN: 1234 matches and the refused 5678
        // does not.
        assertTrue(A2DOApplication.getSettings().isPinMatch("1234"));
        assertFalse(A2DOApplication.getSettings().isPinMatch("5678"));

        tapPreference(settings, R.string.changepass_prefscreen); // the current PIN, then the new one twice
        request = shadowOf(settings).getNextStartedActivityForResult();
        PinLockActivity change = startPinScreen(request);
        // Two tries with the new PIN's digits, while the current PIN is 1234, are both refused,
        // and the screen stays on the current-PIN step.
        enterPin(change, "4321");
        enterPin(change, "4321");
        assertFalse("a wrong current PIN is refused", change.isFinishing());
        // The right current PIN, then the new one and its confirmation.
        enterPin(change, "1234");
        enterPin(change, "4321");
        enterPin(change, "4321");
        returnResult(settings, request, change);
        assertTrue(A2DOApplication.getSettings().isPinMatch("4321"));
        assertFalse(A2DOApplication.getSettings().isPinMatch("1234"));

        tapPreference(settings, R.string.dummy_use_pass_key); // the switch again: remove the PIN
        request = shadowOf(settings).getNextStartedActivityForResult();
        PinLockActivity remove = startPinScreen(request);
        // 1234 is now the old PIN, so removal is refused and the lock stays on.
        enterPin(remove, "1234");
        assertFalse("a wrong PIN is refused", remove.isFinishing());
        assertTrue(AuthManager.isLockEnabled());
        // Removal needs one entry of the current PIN, 4321, and no confirmation.
        enterPin(remove, "4321");
        returnResult(settings, request, remove);
        assertFalse(AuthManager.isLockEnabled());
        // Removing the lock also drops the stored PIN.
        assertFalse(A2DOApplication.getSettings().hasPin());
    }

    @Test
    public void aLockedListOpensWithTheRightPinOnly() {
        BasePreferenceActivity settings = setPin("2468");
        tapPreference(settings, R.string.lockedlists_prefscreen); // right after the PIN: no second prompt
        // The chooser is started with a plain startActivity, not for a result.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyListsManagerActivity.class.getName(), chooser.getComponent().getClassName());
        // The controller is kept so the chooser can be paused as the user leaves it.
        ActivityController<PrivacyListsManagerActivity> managerController = activities.buildActivity(PrivacyListsManagerActivity.class, chooser).setup();
        ListEditorsJobsTest.settle();

        TaskList list = userLists().get(0);
        // Checking a list marks it secured in storage, and from then on it needs an unlock.
        check(managerController.get(), list);
        assertTrue(dao.getTaskListById(list.getId()).isSecured());
        assertTrue(AuthManager.INSTANCE.requiresUnlock(dao.getTaskListById(list.getId())));
        managerController.get().findViewById(R.id.lockEverythingSwitch).performClick(); // lock the whole app
        // The chooser is paused before the main screen resumes, as when the user leaves it.
        managerController.pause();

        mainController.pause().resume(); // back to the main screen: the PIN is asked
        ListEditorsJobsTest.settle();
        // On resume the main screen starts the PIN screen for a result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PinLockActivity unlock = startPinScreen(request);
        enterPin(unlock, "1357");
        assertFalse("a wrong PIN is refused", unlock.isFinishing());
        // A refused PIN leaves the list locked.
        assertTrue(AuthManager.INSTANCE.requiresUnlock(dao.getTaskListById(list.getId())));
        enterPin(unlock, "2468");
        // The right PIN closes the screen at once, with no confirmation step.
        assertTrue("the PIN screen closed", unlock.isFinishing());
        // the main screen unlocks the lists as it gets the result (its lists panel then reloads
        // off the main thread, which is left out here)
        shadowOf(main).receiveResult(request.intent, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        // Checked right after the result, with no settle.
        assertFalse(AuthManager.INSTANCE.requiresUnlock(dao.getTaskListById(list.getId())));
    }

    @Test
    public void backOnTheAppLockClosesTheAppAndLeavesItLocked() {
        BasePreferenceActivity settings = setPin("2468");
        tapPreference(settings, R.string.lockedlists_prefscreen);
        ActivityController<PrivacyListsManagerActivity> manager = activities.buildActivity(PrivacyListsManagerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        ListEditorsJobsTest.settle();
        manager.get().findViewById(R.id.lockEverythingSwitch).performClick(); // lock the whole app
        manager.pause();

        mainController.pause().resume(); // back to the main screen: the app lock shows
        ListEditorsJobsTest.settle();
        PinLockActivity lock = startPinScreen(shadowOf(main).getNextStartedActivityForResult());
        // Back on the lock screen is pressed before any digit.
        lock.onBackPressed();
        assertTrue("back closes the lock screen", lock.isFinishing());
        // Back gives RESULT_CANCELED and no unlock.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
        // The session stays locked, so the next resume asks again.
        assertFalse(AuthManager.INSTANCE.isSessionUnlocked());
    }

    private Task taskIn(TaskList list, String title) {
        // Creates the task in the given list and saves it; the stored task is returned.
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle(title);
        return dao.saveTask(task, true);
    }

    private PrivacyListsManagerActivity openExport() {
        // MODE_EXPORT makes the list chooser act as the export screen; no settings tap is
        // involved.
        PrivacyListsManagerActivity exporter = activities.buildActivity(PrivacyListsManagerActivity.class,
                Bundler.privacyListsManagerActivity(PrivacyListsManagerFragment.MODE_EXPORT).intent(app)).setup().get();
        ListEditorsJobsTest.settle();
        return exporter;
    }

    /** "All tasks" from the export menu; the CSV file that is shared. */
    private static String exportAllTasks(PrivacyListsManagerActivity exporter) throws Exception {
        ((Toolbar) exporter.findViewById(R.id.pickerToolbar)).getMenu().performIdentifierAction(R.id.dropdown_all_tasks, 0);
        ListEditorsJobsTest.settle();

        // The export is shared through a chooser intent started for a result.
        ShadowActivity.IntentForResult share = shadowOf(exporter).getNextStartedActivityForResult();
        assertNotNull("the export is shared", share);
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        // The real send intent is wrapped in the chooser as EXTRA_INTENT.
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/csv", send.getType());
        File csv = null;
        // The newest file in the external cache whose name starts with "2DoList"; with equal
        // times, the later file in listing order wins.
        for (File f : exporter.getExternalCacheDir().listFiles())
            if (f.getName().startsWith("2DoList") && (csv == null || f.lastModified() >= csv.lastModified()))
                csv = f;
        assertNotNull("the CSV file is written", csv);
        // Read as UTF-8 text.
        return new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theChosenListsAreExportedAsCsv() throws Exception {
        List<TaskList> lists = userLists();
        taskIn(lists.get(0), "Pay the rent");
        taskIn(lists.get(1), "Call the plumber");
        Task paid = taskIn(lists.get(0), "Pay the gas bill");
        // The completed state is saved before the export.
        paid.setCompleted(true);
        dao.saveTask(paid, true);

        PrivacyListsManagerActivity exporter = openExport();
        // Only the first list is checked.
        check(exporter, lists.get(0));
        String csv = exportAllTasks(exporter);
        // A row holds the quoted task title, a comma and space, then the quoted list title, for
        // example "Pay the rent", "Home".
        assertTrue(csv, csv.contains("\"Pay the rent\", \"" + lists.get(0).getTitle() + "\""));
        assertTrue("done tasks go out too", csv.contains("Pay the gas bill"));
        // The second list was not checked, so its task is left out.
        assertFalse(csv.contains("Call the plumber"));
    }

    @Test
    public void exportingAllListsTakesTheTasksOfEveryList() throws Exception {
        List<TaskList> lists = userLists();
        taskIn(lists.get(0), "Pay the rent");
        taskIn(lists.get(1), "Call the plumber");

        PrivacyListsManagerActivity exporter = openExport();
        exporter.findViewById(R.id.lockEverythingSwitch).performClick(); // "Export all lists"
        String csv = exportAllTasks(exporter);
        // With the switch on, tasks of lists that were never checked go out too.
        assertTrue(csv.contains("Pay the rent"));
        assertTrue(csv.contains("Call the plumber"));
    }

    @Test
    public void aQuoteInATaskTitleIsDoubledInTheCsv() throws Exception {
        TaskList list = userLists().get(0);
        taskIn(list, "Buy a 3\" pipe");

        PrivacyListsManagerActivity exporter = openExport();
        check(exporter, list);
        String csv = exportAllTasks(exporter);
        // A quote inside a field is doubled: Buy a 3" pipe becomes "Buy a 3"" pipe".
        assertTrue(csv, csv.contains("\"Buy a 3\"\" pipe\", \"" + list.getTitle() + "\""));
    }

    /** A long tap on the row showing the title, and the menu item at the given position. */
    private static void longTapItem(RecyclerView rows, int titleId, String title, int position) {
        // The title view of the matching row gets the long tap.
        View label = ListEditorsJobsTest.rowShowing(rows, titleId, title).findViewById(titleId);
        // The framework's ContextMenuBuilder is filled by the view as a long press would fill it,
        // and the item at the given position is run.
        ContextMenuBuilder menu = new ContextMenuBuilder(label.getContext());
        label.createContextMenu(menu);
        ((MenuItemImpl) menu.getItem(position)).invoke();
        ListEditorsJobsTest.settle();
    }

    private boolean groupExists(String title) {
        // Compares titles exactly, so a case change counts as a different group.
        for (TaskListGroup group : dao.getTaskListGroups(true, false))
            if (group.getTitle().equals(title))
                return true;
        return false;
    }

    @Test
    public void aListGroupIsAddedRenamedAndDeletedInManageLists() {
        ListsPanelFragment panel = (ListsPanelFragment) main.getSupportFragmentManager().findFragmentById(R.id.sliderPanelStart);
        panel.onOpenScreen(userLists().get(0), 0); // the list's long-tap "Manage lists"
        // Manage lists is started with a plain intent from the main screen.
        PrivacyListsManagerActivity manager = activities.buildActivity(PrivacyListsManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListEditorsJobsTest.settle();
        RecyclerView rows = (RecyclerView) manager.findViewById(R.id.listsResultsRecyclerView);

        ((Toolbar) manager.findViewById(R.id.pickerToolbar)).getMenu().performIdentifierAction(R.id.v2_action_new_group, 0);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Chores");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListEditorsJobsTest.settle();
        assertTrue(groupExists("Chores"));

        longTapItem(rows, R.id.groupTitle, "Chores", 0); // "Rename"
        // Rename is a MaterialDialog with its own input field.
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("Household");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        ListEditorsJobsTest.settle();
        assertTrue(groupExists("Household"));
        // The rename changes the title in place; the old title is gone.
        assertFalse(groupExists("Chores"));

        longTapItem(rows, R.id.groupTitle, "Household", 1); // "Delete"
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ListEditorsJobsTest.settle();
        assertFalse(groupExists("Household"));
    }
}
