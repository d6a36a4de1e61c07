package com.quadalix.seltania.v2.screens.tasks.adapters;

import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.loading.FetchedResultList;

/**
 * Gives the tasks the task list shows now, and the search that narrows them, to the panels that
 * count or filter by them (tags, locations).
 */
public interface ITaskResultProvider {
    SearchMetaData getSearchMetaData();

    FetchedResultList<Task> getTaskResults();
}
