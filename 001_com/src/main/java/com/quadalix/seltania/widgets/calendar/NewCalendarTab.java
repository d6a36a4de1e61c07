/*
 * Inflates a tab layout into this frame, paints its background black, and forwards clicks on one
 * inner target view to a single stored listener. The listener receives the tab itself as the
 * clicked view.
 */
package com.quadalix.seltania.widgets.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quadalix.seltania.R;

public class NewCalendarTab extends FrameLayout implements View.OnClickListener {
    private OnClickListener clickListener;
    private View clickTarget;
    private View background;

    public NewCalendarTab(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lyt_calendar_tab, this, true);
        this.background = this.findViewById(R.id.lyt_calendar_note_tab_background);
        this.clickTarget = this.findViewById(R.id.lyt_calendar_select_note_tab);
        // Only this inner view is clickable, and its clicks come back to onClick below.
        this.clickTarget.setOnClickListener(this);
        darkenBackground();
    }

    private void darkenBackground() {
        this.background.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onClick(View view) {
        // The tab, not the inner target, is reported as the source of the click.
        if (this.clickListener != null)
            this.clickListener.onClick(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }
}
