package com.quadalix.seltania.sync.toodledo;

import android.content.Context;

import com.quadalix.seltania.R;

/**
 * The automatic sync intervals ("0" never ... "5" once a day), as the sync settings store them and
 * AutoSyncSchedulingJobService reads them.
 */
public class AutoSyncInterval {

    /**
     * The label of a stored interval; an unknown value reads as the default, every 30 minutes.
     */
    public static String getTitle(Context context, String interval) {
        switch (interval == null ? "" : interval) {
            case "0":
                return context.getString(R.string.sync_interval_never);
            case "1":
                return context.getString(R.string.sync_interval_20_minutes);
            case "3":
                return context.getString(R.string.sync_interval_hour);
            case "4":
                return context.getString(R.string.sync_interval_2_hours);
            case "5":
                return context.getString(R.string.sync_interval_day);
            default:
                return context.getString(R.string.sync_interval_30_minutes);
        }
    }
}
