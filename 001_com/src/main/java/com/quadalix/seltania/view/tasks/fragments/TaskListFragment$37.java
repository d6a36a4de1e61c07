/*
 * Runnable that reloads tasks and sends TASKS_UNDONE when the undone animation is absent or
 * finished and 900 ms have passed since the last status change.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.svc.MessageParameter;

class TaskListFragment$37 implements Runnable {
    final TaskListFragment fragment;

    TaskListFragment$37(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Example: a status change at t=5000 ms lets this through only from t=5900. Reading the
        // shared time stamp throttles done and undone runs together.
        if ((this.fragment.undoneAnimation == null || this.fragment.undoneAnimation.hasEnded()) && System.currentTimeMillis() - this.fragment.lastStatusChangeTime >= 900L) {
            this.fragment.lastStatusChangeTime = System.currentTimeMillis();
            this.fragment.reloadTasks(false, false);
            this.fragment.sendMessage("TASKS_UNDONE", new MessageParameter[0]);
        }

    }
}
