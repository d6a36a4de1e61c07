/*
 * Shows a hidden overlay with two wheels, a count and a calendar unit, and reports the combined
 * choice to a listener as a GivenPeriod and a number. Either constructor inflates the layout,
 * attaches it hidden over the activity window or the fragment's root view, and wires both wheels
 * through initViews. Callers position the wheels and reveal the overlay with show. Every wheel
 * movement is pushed to the listener, and a tap on the overlay background hides it.
 */
package com.quadalix.seltania.widgets.calendar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.CalendarIntervalPeriodWheelAdapter;
import com.quadalix.seltania.adapters.SimpleNumericWheelAdapter;
import com.quadalix.seltania.view.tasks.RepeatEditorActivity.GivenPeriod;
import com.quadalix.seltania.widgets.wheel.OnWheelChangedListener;
import com.quadalix.seltania.widgets.wheel.WheelView;

public class GivenPeriodSelectionOverlay implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Inflated once per instance and reused. Its visibility is the only shown or hidden state, and
     * hide, show and isShowing all read it.
     */
    private View overlayView;
    private Activity activity;

    private WheelView valueWheel;
    private WheelView periodWheel;
    private GivenPeriodSelectionListener selectionListener;

    public GivenPeriodSelectionOverlay(Activity activity) {
        this.activity = activity;
        this.overlayView = this.activity.getLayoutInflater().inflate(R.layout.dlg_given_calendar_period, null);
        // The layout params are built from the window's attributes, so the overlay is sized from
        // the window and sits on top of the existing content.
        this.activity.getWindow().addContentView(overlayView, new ViewGroup.LayoutParams(this.activity.getWindow().getAttributes()));
        overlayView.setVisibility(View.GONE);
        initViews();
    }

    public GivenPeriodSelectionOverlay(SherlockFragment fragment) {
        this.activity = fragment.getSherlockActivity();
        // Unlike the activity constructor, this one adds the overlay to the fragment's root view.
        // That view must already exist and be a ViewGroup, or the cast fails.
        this.overlayView = this.activity.getLayoutInflater().inflate(R.layout.dlg_given_calendar_period, null);
        ((ViewGroup)fragment.getView()).addView(overlayView, new ViewGroup.LayoutParams(fragment.getSherlockActivity().getWindow().getAttributes()));
        overlayView.setVisibility(View.GONE);
        initViews();
    }

    private void initViews() {
        valueWheel = (WheelView) this.overlayView.findViewById(R.id.dysincedue_value_wheel);
        periodWheel = (WheelView) this.overlayView.findViewById(R.id.dysincedue_period_wheel);
        valueWheel.setViewAdapter(new SimpleNumericWheelAdapter(this.activity, 1, 99));
        periodWheel.setViewAdapter(new CalendarIntervalPeriodWheelAdapter(this.activity));

        // Taps that land on the overlay itself, outside the wheels, reach onClick and dismiss it.
        this.overlayView.setOnClickListener(this);
        valueWheel.addChangingListener(this);
        periodWheel.addChangingListener(this);
    }

    public void hide() {
        if (this.overlayView.getVisibility() == View.VISIBLE) {
            // Animates only when visible, so repeated hide calls do nothing. Visibility becomes
            // GONE right after the fade-out starts.
            Animation slideAnim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);
            this.overlayView.startAnimation(slideAnim);
            this.overlayView.setVisibility(View.GONE);
        }
    }

    public void show(GivenPeriod period, int num) {
        // Wheel items are zero-based while counts start at 1, so num 3 selects item 2;
        // onWheelChanged adds the 1 back.
        valueWheel.setCurrentItem(num - 1);
        // The item order DAYS, WEEKS, MONTHS, YEARS must match the switch in onWheelChanged, so
        // that a shown value reads back unchanged.
        switch (period) {
            case DAYS:
                periodWheel.setCurrentItem(0);
                break;
            case WEEKS:
                periodWheel.setCurrentItem(1);
                break;
            case MONTHS:
                periodWheel.setCurrentItem(2);
                break;
            case YEARS:
                periodWheel.setCurrentItem(3);
                break;
        }

        if (this.overlayView.getVisibility() != View.VISIBLE) {
            this.overlayView.setVisibility(View.VISIBLE);
            Animation slideAnim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
            this.overlayView.startAnimation(slideAnim);
        }
    }

    public void setSelectionListener(GivenPeriodSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Both wheels are read on every change, whichever one moved, so the listener gets the full
        // current pair. An index outside 0 to 3 falls back to DAYS.
        int num = valueWheel.getCurrentItem() + 1;
        GivenPeriod period = GivenPeriod.DAYS;
        switch (periodWheel.getCurrentItem()) {
            case 0:
                period = GivenPeriod.DAYS;
                break;
            case 1:
                period = GivenPeriod.WEEKS;
                break;
            case 2:
                period = GivenPeriod.MONTHS;
                break;
            case 3:
                period = GivenPeriod.YEARS;
                break;
        }

        // With no listener set, the computed selection is dropped.
        if (this.selectionListener != null)
            this.selectionListener.onPeriodSelected(period, num);
    }

    public boolean isShowing() {
        return this.overlayView.getVisibility() == View.VISIBLE;
    }

    public static interface GivenPeriodSelectionListener {
        public void onPeriodSelected(GivenPeriod period, int number);
    }

    @Override
    public void onClick(View view) {
        this.hide();
    }
}
