/*
 * Runnable that reloads tasks and sends TASKS_DONE, but only when no done animation is running and
 * at least 900 ms have passed since the last status change.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.svc.MessageParameter;

class TaskListFragment$36 implements Runnable {
    final TaskListFragment fragment;

    TaskListFragment$36(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Example: a change at t=1000 ms blocks this until t=1900. The timestamp is updated before
        // reloading, so a second run right after is skipped.
        if ((this.fragment.doneAnimation == null || this.fragment.doneAnimation.hasEnded()) && System.currentTimeMillis() - this.fragment.lastStatusChangeTime >= 900L) {
            this.fragment.lastStatusChangeTime = System.currentTimeMillis();
            this.fragment.reloadTasks(false, false);
            this.fragment.sendMessage("TASKS_DONE", new MessageParameter[0]);
        }

    }
}
