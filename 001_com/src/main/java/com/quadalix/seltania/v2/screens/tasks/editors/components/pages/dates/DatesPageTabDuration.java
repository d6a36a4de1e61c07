/*
 * Lets the user pick a task duration as a count from 0 to 90 plus a unit with two spinners, and
 * reports the combined value in seconds to a DurationTabListener. initView fills both spinners and
 * registers this view as their item listener. restoreSelection sets both positions without
 * notifying anyone. A user pick in either spinner schedules a delayed callback that reads both
 * current positions and converts them with TimeUtils.durationToSeconds.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.dates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class DatesPageTabDuration extends RelativeLayout implements AdapterView.OnItemSelectedListener {
    private DurationTabListener durationTabListener;

    private NiceSpinner periodSpinner;
    private NiceSpinner unitSpinner;

    public DurationTabListener getDurationTabListener() {
        return durationTabListener;
    }

    public DatesPageTabDuration(Context context) {
        this(context, null);
    }

    public DatesPageTabDuration(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatesPageTabDuration(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds the 91 values 0 through 90, so a spinner position equals the count it shows, which is
     * why the period index can be passed on as the number itself.
     */
    private List<Integer> createDurationValues() {
        List<Integer> result = new ArrayList<>();
        for (int i=0;i<=90;++i)
            result.add(i);
        return result;
    }

    @DebugLog
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_propertypage_dates_page_duration, this, true);

        // Ten density-independent pixels converted to pixels, applied as equal padding on all four
        // sides.
        int marginSize = (int) ViewUtils.dpToPixels(getContext(), 10);

        setPadding(marginSize,marginSize,marginSize,marginSize);

        periodSpinner = (NiceSpinner) this.findViewById(R.id.taskDurationPeriodSpinner);
        unitSpinner = (NiceSpinner) this.findViewById(R.id.taskDurationUnitSpinner);

        // Unit labels come from a string array resource; their positions are what
        // durationToSeconds receives as the unit.
        ArrayAdapter<CharSequence> adapterUnit = ArrayAdapter.createFromResource(getContext(),
                R.array.v2_duration_spinner_units, android.R.layout.simple_spinner_item);

        ArrayAdapter<Integer>  adapterPeriod= new ArrayAdapter<Integer>(getContext(), android.R.layout.simple_spinner_item, createDurationValues());

        adapterUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterPeriod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        periodSpinner.setAdapter(adapterPeriod);
        unitSpinner.setAdapter(adapterUnit);

        periodSpinner.setOnItemSelectedListener(this);
        unitSpinner.setOnItemSelectedListener(this);

        periodSpinner.setBackgroundResource(R.drawable.v2_editor_spinner_ripple);
        unitSpinner.setBackgroundResource(R.drawable.v2_editor_spinner_ripple);
    }

    public void restoreSelection(int period,int unit) {
        // Arguments are spinner positions, not seconds; setting them silently keeps a restore from
        // firing onItemSelected as if the user had chosen.
        periodSpinner.setSelectedIndexWithoutCallingListener(period);
        unitSpinner.setSelectedIndexWithoutCallingListener(unit);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (durationTabListener != null) {
            // The 150 ms delay runs the callback after the current selection event; both spinners
            // are read when it runs, so a count of 5 with unit position 1 sends
            // durationToSeconds(5, 1).
            periodSpinner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the listener can be replaced or cleared during the
                    // delay.
                    if (durationTabListener != null)
                        durationTabListener.onDurationSelected(TimeUtils.durationToSeconds(periodSpinner.getSelectedIndex(), unitSpinner.getSelectedIndex()));
                }
            }, 150);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public interface DurationTabListener {
        void onDurationSelected(int duration);
    }

    public void setDurationTabListener(DurationTabListener durationTabListener) {
        this.durationTabListener = durationTabListener;
    }
}
