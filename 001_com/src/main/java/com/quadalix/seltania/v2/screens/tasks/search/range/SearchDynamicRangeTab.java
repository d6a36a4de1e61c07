/*
 * Offers a dynamic range as two spinners: a period from 0 to 99 and a unit taken from a string
 * array resource. Every selection is reported to the listener as a period and a one-based unit.
 * restoreSelection sets the spinners back from the shared SearchMetaData without firing the
 * listener, using dateFrom as the period and dateTo as the unit.
 */
package com.quadalix.seltania.v2.screens.tasks.search.range;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SearchMetaData;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class SearchDynamicRangeTab extends FrameLayout implements AdapterView.OnItemSelectedListener {

    private NiceSpinner periodSpinner, unitSpinner;
    private SearchMetaData metadata;

    private DynamicTabListener listener;

    public SearchDynamicRangeTab(Context context) {
        this(context, null);
    }

    public SearchDynamicRangeTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchDynamicRangeTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Holds 100 entries where each index equals its value, so the selected index is the period
     * itself.
     */
    private List<Integer> createDayNumbers() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i <= 99; i++) {
            result.add(i);
        }

        return result;
    }

    @DebugLog
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_search_daterange_dynamic, this, true);

        periodSpinner = (NiceSpinner) findViewById(R.id.searchDynamicPeriodSpinner);
        unitSpinner = (NiceSpinner) findViewById(R.id.searchDynamicUnitSpinner);

        ArrayAdapter<Integer> fillDaysAdapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_item,
                createDayNumbers());

        ArrayAdapter<CharSequence> fillUnitAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.v2_dynamic_search_units, android.R.layout.simple_spinner_item);

        fillDaysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fillUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        periodSpinner.setAdapter(fillDaysAdapter);
        periodSpinner.setOnItemSelectedListener(this);

        unitSpinner.setAdapter(fillUnitAdapter);
        unitSpinner.setOnItemSelectedListener(this);

        periodSpinner.setBackgroundResource(R.drawable.v2_editor_spinner_ripple);
        unitSpinner.setBackgroundResource(R.drawable.v2_editor_spinner_ripple);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The report is delayed by 150 ms and reads both spinners when it runs, so a change to
            // either one sends the current pair. For period index 7 and unit index 1, the listener
            // gets (7, 2).
            periodSpinner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the listener may be cleared while the callback is
                    // pending.
                    if (listener != null)
                        listener.onDynamicRangeChanged(periodSpinner.getSelectedIndex(), unitSpinner.getSelectedIndex() + 1);
                }
            }, 150);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reapplies the stored values whenever the tab is attached again, such as when the pager
        // adds it back.
        restoreSelection();
    }

    public void restoreSelection() {
        if (metadata != null) {
            // A period outside 0 to 99, such as a dateFrom of 150, falls back to index 0. A stored
            // unit of 1 to 4 maps to index 0 to 3, and anything else maps to 0.
            if ((metadata.getDateFrom() >= 0) && (metadata.getDateFrom() <= 99))
                periodSpinner.setSelectedIndexWithoutCallingListener((int)metadata.getDateFrom());
            else
                periodSpinner.setSelectedIndexWithoutCallingListener(0);
            if ((metadata.getDateTo() >= 1) && (metadata.getDateTo() <= 4))
                unitSpinner.setSelectedIndexWithoutCallingListener((int)metadata.getDateTo() - 1);
            else
                unitSpinner.setSelectedIndexWithoutCallingListener(0);
        }
    }

    /**
     * Keeps the reference, not a copy, so the next restoreSelection sees the host's later writes.
     */
    public void setMetaData(SearchMetaData metadata) {
        this.metadata = metadata;
    }

    public void setDynamicTabListener(DynamicTabListener listener) {
        this.listener = listener;
    }

    public interface DynamicTabListener {
        void onDynamicRangeChanged(long period, long unit);
    }
}
