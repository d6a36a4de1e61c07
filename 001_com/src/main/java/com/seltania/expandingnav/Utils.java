/*
 * Wraps one colour int as a ColorStateList, for views that take colour state lists.
 */
package com.seltania.expandingnav;

import android.content.res.ColorStateList;

class Utils {
    static ColorStateList toColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
