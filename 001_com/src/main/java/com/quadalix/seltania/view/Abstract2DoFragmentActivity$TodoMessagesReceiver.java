/*
 * Forwards each in-process message broadcast to its Abstract2DoFragmentActivity's
 * onMessageReceived hook, along with the name stored under MESSAGE_NAME, if the activity's state
 * allows it.
 */
package com.quadalix.seltania.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Abstract2DoFragmentActivity$TodoMessagesReceiver extends BroadcastReceiver
{

    final Abstract2DoFragmentActivity activity;

    /**
     * This receiver keeps no queue, so a message rejected here is never delivered later.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Deliver while resumed, or while paused if the activity accepts it
        if((activity.resumed) || (!activity.resumed && activity.acceptsPausedMessages()))
        {
            // The name is null when the sender left out the extra, and it is passed on unchanged.
            String msg = intent.getStringExtra("MESSAGE_NAME");
            activity.onMessageReceived(msg, intent);
        }
    }

    Abstract2DoFragmentActivity$TodoMessagesReceiver(Abstract2DoFragmentActivity activity)
    {
        super();
        this.activity = activity;
    }

}
