/*
 * Bundles one list-loading request: a reason code, whether to clear a cache first, and a runnable
 * passed in as endRunnable; resultList starts null.
 */
package com.quadalix.seltania.model.loading;

import com.quadalix.seltania.model.entity.TaskList;

public class ListLoadingDataset {
    public FetchedResultList<TaskList> resultList = null;
    public boolean                     clearCacheFirst;
    public int                         reason;
    public Runnable                    postUIRunnable;


    public ListLoadingDataset(int               reason,
                              boolean     clearCacheFirst,
                              Runnable    endRunnable) {
        this.reason = reason;
        this.clearCacheFirst = clearCacheFirst;
        postUIRunnable = endRunnable;
    }

}
