/*
 * Finds and creates the app's 2DO folder, on external storage when it is mounted and under the
 * app's internal files directory otherwise, and creates named subfolders inside it.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;
import android.os.Environment;

import com.quadalix.seltania.A2DOApplication;

import java.io.File;
import java.text.SimpleDateFormat;

public class ExternalStorageUtils {

    public static final String APP_FOLDER_NAME = "2DO";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss");

    /**
     * Returns the absolute path of name under getAppDirectory, creating it and any missing
     * parents. The Context argument is not read.
     */
    public static synchronized String getSubDirectory(Context ctx, String name) {
        File appDir = getAppDirectory();
        File dir = new File(appDir.getAbsolutePath() + File.separator + name);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Both methods are static synchronized, so they lock the same class and only one folder
     * creation runs at a time.
     */
    public static synchronized File getAppDirectory() {
        File file;
        // The storage state is checked again on every call, so the chosen folder can change if
        // media is mounted or removed between calls.
        if (isExternalStorageMounted()) {
            file = new File(Environment.getExternalStorageDirectory(), APP_FOLDER_NAME);
        }
        else {
            file = new File(A2DOApplication.getInstance().getFilesDir(), APP_FOLDER_NAME);
        }
        if (!file.exists())
            file.mkdirs();
        return file;
    }
}
