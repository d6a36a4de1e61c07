package com.quadalix.seltania.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadalix.seltania.svc.TodoService$LocalBinder;

/**
 * Stores the bound service on the activity and notifies it once connected.
 */
class Abstract2DoFragmentActivity$TodoServiceConnection
    implements ServiceConnection
{

    final Abstract2DoFragmentActivity activity;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        
        activity.todoService = ((TodoService$LocalBinder)service).getService();
        activity.todoService.startForeground(0, null);        
        // Subclass hook runs before refreshUi.
        activity.onTodoServiceConnected(activity.todoService);
        activity.refreshUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // getTodoService returns null from here until reconnect.
        activity.todoService = null;
    }

    Abstract2DoFragmentActivity$TodoServiceConnection(Abstract2DoFragmentActivity activity)
    {
        this.activity = activity;
    }

}
