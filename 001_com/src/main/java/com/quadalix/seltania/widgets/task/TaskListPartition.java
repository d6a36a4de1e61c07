/*
 * A header row in a task list that shows a title and an optional days-ago label and marks itself
 * as a partition through the inherited flag. Each constructor inflates the layout once and makes
 * the row take no taps or focus. The setters keep the last strings they received and touch the
 * views only when the text changes.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.R;

public class TaskListPartition extends TaskListGenericItem {
    private TextView titleView;
    private TextView daysAgoView;
    private String title;
    private String daysAgo;

    public TaskListPartition(Context context) {
        super(context);
        initViews();
    }

    public TaskListPartition(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TaskListPartition(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        setPartitionType(true);
        // titleView is null on the first call, so the layout inflates only once; a repeat call
        // just sets the partition flag again.
        if (titleView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.task_list_partition_view, this, true);
            titleView = (TextView) findViewById(R.id.partitionTitleLabel);
            daysAgoView = (TextView) findViewById(R.id.partitionDaysLabel);
            // The days label stays hidden until setDaysAgo receives a non-empty string.
            daysAgoView.setVisibility(View.GONE);
            setClickable(false);
            setFocusable(false);
            setFocusableInTouchMode(false);
            // Disabled, and neither clickable nor focusable, so the header takes no taps or focus.
            setEnabled(false);
        }
    }

    public void setDaysAgo(String daysAgo) {
        // A null on either side always rewrites the view; otherwise the text is set only when the
        // strings differ. Example: "3 days" followed by "3 days" does nothing, while a later ""
        // hides the label.
        if ((this.daysAgo == null) || (daysAgo == null) || (this.daysAgo.compareTo(daysAgo) != 0)) {
            this.daysAgoView.setText(daysAgo);
            this.daysAgo = daysAgo;
            if ((this.daysAgo == null) || (TextUtils.isEmpty(this.daysAgo)))
                daysAgoView.setVisibility(View.GONE);
            else
                daysAgoView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        // Same caching rule as setDaysAgo; a null title always reaches the view.
        if ((this.title == null) || (title == null) || (this.title.compareTo(title) != 0)) {
            this.titleView.setText(title);
            this.title = title;
        }
    }
}
