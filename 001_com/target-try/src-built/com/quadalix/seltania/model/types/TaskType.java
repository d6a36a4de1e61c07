package com.quadalix.seltania.model.types;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A task can be a plain to-do, a checklist, or a project.
 */
@IntDef({TaskType.TODO, TaskType.CHECKLIST, TaskType.PROJECT})
@Retention(RetentionPolicy.SOURCE)
public @interface TaskType {
    int TODO = 0;
    int CHECKLIST = 1;
    int PROJECT = 2;
}
