package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Values are not in duration order: SECONDS5 was given 14, the last code, so comparing codes
 * numerically does not compare the delays.
 */
@IntDef({ShowDoneInListType.NEVER, ShowDoneInListType.ALWAYS, ShowDoneInListType.MIN1, ShowDoneInListType.MINS5, ShowDoneInListType.MINS15, ShowDoneInListType.MINS30, ShowDoneInListType.HOURS1, ShowDoneInListType.HOURS6, ShowDoneInListType.DAYS1, ShowDoneInListType.DAYS2, ShowDoneInListType.DAYS3, ShowDoneInListType.WEEKS1, ShowDoneInListType.WEEKS2, ShowDoneInListType.MONTHS1, ShowDoneInListType.SECONDS5})
@Retention(RetentionPolicy.SOURCE)
public @interface ShowDoneInListType {
    int NEVER = 0;
    int ALWAYS = 1;
    int MIN1 = 2;
    int MINS5 = 3;
    int MINS15 = 4;
    int MINS30 = 5;
    int HOURS1 = 6;
    int HOURS6 = 7;
    int DAYS1 = 8;
    int DAYS2 = 9;
    int DAYS3 = 10;
    int WEEKS1 = 11;
    int WEEKS2 = 12;
    int MONTHS1 = 13;
    int SECONDS5 = 14;

}
