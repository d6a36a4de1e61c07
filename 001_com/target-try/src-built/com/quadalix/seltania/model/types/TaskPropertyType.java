package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * START is 4 and DUE is 5, the reverse of the listing order. EMPTY, 22, is the highest code. The
 * codes are contiguous from 0 to 22.
 */
@IntDef({TaskPropertyType.ACTION, TaskPropertyType.NOTE, TaskPropertyType.TYPE, TaskPropertyType.LIST, TaskPropertyType.DUE, TaskPropertyType.START, TaskPropertyType.TIME, TaskPropertyType.TIME_ZONE, TaskPropertyType.DURATION, TaskPropertyType.ALARM, TaskPropertyType.REPEAT, TaskPropertyType.TAGS, TaskPropertyType.LOCATIONS, TaskPropertyType.AUDIO, TaskPropertyType.PICTURE, TaskPropertyType.URL, TaskPropertyType.PRIORITY, TaskPropertyType.STARRED, TaskPropertyType.STATUS, TaskPropertyType.SORT, TaskPropertyType.TITLE, TaskPropertyType.DISPLAY_ORDER, TaskPropertyType.EMPTY})
@Retention(RetentionPolicy.SOURCE)
public @interface TaskPropertyType {
    int ACTION = 0;
    int NOTE = 1;
    int TYPE = 2;
    int LIST = 3;
    int DUE = 5;
    int START = 4;
    int TIME = 6;
    int TIME_ZONE = 7;
    int DURATION = 8;
    int ALARM = 9;
    int REPEAT = 10;
    int TAGS = 11;
    int LOCATIONS = 12;
    int AUDIO = 13;
    int PICTURE = 14;
    int URL = 15;
    int PRIORITY = 16;
    int STARRED = 17;
    int STATUS = 18;
    int SORT = 19;
    int TITLE = 20;
    int DISPLAY_ORDER = 21;
    int EMPTY = 22;
}
