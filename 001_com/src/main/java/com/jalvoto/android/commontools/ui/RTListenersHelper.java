package com.jalvoto.android.commontools.ui;

import android.view.View;

/**
 * Attaches one click listener to several views; null views (optional in a layout) are skipped.
 */
public class RTListenersHelper {

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null)
                view.setOnClickListener(listener);
        }
    }
}
