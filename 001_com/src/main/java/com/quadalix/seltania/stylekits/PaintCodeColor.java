package com.quadalix.seltania.stylekits;

import android.graphics.Color;

/**
 * Colour arithmetic for the drawing code of the style kits.
 */
public class PaintCodeColor {

    /**
     * Returns the colour at the given opacity, 0 (transparent) to 1 (the colour's own alpha).
     */
    public static int adjustColor(int color, float opacity) {
        float fraction = Math.max(0f, Math.min(1f, opacity));
        return Color.argb(Math.round(Color.alpha(color) * fraction), Color.red(color), Color.green(color), Color.blue(color));
    }
}
