/*
 * Checks for a separate helper package at one exact version. When it is missing, the code copies
 * the helper's package file from the app assets into internal storage and hands it to the system
 * installer.
 */
package com.quadalix.seltania.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class AlarmHelperInstaller {

    /**
     * The version is compared for equality, so an older or a newer helper both count as not
     * installed.
     */
    private static final int REQUIRED_VERSION_CODE = 4;

    public static boolean isInstalled(Context context) {
        boolean result = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.quadalix.alarmhelper", 0);
            result = packageInfo.versionCode == REQUIRED_VERSION_CODE;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true if the alarm helper is installed. Otherwise starts its installation
     * and returns false.
     */
    public static boolean installHelper(Context context) {
        if (!isInstalled(context)) {
            InputStream in = null;
            OutputStream out = null;
            File file = null;

            String filename = "2dohelper.hlp";
            // A random name of 32 hex characters plus .apk, so each attempt writes a new file.
            String appName = UUID.randomUUID().toString().replaceAll("-", "") + ".apk";

            file = new File(context.getFilesDir(), appName);

            try {
                in = context.getResources().getAssets().open(filename);
                out = new FileOutputStream(file);

                byte buffer[] = new byte[1];

                // Copies one byte per read until read returns -1 at the end of the asset.
                while (in.read(buffer) > 0)
                    out.write(buffer);
                out.flush();
                // The file is made readable by all users, so the package installer, which runs as
                // another app, can open it.
                file.setReadable(true, false);
            } catch (Throwable e) {
                e.printStackTrace();
                // A copy failure aborts before the installer is started.
                throw new RuntimeException("Error installing alarm helper: " + e.getMessage(), e);
            } finally {
                // Close errors are swallowed, including when a stream was never opened.
                try {
                    in.close();
                } catch (Throwable t) {
                }
                try {
                    out.close();
                } catch (Throwable t) {
                }
            }

            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // This only starts the install, which the user completes in the system installer. It
            // returns false, and a later isInstalled call tells whether the install succeeded.
            context.startActivity(i);
            return false;
        }
        return true;
    }

}
