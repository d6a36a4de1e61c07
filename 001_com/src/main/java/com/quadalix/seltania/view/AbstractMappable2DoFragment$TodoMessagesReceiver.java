/*
 * Forwards each in-process message broadcast to its AbstractMappable2DoFragment's
 * onMessageReceived hook, along with the name stored under MESSAGE_NAME, if the fragment's state
 * allows it.
 */
package com.quadalix.seltania.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AbstractMappable2DoFragment$TodoMessagesReceiver extends BroadcastReceiver
{

    final AbstractMappable2DoFragment fragment;

    /**
     * This receiver keeps no queue, so a message rejected here is never delivered later.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Deliver while resumed, or while paused if the fragment accepts it
        if((fragment.resumed) || (!fragment.resumed && fragment.acceptsPausedMessages()))
        {
            // The name is null when the sender left out the extra, and it is passed on unchanged.
            String msg = intent.getStringExtra("MESSAGE_NAME");
            fragment.onMessageReceived(msg, intent);
        }
    }

    AbstractMappable2DoFragment$TodoMessagesReceiver(AbstractMappable2DoFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

}
