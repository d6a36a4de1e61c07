/*
 * Holds the tasks that passed a filter together with a count of the tasks left out. The list given
 * to the constructor or to setTasks is stored by reference, so later changes to that list show
 * through here.
 */
package com.quadalix.seltania.model.loading;

import com.quadalix.seltania.model.entity.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilteredTasksSet {
    public List<Task> tasks = new ArrayList<>();
    public HashMap<String, Task> IdToTaskMap = new HashMap<>();

    /**
     * This is a plain stored count. It stays 0 when the no-argument constructor is used.
     */
    public int hiddenCount;

    public FilteredTasksSet() {
    }

    public FilteredTasksSet(List<Task> tasks, int hiddenCount) {
        this.tasks = tasks;

        this.hiddenCount = hiddenCount;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    public int getHiddenCount() {
        return hiddenCount;
    }

    public void setHiddenCount(int hiddenCount) {
        this.hiddenCount = hiddenCount;
    }
}
