/*
 * Maps the string keys of the four next-sync choices to localized labels read from the context's
 * string resources; a key that matches none of them falls back to the normal-sync label.
 */
package com.quadalix.seltania.sync;

import android.content.Context;

import com.quadalix.seltania.R;

public class NextSyncAction {

    public static final String NORMAL_SYNC_KEY = "0";
    public static final String REPLACE_SERVER_KEY = "1";
    public static final String REPLACE_LOCAL_KEY = "2";
    public static final String MERGE_SYNC_KEY = "3";

    /**
     * Compares with key.equals, so a null key throws NullPointerException instead of reaching the
     * fallback.
     */
    public static String getLabel(Context context, String key) {
        if (key.equals(NORMAL_SYNC_KEY))
            return context.getString(R.string.next_sync_normally);

        if (key.equals(REPLACE_SERVER_KEY))
            return context.getString(R.string.replace_server_data);

        if (key.equals(REPLACE_LOCAL_KEY))
            return context.getString(R.string.replace_local_data);

        if (key.equals(MERGE_SYNC_KEY))
            return context.getString(R.string.merge_sync);

        return context.getString(R.string.next_sync_normally);
    }
}
