package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ASC is 0, so a default int sorts ascending.
 */
@IntDef({SortingOrder.ASC, SortingOrder.DESC})
@Retention(RetentionPolicy.SOURCE)
public @interface SortingOrder {
    int ASC = 0;
    int DESC = 1;
}
