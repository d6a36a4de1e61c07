/*
 * A view with a "no due date" switch and From/To date buttons that edits the date range stored in
 * a SearchMetaData and reports each change to a RangeTabListener. Tapping a button opens a
 * DatePickerDialog on the listener's activity, writes the chosen day into the metadata and
 * notifies the listener. The switch reports -1/-1 or 0/0 without writing to the metadata.
 * updateViews redraws everything from the metadata and runs after inflation, on attach and after
 * each toggle. setSearchMetaData and setRangeTabListener must be called before the user taps a
 * button, because the click handlers dereference both.
 */
package com.quadalix.seltania.v2.screens.tasks.search.range;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.v2.dialogs.DatePickerDialog;
import com.quadalix.seltania.v2.utils.TimeUtils;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class SearchDateRangeTab extends FrameLayout {
    @BindView(R.id.switchNoDueDate)
    public Switch switchNoDueDate;

    @BindView(R.id.btnFrom)
    public TextView btnFrom;

    @BindView(R.id.btnTo)
    public TextView btnTo;

    private SearchMetaData searchMetaData;
    private RangeTabListener rangeTabListener;
    /**
     * Set while updateViews changes the switch, so the check-change callback that follows redraws
     * the view but does not report a range change to the listener.
     */
    boolean suppressListener;

    public SearchDateRangeTab(Context context) {
        this(context, null);
    }

    public SearchDateRangeTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchDateRangeTab(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here, so each instance inflates its layout and binds its
     * views once, at creation.
     */
    public SearchDateRangeTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes on attach because setSearchMetaData does not redraw by itself, so metadata set
        // before attaching shows up here.
        updateViews();
    }

    public void setSearchMetaData(SearchMetaData metaData) {
        this.searchMetaData = metaData;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_search_daterange_dates, this, true);
        ButterKnife.bind(this);

        switchNoDueDate.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onNoDueDateToggled(buttonView, isChecked));
        btnFrom.setOnClickListener(v -> onFromClicked(v));
        btnTo.setOnClickListener(v -> onToClicked(v));

        // searchMetaData is still null during construction, so this call only sets and then clears
        // suppressListener.
        updateViews();
    }

    private void onNoDueDateToggled(CompoundButton buttonView, boolean isChecked) {
        if ((rangeTabListener != null) && (!suppressListener)) {
            // -1/-1 is the pair that updateViews reads as "no due date". Unchecking sends 0/0,
            // which updateViews shows as unpicked dates.
            if (isChecked) {
                rangeTabListener.onDateRangeChanged(-1, -1);
            } else {
                rangeTabListener.onDateRangeChanged(0, 0);
            }
        }

        // Redraws from searchMetaData, so what is shown follows the metadata rather than the
        // toggle alone.
        updateViews();
    }

    private void onFromClicked(View v) {
        LocalDate defaultDate;
        // Only values above 99 count as a picked date. A value of 0, -1 or any other small value
        // falls back to today in the user's time zone.
        if (searchMetaData.getDateFrom() > 99) {
            defaultDate = new LocalDate(searchMetaData.getDateFrom(), DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));
        } else {
            defaultDate = new LocalDate(System.currentTimeMillis(), DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));
        }

        DatePickerDialog dialog = new DatePickerDialog();
        dialog.show(rangeTabListener.getActivity(), defaultDate, date -> onFromDatePicked(date));
    }

    private void onFromDatePicked(LocalDate date) {
        searchMetaData.setDateFrom(TimeUtils.dateToMillis(date));
        // If To was never picked (0), it takes the From value. For example, picking only From on
        // an empty range sets both ends to the chosen day, giving a one-day range.
        if (searchMetaData.getDateTo() == 0) {
            searchMetaData.setDateTo(searchMetaData.getDateFrom());
        }
        rangeTabListener.onDateRangeChanged(searchMetaData.getDateFrom(), searchMetaData.getDateTo());
    }

    private void onToClicked(View v) {
        LocalDate defaultDate;
        // The default falls back from To, to From, to now, so the second pick starts on the first
        // picked day.
        if (searchMetaData.getDateTo() > 99) {
            defaultDate = new LocalDate(searchMetaData.getDateTo(), DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));
        } else {
            if (searchMetaData.getDateFrom() > 99) {
                defaultDate = new LocalDate(searchMetaData.getDateFrom(), DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));
            } else {
                defaultDate = new LocalDate(TimeUtils.nowMillis(), DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));
            }
        }

        DatePickerDialog dialog = new DatePickerDialog();
        dialog.show(rangeTabListener.getActivity(), defaultDate, date -> onToDatePicked(date));
    }

    private void onToDatePicked(LocalDate date) {
        searchMetaData.setDateTo(TimeUtils.dateToMillis(date));
        // Mirrors onFromDatePicked: an unset From (0) becomes the picked To value.
        if (searchMetaData.getDateFrom() == 0) {
            searchMetaData.setDateFrom(searchMetaData.getDateTo());
        }
        rangeTabListener.onDateRangeChanged(searchMetaData.getDateFrom(), searchMetaData.getDateTo());
    }

    public void updateViews() {
        // Raised first because setChecked below fires onNoDueDateToggled synchronously whenever
        // the checked state changes.
        suppressListener = true;

        // With no metadata set yet, the views keep their current state.
        if (searchMetaData != null) {
            // both dates set to -1 means "no due date"
            if ((searchMetaData.getDateFrom() == -1) && (searchMetaData.getDateTo() == -1)) {
                switchNoDueDate.setChecked(true);

                btnFrom.setEnabled(false);
                btnTo.setEnabled(false);

                btnFrom.setAlpha(0.6f);
                btnTo.setAlpha(0.6f);

                btnFrom.setText(getContext().getString(R.string.pick_date));
                btnTo.setText(getContext().getString(R.string.pick_date));
            } else {
                switchNoDueDate.setChecked(false);

                btnFrom.setEnabled(true);
                btnTo.setEnabled(true);

                btnFrom.setAlpha(1.0f);
                btnTo.setAlpha(1.0f);

                // Values of 99 or below, including 0, show the pick-date prompt instead of a
                // formatted date.
                if (searchMetaData.getDateFrom() > 99) {
                    btnFrom.setText(TimeUtils.formatDate(searchMetaData.getDateFrom(), "dd MMM, yyyy"));
                } else {
                    btnFrom.setText(getContext().getString(R.string.pick_date));
                }
                if (searchMetaData.getDateTo() > 99) {
                    btnTo.setText(TimeUtils.formatDate(searchMetaData.getDateTo(), "dd MMM, yyyy"));
                } else {
                    btnTo.setText(getContext().getString(R.string.pick_date));
                }
            }
        }

        suppressListener = false;
    }

    public void setRangeTabListener(RangeTabListener listener) {
        this.rangeTabListener = listener;
    }

    /**
     * Implemented by the host. It supplies the activity the date dialogs attach to and receives
     * each new range in the same encoding the metadata uses: -1/-1, 0/0 or picked day values.
     */
    public interface RangeTabListener {
        AppCompatActivity getActivity();

        void onDateRangeChanged(long dateFrom, long dateTo);
    }
}
