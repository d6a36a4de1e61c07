package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Selects which list a new task goes into by default; the values are persisted ints.
 */
@IntDef({DefaultListType.LAST_USED, DefaultListType.INBOX, DefaultListType.SAVED_AS_DEFAULT, DefaultListType.CURRENTLY_SELECTED})
@Retention(RetentionPolicy.SOURCE)
public @interface DefaultListType{
    int LAST_USED = 0;
    int INBOX = 1;
    int SAVED_AS_DEFAULT = 2;
    int CURRENTLY_SELECTED = 3;
}
