/*
 * Builds two-stop, top-to-bottom gradient drawables whose top stop is a lightened copy of the base
 * colour. Each drawable is cached by colour, delta and corner radius in a static map that is
 * created on first use and emptied by clearCache.
 */
package com.quadalix.seltania.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.HashMap;

public class ColorUtils {

    private static HashMap drawableCache = null;

    public static GradientDrawable getGradientDrawable(int hexColour, int delta, int cornerRadius) {
        // Each of the three parameters shapes the drawable, so all of them go into the key, for
        // example "-16776961:50:0".
        String key = hexColour + ":" + delta + ":" + cornerRadius;

        if (drawableCache == null) {
            drawableCache = new HashMap();
        }


        String keyInt = key;

        GradientDrawable gradientDrawable = (GradientDrawable)drawableCache.get(keyInt);

        if (gradientDrawable == null) {
            // A cache hit returns the same instance every time, so changing one drawable changes
            // it for every caller that uses that key.
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, createGradientColors(hexColour, delta));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);

            if (cornerRadius != 0)
                gradientDrawable.setCornerRadius(cornerRadius);

            drawableCache.put(keyInt, gradientDrawable);
        }

        return gradientDrawable;
    }

    public static void clearCache() {
        if (drawableCache != null)
            drawableCache.clear();
    }

    public static int[] getGradientColors(int hexColour) {
        return createGradientColors(hexColour, 50);
    }

    public static int[] createGradientColors(int hexColour, int step) {
        int[] results = new int[2];

        // Each channel is raised by step and capped at 255. For example, base (100,200,230) with
        // step 50 gives (150,250,255). Color.rgb makes the top stop opaque, while results[1] keeps
        // the base colour together with its alpha.
        int red = Color.red(hexColour) + step;
        if (red > 255) red = 255;

        int green = Color.green(hexColour) + step;
        if (green > 255) green = 255;

        int blue = Color.blue(hexColour) + step;
        if (blue > 255) blue = 255;

        results[0] = Color.rgb(red, green, blue);
        results[1] = hexColour;

        return results;
    }

}
