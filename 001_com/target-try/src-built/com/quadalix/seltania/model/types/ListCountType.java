package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Which task count a list shows beside its name.
 */
@IntDef({ListCountType.NOT_DONE, ListCountType.OVERDUE, ListCountType.DUE_TODAY})
@Retention(RetentionPolicy.SOURCE)
public @interface ListCountType {
    int NOT_DONE = 0;
    int OVERDUE = 1;
    int DUE_TODAY = 2;
}
