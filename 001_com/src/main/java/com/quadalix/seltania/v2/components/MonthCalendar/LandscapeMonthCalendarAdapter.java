/*
 * Adapter for a 42-cell month grid (six rows of seven days) that styles today, the displayed
 * month, the selected day and days with tasks. notifyDataSetChanged recomputes the first grid cell
 * from displayedMonth and the week-start setting. getView derives each cell's day from that first
 * cell plus its position and tags the cell with the day's start-of-day millis. loadTasks fetches
 * tasks on an AsyncTask, groups them by day into tasksByDate and rebinds, so cells with tasks show
 * a marker. Selection lives in selectedDate and the bound selectedDayLayout cell.
 */
package com.quadalix.seltania.v2.components.MonthCalendar;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.v2.utils.TaskUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LandscapeMonthCalendarAdapter extends MonthCalendarBaseAdapter
{
    static final String TAG = LandscapeMonthCalendarAdapter.class.getSimpleName();
    /**
     * The cell currently drawn as selected. It is set while binding or by setSelectedView, and
     * every notifyDataSetChanged resets it to null before the grid rebinds.
     */
    public FrameLayout selectedDayLayout;
    private Calendar today;
    /**
     * Day shown at grid position 0. getView adds the position to it, and loadTasks passes its
     * millis to the recurrence expansion.
     */
    private Calendar firstGridDay;
    /**
     * Only its month and year/time are read for the grid start; the day within the month is
     * replaced by 1, so it does not affect the grid.
     */
    private Calendar displayedMonth;
    /**
     * Null means no day is selected. The setters copy millis into this same Calendar rather than
     * keeping the caller's object.
     */
    private Calendar selectedDate;
    private LayoutInflater inflater;
    private Context context;
    private int dayCount;
    private boolean firstDayOfWeekMonday;
    private LandscapeCalendarUpdateListener updateListener;
    /**
     * Maps start-of-day millis to the tasks on that day. A key's presence is what shows a cell's
     * task marker.
     */
    private HashMap<Long, List<Task>> tasksByDate = new HashMap<>();
    private AsyncTask<Object, Object, Object> loadTask;
    /**
     * Set when loadTasks is called while a previous load is still running. It is reset when a load
     * starts or completes, and callers read it through isLoadingTasks.
     */
    private boolean loadingTasks;
    /**
     * Built by getSelectedTimestamps and dropped on each notifyDataSetChanged.
     */
    private ArrayList<Long> selectedTimestamps;

    public LandscapeMonthCalendarAdapter(Context context, long dateTimestamp, boolean firstDayOfWeekMonday)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        today = TimeUtils.newCalendar();
        firstGridDay = TimeUtils.newCalendar();
        displayedMonth = TimeUtils.newCalendar();
        displayedMonth.setTimeInMillis(dateTimestamp);

        // A timestamp of 0 or more selects that day, so 0 selects the epoch day while the
        // displayed month still becomes the current one below. A negative value leaves no
        // selection.
        if (dateTimestamp >= 0)
        {
            selectedDate = TimeUtils.newCalendar();
            selectedDate.setTimeInMillis(dateTimestamp);
        } else selectedDate = null;

        if (dateTimestamp <= 0)
        {
            displayedMonth.setTimeInMillis(System.currentTimeMillis());
        }

        this.firstDayOfWeekMonday = firstDayOfWeekMonday;
    }

    /**
     * Copies only the millis, so the adapter keeps its own Calendar. It then rebinds and notifies
     * the listener.
     */
    @Override public void setDisplayedMonth(final Calendar displayedMonth)
    {
        this.displayedMonth.setTimeInMillis(displayedMonth.getTimeInMillis());
        notifyDataSetChanged();

        if (updateListener != null)
            updateListener.onCalendarChanged();
    }

    /**
     * A non-null date moves the displayed month to that date and selects it; null only clears the
     * selection. Unlike setDisplayedMonth, this does not notify the listener.
     */
    @Override
    public void setSelectedDate(Calendar selectedDate)
    {
        if (selectedDate != null)
        {
            this.displayedMonth.setTimeInMillis(selectedDate.getTimeInMillis());
            if (this.selectedDate == null) this.selectedDate = TimeUtils.newCalendar();
            this.selectedDate.setTimeInMillis(selectedDate.getTimeInMillis());
        } else
            this.selectedDate = null;
        notifyDataSetChanged();
    }

    /**
     * Clears the selection and shows the month of the current time; the passed Calendar is not
     * read. setSelectedDate(null) already rebinds once, and this rebinds again after moving the
     * month.
     */
    @Override
    public void setToday(Calendar today)
    {
        this.setSelectedDate(null);
        displayedMonth.setTimeInMillis(System.currentTimeMillis());
        notifyDataSetChanged();
        if (updateListener != null)
            updateListener.onCalendarChanged();
    }

    /**
     * First restores the old selected cell to its unselected look: today or weekday background,
     * in-month or out-of-month colours, and the marker only if the day has tasks. Then it gives
     * the new cell the selected look and stores its tagged millis in selectedDate. Passing null
     * only restyles the old cell; selectedDate keeps its value.
     */
    @Override
    public void setSelectedView(View view)
    {
        if (selectedDayLayout != null)
        {
            TextView dayName = (TextView) selectedDayLayout.findViewById(R.id.widget_calendar_picker_day_text);
            View markerView = selectedDayLayout.findViewById(R.id.widget_calendar_picker_day_marker);

            if (selectedDate != null && (selectedDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                  selectedDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)))
                selectedDayLayout.setBackgroundResource(R.drawable.btn_calendar_picker_today);
            else
                selectedDayLayout.setBackgroundResource(R.drawable.btn_calendar_picker_weekday);

            if (selectedDate != null && displayedMonth.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH))
            {
                dayName.setTextColor(Color.BLACK);
                markerView.setBackgroundColor(Color.rgb(68, 68, 68));
            } else
            {
                dayName.setTextColor(Color.rgb(138, 138, 138));
                markerView.setBackgroundColor(Color.argb(138, 68, 68, 68));
            }

            dayName.setShadowLayer(1.6f, 0, 1.3f, Color.argb(128, 255, 255, 255));
            markerView.setVisibility(View.GONE);

            // The tag is the start-of-day Long set in getView, which is the same key form
            // tasksByDate uses.
            if (tasksByDate != null && tasksByDate.containsKey((Long) selectedDayLayout.getTag()))
            {
                markerView.setVisibility(View.VISIBLE);
            }
            selectedDayLayout.invalidate();
        }

        if (view != null)
        {
            if (selectedDate == null) selectedDate = TimeUtils.newCalendar();
            selectedDate.setTimeInMillis((long) view.getTag());
            selectedDayLayout = (FrameLayout) view;

            if (selectedDayLayout != null)
            {
                TextView dayName = (TextView) selectedDayLayout.findViewById(R.id.widget_calendar_picker_day_text);
                View markerView = selectedDayLayout.findViewById(R.id.widget_calendar_picker_day_marker);

                markerView.setBackgroundColor(Color.rgb(255, 255, 255));
                dayName.setTextColor(Color.WHITE);
                dayName.setShadowLayer(1.6f, 0, -1.3f, Color.argb(128, 255, 255, 255));
                selectedDayLayout.setBackgroundResource(R.drawable.btn_calendar_picker_duedate_today);

                markerView.setVisibility(View.GONE);
                if (tasksByDate != null && tasksByDate.containsKey((Long) selectedDayLayout.getTag()))
                {
                    markerView.setVisibility(View.VISIBLE);
                }

                selectedDayLayout.invalidate();
            }
        }
        // Lets the grid rebind its cells; getView then reapplies the selected style from
        // selectedDate.
        notifyDataSetInvalidated();
    }

    /**
     * Returns the selected cell's start-of-day millis. It returns 0 when no cell is bound as
     * selected or when the tag can't be cast to a long.
     */
    @Override
    public long getSelectedTime()
    {
        if (selectedDayLayout != null)
            try
            {
                return (long) selectedDayLayout.getTag();
            } catch (Exception ignored)
            {
            }
        return 0;
    }

    @Override
    public void notifyDataSetChanged()
    {
        selectedDayLayout = null;
        selectedTimestamps = null;

        Calendar calendar = TimeUtils.newCalendar();
        calendar.setTimeInMillis(displayedMonth.getTimeInMillis());
        // Starts from the first day of the displayed month and steps back to the start of its
        // week.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // Example with a Monday start: a month beginning on Wednesday (DAY_OF_WEEK 4) moves 2 - 4
        // = -2 days. A month beginning on Sunday uses 8 instead of 1 and moves 2 - 8 = -6 days to
        // the Monday before. With a Sunday start, a Wednesday first moves 1 - 4 = -3 days.
        if (firstDayOfWeekMonday && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
        {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY)
                dayOfWeek = 8;
            calendar.add(Calendar.DAY_OF_YEAR, Calendar.MONDAY - dayOfWeek);
        } else if (!firstDayOfWeekMonday)
            calendar.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));

        firstGridDay = calendar;

        // Always six rows of seven, so dayCount is 42 whatever the month length.
        dayCount = 0;
        int numDaysInWeek = 7;
        int numWeeksInGrid = 6; // 6 rows
        for (int idx = 1; idx <= numWeeksInGrid; ++idx)
        {
            dayCount += numDaysInWeek;
        }

        super.notifyDataSetChanged();
    }

    public void setUpdateListener(LandscapeCalendarUpdateListener listener)
    {
        this.updateListener = listener;
    }

    /**
     * While an earlier load is still running, this call only sets loadingTasks and starts nothing,
     * so its arguments are not fetched. A new load starts only once the previous one has finished
     * or been cancelled.
     */
    public void loadTasks(final TaskList list, final Task parentTask, final boolean incSubTasks, final String searchText, final long dueFrom, final long dueTo)
    {
        if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            loadingTasks = true;
        } else
        {
            loadTask = new AsyncTask<Object, Object, Object>()
            {
                @Override protected Object doInBackground(final Object... params)
                {
                    Object result = null;
                    try
                    {
                        // A failure is returned as the Throwable itself, so onPostExecute can tell
                        // it apart from a result list.
                        result = A2DOApplication.getTodoDAO().fetchTasks(list, parentTask,
                              1, 0,
                              incSubTasks, true, false,
                              searchText, dueFrom, dueTo, false,
                              true, false, 250);
                    } catch (final Throwable e)
                    {
                        result = e;
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override protected void onPreExecute()
                {
                    loadingTasks = false;
                    if (updateListener != null)
                    {
                        updateListener.onLoadStarted();
                    }
                }

                @Override protected void onPostExecute(final Object result)
                {
                    if (updateListener != null)
                        updateListener.onLoadProgressEnded();

                    // On failure the markers are cleared and the grid rebound, so no stale days
                    // stay marked.
                    if (result instanceof Throwable)
                    {
                        tasksByDate.clear();
                        notifyDataSetChanged();
                        if (updateListener != null)
                            updateListener.onLoadCompleted();
                        loadingTasks = false;
                    } else
                    {
                        // The fetched items go through TaskUtils.expandRecurrences, given the
                        // first grid day's millis, and the resulting tasks are grouped by day.
                        List<Task> tasks = TaskUtils.expandRecurrences(((FetchedResultList) result).getAllFetchedItems(), 40, false, firstGridDay.getTimeInMillis());
                        groupTasksByDate(tasks);
                        notifyDataSetChanged();
                        if (updateListener != null)
                            updateListener.onLoadCompleted();
                        loadingTasks = false;
                    }
                }

                // A cancelled load still reports onLoadProgressEnded and then onLoadCompleted, the
                // same closing pair as a finished load.
                @Override protected void onCancelled(final Object result)
                {
                    if (updateListener != null)
                    {
                        updateListener.onLoadProgressEnded();
                        updateListener.onLoadCompleted();
                    }
                    super.onCancelled();
                }
            }.execute();
        }
    }

    /**
     * Keys use the due date, or the start date when the due date is unset, converted by
     * TimeUtils.startOfDayMillis. A date of 0 or below is kept as-is, so such tasks share that raw
     * value as their key, for example 0.
     */
    private void groupTasksByDate(List<Task> tasks)
    {
        tasksByDate.clear();

        Calendar calendar = Calendar.getInstance();

        for(Task task : tasks)
        {
            long date = TimeUtils.isUnset(task.getDueDate()) ? task.getStartDate() : task.getDueDate();
            if(date > 0)
            {
                date = TimeUtils.startOfDayMillis(date);
            }

            Long dateLong = date;
            if(tasksByDate.get(dateLong) != null)
            {
                tasksByDate.get(dateLong).add(task);
            }
            else
            {
                ArrayList<Task> tasksForDate = new ArrayList<Task>();

                tasksForDate.add(task);
                tasksByDate.put(dateLong, tasksForDate);
            }
        }
    }

    public boolean isLoadingTasks()
    {
        return loadingTasks;
    }

    @Override
    public int getCount()
    {
        return dayCount;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Cells are recycled. A passed-in view is fully restyled, and only a newly inflated one is
     * given the day height.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        FrameLayout dayLayout;
        if (view == null)
        {
            dayLayout = (FrameLayout) inflater.inflate(R.layout.widget_calendar_picker_day_container, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  (int) this.context.getResources().getDimension(R.dimen.calendar_day_height)
            );
            dayLayout.setLayoutParams(params);
        } else
            dayLayout = (FrameLayout) view;

        TextView dayName = (TextView) dayLayout.findViewById(R.id.widget_calendar_picker_day_text);
        View markerView = dayLayout.findViewById(R.id.widget_calendar_picker_day_marker);
        Calendar currentDay = TimeUtils.newCalendar();
        currentDay.setTimeInMillis(firstGridDay.getTimeInMillis());
        // Position 0 is firstGridDay. For example, position 10 is ten days later, possibly in the
        // next month.
        currentDay.add(Calendar.DAY_OF_YEAR, position);
        Long currentDateLng = TimeUtils.startOfDayMillis(currentDay.getTimeInMillis());

        dayName.setText(DateFormat.format("d", currentDay.getTimeInMillis()));
        dayLayout.setTag(currentDateLng);

        // Only the month field is compared, not the year.
        if (currentDay.get(Calendar.MONTH) == displayedMonth.get(Calendar.MONTH))
        {
            dayName.setTextColor(Color.BLACK);
            markerView.setBackgroundColor(Color.rgb(68, 68, 68));
        } else
        {
            dayName.setTextColor(Color.rgb(138, 138, 138));
            markerView.setBackgroundColor(Color.argb(138, 68, 68, 68));
        }

        dayName.setShadowLayer(1.6f, 0, 1.3f, Color.argb(128, 255, 255, 255));

        if (currentDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
              currentDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
            dayLayout.setBackgroundResource(R.drawable.btn_calendar_picker_today);
        else
            dayLayout.setBackgroundResource(R.drawable.btn_calendar_picker_weekday);

        // Binding the selected day also records its cell as selectedDayLayout, which
        // getSelectedTime and setSelectedView rely on.
        if (this.selectedDate != null &&
              currentDay.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
              currentDay.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR))
        {
            selectedDayLayout = dayLayout;

            dayName.setTextColor(Color.WHITE);
            dayName.setShadowLayer(1.6f, 0, -1.3f, Color.BLACK);
            selectedDayLayout.setBackgroundResource(R.drawable.btn_calendar_picker_duedate_today);
            markerView.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        // The marker shows for any day with at least one task, including the selected day.
        markerView.setVisibility(View.GONE);
        if (tasksByDate != null && tasksByDate.containsKey(currentDateLng))
        {
            markerView.setVisibility(View.VISIBLE);
        }

        return dayLayout;
    }

    /**
     * Needs a bound selected cell and at least one loaded task, otherwise it returns null. The
     * result lists the original recurring due dates of the stub tasks on that day, followed by the
     * day's own start millis. A day with no tasks gives just its own millis.
     */
    public List<Long> getSelectedTimestamps()
    {
        if (selectedDayLayout != null && tasksByDate != null && tasksByDate.size() != 0)
        {
            selectedTimestamps = new ArrayList<Long>();
            Long currentDateLng = getSelectedTime();

            if(tasksByDate.get(currentDateLng) != null)
            {
                for(Task task : tasksByDate.get(currentDateLng))
                {
                    if(task.isStub())
                    {
                        selectedTimestamps.add(task.getOrigRecurringDueDate());
                    }
                }
                selectedTimestamps.add(currentDateLng);
            }
            else
            {
                selectedTimestamps.add(currentDateLng);
            }
        }
        else
        {
            selectedTimestamps = null;
        }

        return selectedTimestamps;
    }

    /**
     * A load calls onLoadStarted, then onLoadProgressEnded followed by onLoadCompleted, whether it
     * finished, failed or was cancelled. onCalendarChanged follows month changes made by
     * setDisplayedMonth and setToday.
     */
    public interface LandscapeCalendarUpdateListener
    {
        void onCalendarChanged();

        void onLoadStarted();

        void onLoadProgressEnded();

        void onLoadCompleted();
    }
}
