package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SEPARATED and START, and MODIFICATION and DURATION, are swapped relative to the listing order.
 * Compare by constant, never by position.
 */
@IntDef({SortBy.STATUS, SortBy.DUE, SortBy.NOTE, SortBy.URL, SortBy.PRIORITY, SortBy.LIST, SortBy.TITLE, SortBy.MANUAL, SortBy.DONEDATE, SortBy.TAGS, SortBy.LOCATIONS, SortBy.SEPARATED, SortBy.START, SortBy.CREATION, SortBy.MODIFICATION, SortBy.DURATION})
@Retention(RetentionPolicy.SOURCE)
public @interface SortBy {
    int STATUS = 0;
    int DUE = 1;
    int NOTE = 2;
    int URL = 3;
    int PRIORITY = 4;
    int LIST = 5;
    int TITLE = 6;
    int MANUAL = 7;
    int DONEDATE = 8;
    int TAGS = 9;
    int LOCATIONS = 10;
    int SEPARATED = 12;
    int START = 11;
    int CREATION = 13;
    int MODIFICATION = 15;
    int DURATION = 14;
}
