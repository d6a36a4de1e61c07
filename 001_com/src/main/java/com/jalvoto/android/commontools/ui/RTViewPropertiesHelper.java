package com.jalvoto.android.commontools.ui;

import android.view.View;

/**
 * Sets one property on several views at once; null views are skipped.
 */
public class RTViewPropertiesHelper {

    public static void setViewsEnabled(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null)
                view.setEnabled(enabled);
        }
    }
}
