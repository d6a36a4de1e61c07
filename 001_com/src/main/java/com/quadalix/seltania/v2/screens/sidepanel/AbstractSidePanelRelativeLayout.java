/*
 * Base layout for side panel pages: every constructor ends in the three-argument one, which
 * creates a main-thread Handler, inflates the subclass's layout into this view and then calls
 * setupContentViews so the subclass can wire the inflated children.
 */
package com.quadalix.seltania.v2.screens.sidepanel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class AbstractSidePanelRelativeLayout extends RelativeLayout {
    protected abstract int getContentView();
    protected abstract void setupContentViews();

    Handler uiHandler;
    View mainRootView;

    public AbstractSidePanelRelativeLayout(Context context) {
        this(context, null);
    }

    private void initViews() {
        uiHandler = new Handler(Looper.getMainLooper());
        mainRootView = LayoutInflater.from(getContext()).inflate(getContentView(), this, true);
        setupContentViews();
    }

    public View getMainRootView() {
        return mainRootView;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public AbstractSidePanelRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractSidePanelRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both abstract methods run from inside this superclass constructor, before the subclass's
        // own field initializers and constructor body have run, so they must not rely on those.
        initViews();
    }
}
