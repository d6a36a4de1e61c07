/*
 * Makes, lists, prunes and restores zip backups of the app's files directory. performBackup names
 * a timestamped file in the backups folder and posts start and stop events around writeBackup.
 * writeBackup can close the database while zipDataDirectory and addToZip write the files, and
 * performBackup can then delete all but the newest backups. restoreBackup unpacks a bundle that
 * has entries, between closing and reopening the database. Legacy files, and bundles that throw
 * while being restored, go to the entity manager's legacy restore.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.svc.broadcastevents.db.EventDatabaseBackupStarted;
import com.quadalix.seltania.svc.broadcastevents.db.EventDatabaseBackupStopped;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventDatabaseRestored;

import hugo.weaving.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupUtils {
    public static final String BUNDLE_EXTENSION = ".2dobundle";
    public static final String LEGACY_BACKUP_EXTENSION = ".2dobackup";

    /**
     * Names put day-month-year before the time, so sorting by name does not sort by age;
     * listBackups orders by last-modified time instead.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");

    /**
     * Returns null instead of throwing when the name or the folder cannot be made.
     */
    public static File createBackupFile(Context ctx) {
        try {
            return new File(getBackupFolder(ctx), String.format("backup-%s" + BUNDLE_EXTENSION, DATE_FORMAT.format(System.currentTimeMillis())));
        } catch (Exception e) {
            Log.error("ERROR", "generateBackupFileName: " + e.toString());
            return null;
        }
    }

    public static File getBackupFolder(Context context) {
        File backupFolder = new File(ExternalStorageUtils.getSubDirectory(context, "backups"));
        backupFolder.mkdirs();
        Log.info("BACKUP", "Backup folder: " + backupFolder.getAbsolutePath());
        return backupFolder;
    }

    /**
     * Keeps only regular files ending in either backup extension, and returns an empty list when
     * the folder cannot be listed.
     */
    public static List<File> listBackups() {
        File backups = getBackupFolder(A2DOApplication.getInstance());
        final ArrayList<File> result = new ArrayList<>();

        if (backups == null) return result;

        final File[] files = backups.listFiles();

        if (files == null) return result;

        for (File f : files) {
            if (f.isFile() && (f.getName().endsWith(BUNDLE_EXTENSION) || f.getName().endsWith(LEGACY_BACKUP_EXTENSION))) {
                result.add(f);
            }
        }

        // Sorting ascending by last-modified time and then reversing puts the newest backup first.
        Collections.sort(result, (file, file2) -> Long.compare(file.lastModified(), file2.lastModified()));

        Collections.reverse(result);

        return result;
    }

    /**
     * Keeps the newest backups through listBackups' newest-first order. With a maximum of 3 and 5
     * backups, counts 4 and 5, the two oldest, are deleted; a maximum of 0 deletes every backup.
     */
    public static void pruneOldBackups() {
        int backupCountKeep = A2DOApplication.getSettings().getBackupsMaxCount();

        ArrayList<File> backups = new ArrayList<File>(listBackups());

        if (backups.size() <=backupCountKeep)
            return;

        int count = 0;

        for (File f: backups) {
            count++;
            if (count > backupCountKeep) {
                f.delete();
            }
        }
    }

    public static File performBackup(boolean pruneBackups, boolean closeDatabase) {
        File destFile = createBackupFile(A2DOApplication.getInstance());

        if (destFile != null)
            Log.info("BACKUP", "Perform Backup, location: " + destFile.getAbsolutePath());
        else
            Log.warn("BACKUP", "Perform Backup, could NOT create backup file!");

        A2DOApplication.getInstance().setBackupInProgress(true);
        RxBus.instance.postAsync(new EventDatabaseBackupStarted());
        // A failed backup ends the backup state too, or syncs would wait for it forever.
        try {
            writeBackup(destFile, closeDatabase);

            // Debuggable builds hold the backup state for 20 more seconds before the finally
            // clears it.
            if (AppTools.isAppDebuggable()) {
                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            A2DOApplication.getInstance().setBackupInProgress(false);
            RxBus.instance.postAsync(new EventDatabaseBackupStopped());
        }

        // Pruning runs after the new file is written, so the new file counts toward the number
        // kept.
        if (pruneBackups)
            pruneOldBackups();

        return destFile;
    }

    /**
     * Unpacks a data bundle file (.2dobundle) into the app's data directory.
     *
     * @param tmpFile The bundle to unpack
     */

    private static void restoreBundleFiles(Context context, File tmpFile) throws IOException {
        // Bundle entries begin with the files directory's own name (see zipDataDirectory), so
        // unpacking against its parent puts them back in place.
        File dataDir = null;
        dataDir = A2DOApplication.getInstance().getFilesDir().getParentFile();

        File attachmentDir =  new File(A2DOApplication.getInstance().getFilesDir(), "attachments");

        // Attachments are emptied first so that none outside the bundle remain; deleteFilesIn
        // skips dot-named entries.
        deleteFilesIn(context, attachmentDir);

        ZipInputStream in = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(tmpFile)));

        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            String dataDirPath = dataDir.getCanonicalPath();

            while ((entry = in.getNextEntry()) != null) {
                File outFile = new File(dataDir, entry.getName());
                // An entry name such as ../other resolves outside the data directory and is
                // skipped instead of written.
                if (!isInsideDirectory(dataDirPath, outFile)) {
                    Log.warn("RESTORE", "Skipping entry outside data directory: " + entry.getName());
                    continue;
                }
                File outDir = outFile;

                if (!entry.isDirectory()) {
                    outDir = outFile.getParentFile();
                }

                if (!outDir.isDirectory() && !outDir.mkdirs()) {
                    throw new FileNotFoundException(
                            "Failed to ensure directory: " + outDir.getAbsolutePath());
                }

                if (entry.isDirectory()) {
                    continue;
                }

                // outFile.length() is read before writing, so it gives the size of any file
                // already at that path, or 0 if there is none.
                Log.debug("RESTORE", "Unpacking file: " + outFile.getAbsolutePath() + " " + formatFileSize(A2DOApplication.getInstance(), outFile.length()));

                FileOutputStream out = new FileOutputStream(outFile);

                try {
                    int count;
                    // read returns -1 at the end of the current entry, so each output file gets
                    // only its own entry's bytes.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * The separator suffix keeps sibling names from matching: with dirPath /d/app, the path
     * /d/app/x passes, /d/app2/x does not, and /d/app itself passes.
     */
    private static boolean isInsideDirectory(String dirPath, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * With closeDatabase the entity manager is closed while zipping and reopened in the finally,
     * even when zipping throws.
     */
    @DebugLog
    public static void writeBackup(@NonNull File destFile, boolean closeDatabase) {
        if (closeDatabase)
            A2DOApplication.getTodoDAO().getEntityManager().close();

        try {
            zipDataDirectory(destFile);
        } finally {
            if (closeDatabase)
                A2DOApplication.getTodoDAO().getEntityManager().open(A2DOApplication.getInstance());
        }
    }
    @DebugLog
    public static void restoreBackup(@NonNull File srcFile) {
        Log.info("BACKUP", "Will restore backup...");

        A2DOApplication.getInstance().beginOperation("Restoring");

        try {
            if (srcFile.getName().endsWith(BUNDLE_EXTENSION)) {
                try {
                    // The zip is opened only to count its entries; a file that is not a readable
                    // zip throws and goes to the legacy path below. A bundle with no entries
                    // restores nothing and posts no event.
                    ZipFile zip =  new ZipFile(srcFile, ZipFile.OPEN_READ);
                    boolean hasEntries = zip.size() > 0;
                    zip.close();

                    if (hasEntries) {
                        // restore bundle
                        A2DOApplication.getTodoDAO().clearCaches(true,false,true);
                        A2DOApplication.getTodoDAO().getEntityManager().close();
                        A2DOApplication.getTodoDAO().getEntityManager().deleteDBFiles();
                        restoreBundleFiles(A2DOApplication.getInstance(), srcFile);
                        A2DOApplication.getTodoDAO().getEntityManager().markDBAsRestored(A2DOApplication.getInstance());
                        A2DOApplication.getTodoDAO().getEntityManager().open(A2DOApplication.getInstance());
                        RxBus.instance.postAsync(new EventDatabaseRestored());
                    }
                } catch (Exception ex) {
                    // restore backup
                    ex.printStackTrace();
                    // Any exception in the bundle path falls back to restoreLegacyBackup on the
                    // same file, even one thrown after the database was closed.
                    Log.error("ERROR", "Could not get restore file, trying old method: " + ex.toString());
                    A2DOApplication.getTodoDAO().getEntityManager().restoreLegacyBackup(srcFile);
                    RxBus.instance.postAsync(new EventDatabaseRestored());
                }
            } else {
                // restore backup
                A2DOApplication.getTodoDAO().getEntityManager().restoreLegacyBackup(srcFile);
                RxBus.instance.postAsync(new EventDatabaseRestored());
            }
        } finally {
            // endOperation runs on every path, including when a restore throws.
            A2DOApplication.getInstance().endOperation("Restoring");
        }
    }
    /**
     * Creates a data bundle file (.2dobundle) from the files directory.
     * Database files, images and audio recordings are added; of the
     * subdirectories only the attachments directories are included.
     *
     * @param tmpFile The target file, data will be written into this file
     */

    @DebugLog
    private static void zipDataDirectory(File destFile) {
        Log.info("BACKUP", "Zipping bundle...");
        try {


            // The root is passed with no parent, so its own name becomes the first path part of
            // every entry.
            File dataDir = A2DOApplication.getInstance().getFilesDir();
            FileOutputStream out =  new FileOutputStream(destFile);
            ZipOutputStream zipOutputStream = new ZipOutputStream(out);
            try {
                addToZip(zipOutputStream, dataDir, null);

                zipOutputStream.flush();
                out.flush();
            } finally {
                zipOutputStream.close();
                out.close();
            }
        } catch (Exception ex) {
            // On any failure the partial file is deleted and the error is rethrown unchecked, so
            // the finally blocks in writeBackup and performBackup still run.
            Log.error("", ex.getMessage());
            try {
                destFile.delete();
            } catch (Exception dex) {

            }
            throw new RuntimeException(ex);
        }
    }

    private static void addToZip(ZipOutputStream zipOutputStream, File fileToZip, String parent)
            throws Exception {
        if (fileToZip == null || !fileToZip.exists()) {
            return;
        }

        String zipEntryName = fileToZip.getName();
        // At the root (no parent), dot-named directories are skipped; below it, only directories
        // named attachments are followed. For example, files/attachments is walked, but
        // files/cache and files/attachments/sub are not.
        if (fileToZip.isDirectory()
                && (parent == null && zipEntryName.startsWith(".") || parent != null
                && !zipEntryName.equals("attachments"))) {
            return;
        }

        // Only database files with their WAL and shared-memory files, JPEG images and M4A audio
        // are kept.
        if (!fileToZip.isDirectory() && !zipEntryName.endsWith(".db")  && !zipEntryName.endsWith(".db-wal") && !zipEntryName.endsWith(".db-shm") && !zipEntryName.endsWith(".jpg")  && !zipEntryName.endsWith(".m4a")) {
            return;
        }

        String zipPath = zipEntryName;

        // Entry paths use / at every level, as in files/attachments/a.jpg.
        if (parent != null && !parent.isEmpty()) {
            zipPath = parent + '/' + fileToZip.getName();
        }

        if (!fileToZip.isDirectory()) {
            Log.debug("", "Adding file: " + zipPath);

            byte[] buffer = new byte[1024];
            FileInputStream fileInputStream = new FileInputStream(fileToZip);
            try {
                zipOutputStream.putNextEntry(new ZipEntry(zipPath));

                int length;
                while ((length = fileInputStream.read(buffer)) > 0) {
                    zipOutputStream.write(buffer, 0, length);
                }

                zipOutputStream.closeEntry();
            } finally {
                fileInputStream.close();
            }
        } else {
            Log.debug("", "Adding Directory: " + zipPath);

            File[] children = fileToZip.listFiles();

            for (File childFile : children) {
                addToZip(zipOutputStream, childFile, zipPath);
            }
        }
    }

    /**
     * Deletes only direct children and leaves dot-named ones. File.delete fails quietly on a
     * non-empty subdirectory, and a thrown exception is printed without stopping the loop.
     */
    public static void deleteFilesIn(Context context, File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (children[i].startsWith(".")) {
                    continue;
                }
                try {
                    new File(dir, children[i]).delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Formats a number of bytes as bytes, kilobytes or megabytes.
     *
     * @param context Context to be used for localized formatting
     * @param number  The number to format
     * @return The formatted size
     */
    public static String formatFileSize(Context context, long number) {
        // Sizes use 1024 steps with integer division, which truncates: 1536 goes to the kilobyte
        // string as 1, 1048575 as 1023, and 5767168 goes to the megabyte string as 5.
        if (number < 1024) {
            return context.getString(R.string.x_bytes, "" + number);
        } else if (number < 1024 * 1024) {
            return context.getString(R.string.x_kbytes, "" + number / 1024);
        } else {
            return context.getString(R.string.x_mbytes, "" + number / 1024 / 1024);
        }
    }


}
