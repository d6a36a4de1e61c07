/*
 * Runnable posted to the task list view that reloads the fragment's tasks once earlier queued work
 * has run.
 */
package com.quadalix.seltania.view.tasks.fragments;

class TaskListFragment$10$1 implements Runnable {

    final TaskListFragment$10 listener;

    public void run()
    {
       listener.fragment.taskListView.reloadTasks();
    }

    TaskListFragment$10$1(TaskListFragment$10 pinListener) {
        listener = pinListener;
    }
}
