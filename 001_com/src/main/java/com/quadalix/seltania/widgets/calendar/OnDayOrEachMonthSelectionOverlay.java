/*
 * Shows a hidden overlay with two wheels, one picking an ordinal day (first to fifth, or last) and
 * one a weekday. The choice is reported to a listener as a DayOfWeek and an EachMonthDay. Either
 * constructor inflates the layout, attaches it hidden over the activity window or the fragment's
 * root view, and wires both wheels through initViews. Every wheel movement sends the full current
 * pair. show only reveals the overlay, and a tap on its background hides it.
 */
package com.quadalix.seltania.widgets.calendar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.DaysOfWeekWheelAdapter;
import com.quadalix.seltania.adapters.OnDayOfMonthWheelAdapter;
import com.quadalix.seltania.model.entity.DayOfWeek;
import com.quadalix.seltania.view.tasks.RepeatEditorActivity.EachMonthDay;
import com.quadalix.seltania.widgets.wheel.OnWheelChangedListener;
import com.quadalix.seltania.widgets.wheel.WheelView;

public class OnDayOrEachMonthSelectionOverlay implements View.OnClickListener, OnWheelChangedListener {
    private View overlayView;
    private Activity activity;

    private WheelView dayWheel;
    private WheelView weekdayWheel;
    private OnDayOfEachMonthChangeSelector selectionListener;

    public OnDayOrEachMonthSelectionOverlay(Activity activity) {
        this.activity = activity;
        this.overlayView = this.activity.getLayoutInflater().inflate(R.layout.dlg_given_calendar_day_of_month, null);
        // The window's attributes size the overlay, and addContentView places it above the
        // existing content.
        this.activity.getWindow().addContentView(overlayView, new ViewGroup.LayoutParams(this.activity.getWindow().getAttributes()));
        overlayView.setVisibility(View.GONE);
        initViews();
    }

    public OnDayOrEachMonthSelectionOverlay(SherlockFragment fragment) {
        this.activity = fragment.getSherlockActivity();
        // The fragment's root view must already exist and be a ViewGroup for the addView that
        // follows, or the cast fails.
        this.overlayView = this.activity.getLayoutInflater().inflate(R.layout.dlg_given_calendar_day_of_month, null);
        ((ViewGroup)fragment.getView()).addView(overlayView, new ViewGroup.LayoutParams(fragment.getSherlockActivity().getWindow().getAttributes()));
        overlayView.setVisibility(View.GONE);
        initViews();
    }

    private void initViews() {
        // This layout reuses the value wheel id for the day wheel. The second wheel must also
        // resolve to a WheelView, or the cast fails.
        dayWheel = (WheelView) this.overlayView.findViewById(R.id.dysincedue_value_wheel);
        weekdayWheel = (WheelView) this.overlayView.findViewById(2131165474);
        dayWheel.setViewAdapter(new OnDayOfMonthWheelAdapter(this.activity));
        weekdayWheel.setViewAdapter(new DaysOfWeekWheelAdapter(this.activity));

        // Taps on the overlay itself, outside the wheels, reach onClick and dismiss it.
        this.overlayView.setOnClickListener(this);
        dayWheel.addChangingListener(this);
        weekdayWheel.addChangingListener(this);
    }

    public void hide() {
        // Animates only when visible, so repeated hide calls do nothing.
        if (this.overlayView.getVisibility() == View.VISIBLE) {
            Animation slideAnim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);
            this.overlayView.startAnimation(slideAnim);
            this.overlayView.setVisibility(View.GONE);
        }
    }

    public void show(EachMonthDay day, DayOfWeek week) {
        // The fade-in runs only on the hidden-to-visible transition, so calling show while already
        // shown starts no animation.
        if (this.overlayView.getVisibility() != View.VISIBLE) {
            this.overlayView.setVisibility(View.VISIBLE);
            Animation slideAnim = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
            this.overlayView.startAnimation(slideAnim);
        }
    }

    public void setSelectionListener(OnDayOfEachMonthChangeSelector selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {

        // Both wheels are read on every change, whichever one moved, so the listener always gets a
        // complete pair.
        EachMonthDay day = EachMonthDay.D1;
        DayOfWeek week = DayOfWeek.MON;

        // Items 0 to 4 map to D1 to D5 and item 5 maps to LAST; any other index keeps D1.
        switch (dayWheel.getCurrentItem()) {
            case 0:
                day = EachMonthDay.D1;
                break;
            case 1:
                day = EachMonthDay.D2;
                break;
            case 2:
                day = EachMonthDay.D3;
                break;
            case 3:
                day = EachMonthDay.D4;
                break;
            case 4:
                day = EachMonthDay.D5;
                break;
            case 5:
                day = EachMonthDay.LAST;
                break;
        }

        // Items run Monday to Sunday, 0 to 6; any other index keeps MON.
        switch (weekdayWheel.getCurrentItem()) {
            case 0:
                week = DayOfWeek.MON;
                break;
            case 1:
                week = DayOfWeek.TUE;
                break;
            case 2:
                week = DayOfWeek.WED;
                break;
            case 3:
                week = DayOfWeek.THU;
                break;
            case 4:
                week = DayOfWeek.FRI;
                break;
            case 5:
                week = DayOfWeek.SAT;
                break;
            case 6:
                week = DayOfWeek.SUN;
                break;
        }

        // The weekday comes first and the day second, the reverse of the local declaration order.
        // With no listener set, the selection is dropped.
        if (this.selectionListener != null)
            this.selectionListener.onDaySelected(week, day);
    }

    public boolean isShowing() {
        return this.overlayView.getVisibility() == View.VISIBLE;
    }

    public static interface OnDayOfEachMonthChangeSelector {
        public void onDaySelected(DayOfWeek week, EachMonthDay day);
    }

    @Override
    public void onClick(View view) {
        this.hide();
    }
}
