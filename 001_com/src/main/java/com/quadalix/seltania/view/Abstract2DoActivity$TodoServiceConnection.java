package com.quadalix.seltania.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadalix.seltania.svc.TodoService$LocalBinder;

/**
 * Stores the bound service on the activity and notifies it once connected.
 */
class Abstract2DoActivity$TodoServiceConnection
    implements ServiceConnection
{

    final Abstract2DoActivity activity;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        
        activity.todoService = ((TodoService$LocalBinder)service).getService();
        activity.todoService.startForeground(0, null);        
        // Subclass hook runs before refreshUi, so the UI redraw sees any state set up there.
        activity.onTodoServiceConnected(activity.todoService);
        activity.refreshUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Called on unexpected loss of the service; getTodoService returns null until it
        // reconnects.
        activity.todoService = null;
    }

    Abstract2DoActivity$TodoServiceConnection(Abstract2DoActivity activity)
    {
        this.activity = activity;
    }

}
