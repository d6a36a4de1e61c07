package com.quadalix.seltania.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadalix.seltania.svc.TodoService$LocalBinder;

/**
 * Stores the bound service on the fragment and notifies it once connected.
 */
class Abstract2DoFragment$TodoServiceConnection
    implements ServiceConnection
{

    final Abstract2DoFragment fragment;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        
        fragment.todoService = ((TodoService$LocalBinder)service).getService();
        fragment.todoService.startForeground(0, null);
        // Subclass hook runs before refreshUi, so the redraw sees what it sets up.
        fragment.onTodoServiceConnected(fragment.todoService);
        fragment.refreshUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // getTodoService returns null from here until a reconnect.
        fragment.todoService = null;
    }

    Abstract2DoFragment$TodoServiceConnection(Abstract2DoFragment fragment)
    {
        this.fragment = fragment;
    }

}
