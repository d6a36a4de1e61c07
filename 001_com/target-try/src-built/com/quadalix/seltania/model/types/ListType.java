package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Values 0 to 6 are task lists; EXTRA_* values are non-list entries in the same navigation set.
 */
@IntDef({ListType.NORMAL_LIST, ListType.ALL_FOCUS_LIST, ListType.TODAY_FOCUS_LIST, ListType.STARRED_FOCUS_LIST, ListType.SCHEDULED_FOCUS_LIST, ListType.DONE_FOCUS_LIST, ListType.INBOX_LIST, ListType.EXTRA_NEW_LIST, ListType.EXTRA_CALENDAR, ListType.EXTRA_SETTINGS})
@Retention(RetentionPolicy.SOURCE)
public @interface ListType {
    int NORMAL_LIST = 0;
    int ALL_FOCUS_LIST = 1;
    int TODAY_FOCUS_LIST = 2;
    int STARRED_FOCUS_LIST = 3;
    int SCHEDULED_FOCUS_LIST = 4;
    int DONE_FOCUS_LIST = 5;
    int INBOX_LIST = 6;
    int EXTRA_NEW_LIST = 7;
    int EXTRA_CALENDAR = 8;
    int EXTRA_SETTINGS = 9;
}
