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

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.svc.MessageParameter;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.Log;

public abstract class Abstract2DoFragment extends SherlockFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This same instance must be passed to unbindService in onDestroy.
     */
    private Abstract2DoFragment$TodoServiceConnection serviceConnection = new Abstract2DoFragment$TodoServiceConnection(this);

    private Abstract2DoFragment$TodoMessagesReceiver messagesReceiver = new Abstract2DoFragment$TodoMessagesReceiver(this);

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
     * extras, and broadcasts it in-process to every receiver registered for that action.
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
     * Uses the host activity's input service and window. Any exception, such as one from a null
     * host activity, is swallowed and the call does nothing.
     */
    protected void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // With a view, hides the keyboard using the view's window token. Otherwise it sets the
            // window to always hide the soft input, if a window exists.
            if (imm != null)
                if (view != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                else {
                    if (getSherlockActivity().getWindow() != null)
                        getSherlockActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
        } catch (Exception e) {

        }
    }

    public abstract void onTodoServiceConnected(TodoService service);

    public abstract void onMessageReceived(String messageName, Intent intent);

    /**
     * Sends with the host activity as the context, so the message reaches the same in-process
     * receivers as sendMessage.
     */
    public void dispatchMessage(String messageName, MessageParameter... parameters) {
        sendMessage(getSherlockActivity(), messageName, parameters);
    }

    /**
     * Logs the problem but still returns null before the bind completes, so callers must check the
     * result.
     */
    public TodoService getTodoService() {
        if (todoService == null) Log.error("ERROR", "Todo Service is NULL!");
        return todoService;
    }

    /**
     * A null view is ignored, and any exception, such as one from a missing host activity, is
     * swallowed.
     */
    protected void showKeyboard(View v) {
        try {
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Override to return true to keep receiving messages between onPause and onResume.
     */
    public boolean acceptsPausedMessages() {
        return false;
    }

    public boolean isTablet() {
        return AppTools.isTablet(getSherlockActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration, binding and the preference listener all go through the host activity,
        // which must be present while onCreate runs.
        LocalBroadcastManager.getInstance(getSherlockActivity().getApplicationContext()).registerReceiver(messagesReceiver, new IntentFilter("com.quadalix.seltania.MESSAGE"));
        getSherlockActivity().getApplicationContext().bindService(new Intent(getSherlockActivity(), TodoService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Each release is guarded separately, so a failure in one does not stop the later ones
        // from running.
        try {
            getSherlockActivity().getApplicationContext().unbindService(serviceConnection);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getSherlockActivity().getApplicationContext()).unregisterReceiver(messagesReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).unregisterOnSharedPreferenceChangeListener(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    /**
     * Every key change triggers the same full refreshUi.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshUi();
    }

}
