/*
 * Reloads the task list view of the fragment, reached through the parent listener.
 */
package com.quadalix.seltania.view.tasks.fragments;

class TaskListFragment$8$1 implements Runnable {
    final TaskListFragment$8 listener;

    TaskListFragment$8$1(TaskListFragment$8 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.taskListView.reload();
    }
}
