package com.quadalix.seltania.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadalix.seltania.svc.TodoService$LocalBinder;

/**
 * Stores the bound service on the fragment and notifies it once connected.
 */
class AbstractMappable2DoFragment$TodoServiceConnection
    implements ServiceConnection
{

    final AbstractMappable2DoFragment fragment;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        
        fragment.todoService = ((TodoService$LocalBinder)service).getService();
        fragment.todoService.startForeground(0, null);
        // Subclass hook runs before refreshUi, which is not guarded here.
        fragment.onTodoServiceConnected(fragment.todoService);
        fragment.refreshUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // getTodoService logs and returns null from here until reconnect.
        fragment.todoService = null;
    }

    AbstractMappable2DoFragment$TodoServiceConnection(AbstractMappable2DoFragment fragment)
    {
        this.fragment = fragment;
    }

}
