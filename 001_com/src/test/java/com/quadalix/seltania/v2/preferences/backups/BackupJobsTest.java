/*
 * Robolectric tests that drive the backup settings screen the way a user would, through menu
 * clicks, list rows, popups and dialogs, and run the scheduled automatic backup job. Each test
 * then checks the files in the backup folder and the task titles of the "garden" list. setUp seeds
 * that list with one task, "Water roses", and subscribes to the shared RxBus for restore events;
 * tearDown disposes the subscription. The tests use a few shared helpers: openScreen builds and
 * starts the activity, waitFor polls a condition while advancing the main looper, and awaitMessage
 * waits for the dialog that ends an operation.
 */
package com.quadalix.seltania.v2.preferences.backups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.services.AutoBackupSchedulingJobService;
import com.quadalix.seltania.services.JobRunner;
import com.quadalix.seltania.services.TaskBackupService;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventDatabaseRestored;
import com.quadalix.seltania.v2.utils.BackupUtils;
import com.quadalix.seltania.v2.utils.RxBus;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Backups from the backup settings screen the way a user works it (back up now, restore, share,
 * open a backup file from another app), and the automatic backup the job scheduler starts.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    @Rule
    public final StartedActivities activities = new StartedActivities();

    private A2DOApplication app;
    private TodoDAO dao;
    private TaskList garden;
    /**
     * The bus can deliver events on a thread other than the one polling in waitFor, so the list is
     * synchronized. The restore test waits for this list to be non-empty.
     */
    private final List<Object> restoredEvents = Collections.synchronizedList(new ArrayList<>());
    private Disposable busWatch;

    @Before
    public void setUp() {
        app = (A2DOApplication) RuntimeEnvironment.getApplication();
        // the user let the backup screen use the storage
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dao = A2DOApplication.getTodoDAO();
        garden = new TaskList();
        garden.setId("garden");
        garden.setTitle("Garden");
        // The returned list is the saved one, and later createNewTask calls use it as the parent.
        garden = dao.saveTaskList(garden, false);
        addTask("Water roses");
        // Only EventDatabaseRestored events are collected, so other traffic on the bus cannot
        // satisfy the restore test's wait.
        busWatch = RxBus.instance.asObservable().filter(e -> e instanceof EventDatabaseRestored).subscribe(restoredEvents::add);
    }

    @After
    public void tearDown() {
        // RxBus.instance outlives each test, so without disposing, old subscriptions would keep
        // collecting events during later tests.
        busWatch.dispose();
    }

    private Task addTask(String title) {
        Task task = dao.createNewTask(garden, null, false, false);
        task.setTitle(title);
        return dao.saveTask(task, true);
    }

    /**
     * The titles are sorted so assertions can compare against a fixed List.of regardless of
     * storage order: for example, [Water roses, Plant tulips] becomes [Plant tulips, Water roses].
     */
    private List<String> gardenTitles() {
        List<String> titles = new ArrayList<>();
        for (Task task : dao.getTasks("garden", false))
            titles.add(task.getTitle());
        Collections.sort(titles);
        return titles;
    }

    private static void waitFor(String what, BooleanSupplier done) {
        // Gives up after 60 seconds with an AssertionError that names what was awaited.
        long until = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > until)
                throw new AssertionError("timed out waiting for " + what);
            // idleFor advances the main looper clock by 50 ms, running posted and delayed tasks.
            // The short real sleep gives any other thread time to progress before the condition is
            // checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever is still queued on the main looper once the condition holds, so callers
        // see a settled UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen as the settings' Backups row opens it (or another app, with a file). */
    private BackupPreferencesActivity openScreen(Intent intent) {
        BackupPreferencesActivity screen = activities.buildActivity(BackupPreferencesActivity.class,
                intent.setClass(app, BackupPreferencesActivity.class)).setup().get();
        // Idling lets work posted during setup run before the screen is returned. The refused-file
        // test relies on its error dialog already being shown at this point.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Waits for the message dialog that ends an operation and returns its text. */
    private String awaitMessage() {
        // The dialog that was latest before the operation is remembered, so only a newer instance
        // (compared by identity) counts as the result; otherwise a message left over from an
        // earlier step would be read.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor("the result message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The dialog is dismissed so later steps start with none showing.
        dialog.dismiss();
        return message;
    }

    private File backUpNow(BackupPreferencesActivity screen) {
        // The checks below take index 0 as the new backup, so they hold only if listBackups lists
        // the newest first.
        int before = BackupUtils.listBackups().size();
        shadowOf(screen).clickMenuItem(R.id.menu_backup);
        String message = awaitMessage();
        List<File> backups = BackupUtils.listBackups();
        assertEquals(before + 1, backups.size());
        assertTrue(message, message.contains(backups.get(0).getName()));
        return backups.get(0);
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null when the
     * tree has none; it is used to reach the items of the long-press popup.
     */
    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView)
            return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Confirmation prompts are expected to be MaterialDialogs. The assertion fails the test if the
     * latest dialog is a different kind, and otherwise the requested action button is clicked.
     */
    private void confirm(DialogAction action) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog);
        ((MaterialDialog) dialog).getActionButton(action).performClick();
    }

    @Test
    public void backupNowWritesADatedBundleThatTheScreenLists() throws Exception {
        BackupPreferencesActivity screen = openScreen(new Intent());
        File backup = backUpNow(screen);

        assertEquals(BackupUtils.getBackupFolder(app), backup.getParentFile());
        // A name that matches is, for example, backup-05-03-2021-14-30-00.2dobundle.
        assertTrue(backup.getName().matches("backup-\\d\\d-\\d\\d-\\d{4}-\\d\\d-\\d\\d-\\d\\d\\.2dobundle"));
        try (ZipFile zip = new ZipFile(backup)) {
            // The database file sits under the "files/" prefix in the bundle, named like the DAO's
            // database path.
            assertNotNull("the database is in the bundle", zip.getEntry("files/" + A2DOApplication.getTodoDAO().getEntityManager().getDbPath().getName()));
        }
        // The first row of the list is expected to show the backup just made.
        View row = ((android.view.ViewGroup) screen.findViewById(R.id.backups_list)).getChildAt(0);
        assertEquals(backup.getName(), ((TextView) row.findViewById(R.id.backup_name)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.backup_date)).getText().toString().isEmpty());
    }

    @Test
    public void restoreBringsBackTheDataOfTheBackup() {
        BackupPreferencesActivity screen = openScreen(new Intent());
        backUpNow(screen);
        // Index 0 is the only task, "Water roses", seeded in setUp.
        Task roses = dao.getTasks("garden", false).get(0);
        roses.setTitle("Dig the beds");
        dao.saveTask(roses, true);
        addTask("Cut the grass");

        ((android.view.ViewGroup) screen.findViewById(R.id.backups_list)).getChildAt(0).performClick();
        confirm(DialogAction.POSITIVE);
        assertEquals(screen.getString(R.string.restore_ok), awaitMessage());

        // The test waits for the bus event before reading, so the titles come from the restored
        // database rather than the one being replaced.
        waitFor("the restored event on the bus", () -> !restoredEvents.isEmpty());
        assertEquals(List.of("Water roses"), gardenTitles());
        // the app carries on with the restored database
        addTask("Plant tulips");
        assertEquals(List.of("Plant tulips", "Water roses"), gardenTitles());
    }

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        File notes = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("shopping list".getBytes());
        }
        // shared to the app from a file manager
        BackupPreferencesActivity screen = openScreen(new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes)));

        // No wait is needed because openScreen already idled the looper, so the refusal dialog is
        // up.
        assertEquals(screen.getString(R.string.not_a_2do_backup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(screen.isFinishing());
        // No MaterialDialog means no restore confirmation was offered.
        assertNull("nothing asks to restore", ShadowDialog.getLatestDialog() instanceof MaterialDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals(List.of("Water roses"), gardenTitles());
    }

    @Test
    public void automaticBackupKeepsTheNumberOfBackupsTheSettingSays() throws Exception {
        BackupPreferencesActivity screen = openScreen(new Intent());
        // These two clicks should set the interval to 1 and the maximum count to 5, as the next
        // assertions check.
        screen.findViewById(R.id.pref_autobackups_24h).performClick();
        screen.findViewById(R.id.pref_keep_5).performClick();
        assertEquals(1, A2DOApplication.getSettings().getAutoBackupsInterval());
        assertEquals(5, A2DOApplication.getSettings().getBackupsMaxCount());
        // six backups of earlier days
        File folder = BackupUtils.getBackupFolder(app);
        // The loop ages the files by (10 - day) days: day 1 is 9 days old and day 6 is 4 days old.
        // With the new backup there are 7 files, and keeping 5 should remove days 1 and 2.
        for (int day = 1; day <= 6; day++) {
            File old = new File(folder, "backup-0" + day + "-01-2020-10-00-00.2dobundle");
            new FileOutputStream(old).close();
            old.setLastModified(System.currentTimeMillis() - (10 - day) * 86400000L);
        }

        // the job scheduler runs the automatic backup check, which starts the backup service
        JobRunner.run(AutoBackupSchedulingJobService.class, 21);
        Intent started = null;
        // The loop drains every recorded started service and keeps the last TaskBackupService
        // intent, because other services may have been started too.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(TaskBackupService.class.getName()))
                started = intent;
        assertNotNull("the backup service was started", started);
        // Robolectric only records the start request, so the service is built and given its start
        // command by hand using the recorded intent.
        ServiceController<TaskBackupService> service = Robolectric.buildService(TaskBackupService.class, started).create().startCommand(0, 1);
        // The service is finished once it has stopped itself, and only then are the files counted.
        waitFor("the backup service to stop", () -> shadowOf(service.get()).isStoppedBySelf());

        List<File> backups = BackupUtils.listBackups();
        assertEquals(5, backups.size());
        // The new backup carries a current year of the form 20xx, which tells it apart from the
        // six seeded 2020 files.
        assertTrue("the new backup is kept", backups.get(0).getName().matches("backup-.*-20\\d\\d-.*") && !backups.get(0).getName().contains("2020"));
        assertFalse("the oldest went", new File(folder, "backup-01-01-2020-10-00-00.2dobundle").exists());
        assertFalse(new File(folder, "backup-02-01-2020-10-00-00.2dobundle").exists());
        assertTrue(new File(folder, "backup-06-01-2020-10-00-00.2dobundle").exists());
    }

    @Test
    public void backupIsSharedAndImportedFromAnotherApp() throws Exception {
        BackupPreferencesActivity screen = openScreen(new Intent());
        File backup = backUpNow(screen);

        // export: long press on the backup, Share
        ((android.view.ViewGroup) screen.findViewById(R.id.backups_list)).getChildAt(0).performLongClick();
        // The popup's list is found by searching its content view, and position 1 is taken to be
        // Share.
        android.widget.ListView items = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        items.performItemClick(null, 1, items.getAdapter().getItemId(1));
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under the app's file provider authority, not as a
        // file path.
        assertEquals("content", shared.getScheme());
        assertEquals("com.quadalix.seltania.fileprovider", shared.getAuthority());

        // the data changes, then the shared file comes back from a mail app
        addTask("Cut the grass");
        screen.finish();
        Uri attachment = Uri.parse("content://com.example.mail/attachments/7");
        // The backup's bytes are served under a foreign content URI, so the screen must read them
        // through the content resolver.
        shadowOf(app.getContentResolver()).registerInputStream(attachment, new FileInputStream(backup));
        BackupPreferencesActivity importer = openScreen(new Intent(Intent.ACTION_VIEW, attachment));
        confirm(DialogAction.POSITIVE);
        assertEquals(importer.getString(R.string.restore_ok), awaitMessage());
        assertTrue("the import closes the screen", importer.isFinishing());
        assertEquals(List.of("Water roses"), gardenTitles());
    }

    /** A backup another app hands over that cannot be read shows its error once, not on every return to the screen. */
    @Test
    public void anUnreadableIncomingBackupShowsItsErrorOnce() throws Exception {
        Uri attachment = Uri.parse("content://com.example.mail/attachments/8");
        // The stream fails on its first read, and the exception's message is what the screen is
        // expected to show.
        shadowOf(app.getContentResolver()).registerInputStream(attachment, new java.io.InputStream() {
            @Override
            public int read() throws java.io.IOException {
                throw new java.io.IOException("connection lost");
            }
        });
        org.robolectric.android.controller.ActivityController<BackupPreferencesActivity> importer = activities.buildActivity(
                BackupPreferencesActivity.class, new Intent(Intent.ACTION_VIEW, attachment).setClass(app, BackupPreferencesActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("connection lost", shadowOf(error).getMessage().toString());
        error.dismiss();

        // the user leaves the screen and comes back
        importer.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no second error", ShadowAlertDialog.getLatestAlertDialog() == error);
    }

    /** A backup that cannot be written shows the error and leaves no backup state behind. */
    @Test
    public void failedBackupShowsTheErrorAndEndsTheBackupState() throws Exception {
        File folder = BackupUtils.getBackupFolder(app);
        // Replacing the folder with a plain file makes writing the backup fail.
        folder.delete();
        new FileOutputStream(folder).close(); // a file where the backups folder should be
        BackupPreferencesActivity screen = openScreen(new Intent());

        shadowOf(screen).clickMenuItem(R.id.menu_backup);
        awaitMessage();
        assertEquals(screen.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The application's backing-up flag must be cleared on failure too, not only on success.
        assertFalse("syncs are not held back", A2DOApplication.getInstance().isBackingUpDatabase());
        assertTrue(BackupUtils.listBackups().isEmpty());
    }

    /** A bundle entry that points outside the app's data folder is not unpacked. */
    @Test
    public void restoreSkipsEntriesOutsideTheDataFolder() throws Exception {
        // A real backup supplies valid entries, so the restore reaches the extra entry.
        File backup = BackupUtils.performBackup(false, false);
        File crafted = new File(app.getCacheDir(), "crafted.2dobundle");
        // Every entry of the real backup is copied unchanged, and then one entry whose path climbs
        // out with "../" is appended.
        try (ZipFile source = new ZipFile(backup); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(crafted))) {
            for (ZipEntry entry : Collections.list(source.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                source.getInputStream(entry).transferTo(out);
            }
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("x".getBytes());
        }
        BackupUtils.restoreBackup(crafted);

        // The app's data directory is the parent of the files directory. The climbing entry would
        // land next to it, in the data directory's parent, which is where the assertion looks.
        File dataDir = app.getFilesDir().getParentFile();
        assertFalse(new File(dataDir.getParentFile(), "outside.txt").exists());
        // The valid entries are still restored, so the seeded task remains.
        assertEquals(List.of("Water roses"), gardenTitles());
    }
}
