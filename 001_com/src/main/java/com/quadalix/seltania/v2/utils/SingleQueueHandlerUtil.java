/*
 * Runs delayed work either on one shared background thread, where tasks run one at a time in queue
 * order, or on the main thread. postMain always clears pending main-thread work before posting;
 * postBackground clears the background queue only when asked, so a new request can replace the
 * pending ones.
 */
package com.quadalix.seltania.v2.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class SingleQueueHandlerUtil {
    private Handler backgroundHandler;
    private Handler mainHandler;

    public static final SingleQueueHandlerUtil instance = new SingleQueueHandlerUtil();

    private SingleQueueHandlerUtil() {
        HandlerThread handlerThread = new HandlerThread("BG Handler");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }


    public void postBackground(Runnable runnable, long delay, boolean cancelBgQueue) {
        if (cancelBgQueue)
            cancelBackground();
        backgroundHandler.postDelayed(runnable, delay);
    }

    public void postMain(Runnable runnable, long delay, boolean cancelBgQueue) {
        cancelMain();
        mainHandler.postDelayed(runnable, delay);
    }

    public void cancelBackground() {
        // A null token matches and removes every pending callback and message on this handler.
        backgroundHandler.removeCallbacksAndMessages(null);
    }

    public void cancelMain() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
