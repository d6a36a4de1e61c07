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

public abstract class AbstractMappable2DoFragment extends SherlockFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This same instance must be passed to unbindService in onDestroy.
     */
    private AbstractMappable2DoFragment$TodoServiceConnection serviceConnection = new AbstractMappable2DoFragment$TodoServiceConnection(this);

    private AbstractMappable2DoFragment$TodoMessagesReceiver messagesReceiver = new AbstractMappable2DoFragment$TodoMessagesReceiver(this);

    /**
     * Null until the asynchronous bind calls back, and null again after a disconnect or a failed
     * bind. It is package-private so that the connection class can set it.
     */
    TodoService todoService;

    /**
     * Set in onResume and cleared in onPause, before the super calls. The receiver reads it to
     * decide whether to deliver a message.
     */
    boolean resumed = false;

    /**
     * Builds an intent with the shared action and the name and lets each parameter add its own
     * extras. It broadcasts the intent in-process only when a context is given.
     */
    public static void sendMessage(Context ctx, String messageName, MessageParameter... parameters) {
        Intent i = new Intent("com.quadalix.seltania.MESSAGE");
        i.putExtra("MESSAGE_NAME", messageName);
        for (MessageParameter messageParameter : parameters) {
            messageParameter.putInto(i);
        }
        // With a null context, for example from dispatchMessage on a detached fragment, the intent
        // is built but never sent.
        if (ctx != null)
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
    }

    /**
     * A null what returns false without any comparison. Otherwise the loop stops at the first
     * case-insensitive match; for example ("done", "Open", "DONE") returns true at the second
     * value.
     */
    public static boolean containsIgnoreCase(String what, String... values) {
        boolean res = false;
        for (String value : values)
            if (what != null && value.equalsIgnoreCase(what)) {
                res = true;
                break;
            }
        return res;
    }

    public abstract void refreshUi();

    /**
     * With a view, hides the keyboard using the view's window token. With null, it sets the host
     * window's soft input mode to always hidden instead.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        else
            getSherlockActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public abstract void onTodoServiceConnected(TodoService service);

    public abstract void onMessageReceived(String messageName, Intent intent);

    /**
     * Sends with the host activity as the context, so when the fragment has no activity the
     * message is dropped.
     */
    public void dispatchMessage(String messageName, MessageParameter... parameters) {
        sendMessage(getSherlockActivity(), messageName, parameters);
    }

    public TodoService getTodoService() {
        // The Throwable is created inside this method, so stack index 0 is getTodoService and
        // index 1 is its caller. The log therefore names the method and class that asked too
        // early.
        if (todoService == null) Log.error("ERROR", "TodoService Requested but is NULL Called by: " +
                new Throwable().fillInStackTrace().getStackTrace()[1].getMethodName()
                + "  Class: " +
                new Throwable().fillInStackTrace().getStackTrace()[1].getClassName());

        // Returns null before the bind completes, so callers must check the result.
        return todoService;
    }

    /**
     * Any exception, such as one from a missing host activity or input service, is swallowed.
     */
    protected void showKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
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

        // Unlike the two steps below, registration is not guarded, so a failure here propagates
        // out of onCreate.
        LocalBroadcastManager.getInstance(getSherlockActivity().getApplicationContext()).registerReceiver(
                messagesReceiver, new IntentFilter("com.quadalix.seltania.MESSAGE"));
        try {
            getSherlockActivity().getApplicationContext().bindService(new Intent(
                    getSherlockActivity(), TodoService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
        // A failure here is swallowed, which leaves preference changes unobserved.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    getSherlockActivity());
            prefs.registerOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Each release is guarded separately, so a failure in one, for example unbinding after a
        // bind that failed, does not stop the later ones from running.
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
            PreferenceManager.getDefaultSharedPreferences(getSherlockActivity())
                    .unregisterOnSharedPreferenceChangeListener(this);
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
     * Every key change triggers refreshUi.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Exceptions from refreshUi are swallowed here; Errors are not caught.
        try {
            refreshUi();
        } catch (Exception e) {

        }
    }

}
