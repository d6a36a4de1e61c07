/*
 * A RelativeLayout base for task list rows that carries one flag, partitionType, which stays false
 * unless set; TaskListPartition sets it to true in its initViews.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TaskListGenericItem extends RelativeLayout {
    private boolean partitionType = false;

    public TaskListGenericItem(Context context) {
        super(context);
    }

    public TaskListGenericItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskListGenericItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isPartitionType() {
        return partitionType;
    }

    public void setPartitionType(boolean partitionType) {
        this.partitionType = partitionType;
    }
}
