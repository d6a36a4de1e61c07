/*
 * Sort keys for task lists; UIFilteringMode holds one and starts with CALENDAR.
 */
package com.quadalix.seltania.model.entity;

import java.io.Serializable;

public enum SortBy implements Serializable {
    STATUS,
    PRIORITY,
    CALENDAR,
    START,
    DUE,
    NOTE,
    URL,
    TITLE,
    MANUAL,
    DONEDATE;
}
