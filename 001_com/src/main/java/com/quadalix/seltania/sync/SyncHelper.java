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

    void updateLocation(double lat, double lng, double alt, double hacc, double vacc);

    void authenticate(Activity context);

    /**
     * Called on the single shared instance held by SyncFactory. Progress and results go through
     * the receiver, and failures may be thrown.
     */
    void sync(SyncFeedbackReceiver receiver, TodoDAO todoDAO) throws Exception;

    Collection<String> getAccountNames(Context context);

    void reset();

    Collection<String> getListNames();

    void initialize(Context context) throws Exception;
}
