/*
 * Shows whether a task has a voice memo and turns any tap into a notifyReady() call. In create
 * mode, refreshView switches between the empty label and the memo label depending on whether
 * getVoiceMemo() is empty. Edit mode only inflates its layout, so refreshView leaves it unchanged.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.R;

public class AudioPropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private TextView emptyText;
    private TextView memoText;
    private View actionView;

    public AudioPropertyEditor(Context context) {
        super(context);
    }

    @Override
    public void refreshView() {
        // Only create mode looks up emptyText and memoText, and they stay null in edit mode, so
        // this guard keeps refreshView from touching them.
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            if (TextUtils.isEmpty(getTask().getVoiceMemo())) {
                emptyText.setVisibility(View.VISIBLE);
                memoText.setVisibility(View.GONE);
            }
            else {
                emptyText.setVisibility(View.GONE);
                memoText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_audio_edit_mode);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.layout_edit_audio_create_mode);
        emptyText = (TextView) findViewById(R.id.detailAsEditColumn0);
        memoText = (TextView) findViewById(R.id.detailAsEditColumn2);
        actionView = findViewById(R.id.detailActionButton);
        actionView.setOnClickListener(this);
        // The action button and the whole row share this listener, so a tap on either ends in
        // notifyReady().
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        notifyReady();
    }

}
