package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retention period for completed tasks, ordered from shortest to longest; NEVER is 0, so an unset
 * int means no deletion.
 */
@IntDef({AutoDeleteDoneTasks.NEVER, AutoDeleteDoneTasks.DAYS1, AutoDeleteDoneTasks.DAYS3, AutoDeleteDoneTasks.WEEKS1, AutoDeleteDoneTasks.WEEKS2, AutoDeleteDoneTasks.MONTHS1, AutoDeleteDoneTasks.MONTHS3, AutoDeleteDoneTasks.MONTHS6, AutoDeleteDoneTasks.MONTHS9, AutoDeleteDoneTasks.YEARS1})
@Retention(RetentionPolicy.SOURCE)
public @interface AutoDeleteDoneTasks {
    int NEVER = 0;
    int DAYS1 = 1;
    int DAYS3 = 2;
    int WEEKS1 = 3;
    int WEEKS2 = 4;
    int MONTHS1 = 5;
    int MONTHS3 = 6;
    int MONTHS6 = 7;
    int MONTHS9 = 8;
    int YEARS1 = 9;
}
