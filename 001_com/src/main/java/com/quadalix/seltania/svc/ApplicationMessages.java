/*
 * Defines shared string constants as implicit public static final fields, so code keyed by these
 * strings uses one definition. Some values differ from their names, e.g. CHANGE_PRIORITY holds
 * "CHPRIORITY", so compare by constant, not by a typed literal.
 */
package com.quadalix.seltania.svc;

public interface ApplicationMessages {
    String GLOBAL_DATA_CHANGE = "GLOBALDATACHANGE";
    String FILTER_CHANGED = "FILTER_CHANGED";
    String TASKS_SUMMARY_UPDATE = "TASKS_SUMMARY_UPDATE";
    String TASK_UPDATED = "TASK_UPDATED";
    String TASK_COMPLETION_UPDATED = "TASK_COMPLETION_UPDATED";
    String CURRENT_TASKS_LIST_BATCH_UPDATE = "CURRENT_TASKS_LIST_BATCH_UPDATE";
    String EDIT_TASK_NOTES = "EDIT_TASK_NOTES";
    String CHANGE_PRIORITY = "CHPRIORITY";
    String MAIN_ACTIVITY_APPEARED = "MAIN_ACTIVITY_APPEARED";
    String TASKS_FILTER = "TASKS_FILTER";
    String TASKS_FILTER_PROJECT_ID = "TASKS_FILTER_PROJECT_ID";
    String TASKS_FILTER_SUMMARY = "TASKS_FILTER_SUMMARY";
    String TASK = "TASK";
    String YES = "Y";
    String DONE = "DONE";
}
