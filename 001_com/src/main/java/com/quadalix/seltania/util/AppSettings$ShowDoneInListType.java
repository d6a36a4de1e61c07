/*
 * Enumerates the choices for how long completed tasks stay shown.
 */
package com.quadalix.seltania.util;

public enum AppSettings$ShowDoneInListType {
    NEVER, ALWAYS, MINS5, MINS15, MINS30, HOURS1, HOURS6, DAYS1, DAYS2, DAYS3, WEEKS1, WEEKS2, MONTHS1
}
