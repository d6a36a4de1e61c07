/*
 * Runnable that clears the fragment's animating flag, then scrolls the list to listPosition with
 * top offset listTop.
 */
package com.quadalix.seltania.view.tasks.fragments;

class TaskListFragment$16$1 implements Runnable {

    final TaskListFragment$16 listener;

    public void run()
    {
       listener.fragment.animating = false;
       listener.fragment.taskListView.getListView().setSelectionFromTop(listener.fragment.listPosition, listener.fragment.listTop);
    }

    TaskListFragment$16$1(TaskListFragment$16 animationListener) {
        listener = animationListener;
    }
}
