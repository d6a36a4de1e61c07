/*
 * Displays a task's URL and reports taps through notifyReady, never editing the URL itself. CREATE
 * mode switches between a placeholder and a label holding the URL. EDIT mode writes the URL, or an
 * empty string, into one value label.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.R;

public class URLPropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private TextView urlValueLabel;
    private View rowView;
    private TextView urlLabel;
    private TextView emptyUrlLabel;

    public URLPropertyEditor(Context context) {
        super(context);
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            // TextUtils.isEmpty treats null and "" alike, so a task without a URL shows the
            // placeholder. The EDIT branch below uses the same test to write "" rather than a null
            // URL.
            if (TextUtils.isEmpty(getTask().getUrl())) {
                emptyUrlLabel.setVisibility(View.VISIBLE);
                urlLabel.setVisibility(View.GONE);
            } else {
                emptyUrlLabel.setVisibility(View.GONE);
                urlLabel.setVisibility(View.VISIBLE);
                urlLabel.setText(getTask().getUrl());
            }
        } else
            urlValueLabel.setText(TextUtils.isEmpty(getTask().getUrl()) ? "" : getTask().getUrl());
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.view_task_detail_edit_url);

        // Only the value label is cached for EDIT mode, matching the single label refreshView
        // updates there.
        urlValueLabel = (TextView) findViewById(2131165481);
        rowView = findViewById(2131165248);
        rowView.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.view_task_detail_create_url);

        emptyUrlLabel = (TextView) findViewById(2131165476);
        urlLabel = (TextView) findViewById(2131165477);
        rowView = findViewById(2131165248);
        rowView.setOnClickListener(this);
        // Both the row and the editor itself route clicks to onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every tap, in either mode, only signals readiness.
        notifyReady();
    }
}
