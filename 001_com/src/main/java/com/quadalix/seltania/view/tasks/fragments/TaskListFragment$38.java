/*
 * Holds two static lookup tables that turn enum constants into small case numbers: one for the
 * batch command sheet's actions, one for sort orders. Each table is indexed by a constant's
 * ordinal. It holds 1 to 6 for the six listed batch actions and 1 to 8 for the eight listed sort
 * orders, and any slot not assigned stays 0.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.widgets.task.TaskBatchCommandSheet$BatchAction;

class TaskListFragment$38 {
    /**
     * Sized from values().length when the class is initialised, so there is a slot for every batch
     * action constant present at run time.
     */
    static final int[] $SwitchMap$com$quadalix$seltania$widgets$task$TaskBatchCommandSheet$BatchAction = new int[TaskBatchCommandSheet$BatchAction.values().length];
    static final int[] $SwitchMap$com$quadalix$seltania$model$entity$SortBy;

    static {
        // Each assignment has its own try block. If a named constant does not exist at run time,
        // the NoSuchFieldError is caught, that slot stays 0 and the remaining entries are still
        // filled.
        try {
            // Example: if DEFER had ordinal 2, entry 2 would hold 1, and a lookup with
            // DEFER.ordinal() would yield case 1.
            $SwitchMap$com$quadalix$seltania$widgets$task$TaskBatchCommandSheet$BatchAction[TaskBatchCommandSheet$BatchAction.DEFER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$widgets$task$TaskBatchCommandSheet$BatchAction[TaskBatchCommandSheet$BatchAction.DELETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$widgets$task$TaskBatchCommandSheet$BatchAction[TaskBatchCommandSheet$BatchAction.DONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$widgets$task$TaskBatchCommandSheet$BatchAction[TaskBatchCommandSheet$BatchAction.EMAIL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$widgets$task$TaskBatchCommandSheet$BatchAction[TaskBatchCommandSheet$BatchAction.MOVE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$widgets$task$TaskBatchCommandSheet$BatchAction[TaskBatchCommandSheet$BatchAction.TAG.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            ;
        }

        // The sort table is created only after the batch table is filled. Its values run from 1
        // for STATUS to 8 for MANUAL, in the order written below.
        $SwitchMap$com$quadalix$seltania$model$entity$SortBy = new int[SortBy.values().length];

        try {
            $SwitchMap$com$quadalix$seltania$model$entity$SortBy[SortBy.STATUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$model$entity$SortBy[SortBy.PRIORITY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$model$entity$SortBy[SortBy.CALENDAR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$model$entity$SortBy[SortBy.START.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$model$entity$SortBy[SortBy.DUE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$model$entity$SortBy[SortBy.NOTE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$quadalix$seltania$model$entity$SortBy[SortBy.TITLE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
            ;
        }

        // MANUAL gets 8, the last case, and a SortBy constant not listed here maps to 0.
        try {
            $SwitchMap$com$quadalix$seltania$model$entity$SortBy[SortBy.MANUAL.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
            ;
        }

    }
}
