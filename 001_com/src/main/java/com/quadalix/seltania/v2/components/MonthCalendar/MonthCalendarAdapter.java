/*
 * Builds the day cells of a six-week month grid and tracks which cell is highlighted as selected.
 * notifyDataSetChanged works out gridStart, the first day shown, from displayedMonth. getView then
 * finds each cell's date by adding its position to gridStart and stores that instant in the cell's
 * tag. selectedDate and selectedDayView hold the selection: getView records the cell that matches
 * selectedDate, and setSelectedView restores that cell's normal look before highlighting a new
 * one. Every setter ends in notifyDataSetChanged, so the grid is rebuilt after each change.
 */
package com.quadalix.seltania.v2.components.MonthCalendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.Calendar;

/*
This is the BaseAdapter implementation for the entire month cell layout
*/
public class MonthCalendarAdapter extends MonthCalendarBaseAdapter {

    static final String TAG = MonthCalendarAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private Calendar today;
    private Calendar gridStart, displayedMonth;
    private int cellCount;
    private boolean startOnMonday;

    /**
     * selectedDate is null when nothing is selected; selectedDayView is the highlighted cell, or
     * null until getView or setSelectedView assigns it.
     */
    private Calendar selectedDate;
    public TextView selectedDayView;

    /**
     * A selTime of 0 or more becomes the selected date, and a selTime of 0 or less makes the grid
     * show the current month. So 0 selects that instant but shows this month, and a negative value
     * shows this month with no selection.
     */
    public MonthCalendarAdapter(Context context, long selTime, boolean startOnMonday){
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.today = TimeUtils.newCalendar();
        this.gridStart = TimeUtils.newCalendar();
        this.displayedMonth = TimeUtils.newCalendar();
        this.displayedMonth.setTimeInMillis(selTime);

        if (selTime >=0 ) {
            this.selectedDate = TimeUtils.newCalendar();
            this.selectedDate.setTimeInMillis(selTime);
        } else this.selectedDate = null;

        if (selTime <= 0)
            this.displayedMonth.setTimeInMillis(System.currentTimeMillis());

        this.startOnMonday = startOnMonday;

        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged(){
        // Restores the previously highlighted cell's normal style before the grid is rebuilt; any
        // exception from that step is ignored.
        try {
            setSelectedView(null);
        } catch (Exception ignored) { }
        // Cleared so that getView can assign whichever cell now matches selectedDate.
        selectedDayView = null;

        Calendar thisMonth = TimeUtils.newCalendar();
        thisMonth.setTimeInMillis(displayedMonth.getTimeInMillis());
        thisMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Without a Monday start the grid shifts back to the Sunday on or before the 1st.
        if (startOnMonday){
            if (thisMonth.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
                int dayOfWeek = thisMonth.get(Calendar.DAY_OF_WEEK);
                // Sunday is counted as 8 so the offset back to Monday is negative: a 1st on
                // Wednesday (4) gives 2 - 4 = -2 days, and a 1st on Sunday gives 2 - 8 = -6 days.
                if (dayOfWeek == Calendar.SUNDAY) dayOfWeek = 8;
                int daysToMonday = Calendar.MONDAY - dayOfWeek;

                thisMonth.add(Calendar.DAY_OF_YEAR, daysToMonday);
            }
        } else if (thisMonth.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
            // Example: a 1st on Wednesday (4) gives 1 - 4 = -3, moving back to the Sunday three
            // days earlier.
            thisMonth.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - thisMonth.get(Calendar.DAY_OF_WEEK));
        }

        gridStart = thisMonth;

        // Six rows of seven always give 42 cells, enough for a month that starts late in its week.
        cellCount = 0;
        for (int i = 0 ; i < 6; i++){
            cellCount += 7;
        }

        super.notifyDataSetChanged();
    }

    @Override
    public void setDisplayedMonth(Calendar someDayInMonth){
        // Copies the instant into the adapter's own Calendar, so later changes to the caller's
        // object do not move the grid.
        displayedMonth.setTimeInMillis(someDayInMonth.getTimeInMillis());
        notifyDataSetChanged();
    }

    @Override
    public void setSelectedDate(Calendar selectedDate){
        if (selectedDate != null) {
            // The displayed month follows the selected date, so selecting a day in another month
            // also switches the grid to that month.
            displayedMonth.setTimeInMillis(selectedDate.getTimeInMillis());

            if (this.selectedDate == null) this.selectedDate = TimeUtils.newCalendar();
            this.selectedDate.setTimeInMillis(selectedDate.getTimeInMillis());
        } else this.selectedDate = null;

        notifyDataSetChanged();
    }

    @Override
    public void setToday(Calendar today){
        // Only selects the given date and shows its month; the today field used for the today
        // highlight keeps the value set in the constructor.
        setSelectedDate(today);
    }

    @Override
    public void setSelectedView(View v) {
        // Restores the old cell: it gets today's background if the selection being left is today,
        // otherwise the weekday background. Its text turns grey when the old selection's month
        // differs from the displayed month.
        if (selectedDayView != null){
            if (selectedDate != null && (selectedDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && (selectedDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)))
                selectedDayView.setBackgroundResource(R.drawable.btn_calendar_picker_today);
            else
                selectedDayView.setBackgroundResource(R.drawable.btn_calendar_picker_weekday);

            if (selectedDate != null && (displayedMonth.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)))
                selectedDayView.setTextColor(Color.BLACK);
            else
                selectedDayView.setTextColor(Color.rgb(138, 138, 138));


            selectedDayView.setShadowLayer(1.6f, 0f, 1.3f, Color.argb(128, 255, 255, 255));
        }

        if (v != null) {
            // The view's tag must be the Long instant that getView stores, so v has to be a cell
            // produced by this adapter.
            if (selectedDate == null) selectedDate = TimeUtils.newCalendar();
            selectedDate.setTimeInMillis((Long) v.getTag());

            selectedDayView = (TextView) v;
            if (selectedDayView != null){
                selectedDayView.setTextColor(Color.WHITE);
                selectedDayView.setShadowLayer(1.6f, 0f, -1.3f, Color.argb(128,255,255,255));
                selectedDayView.setBackgroundResource(R.drawable.btn_calendar_picker_duedate_today);
            }
        }
    }

    @Override
    public long getSelectedTime(){
        // Falls back to selectedDate when no cell is highlighted; returns 0 when there is no selection.
        return selectedDayView != null ? (Long) selectedDayView.getTag() : (selectedDate != null ? selectedDate.getTimeInMillis() : 0);
    }

    @Override
    public int getCount() {
        return cellCount;
    }

    @Override
    public Object getItem(int position) {
        // Cells are computed from gridStart rather than stored as items, so there is no item to
        // return; getItemId uses the position as the id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh cell is inflated for every position.
        TextView dayView = (TextView) inflater.inflate(R.layout.widget_calendar_picker_day, parent, false);

        Calendar dayCell = TimeUtils.newCalendar();
        dayCell.setTimeInMillis(gridStart.getTimeInMillis());

        // For example, position 10 with gridStart on a Monday gives the Thursday of the second
        // row.
        dayCell.add(Calendar.DAY_OF_YEAR, position);
        dayView.setText(DateFormat.format("d", dayCell.getTimeInMillis()));
        // The tag holds the cell's instant, which setSelectedView, getSelectedTime and the view's
        // item click handler read back.
        dayView.setTag(dayCell.getTimeInMillis());

        // Days spilling in from neighbouring months are drawn in grey.
        if (dayCell.get(Calendar.MONTH) == displayedMonth.get(Calendar.MONTH))
            dayView.setTextColor(Color.BLACK);
        else
            dayView.setTextColor(Color.rgb(138, 138, 138));

        dayView.setShadowLayer(1.6f, 0f, 1.3f, Color.argb(128, 255, 255, 255));

        // Today's cell gets its own background; the match is by year and day of year.
        if ((dayCell.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && (dayCell.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)))
            dayView.setBackgroundResource(R.drawable.btn_calendar_picker_today);
        else
            dayView.setBackgroundResource(R.drawable.btn_calendar_picker_weekday);

        // As a side effect, the matching cell is recorded as selectedDayView so that a later
        // setSelectedView can restore it.
        if (selectedDate != null && (dayCell.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) && (dayCell.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR))){
            selectedDayView = dayView;
            dayView.setTextColor(Color.WHITE);
            dayView.setShadowLayer(1.6f, 0f, -1.3f, Color.BLACK);
            dayView.setBackgroundResource(R.drawable.btn_calendar_picker_duedate_today);
        }
        return dayView;
    }

}
