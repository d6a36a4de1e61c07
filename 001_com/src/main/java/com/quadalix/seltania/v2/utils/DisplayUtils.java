/*
 * Reports the default display's width or height in pixels, taken either from a Context's window
 * service or from an activity's window manager.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

@SuppressWarnings("WeakerAccess")
public class DisplayUtils {

    /**
     * Shared Point that each getter overwrites and then reads one coordinate from. A width and a
     * height fetched by two calls therefore come from two separate measurements.
     */
    public static Point displaySize = new Point();

    public static int getScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getSize leaves out system decoration such as the navigation bar, so the height can be
        // smaller than the physical panel.
        display.getSize(displaySize);
        return displaySize.y;
    }

    public static int getScreenWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(displaySize);
        return displaySize.x;
    }


    public static int getScreenHeight(AppCompatActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);
        return displaySize.y;
    }

    public static int getScreenWidth(AppCompatActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);
        return displaySize.x;
    }
}
