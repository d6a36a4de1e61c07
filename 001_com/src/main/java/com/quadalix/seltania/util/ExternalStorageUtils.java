/*
 * Finds or creates the app's directory on external storage and checks mount state and install
 * location. getAppStorageSubdirectory builds a path under the external storage root at
 * Android/data/<package>/files/<subdirectory>. If building that path throws, it falls back to
 * /sdcard/data/<package>/<subdirectory>. It then creates the directory when missing and returns
 * its absolute path or null; getAppStorageDirectory is the same call with an empty subdirectory.
 */
package com.quadalix.seltania.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class ExternalStorageUtils {

    public static String getAppStorageDirectory(Context context) {
        return getAppStorageSubdirectory(context, "");
    }

    public static String getAppStorageSubdirectory(Context context, String subdirectory) {
        File filesDir = null;

        try {
            filesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/" + subdirectory + "/");
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.error("ERROR", "get storage directory: " + e1.toString());
        }

        if (filesDir == null) {
            try {
                filesDir = new File("/sdcard/data/" + context.getPackageName() + "/" + subdirectory + "/");
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.error("ERROR", "get storage directory [2]: " + e1.toString());
            }
        }

        try {
            // An existing directory is returned without trying mkdirs. A failed mkdirs, or any
            // exception here, including a null filesDir, ends in the null below.
            if (filesDir.exists()) return filesDir.getAbsolutePath();

            if (filesDir.mkdirs()) {
                return filesDir.getAbsolutePath();
            }
        } catch (Exception e) {

        }

        return null;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isInstalledOnExternalStorage(Context ctx) {
        PackageInfo packageInfo = null;
        PackageManager pm = ctx.getPackageManager();

        try {
            // Looks up a fixed package name rather than ctx.getPackageName(), then tests the
            // external-storage bit of its application flags.
            packageInfo = pm.getPackageInfo("com.quadalix.seltania", 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                return true;
            } else {
                return false;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Reached only when the lookup or flag check throws, in which case the app is reported as
        // installed on external storage.
        return true;
    }
}
