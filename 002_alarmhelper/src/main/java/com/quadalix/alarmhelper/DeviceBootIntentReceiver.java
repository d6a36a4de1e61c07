/*
 * Relays a received broadcast as a DEVICE_BOOT broadcast once external storage is ready. onReceive
 * starts a worker thread that polls storage for up to 15 seconds and waits 30 more if it mounted.
 * The worker then posts the relay back to the receiver's thread, where the pending result is
 * finished.
 */
package com.quadalix.alarmhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

public class DeviceBootIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i("2DoINFO", "Helper Boot Intent Received: " + intent.getAction());

        // Created on the thread running onReceive, so the relay below is posted back to that
        // thread's looper.
        final Handler handler = new Handler();
        // Keeps the broadcast open, and so the process alive, until the relay below is sent.
        final PendingResult pendingResult = goAsync();

        Thread thread = new Thread(new Runnable() {

            public void run() {
                int counts;
                // Checks once a second, at most 15 times. For example, if storage mounts on the
                // third check, counts is left at 13; if it never mounts, counts ends at 0.
                for (counts = 15; !isStorageMounted() && counts > 0; counts--) {
                    Log.i("2DoINFO", "...... no storage found, waiting");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i("2DoINFO", "Helper exhausted checks, found storage? " + isStorageMounted() + "  in Count: "
                        + counts + "  Now waiting 30 seconds");
                // The 30-second wait happens only when storage was found; otherwise the relay is
                // sent at once.
                if (isStorageMounted()) {
                    counts = 30;
                    while(counts-- > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                handler.post(new Runnable() {
                    public void run() {
                        Log.i("2DoINFO", "Helper broadcasting Device Boot");

                        context.sendBroadcast(new Intent(HelperIntents.DEVICE_BOOT));
                        pendingResult.finish();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * A read-only mount is a different state string, so it counts as not mounted.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
