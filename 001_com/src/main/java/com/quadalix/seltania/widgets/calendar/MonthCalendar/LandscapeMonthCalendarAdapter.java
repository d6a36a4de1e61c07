/*
 * Adapts a month grid of 42 day cells, six weeks starting at firstCell, and marks which days have
 * tasks. notifyDataSetChanged derives firstCell and the cell count from currentMonth and the
 * week-start setting. getView then renders each cell from firstCell plus its position. loadTasks
 * fetches tasks in the background, expands recurring ones, and groups them by start of day into
 * tasksByDate, which drives the per-cell divider marker. Selection lives in both selectedDate and
 * selectedView. selectView restyles the old and the new cell, while setSelectedDate and selectDate
 * change the state and re-render. getCount stays 0 until notifyDataSetChanged has run once,
 * because the constructor does not call it.
 */
package com.quadalix.seltania.widgets.calendar.MonthCalendar;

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
import com.quadalix.seltania.model.FilteredTasksSet;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.SortingOrder;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.util.GroupResolver;
import com.quadalix.seltania.util.TaskUtils;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.widgets.task.TasksListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LandscapeMonthCalendarAdapter extends MonthCalendarBaseAdapter implements GroupResolver {
    /**
     * The cell currently styled as selected. notifyDataSetChanged clears it, and getView sets it
     * again while it renders the selected day.
     */
    public FrameLayout selectedView;
    static final String TAG = LandscapeMonthCalendarAdapter.class.getSimpleName();
    /**
     * Keys are Long start-of-day times and values are lists of Task. getView and selectView test
     * only whether a cell's key is present.
     */
    HashMap tasksByDate = new HashMap();
    boolean loading;
    /**
     * The date of grid position 0. It is also passed as the lower bound when recurring tasks are
     * expanded after a load.
     */
    Calendar firstCell;
    LandscapeCalendarUpdateListener updateListener;
    private AsyncTask loadTask;
    private int dayCount;
    private Calendar currentMonth;
    private Calendar selectedDate;
    private ArrayList selectedIds;
    private Context context;
    private LayoutInflater inflater;
    private Calendar today;
    private boolean mondayFirst;

    public LandscapeMonthCalendarAdapter(Context context, long startingDate, boolean mondayFirst) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.today = TimeUtils.startOfTodayCalendar();
        this.firstCell = TimeUtils.startOfTodayCalendar();
        this.currentMonth = TimeUtils.startOfTodayCalendar();
        // A negative startingDate leaves no selection. Zero or below shows the month of the
        // current time. Zero itself still sets selectedDate, because the first check uses >= 0.
        this.currentMonth.setTimeInMillis(startingDate);

        if (startingDate >= 0) {
            this.selectedDate = TimeUtils.startOfTodayCalendar();
            this.selectedDate.setTimeInMillis(startingDate);
        } else
            selectedDate = null;

        if (startingDate <= 0) this.currentMonth.setTimeInMillis(System.currentTimeMillis());

        this.mondayFirst = mondayFirst;
    }

    private void groupTasksByDate(List tasks) {
        tasksByDate.clear();
        Calendar cal = Calendar.getInstance();

        for (Object t : tasks) {
            Task task = (Task) t;
            // Tasks without a due date are placed by their start date instead.
            Long theTime = TimeUtils.isUnset(task.getDueDate()) ? task.getStartDate() : task.getDueDate();

            // Only positive times are moved to the start of their day. Zero or negative times are
            // kept raw, so such tasks share one key per raw value.
            if (theTime > 0) {
                theTime = TimeUtils.startOfDay(theTime, cal);
            }

            // A cell finds these tasks only when startOfDayNow in getView yields the same Long as
            // startOfDay here.
            if (tasksByDate.get(theTime) != null) {
                ((List) tasksByDate.get(theTime)).add(task);
            } else {
                ArrayList dayTasks = new ArrayList();
                dayTasks.add(task);
                tasksByDate.put((theTime), dayTasks);
            }
        }
    }

    @Override
    public TasksListAdapter.TaskPartition resolvePartition(Object task) {
        return null;
    }

    @Override
    public void selectView(View v) {
        // At this point selectedDate still holds the previous selection, so the today and month
        // checks describe the cell being restored. Only the month number is compared, not the
        // year.
        if (this.selectedView != null) {
            TextView dayText = (TextView) this.selectedView.findViewById(R.id.lyt_month_cell_text);
            View dayDivider = this.selectedView.findViewById(R.id.lyt_month_cell_day_divider);
            if (selectedDate != null && (selectedDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selectedDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))) {
                this.selectedView.setBackgroundResource(R.drawable.month_day_today);
            } else {
                this.selectedView.setBackgroundResource(R.drawable.month_day_normal);
            }

            if (selectedDate != null && currentMonth.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)) {
                dayText.setTextColor(Color.BLACK);
                dayDivider.setBackgroundColor(Color.rgb(68, 68, 68));
            } else {
                dayText.setTextColor(Color.rgb(138, 138, 138));
                dayDivider.setBackgroundColor(Color.argb(138, 68, 68, 68));
            }

            dayText.setShadowLayer(1.6f, 0, 1.3f, Color.argb(128, 255, 255, 255));
            dayDivider.setVisibility(View.GONE);

            // Restores the task marker on the old cell, if that day has tasks.
            if (this.tasksByDate != null && this.tasksByDate.containsKey(((Long) this.selectedView.getTag()).longValue())) {
                dayDivider.setVisibility(View.VISIBLE);
            }
            this.selectedView.invalidate();
        }

        if (v != null) {
            if (selectedDate == null)
                selectedDate = TimeUtils.startOfTodayCalendar();

            // The view must carry a Long tag, as getView sets on every cell; selectedDate is then
            // moved to that day.
            selectedDate.setTimeInMillis((Long) v.getTag());
            this.selectedView = (FrameLayout) v;

            if (this.selectedView != null) {
                TextView dayText = (TextView) this.selectedView.findViewById(R.id.lyt_month_cell_text);
                View dayDivider = this.selectedView.findViewById(R.id.lyt_month_cell_day_divider);
                dayDivider.setBackgroundColor(Color.rgb(255, 255, 255));
                dayText.setTextColor(Color.WHITE);
                dayText.setShadowLayer(1.6f, 0, -1.3f, Color.argb(128, 255, 255, 255));
                this.selectedView.setBackgroundResource(R.drawable.month_day_selected);
                dayDivider.setVisibility(View.GONE);

                // The divider doubles as the has-tasks marker, so it reappears on the new cell
                // whenever that day has tasks.
                if (this.tasksByDate != null && this.tasksByDate.containsKey(((Long) this.selectedView.getTag()).longValue())) {
                    dayDivider.setVisibility(View.VISIBLE);
                }
                this.selectedView.invalidate();
            }
        }
        this.notifyDataSetInvalidated();
    }



    public void loadTasks(final com.quadalix.seltania.model.entity.Calendar calendar, final String listUuid, final TaskType taskType, final boolean hideCompleted, final String filterText, final long startRange, final long endRange) {
        // While a previous load is still running, this call only sets loading and returns. The
        // request is not queued, so the caller must check isLoading and call again later.
        if (loadTask != null && !loadTask.isCancelled() && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            loading = true;
            return;
        }

        loadTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Object result;
                try {
                    result = A2DOApplication.getDataManager().getFilteredTasks(calendar, listUuid, taskType,
                            SortBy.DUE, SortingOrder.ASC, hideCompleted, filterText, true,
                            startRange, endRange, 250, true, null, false);
                } catch (Throwable throwable) {
                    // Failures are returned as the result instead of being thrown, so
                    // onPostExecute can tell them apart from a FilteredTasksSet.
                    result = throwable;
                    throwable.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onCancelled(Object result) {
                // On cancellation the listener is still told that loading finished and tasks
                // changed, but tasksByDate is left as it was.
                if (updateListener != null) {
                    updateListener.onLoadFinished();
                    updateListener.onTasksUpdated();
                }
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Object results) {
                if (updateListener != null)
                    updateListener.onLoadFinished();

                // On error the grid is redrawn with no task markers rather than keeping stale
                // ones.
                if (results instanceof Throwable) {
                    tasksByDate.clear();
                    notifyDataSetChanged();
                    if (updateListener != null) updateListener.onTasksUpdated();
                    loading = false;
                    return;
                }
                // Recurring tasks are expanded from the first visible cell. The grouping and the
                // redraw follow, and notifyDataSetChanged also clears the selection cache and
                // recomputes firstCell.
                final List tasks = TaskUtils.expandRecurringTasks(((FilteredTasksSet) results).getTasks(), 40, false, firstCell.getTimeInMillis());
                groupTasksByDate(tasks);
                notifyDataSetChanged();
                if (updateListener != null) updateListener.onTasksUpdated();
                loading = false;
            }

            @Override
            protected void onPreExecute() {
                loading = false;
                if (updateListener != null)
                    updateListener.onLoadStarted();
            }
        }.execute();
    }

    public void setUpdateListener(LandscapeCalendarUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void setDisplayedMonth(Calendar date) {
        // Only the time is copied, so currentMonth stays the adapter's own Calendar.
        // notifyDataSetChanged then rebuilds the grid for the new month.
        this.currentMonth.setTimeInMillis(date.getTimeInMillis());
        this.notifyDataSetChanged();
        if (this.updateListener != null)
            this.updateListener.onCalendarChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    public List getSelectedIds() {
        // Returns null when there is no selected cell or no task has been grouped yet.
        if (this.selectedView == null || this.tasksByDate == null || this.tasksByDate.size() == 0) {
            selectedIds = null;
            return null;
        }

        this.selectedIds = new ArrayList();

        // Each stub task on the selected day adds its original recurring due date, and the
        // selected day's own time is always added last. For example, a day with two stubs yields
        // three entries. A day with no tasks yields just the day.
        Long theTime = this.getSelectedTime();
        if (this.tasksByDate.get((theTime)) != null) {
            for (Object o : (List) tasksByDate.get(theTime)) {
                Task task = (Task) o;
                if (task.isStub())
                    this.selectedIds.add(task.getOrigRecurringDueDate());
            }
            this.selectedIds.add(theTime);
        } else
            this.selectedIds.add(theTime);

        return selectedIds;
    }

    @Override
    public void selectDate(Calendar today) {
        // Clears the selection and shows the month of the current time. setSelectedDate has
        // already redrawn once, and the grid is redrawn again here.
        setSelectedDate(null);
        this.currentMonth.setTimeInMillis(System.currentTimeMillis());
        this.notifyDataSetChanged();
        if (this.updateListener != null)
            this.updateListener.onCalendarChanged();
    }

    @Override
    public long getSelectedTime() {
        // Reads the time from the selected cell's tag. Returns 0 when nothing is selected or the
        // tag is not a Long.
        if (this.selectedView != null) {
            try {
                return (Long) this.selectedView.getTag();
            } catch (Exception ex) {}
        }
        return 0L;
    }

    @Override
    public void setSelectedDate(Calendar date) {
        // A non-null date moves both the displayed month and the selection to it. Null clears only
        // the selection and keeps the month.
        if (date != null) {
            this.currentMonth.setTimeInMillis(date.getTimeInMillis());
            if (selectedDate == null)
                selectedDate = TimeUtils.startOfTodayCalendar();
            this.selectedDate.setTimeInMillis(date.getTimeInMillis());
        } else
            selectedDate = null;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Set to 42 by notifyDataSetChanged and 0 before its first call.
        return this.dayCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FrameLayout fl;

        if (convertView == null) {
            fl = (FrameLayout) inflater.inflate(R.layout.lyt_list_item_calendar_monthview, null);
            fl.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)context.getResources().getDimension(R.dimen.month_calendar_cell_size)));
        } else
            fl = (FrameLayout) convertView;

        TextView dayText = (TextView) fl.findViewById(R.id.lyt_month_cell_text);
        View dayDivider = fl.findViewById(R.id.lyt_month_cell_day_divider);

        // Position n shows firstCell plus n days, so position 0 is firstCell and position 41 is 41
        // days later.
        Calendar cal = TimeUtils.startOfTodayCalendar();
        cal.setTimeInMillis(firstCell.getTimeInMillis());
        cal.add(Calendar.DAY_OF_YEAR, position);

        Long startOfDay = TimeUtils.startOfDayNow(cal.getTimeInMillis());
        dayText.setText(DateFormat.format("d", cal.getTimeInMillis()));
        // The start-of-day tag is what selectView, getSelectedTime and the tasksByDate lookup all
        // read back.
        fl.setTag(startOfDay);

        // Days outside the displayed month are greyed, and the marker is made fainter.
        if (cal.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH)) {
            dayText.setTextColor(Color.BLACK);
            dayDivider.setBackgroundColor(Color.rgb(68, 68, 68));
        } else {
            dayText.setTextColor(Color.rgb(138, 138, 138));
            dayDivider.setBackgroundColor(Color.argb(138, 68, 68, 68));
        }

        dayText.setShadowLayer(1.6f, 0, 1.3f, Color.argb(128, 255, 255, 255));

        if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            fl.setBackgroundResource(R.drawable.month_day_today);
        } else {
            fl.setBackgroundResource(R.drawable.month_day_normal);
        }

        // Rendering the selected day re-captures selectedView, which notifyDataSetChanged had
        // cleared. The selected style overrides the today background.
        if (this.selectedDate != null && (cal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR))) {
            selectedView = fl;
            dayText.setTextColor(Color.WHITE);
            dayText.setShadowLayer(1.6f, 0, -1.3f, Color.BLACK);
            selectedView.setBackgroundResource(R.drawable.month_day_selected);
            dayDivider.setBackgroundColor(Color.rgb(255, 255, 255));
        }

        dayDivider.setVisibility(View.GONE);
        if (this.tasksByDate != null && this.tasksByDate.containsKey(startOfDay)) {
            dayDivider.setVisibility(View.VISIBLE);
        }

        return fl;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cached selection state is dropped, because cells are re-rendered and the list of ids may
        // change.
        this.selectedView = null;
        this.selectedIds = null;

        Calendar cal = TimeUtils.startOfTodayCalendar();
        cal.setTimeInMillis(this.currentMonth.getTimeInMillis());
        cal.set(Calendar.DAY_OF_MONTH, 1);

        // step back to the Monday on or before the first of the month
        if (mondayFirst && (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)) {
            int currentDay = cal.get(Calendar.DAY_OF_WEEK);
            if (currentDay == Calendar.SUNDAY)
                currentDay = 8;
            cal.add(Calendar.DAY_OF_YEAR, Calendar.MONDAY - currentDay);
        } else if (!mondayFirst)
            cal.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));

        this.firstCell = cal;

        dayCount = 0;

        // six rows of seven days
        for (int weeks = 0; ++weeks <= 6; ) {
            dayCount += 7;
        }

        super.notifyDataSetChanged();
    }

    /**
     * Callbacks run on the UI thread from the AsyncTask or the setters. onLoadFinished comes
     * before onTasksUpdated after each load.
     */
    public interface LandscapeCalendarUpdateListener {
        public void onCalendarChanged();

        public void onLoadStarted();

        public void onLoadFinished();

        public void onTasksUpdated();
    }
}
