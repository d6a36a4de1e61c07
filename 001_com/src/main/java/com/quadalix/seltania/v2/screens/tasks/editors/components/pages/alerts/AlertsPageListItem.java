/*
 * Renders one alarm row of a task's alerts list inside a RecyclerView. The constructor inflates
 * the row layout and binds its views once, and bind() is called again for every row the holder is
 * reused for, with a task, an alarm and a listener. bind() resolves the task's due date and time
 * (falling back to the start date), pushes them into the alarm, and from the resulting alarm
 * instant fills the day label, time and subtitle and picks active or past colours. Swipe-delete
 * and row taps go to ItemEventsListener with the adapter position, and getAlarm returns the alarm
 * last bound.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.TimeZone;

public class AlertsPageListItem extends RecyclerView.ViewHolder {
    @BindView(R.id.swipeLayout)
    SwipeLayout swiper;

    @BindView(R.id.alertListItemDay)
    TextView alertDay;

    @BindView(R.id.alertListItemTime)
    TextView alertTime;

    @BindView(R.id.alertListItemSubTitle)
    TextView alertSubtitle;

    @BindView(R.id.swipeOutDeleteAction)
    TextView btnDelete;

    @BindView(R.id.alertListItemIcon)
    ImageView alertIcon;

    /**
     * Replaced on every bind(); the click handlers read these fields at click time, so a reused
     * row always reports to the most recent listener and alarm.
     */
    private ItemEventsListener listener;
    private Task task;
    private Alarm alarm;

    public AlertsPageListItem(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_alertslist_item_alert, parent, false));
        ButterKnife.bind(this, itemView);
        // With click-to-close on, tapping an open row slides it shut instead of passing the tap
        // through.
        swiper.setClickToClose(true);
    }

    public void bind(Task task, Alarm alarm, ItemEventsListener listener) {
        this.task = task;
        this.alarm = alarm;
        this.listener = listener;

        // A reused holder can still be swiped open from the row it showed before, so it is closed
        // to keep the delete action from appearing over a different alarm.
        if (this.swiper.getOpenStatus() != SwipeLayout.Status.Close) {
            swiper.close(true);
        }

        long taskDueDate = task.getDueDate();
        int taskDueTime = task.getDueTime();
        TimeZone tz = task.getDynTimeZone();

        // Without a due date, the start date is used instead
        if (TimeUtils.isUnset(taskDueDate) && !TimeUtils.isUnset(task.getStartDate())) {
            taskDueDate = TimeUtils.startOfDayMillis(task.getStartDate(), tz);
            taskDueTime = TimeUtils.timeToInt(TimeUtils.timeOfDay(task.getStartDate(), tz));
        }

        // The alarm is updated in place with the resolved base before any activity or instant is
        // computed from it; a task with no date uses the current time, and an empty time becomes
        // 0.
        if (alarm != null) {
            alarm.setDateToUseFromTask(TimeUtils.isUnset(taskDueDate) ? System.currentTimeMillis() : taskDueDate);
            alarm.setTimeToUseFromTask(TimeUtils.isNoTimeValue(taskDueTime) ? 0 : taskDueTime);
        }

        // A null alarm is drawn as inactive and its instant is 0.
        boolean isActive = alarm != null && alarm.isAlarmActive(taskDueDate, taskDueTime);

        long alarmDateWithTime = alarm != null ? alarm.getAlarmDateWithDueDateAndDueTime(taskDueDate, taskDueTime) : 0;

        // The day colour set here is replaced below by the future or past colour, so only the icon
        // keeps the active or inactive tint.
        alertIcon.setImageTintList(ViewUtils.getColorStateList(itemView.getContext(), isActive ? R.color.v2_editorbar_pages_alerts_alertslistitemicon_active : R.color.v2_editorbar_pages_alerts_alertslistitemicon_inactive));
        alertDay.setTextColor(ViewUtils.getColorStateList(itemView.getContext(), isActive ? R.color.v2_editorbar_pages_alerts_alertslistitemday_active : R.color.v2_editorbar_pages_alerts_alertslistitemday_inactive));

        // The checks run in order, so an alarm within the next day reads "tomorrow" before the
        // six-day weekday test is tried. An alarm three days ahead shows only the weekday name;
        // one outside the current year uses the pattern with a two-digit year.
        String strDay = TimeUtils.isToday(alarmDateWithTime, tz) ? itemView.getContext().getString(R.string.today) :
                TimeUtils.isWithinDays(alarmDateWithTime, 1, tz) ? itemView.getContext().getString(R.string.tomorrow) :
                        TimeUtils.isWithinPastDays(alarmDateWithTime, 1, tz) ? itemView.getContext().getString(R.string.yesterday) :
                                TimeUtils.isWithinDays(alarmDateWithTime, 6, tz) ? TimeUtils.formatDate(tz, alarmDateWithTime, "EEEE") :
                                        !TimeUtils.isSameYear(alarmDateWithTime, tz) ?
                                                TimeUtils.formatDate(tz, alarmDateWithTime, "EEEE, dd MMM ''yy") :
                                                TimeUtils.formatDate(tz, alarmDateWithTime, "EEEE, dd MMM");

        if (TimeUtils.isFuture(alarmDateWithTime)) {
            alertDay.setTextColor(itemView.getResources().getColor(R.color.v2_editorbar_page_text_dark));
            alertSubtitle.setTextColor(itemView.getResources().getColor(R.color.v2_tasklist_task_duedate));
        } else {
            alertDay.setTextColor(itemView.getResources().getColor(R.color.v2_editorbar_page_text_light));
            alertSubtitle.setTextColor(itemView.getResources().getColor(R.color.v2_editorbar_page_text_extra_light));
        }

        alertDay.setText(strDay);
        alertTime.setText(TimeUtils.formatTime(alarmDateWithTime, tz));

        // Alarms more than six hours in the past get a friendly date instead of a countdown
        if (!TimeUtils.isToday(alarmDateWithTime, tz) && alarmDateWithTime < (TimeUtils.nowMillis() - 21600000L)) {
            alertSubtitle.setText(task.getFormattedStringToDisplay(DateType.CUSTOM, DateFormatType.FRIENDLY, alarmDateWithTime));
        } else {
            alertSubtitle.setText(task.getFormattedStringToDisplay(DateType.CUSTOM_WITH_TIME, DateFormatType.DESCRIPTIVE_COUNTDOWN, alarmDateWithTime));
        }
    }

    @OnClick(R.id.swipeOutDeleteAction)
    public void onDelete() {
        // getAdapterPosition is passed on unchanged, so the listener may receive
        // RecyclerView.NO_POSITION while the row is being removed.
        if (listener != null) listener.onItemDeleted(this, getAdapterPosition());
    }

    @OnClick(R.id.alertListItemOpenClickWrapper)
    public void onClick() {
        if (listener != null) listener.onItemClicked(this, getAdapterPosition());
    }

    public Alarm getAlarm() {
        return alarm;
    }

    public interface ItemEventsListener {
        void onItemDeleted(AlertsPageListItem alertsPageListItem, int adapterPosition);
        void onItemClicked(AlertsPageListItem alertsPageListItem, int adapterPosition);
    }
}
