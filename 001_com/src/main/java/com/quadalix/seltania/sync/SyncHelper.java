package com.quadalix.seltania.sync;

import android.app.Activity;
import android.content.Context;

import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.svc.TodoDAO;

import java.util.Collection;

public interface SyncHelper {

    boolean ENABLED = true;
    boolean DISABLED = false;

    /**
     * SyncFactory indexes helpers by this value, and getHelperByType compares it with ==.
     */
    SyncType getSyncType();

    String getDisplayName(Context context);

    /**
     * Opens the sync settings, where the account is set up and signed in.
     */
    void authenticate(Activity context);

    /**
     * Called on the single shared instance held by SyncFactory. Progress and results go through
     * the receiver, and failures may be thrown.
     */
    void sync(SyncFeedbackReceiver receiver, TodoDAO todoDAO) throws Exception;

    /**
     * Throws a SyncException when the account can't sync now, or when the user must first choose
     * how the first sync goes (NEED_TO_MERGE_ASK_USER).
     */
    void throwIfSyncNotPossible(Context context) throws Exception;

    /**
     * Titles of the next-sync choices, in the order of getSyncActionKeys.
     */
    Collection<String> getNextSyncActions(Context context);

    Collection<String> getSyncActionKeys();

    void updateProgress(double total, double segments, double percentage, double segment, double startingAt);

    /**
     * Drops the connection to the server; the next sync makes a new one.
     */
    void reset();
}
