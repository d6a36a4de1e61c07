/*
 * Placeholder editor: both modes inflate the same empty layout, and refreshView does nothing.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.view.View;

import com.quadalix.seltania.R;

public class EmptyPropertyEditor extends AbstractPropertyEditor {

    private View placeholderView;

    public EmptyPropertyEditor(Context context) {
        super(context);
        // The layout is inflated at construction, without checking the mode.
        setupEditMode();
    }

    @Override
    public void refreshView() {

    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_empty_edit_mode);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.layout_edit_empty_edit_mode);
    }
}
