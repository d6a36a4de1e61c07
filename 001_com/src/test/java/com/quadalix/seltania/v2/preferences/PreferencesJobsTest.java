/*
 * Drives the settings screens the way a user reaches them. A main screen is started from the
 * launcher, it opens settings in response to an RxBus event, and then preference rows are tapped
 * and list values chosen, with each screen started from the intent the previous one fired. The
 * helpers share a static list of started controllers, which closeScreens empties after each test,
 * and they use settle, which alternates main-looper idling with short sleeps so background work
 * can post back. The checks read stored settings, the main screen's rows, new tasks handed to the
 * editor, scheduled alarms and dialogs.
 */
package com.quadalix.seltania.v2.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.receivers.NaggingAlarmFireReceiver;
import com.quadalix.seltania.svc.AlertJobsTest;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventSettingsNeeded;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventListCountersShouldRefresh;
import com.quadalix.seltania.v2.preferences.advanced.DefaultTimePreferenceActivity;
import com.quadalix.seltania.v2.preferences.appearance.AppearancePreferencesActivity;
import com.quadalix.seltania.v2.preferences.defaultcollection.DefaultCollectionListPreferencesActivity;
import com.quadalix.seltania.v2.preferences.giftcode.GiftCodeActivity;
import com.quadalix.seltania.v2.preferences.language.LanguagePreferencesActivity;
import com.quadalix.seltania.v2.preferences.upgrade.UpgradeActivity;
import com.quadalix.seltania.v2.preferences.walkthrough.WalkthroughActivity;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.lists.editors.lists.ListEditorsJobsTest;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerFragment;
import com.quadalix.seltania.v2.screens.privacy.PinLockActivity;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerActivity;
import com.quadalix.seltania.v2.screens.tasks.displaymode.TasksListDisplayMode;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivityBundler;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskViewContent;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

/**
 * The settings jobs, each started as a user does it: the Application from the manifest, the main
 * screen, its settings, then the rows and controls of the preference screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesJobsTest {

    /**
     * The starting locale is kept so that the language test does not leave the default locale
     * changed for later tests.
     */
    private final Locale startLocale = Locale.getDefault();
    /**
     * The list is static so the static helpers can register screens in it; it is cleared after
     * each test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** The started screens are closed, so that none of them hears the next test's events. */
    @After
    public void closeScreens() {
        // Each controller is taken down in the order the system uses: pause, then stop, then
        // destroy.
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
        started.clear();
        Locale.setDefault(startLocale);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and the controller is
        // registered at once so closeScreens reaches it even if a later check fails.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    /** Lets the main thread run what background work posted to it. */
    private static void settle() {
        // Ten rounds of idling with 30 ms sleeps give background threads about 300 ms to post
        // work, and the final idle runs whatever they posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen as the launcher starts it, its walkthrough already seen. */
    private static MainAppActivity startMainScreen() {
        // Without this flag the main screen starts the walkthrough, as the walkthrough test shows.
        A2DOApplication.getSettings().setHasShownWalkthrough(true);
        MainAppActivity main = start(MainAppActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Activities the main screen started while opening are dropped, so startNext sees only
        // what a later action starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The settings the main screen opens. */
    private static MainPreferencesActivity openSettings(MainAppActivity main) {
        // The main screen opens settings in response to this bus event, and startNext then checks
        // that it did.
        RxBus.instance.post(new EventSettingsNeeded());
        settle();
        return startNext(main, MainPreferencesActivity.class);
    }

    /** Starts the activity the given one started last, as the system would. */
    private static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity is taken
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    private static PreferenceFragmentCompat screen(FragmentActivity host) {
        // Every preference screen used here puts its fragment in content_frame.
        return (PreferenceFragmentCompat) host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a row of the host's preference screen. */
    private static void tap(FragmentActivity host, String key) {
        Preference preference = screen(host).findPreference(key);
        assertNotNull(key, preference);
        preference.performClick();
        settle();
    }

    /** Picks a value in a list setting, as its choice dialog does. */
    private static void choose(FragmentActivity host, String key, String value) {
        ListPreference preference = screen(host).findPreference(key);
        // callChangeListener returns false when the screen's listener rejects the value, and in
        // that case the value is not stored, just as with the dialog.
        if (preference.callChangeListener(value))
            preference.setValue(value);
        settle();
    }

    /** A new task as the main screen's new-task button hands it to the editor. */
    private static Task newTaskFromMainScreen() {
        // Each call starts another main screen, and the earlier one stays in started until the
        // test ends.
        MainAppActivity main = startMainScreen();
        main.findViewById(R.id.v2_action_new_task).performClick();
        settle();
        Intent editor = shadowOf(main).getNextStartedActivity();
        // The task is read from the editor's intent; the editor itself is never started.
        return TaskEditorActivityBundler.fromIntent(editor).getTask();
    }

    private static List<TaskViewContent> shownTaskRows(View view, List<TaskViewContent> rows) {
        // A shown TaskViewContent is collected without looking inside it, while any other view
        // group is searched child by child, depth first.
        if (view instanceof TaskViewContent && view.isShown())
            rows.add((TaskViewContent) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shownTaskRows(((ViewGroup) view).getChildAt(i), rows);
        return rows;
    }

    @Test
    public void displayModeFromAppearanceChangesTheTaskList() {
        MainAppActivity main = startMainScreen();
        TodoDAO dao = A2DOApplication.getTodoDAO();
        Task task = dao.createNewTask(main.getCurrentTaskList(), null, false, false);
        task.setTitle("Water the plants");
        dao.saveTask(task, true);
        settle();
        TaskViewContent row = shownTaskRows(main.findViewById(R.id.sliderPanelCenter), new ArrayList<>()).get(0);
        // This height is taken in the normal display mode, to be compared after the switch.
        int normalHeight = row.getHeight();

        AppearancePreferencesActivity appearance = startNext(openSettingsAndTap(main, "appearance_prefscreen"), AppearancePreferencesActivity.class);
        tap(appearance, getString(R.string.displaymode_prefscreen));
        BasePreferenceActivity displayModes = startNext(appearance, BasePreferenceActivity.class);
        tap(displayModes, "chck_compress");

        assertEquals(TasksListDisplayMode.Compressed, A2DOApplication.getSettings().getDisplayMode());
        assertEquals("Compressed", AppSettings.getStringSetting(main, R.string.v2_prefs_display_mode));
        // The list is laid out again after the mode change, so the same row view is measured anew.
        main.findViewById(R.id.sliderPanelCenter).requestLayout();
        settle();
        assertTrue("a compressed row is lower", row.getHeight() < normalHeight);
    }

    private static MainPreferencesActivity openSettingsAndTap(MainAppActivity main, String key) {
        MainPreferencesActivity settings = openSettings(main);
        tap(settings, key);
        return settings;
    }

    private static String getString(int id) {
        return A2DOApplication.getContext().getString(id);
    }

    @Test
    public void defaultDueDateAndTimeFromNotificationsApplyToANewTask() {
        // Before any setting is changed, a new task has no due date.
        assertTrue(TimeUtils.isUnset(newTaskFromMainScreen().getDueDate()));

        BasePreferenceActivity notifications = startNext(openSettingsAndTap(startMainScreen(), "notifications_prefscreen"), BasePreferenceActivity.class);
        tap(notifications, "duedate_prefscreen");
        BasePreferenceActivity dueDate = startNext(notifications, BasePreferenceActivity.class);
        tap(dueDate, getString(R.string.v2_prefs_use_default_duedate));
        // chck_1week picks the one-week default, so the due date becomes 7 days ahead, as
        // TimeUtils.dayOffsetMillis(7) computes.
        tap(dueDate, "chck_1week");

        tap(notifications, "duetime_prefscreen");
        DefaultTimePreferenceActivity dueTime = startNext(notifications, DefaultTimePreferenceActivity.class);
        tap(dueTime, "switch_use_time");
        dueTime.findViewById(R.id.buttonTitle).performClick();
        settle();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 is stored as 14 × 100 + 30 = 1430, the value getDueTime returns.
        picker.updateTime(14, 30);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Task task = newTaskFromMainScreen();
        assertEquals(TimeUtils.dayOffsetMillis(7), task.getDueDate());
        assertEquals(1430, task.getDueTime());
    }

    @Test
    public void defaultListReceivesANewTask() {
        TodoDAO dao = A2DOApplication.getTodoDAO();
        MainPreferencesActivity settings = openSettingsAndTap(startMainScreen(), "defaultlist_prefscreen");
        DefaultCollectionListPreferencesActivity defaultList = startNext(settings, DefaultCollectionListPreferencesActivity.class);
        tap(defaultList, "defaultcollection_prefscreen");

        TaskList work = dao.getTaskListByTitle(getString(R.string.default_list_name_work), false);
        // The list picker is the fragment tagged MoveToList, and selecting Work through it does
        // what a tap on Work would.
        MoveToListPickerFragment picker = (MoveToListPickerFragment) defaultList.getSupportFragmentManager().findFragmentByTag("MoveToList");
        picker.onSelectionChanged(work, true);
        settle();

        assertEquals(work.getId(), A2DOApplication.getSettings().getDefaultListId());
        assertEquals(work.getId(), newTaskFromMainScreen().getTaskListID());
    }

    @Test
    public void aCancelledInboxDialogLeavesTheInboxSwitchAsTheInboxIs() {
        MainPreferencesActivity settings = openSettingsAndTap(startMainScreen(), "defaultlist_prefscreen");
        DefaultCollectionListPreferencesActivity defaultList = startNext(settings, DefaultCollectionListPreferencesActivity.class);
        // This is the inbox state before the tap; the cancelled dialog must leave both the data
        // and the switch at this value.
        boolean hasInbox = A2DOApplication.getTodoDAO().hasInboxList();
        tap(defaultList, "dummy_use_inbox_key");
        ShadowDialog.getLatestDialog().cancel(); // Back on the create/delete inbox dialog
        settle();

        assertEquals(hasInbox, A2DOApplication.getTodoDAO().hasInboxList());
        assertEquals(hasInbox, ((androidx.preference.SwitchPreference) screen(defaultList).findPreference("dummy_use_inbox_key")).isChecked());
    }

    @Test
    public void notificationsListCountersAreStoredAndTheListsRefreshed() {
        List<Object> events = new ArrayList<>();
        // The subscription starts before the change so the refresh event is caught, and it is
        // disposed before the checks so later posts are not collected.
        Disposable bus = RxBus.instance.asObservable().subscribe(events::add);
        // The stored default is "2", so choosing "0" is a real change.
        assertEquals("2", A2DOApplication.getSettings().getListCounts());

        BasePreferenceActivity notifications = startNext(openSettingsAndTap(startMainScreen(), "notifications_prefscreen"), BasePreferenceActivity.class);
        choose(notifications, getString(R.string.v2_prefs_list_counts), "0");
        bus.dispose();

        assertEquals("0", A2DOApplication.getSettings().getListCounts());
        boolean refreshed = false;
        for (Object event : events)
            refreshed |= event instanceof EventListCountersShouldRefresh;
        assertTrue(refreshed);
    }

    @Test
    public void notificationsNagSettingRemindsAgainAfterItsDelay() {
        MainAppActivity main = startMainScreen();
        BasePreferenceActivity notifications = startNext(openSettingsAndTap(main, "notifications_prefscreen"), BasePreferenceActivity.class);
        choose(notifications, getString(R.string.v2_prefs_nagme_alerts), "2");

        // Alarms are matched by exact trigger time, so the alert is set one hour ahead and
        // truncated to the whole minute.
        long alertAt = TimeUtils.truncateToMinute(System.currentTimeMillis() + TimeUtils.MILLIS_PER_HOUR);
        AlertJobsTest.taskWithAlert(A2DOApplication.getTodoDAO(), main.getCurrentTaskList(), "Take pills", alertAt);
        AlertsManager.registerAlarms();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // This time is taken before firing, so the nag must fall at least 15 minutes after it and
        // at most 15 minutes after the check itself.
        long firedAt = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (alarm.getTriggerAtMs() == alertAt)
                alarms.fireAlarm(alarm);
        settle();

        // nagAt stays 0 when no nagging alarm is scheduled, which makes the check fail; if there
        // are several, the last one found is used.
        long nagAt = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (NaggingAlarmFireReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                nagAt = alarm.getTriggerAtMs();
        assertTrue("a nag 15 minutes on", nagAt >= firedAt + 15 * TimeUtils.MILLIS_PER_MINUTE && nagAt <= System.currentTimeMillis() + 15 * TimeUtils.MILLIS_PER_MINUTE);
    }

    @Test
    public void advancedStartOfWeekMovesTheWeekStart() {
        BasePreferenceActivity advanced = startNext(openSettingsAndTap(startMainScreen(), "advanced_prefscreen"), BasePreferenceActivity.class);
        // Choice "2" gives index 1 and "7" gives index 6, so the index is the stored day number
        // minus one.
        choose(advanced, getString(R.string.v2_prefs_start_of_week), "2");
        assertEquals(1, TimeUtils.getWeekStartIndex());
        choose(advanced, getString(R.string.v2_prefs_start_of_week), "7");
        assertEquals(6, TimeUtils.getWeekStartIndex());
    }

    @Test
    public void advancedResetDeletesAllData() {
        TodoDAO dao = A2DOApplication.getTodoDAO();
        // A started main screen already has lists, so the reset has data to delete.
        startMainScreen();
        assertFalse(dao.getTaskLists(false).isEmpty());

        BasePreferenceActivity advanced = startNext(openSettingsAndTap(startMainScreen(), "advanced_prefscreen"), BasePreferenceActivity.class);
        tap(advanced, "adv_reset_pref");
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        settle();

        assertTrue(dao.getTaskLists(false).isEmpty());
    }

    @Test
    public void hiddenArchivedAndExportRowsOpenTheListsChooserAndAnArchivedListComesBack() {
        MainAppActivity main = startMainScreen();
        TodoDAO dao = A2DOApplication.getTodoDAO();
        TaskList work = dao.getTaskListByTitle(getString(R.string.default_list_name_work), false);
        work.setArchived(true);
        dao.saveTaskList(work, false);

        MainPreferencesActivity settings = openSettings(main);
        PrivacyListsManagerActivity chooser = null;
        // All three rows open the same chooser with different titles; the archived row comes last,
        // so chooser ends as the archived lists' screen used below.
        for (String[] row : new String[][]{{"hiddenlists_prefscreen", getString(R.string.hidden_prefs)},
                {"export_prefscreen", getString(R.string.export_as_csv)}, {"archivedlists_prefscreen", getString(R.string.archived_lists)}}) {
            tap(settings, row[0]);
            chooser = startNext(settings, PrivacyListsManagerActivity.class);
            assertEquals(row[1], ((Toolbar) chooser.findViewById(R.id.pickerToolbar)).getTitle().toString());
        }

        RecyclerView rows = (RecyclerView) chooser.findViewById(R.id.listsResultsRecyclerView);
        // Tapping Work's checkbox in the archived-lists chooser unarchives that list.
        ListEditorsJobsTest.rowShowing(rows, R.id.listTitle, work.getTitle()).findViewById(R.id.listCheckbox).performClick();
        settle();
        assertFalse(dao.getTaskListById(work.getId()).isArchived());
    }

    @Test
    public void privacyPasscodeIntervalTurnsTheAutoLockOn() {
        assertFalse(AuthManager.INSTANCE.isAutoLockEnabled());
        BasePreferenceActivity privacy = startNext(openSettingsAndTap(startMainScreen(), "privacy_prefscreen"), BasePreferenceActivity.class);
        // the interval can be set once a passcode is: the PIN screen returns the new one
        tap(privacy, getString(R.string.dummy_use_pass_key));
        // The PIN screen is started for a result, and the result carrying "1234" is delivered back
        // as if the user had entered it.
        Intent pinScreen = shadowOf(privacy).getNextStartedActivityForResult().intent;
        assertEquals(PinLockActivity.class.getName(), pinScreen.getComponent().getClassName());
        shadowOf(privacy).receiveResult(pinScreen, Activity.RESULT_OK, new Intent().putExtra(PinLockActivity.DATA_KEY, "1234"));
        settle();
        assertTrue(AuthManager.isLockEnabled());

        tap(privacy, getString(R.string.pref_interval));
        BasePreferenceActivity interval = startNext(privacy, BasePreferenceActivity.class);
        // chck_3m is stored as auto-lock value "2", and that value turns auto-lock on.
        tap(interval, "chck_3m");

        assertEquals("2", A2DOApplication.getSettings().getAutoLock());
        assertTrue(AuthManager.INSTANCE.isAutoLockEnabled());
    }

    @Test
    public void languageSwitchesTheAppsLocaleWhenTheMainScreenStartsAgain() {
        MainPreferencesActivity settings = openSettingsAndTap(startMainScreen(), "language_prefscreen");
        LanguagePreferencesActivity language = startNext(settings, LanguagePreferencesActivity.class);
        // Picking German stores the code, finishes this screen and starts the main screen again;
        // both the new screen and the default Locale then read de.
        tap(language, "chck_de");

        assertEquals("de", AppSettings.getStringSetting(language, R.string.prefs_locale_code));
        assertTrue(language.isFinishing());
        MainAppActivity restarted = startNext(language, MainAppActivity.class);
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    @Test
    public void walkthroughShowsOnTheFirstStartAndCanBeFinished() {
        MainAppActivity main = start(MainAppActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next;
        // Intents are taken until the walkthrough's intent appears or none are left, so next is
        // null if the walkthrough never started.
        while ((next = shadowOf(main).getNextStartedActivity()) != null
                && !WalkthroughActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        assertNotNull(next);
        WalkthroughActivity walkthrough = start(WalkthroughActivity.class, next);

        walkthrough.findViewById(R.id.btnDone).performClick();
        settle();
        assertTrue(walkthrough.isFinishing());
        assertTrue(A2DOApplication.getSettings().isHasShownWalkthrough());
    }

    @Test
    public void upgradeShowsTheProductsUnpaidAndTheTrialDaysLeft() {
        UpgradeActivity upgrade = startNext(openSettingsAndTap(startMainScreen(), "upgrade_prefscreen"), UpgradeActivity.class);

        // A new install shows 14 trial days left and both products unpaid.
        assertEquals("14 days left in the trial", ((TextView) upgrade.findViewById(R.id.lblTrialState)).getText().toString());
        assertEquals(getString(R.string.upgrade_not_purchased), ((TextView) upgrade.findViewById(R.id.lblPremiumState)).getText().toString());
        assertEquals(getString(R.string.upgrade_not_purchased), ((TextView) upgrade.findViewById(R.id.lblCaldavState)).getText().toString());

        // The buy button completes no purchase here, so the app stays not full and the trial stays
        // unexpired.
        upgrade.findViewById(R.id.btnBuyPremium).performClick();
        settle();
        assertFalse(A2DOApplication.getInstance().isFullVersion());
        assertFalse(A2DOApplication.getInstance().isTrialExpired());
    }

    @Test
    public void giftCodeIsOfferedOnlyWhenTheSettingsAllowRedeeming() {
        MainPreferencesActivity settings = openSettings(startMainScreen());
        // The gift-code row is hidden, yet when its screen is started directly it shows an empty
        // code.
        assertFalse(screen(settings).findPreference("giftcode_prefscreen").isVisible());

        GiftCodeActivity gift = start(GiftCodeActivity.class, new Intent(A2DOApplication.getContext(), GiftCodeActivity.class));
        assertEquals("", ((TextView) gift.findViewById(R.id.lblPromoCode)).getText().toString());
    }

    @Test
    public void appUpdateIsCheckedAtMostEverySixHours() {
        MainAppActivity main = startMainScreen();
        // Starting the main screen recorded an update check within the last minute and left no
        // dialog showing.
        long checked = AppSettings.getLongSetting(main, R.string.prefs_last_update_check_updates, 0L);
        assertTrue(System.currentTimeMillis() - checked < 60000L);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // The stored time is moved back one second, far less than six hours, and the next start
        // leaves it unchanged, so no new check ran.
        AppSettings.setLongSetting(main, R.string.prefs_last_update_check_updates, checked - 1000L);
        startMainScreen();
        assertEquals(checked - 1000L, AppSettings.getLongSetting(main, R.string.prefs_last_update_check_updates, 0L));
    }
}
