/*
 * Lists two alarm trigger modes as plain constants, with no integer codes attached.
 */
package com.quadalix.seltania.model.entity;

public enum AlarmTriggerMode {
    ON_DATE,
    RELATIVE_DATE
}
