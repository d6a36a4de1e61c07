/*
 * Shows a task's alarms as a vertical list with stable ids and a divider under every row, the last
 * one included. The host passes the task and its alarms to setAlarms, which hands them to the
 * inner adapter. The adapter reorders that same list in place, so the caller's list changes too:
 * alarms still active for the task's due date and time come first, and the rest follow, each group
 * sorted by its computed alarm time. Taps and deletions come back from each row holder through the
 * adapter, which updates its own list and passes the alarm to the host's Callback if one is set.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.workaround.RecyclerViewWithOverscroll;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.components.TaskListItemDivider;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class AlertsRecyclerView extends RecyclerViewWithOverscroll {
    AlertsListAdapter adapter;
    /**
     * May stay null; both adapter events check it before calling out.
     */
    Callback callback;

    public AlertsRecyclerView(Context context) {
        this(context, null);
    }

    public AlertsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the adapter, layout manager and divider are set up however the
     * view is created.
     */
    public AlertsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        adapter = new AlertsListAdapter();
        // Has to run before setAdapter below, because RecyclerView refuses to change this flag
        // once the adapter has observers; the ids come from each alarm's pk in getItemId.
        adapter.setHasStableIds(true);

        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemAnimator(new DefaultItemAnimator());

        setAdapter(adapter);

        TaskListItemDivider dividerItemDecoration = new TaskListItemDivider(getContext(), null, null, true,  -1);
        dividerItemDecoration.setLeftInset(0f);
        dividerItemDecoration.setDrawAfterLastChild(true);
        addItemDecoration(dividerItemDecoration);
    }

    public void setAlarms(Task task, List<Alarm> list) {
        adapter.updateAlarms(task, list);
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public class AlertsListAdapter extends RecyclerView.Adapter<AlertsPageListItem> implements AlertsPageListItem.ItemEventsListener {

        private List<Alarm> alarms;
        private Task task;

        public AlertsListAdapter() {
            super();
            this.alarms = new ArrayList<>();
            setHasStableIds(true);
        }

        /**
         * When the task has no due date but has a start date, the start date takes the due date's
         * place, split the same way into start-of-day millis plus a time-of-day int. Example:
         * active alarms at 9:00 and 8:00 and an inactive one at 7:00 end up ordered 8:00, 9:00,
         * 7:00.
         */
        public void updateAlarms(Task task, List<Alarm> list) {
            long dueDate = task.getDueDate();
            int dueTime = task.getDueTime();
            TimeZone timeZone = task.getDynTimeZone();

            // Without a due date, alarms are measured from the start date
            if (TimeUtils.isUnset(dueDate) && !TimeUtils.isUnset(task.getStartDate())) {
                dueDate = TimeUtils.startOfDayMillis(task.getStartDate(), timeZone);
                dueTime = TimeUtils.timeToInt(
                        TimeUtils.timeOfDay(task.getStartDate(), timeZone));
            }

            List<Alarm> expired = new ArrayList<>();

            for (Alarm a : list) {
                // An alarm counts as expired when isAlarmActive says no for the effective due date
                // and time worked out above.
                boolean active = a.isAlarmActive(dueDate, dueTime);
                if (!active) expired.add(a);
            }

            // removeAll matches by equals, so every copy of an expired alarm leaves the first
            // group, duplicates included.
            list.removeAll(expired);

            // Each group is sorted on its own and the expired group is appended afterwards, so no
            // sort can move an expired alarm ahead of an active one.
            sortAlarms(list, dueDate, dueTime);
            sortAlarms(expired, dueDate, dueTime);

            list.addAll(expired);

            // Kept so that onBindViewHolder can pass the same task to every row.
            this.task = task;

            // The rows read from the adapter's own ArrayList, which is filled with the reordered
            // alarms; the caller's list object is not held on to.
            this.alarms.clear();
            this.alarms.addAll(list);

            // A full refresh, so rows are not animated one by one when the whole list is replaced.
            notifyDataSetChanged();
        }

        @Override
        public void onItemDeleted(AlertsPageListItem alertsPageListItem, int position) {
            // A holder that is no longer tied to a row reports NO_POSITION; that event is ignored
            // so that no wrong index is sent to notifyItemRemoved.
            if (position != RecyclerView.NO_POSITION) {
                // Removes by the alarm itself, not by position, so the row index plays no part in
                // what is removed; the position only tells the list which row to take out.
                alarms.remove(alertsPageListItem.getAlarm());
                notifyItemRemoved(position);
                if (callback != null)
                    callback.onAlertRemoved(alertsPageListItem.getAlarm());
            }
        }

        @Override
        public void onBindViewHolder(AlertsPageListItem holder, int position) {
            holder.bind(task, alarms.get(position), this);
        }

        @Override
        public int getItemCount() {
            return alarms.size();
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are only reliable when no two alarms in the list share a pk.
            return alarms.get(position).getPk();
        }

        @Override
        public AlertsPageListItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlertsPageListItem(parent);
        }

        /**
         * Orders alarms by the time getAlarmDateWithDueDateAndDueTime gives for the same due date
         * and time, earliest first. If the left alarm is active and the right one is not, the left
         * is placed after it. updateAlarms sorts only groups whose alarms all have the same state,
         * so that branch does not fire there.
         */
        public void sortAlarms(List<Alarm> array, final long dueDate, final int dueTime) {
            Collections.sort(array, (lhs, rhs) -> {
                boolean thisOneActive = lhs.isAlarmActive(dueDate, dueTime);
                boolean thatOneActive =  rhs.isAlarmActive(dueDate, dueTime);

                long firstAlarmDate = lhs.getAlarmDateWithDueDateAndDueTime(dueDate, dueTime);
                long secondAlarmDate = rhs.getAlarmDateWithDueDateAndDueTime(dueDate, dueTime);

                if (thisOneActive && !thatOneActive) {
                    return 1;
                }

                if (firstAlarmDate < secondAlarmDate) {
                    return -1;
                } else if (firstAlarmDate > secondAlarmDate) {
                    return 1;
                } else {
                    return 0;
                }
            });
        }

        @Override
        public void onItemClicked(AlertsPageListItem alertsPageListItem, int position) {
            // The position is not used; the host receives the alarm that the holder is bound to.
            if (callback != null)
                callback.onAlertTapped(alertsPageListItem.getAlarm());
        }
    }

    /**
     * Implemented by the host to learn which alarm was tapped or removed from the list.
     */
    public interface Callback {
        void onAlertTapped(Alarm alarm);
        void onAlertRemoved(Alarm alarm);
    }
}
