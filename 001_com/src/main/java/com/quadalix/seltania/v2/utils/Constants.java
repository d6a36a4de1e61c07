/*
 * String constants for app shortcuts: four intent action names under the app package, for new
 * task, today, starred and search, plus four short keys that match them by name.
 */
package com.quadalix.seltania.v2.utils;

public class Constants {
    public static final String SHORTCUT_CREATE_NEW_TASK = "com.quadalix.seltania.appshortcuts.CREATE_NEW_TASK";
    public static final String SHORTCUT_SHOW_TODAY = "com.quadalix.seltania.appshortcuts.SHOW_TODAY";
    public static final String SHORTCUT_SHOW_STARRED = "com.quadalix.seltania.appshortcuts.SHOW_STARRED";
    public static final String SHORTCUT_SEARCH = "com.quadalix.seltania.appshortcuts.SEARCH";

    public static final String KEY_NEW_TASK = "new_task";
    public static final String KEY_TODAY = "today";
    public static final String KEY_STARRED = "starred";
    public static final String KEY_SEARCH = "search";

}
