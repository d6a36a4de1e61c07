/*
 * Maps the three list display modes, plus Unknown, to localized hint and title strings. Each
 * lookup uses the given Context. Unknown, and any other constant without its own case, falls back
 * to the constant's name.
 */
package com.quadalix.seltania.v2.screens.tasks.displaymode;

import android.content.Context;

import com.quadalix.seltania.R;

/**
 * The HUD uses Unknown only through the default branches of its switches. Those branches send it
 * to pager page 0.
 */
public enum TasksListDisplayMode {
    Compressed,
    Normal,
    Extended,
    Unknown;

    /**
     * Gives the subtitle text the HUD shows under the title pager for the current mode.
     */
    public String getHintText(Context context) {
        switch (this) {
            case Compressed : return context.getString(R.string.v2_taskslist_hud_compressed_hint_compressed);
            case Normal : return context.getString(R.string.v2_taskslist_hud_compressed_hint_normal);
            case Extended : return context.getString(R.string.v2_taskslist_hud_compressed_hint_extended);
            default: return name();
        }
    }

    /**
     * Gives the text of each title page in the HUD pager.
     */
    public String getTitle(Context context) {
        switch (this) {
            case Compressed : return context.getString(R.string.v2_taskslist_hud_compressed_title_compressed);
            case Normal : return context.getString(R.string.v2_taskslist_hud_compressed_title_normal);
            case Extended : return context.getString(R.string.v2_taskslist_hud_compressed_title_extended);
            default: return name();
        }
    }
}
