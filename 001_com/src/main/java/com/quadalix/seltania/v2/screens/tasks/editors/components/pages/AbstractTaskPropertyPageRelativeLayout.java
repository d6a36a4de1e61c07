/*
 * An abstract RelativeLayout serves as the base for one task property page in the editor.
 * Construction inflates the subclass's getContentView layout into the page, marks it visible and
 * clickable, then calls initViews. Subclasses bind a whole task or only its changed fields.
 * Callers update the visibility flag through setPageVisible.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;

import java.util.List;

public abstract class AbstractTaskPropertyPageRelativeLayout extends RelativeLayout {

    private boolean pageVisible = false;


    public AbstractTaskPropertyPageRelativeLayout(Context context) {
        this(context, null);
    }

    public AbstractTaskPropertyPageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractTaskPropertyPageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The one- and two-argument constructors both end here, so every page inflates its content
        // during construction. Subclass fields are not yet initialised when initViews runs.
        inflateContent();
    }

    private void inflateContent() {
        // With attachToRoot set to true, the inflated views become children of this page.
        LayoutInflater.from(getContext()).inflate(getContentView(), this, true);
        pageVisible = true;
        setClickable(true);
        // initViews is called after inflation so that the inflated views already exist.
        initViews();
    }


    public abstract void refresh();


    public abstract boolean bindTask(Task task);

    public abstract boolean bindTaskChanges(Task task, List<Integer> changedFields, AbstractEventTaskType.EventTaskUpdateScope updateScope);

    protected abstract void initViews();

    protected abstract int getContentView();

    public boolean isPageVisible() {
        return pageVisible;
    }

    /**
     * The page was taken off screen; pages that hold editing state end it here.
     */
    public void onPageHidden() {
    }

    public void setPageVisible(boolean pageVisible) {
        this.pageVisible = pageVisible;
    }
}
