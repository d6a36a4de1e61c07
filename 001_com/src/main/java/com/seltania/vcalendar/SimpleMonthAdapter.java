/*
 * Feeds a RecyclerView with one SimpleMonthView per month, from January of the controller's
 * minimum year to December of its maximum year; a position is (year - minYear) * 12 + month - 1.
 * One selected day is given to every bound month view as both the start and the end of its
 * selection. A tap flows from the view through onDayClick and onDayClicked into setSelectedDay,
 * which rebinds every item, and then to the controller's onDateSelected. The adapter's time zone
 * is set on each view when it is bound.
 */
package com.seltania.vcalendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.TimeZone;

import org.joda.time.LocalDate;

/**
 * An adapter for a list of {@link SimpleMonthView}s. Position 0 corresponds to
 * the first month of the controller's minimum year.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.ViewHolder>
        implements SimpleMonthView.OnDayClickListener {
    /**
     * Null means no selection; all six selection parameters are then -1.
     */
    private LocalDate selectedDay;
    private final Context context;
    private final IDatePickerController datePickerController;
    private TimeZone timeZone;

    private static final int MONTHS_IN_YEAR = 12;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final SimpleMonthView calendarView;

        public ViewHolder(View itemView,
                          SimpleMonthView.OnDayClickListener onDayClickListener) {
            super(itemView);
            // The item view must be a SimpleMonthView, as the cast here requires;
            // onCreateViewHolder always supplies one.
            calendarView = (SimpleMonthView) itemView;
            calendarView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            calendarView.setClickable(true);
            calendarView.setOnDayClickListener(onDayClickListener);
        }
    }

    SimpleMonthAdapter(Context context,
                       IDatePickerController datePickeController) {
        this.context = context;
        this.datePickerController = datePickeController;
    }

    private void onDayClicked(LocalDate day) {
        setSelectedDay(day);
        datePickerController.onDateSelected(this.selectedDay);
    }

    int getPositionForDate(LocalDate date){
        // Returns -1 for null. A date in March of the year after the minimum gives 1 * 12 + 3 - 1
        // = 14, and years before the minimum give negative positions.
        if (date == null)
            return -1;

        return (date.getYear() - datePickerController.getMinYear()) * MONTHS_IN_YEAR + date.getMonthOfYear() - 1;
    }

    void setSelectedDay(LocalDate day){
        selectedDay = day;
        // If RecyclerView throws IllegalStateException while it computes a layout or scrolls, the
        // exception is swallowed; the new day is stored, but the views keep the old selection
        // until they are bound again.
        try {
            notifyDataSetChanged();
        } catch (IllegalStateException e){

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int vieWType) {
        SimpleMonthView v = new SimpleMonthView(context);
        return new ViewHolder(v, this);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SimpleMonthView simpleMonthView = holder.calendarView;
        final HashMap<String, Integer> drawingParams = new HashMap<>();
        // The reverse of getPositionForDate: position 14 gives month 14 % 12 + 1 = 3 in the year
        // after the minimum.
        final int month = position % MONTHS_IN_YEAR + 1;
        final int year = position / MONTHS_IN_YEAR + datePickerController.getMinYear();
        int selectedBeginDayRaw = -1;
        int selectedBeginMonthRaw = -1;
        int selectedBeginYearRaw = -1;
        int selectedLastDayRaw = -1;
        int selectedLastMonthRaw = -1;
        int selectedLastYearRaw = -1;

        if (selectedDay != null){
            selectedBeginYearRaw = selectedDay.getYear();
            selectedBeginMonthRaw = selectedDay.getMonthOfYear();
            selectedBeginDayRaw = selectedDay.getDayOfMonth();
            selectedLastYearRaw = selectedDay.getYear();
            selectedLastMonthRaw = selectedDay.getMonthOfYear();
            selectedLastDayRaw = selectedDay.getDayOfMonth();
        }

        drawingParams.put("selected_begin_year", selectedBeginYearRaw);
        drawingParams.put("selected_last_year", selectedLastYearRaw);
        drawingParams.put("selected_begin_month", selectedBeginMonthRaw);
        drawingParams.put("selected_last_month", selectedLastMonthRaw);
        drawingParams.put("selected_begin_day", selectedBeginDayRaw);
        drawingParams.put("selected_last_day", selectedLastDayRaw);

        drawingParams.put("year", year);
        drawingParams.put("month", month);
        drawingParams.put("week_start", datePickerController.getStartOfWeek());
        // Stays null until setTimeZone is called.
        simpleMonthView.setTimeZone(timeZone);
        simpleMonthView.setMonthParams(drawingParams);
        simpleMonthView.invalidate();
    }

    @Override
    public int getItemCount() {
        // Both the minimum and the maximum year are counted in full, so equal years give 12 items.
        return (datePickerController.getMaxYear() - datePickerController.getMinYear() + 1) * MONTHS_IN_YEAR;
    }

    LocalDate getSelectedDay(){
        return selectedDay;
    }

    @Override
    public void onDayClick(SimpleMonthView view, LocalDate day) {
        if (day != null) {
            onDayClicked(day);
        }
    }

    void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        // A new zone rebinds every item so each month view gets it.
        notifyDataSetChanged();
    }
}
