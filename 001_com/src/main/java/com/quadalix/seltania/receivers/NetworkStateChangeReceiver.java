/*
 * Logs the device's connectivity status whenever a broadcast arrives, then a debug line saying
 * whether it equals NetworkUtil.NOT_CONNECTED. It takes no other action.
 */
package com.quadalix.seltania.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.NetworkUtil;

public class NetworkStateChangeReceiver extends BroadcastReceiver
{
    /**
     * Holds the context of the latest broadcast; each onReceive overwrites it.
     */
    Context context;

    @Override public void onReceive(final Context context, final Intent intent)
    {
        this.context = context;
        String status = NetworkUtil.getConnectivityStatusString(context);
        Log.info("NetworkWatcher ", "" + status);

        if(status.equals(NetworkUtil.NOT_CONNECTED))
        {
            Log.debug("NetworkWatcher ","NOT CONNECTED");
        }
        else
        {
            Log.debug("NetworkWatcher ","CONNECTED TO INTERNET");
        }
    }
}
