package com.quadalix.seltania.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.quadalix.seltania.svc.MessageParameter;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.Log;

public abstract class Abstract2DoActivity extends SherlockActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This same instance must be passed to unbindService in onDestroy.
     */
    private Abstract2DoActivity$TodoServiceConnection serviceConnection = new Abstract2DoActivity$TodoServiceConnection(this);

    private Abstract2DoActivity$TodoMessagesReceiver messagesReceiver = new Abstract2DoActivity$TodoMessagesReceiver(this);

    /**
     * Null until the asynchronous bind calls back, and null again after a disconnect. It is
     * package-private so that the connection class can set it.
     */
    TodoService todoService;

    /**
     * Set in onResume and cleared in onPause, before the super calls. The receiver reads it to
     * decide whether to deliver a message.
     */
    boolean resumed = false;

    /**
     * Builds an intent with the shared action and the name, lets each parameter add its own
     * extras, and broadcasts it in-process. Every receiver registered for that action gets it.
     */
    public static void sendMessage(Context ctx, String messageName, MessageParameter... parameters) {
        Intent i = new Intent("com.quadalix.seltania.MESSAGE");
        i.putExtra("MESSAGE_NAME", messageName);
        for (MessageParameter messageParameter : parameters) {
            messageParameter.putInto(i);
        }
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
    }

    /**
     * Ids that do not resolve under parent are skipped without error.
     */
    public static void setClickListenersById(View.OnClickListener listener, View parent, int... ids) {
        for (int id : ids) {
            View v = parent.findViewById(id);
            if (v != null)
                v.setOnClickListener(listener);
        }
    }

    /**
     * There is no null check here, so every view passed in must be non-null.
     */
    public static void setClickListeners(View.OnClickListener listener, View... views) {
        for (View v : views)
            v.setOnClickListener(listener);
    }



    /**
     * Stops at the first case-insensitive match; for example ("done", "Open", "DONE") returns true
     * at the second value. No values gives false, and a null element throws.
     */
    public static boolean containsIgnoreCase(String what, String... values) {
        boolean res = false;
        for (String value : values)
            if (value.equalsIgnoreCase(what)) {
                res = true;
                break;
            }
        return res;
    }

    public abstract void refreshUi();

    /**
     * With a view, hides the keyboard using the view's window token. With null, it sets the
     * window's soft input mode to always hidden instead.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        else
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public abstract void onTodoServiceConnected(TodoService service);

    public abstract void onMessageReceived(String messageName, Intent intent);

    public void dispatchMessage(String messageName, MessageParameter... parameters) {
        sendMessage(this, messageName, parameters);
    }

    /**
     * Logs the problem but still returns null before the bind completes, so callers must check the
     * result.
     */
    public TodoService getTodoService() {
        if (todoService == null) Log.error("ERROR", "Todo Service is NULL!");
        return todoService;
    }

    protected void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Override to return true to keep receiving messages between onPause and onResume.
     */
    public boolean acceptsPausedMessages() {
        return false;
    }

    public boolean isTablet() {
        return AppTools.isTablet(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messagesReceiver, new IntentFilter("com.quadalix.seltania.MESSAGE"));
        getApplicationContext().bindService(new Intent(this, TodoService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Each release is guarded separately, so a failure in one does not stop the next from
        // running.
        try {
            getApplicationContext().unbindService(serviceConnection);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(messagesReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshUi();
    }
}
