/*
 * Reports presses of the Home key or the recent-apps button to a listener. It watches the
 * close-system-dialogs broadcast, whose reason extra names the cause. setOnHomePressedListener
 * must be called before register, because register and unregister do nothing until an inner
 * receiver exists. registered tracks whether that receiver is currently attached.
 */
package com.quadalix.seltania.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcher {
    static final String TAG = "hg";
    private Context context;
    private IntentFilter intentFilter;
    private OnHomePressedListener onHomePressedListener;
    private InnerRecevier innerReceiver;
    private boolean registered;

    /**
     * Constructor
     * @param context
     * the current Android context
     */
    public HomeWatcher(Context context) {
        this.context = context;
        intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /** Start watching for window change*/
    public void register() {
        if (innerReceiver != null) {
            context.registerReceiver(innerReceiver, intentFilter);
            registered = true;
        }
    }

    /** Stop watching for window change*/
    public void unregister() {
        if (innerReceiver != null) {
            context.unregisterReceiver(innerReceiver);
            registered = false;
        }
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        onHomePressedListener = listener;
        // Each call creates a fresh receiver, and that is the one register will attach.
        innerReceiver = new InnerRecevier();
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Only the homekey and recentapps reasons reach the listener. A null reason, any other reason,
     * or a missing listener is ignored.
     */
    class InnerRecevier extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsValue = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        InnerRecevier() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (onHomePressedListener != null) {
                        if (reason.equals(homeKeyValue) || (reason.equals(recentAppsValue))) {
                            onHomePressedListener.onHomePressed();
                        }
                    }
                }
            }
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();
    }
}
