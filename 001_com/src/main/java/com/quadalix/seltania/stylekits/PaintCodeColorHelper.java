package com.quadalix.seltania.stylekits;

import android.graphics.Color;

/**
 * Lighter and darker shades of a colour, made by blending it with white or black.
 */
public class PaintCodeColorHelper {

    /**
     * Blends the colour toward white: 0 keeps it, 1 gives white. The alpha stays.
     */
    public static int colorWithHighlight(int color, float highlight) {
        return blend(color, Color.WHITE, highlight);
    }

    /**
     * Blends the colour toward black: 0 keeps it, 1 gives black. The alpha stays.
     */
    public static int colorWithShadow(int color, float shadow) {
        return blend(color, Color.BLACK, shadow);
    }

    private static int blend(int color, int target, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (Color.red(target) - Color.red(color)) * f),
                Math.round(Color.green(color) + (Color.green(target) - Color.green(color)) * f),
                Math.round(Color.blue(color) + (Color.blue(target) - Color.blue(color)) * f));
    }
}
