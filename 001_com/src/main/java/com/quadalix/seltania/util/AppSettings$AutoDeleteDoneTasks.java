/*
 * Enumerates the choices for automatically deleting completed tasks.
 */
package com.quadalix.seltania.util;

public enum AppSettings$AutoDeleteDoneTasks {
    NEVER, DAYS1, DAYS3, WEEKS1, WEEKS2, MONTH1, MONTH3, MONTH6, MONTH9, YEARS1
}
