/*
 * Lets the user pick a calendar, or a task within one, from a list overlay that slides in from the
 * left. Either constructor inflates ui_box_calendar_select, attaches it hidden to the activity's
 * content or to the fragment's view, and binds a CalendarsListAdapter to the list. show() hands
 * the current calendar, task and accountOnly flag to the adapter. Tapping a row reports the choice
 * to the CalendarSelectionListener through notifySelection, onClick reports a cancel, and both
 * then hide the overlay.
 */
package com.quadalix.seltania.widgets.calendar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.CalendarsListAdapter;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.TodoDAO;

public class CalendarSelectionOverlay implements View.OnClickListener, AdapterView.OnItemClickListener {

    View              overlayView;
    private ListView           listView;
    private CalendarsListAdapter adapter;
    private Activity            activity;
    private TodoDAO todoDao;
    private Calendar calendar;
    private Task task;
    private CalendarSelectionListener selectionListener;

    public CalendarSelectionOverlay(Activity activity, TodoDAO todoDao) {
        this.activity = activity;

        overlayView = this.activity.getLayoutInflater().inflate(R.layout.ui_box_calendar_select, null);

        // Hook the overlay view to the window layout.
        this.activity.getWindow().addContentView(overlayView,
                new ViewGroup.LayoutParams(this.activity.getWindow()
                        .getAttributes()));

        // Hidden by default.
        overlayView.setVisibility(View.GONE);

        this.todoDao = todoDao;

        setupList();
    }

    public CalendarSelectionOverlay(SherlockFragment fragment, TodoDAO todoDao) {
        this.activity = fragment.getSherlockActivity();

        overlayView = this.activity.getLayoutInflater().inflate(R.layout.ui_box_calendar_select, null);

        // Hook the overlay view to the fragment's view.
        ((ViewGroup)fragment.getView()).addView(overlayView,
                new ViewGroup.LayoutParams(fragment.getSherlockActivity().getWindow()
                        .getAttributes()));

        // Hidden by default.
        overlayView.setVisibility(View.GONE);

        this.todoDao = todoDao;

        setupList();
    }

    private void notifySelection(Object calOrTask) {
        Calendar calendar;
        Task task = null;
        if (selectionListener != null) {
            if (calOrTask instanceof Task) {
                task = (Task) calOrTask;
                calendar = todoDao.getCalendarById(task.getCalendarId());
            }
            else
                calendar = (Calendar) calOrTask;
            selectionListener.onSelected(calendar, task);
        }
    }

    private void setupList() {
        listView = (ListView) overlayView.findViewById(R.id.calendarList);
        listView.setDividerHeight(3);
        listView.setDivider(activity.getResources().getDrawable(R.drawable.list_divider));

        adapter = new CalendarsListAdapter(activity, todoDao, true);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void hide() {
        if (overlayView.getVisibility() == View.VISIBLE) {
            final Animation anim = AnimationUtils.loadAnimation(
                    activity, R.anim.push_left_out);

            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only when push_left_out ends, so isShowing() stays true while
                    // the overlay slides out.
                    overlayView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            anim.setAnimationListener(listener);

            overlayView.startAnimation(anim);
        }
    }

    /**
     * The stored calendar and task are what the overlay was opened with, returned by getCalendar()
     * and getTask(), not the row the user later picks. The adapter is updated even when the
     * overlay is already visible, and then the animation is not replayed.
     */
    public void show(Calendar calendar, Task task, boolean accountOnly) {
        this.calendar = calendar;
        this.task = task;
        adapter.setSelectionWithTasks(calendar, task, accountOnly);
        if (overlayView.getVisibility() != View.VISIBLE) {
            overlayView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
            overlayView.startAnimation(anim);
        }
    }

    public void setSelectionListener(CalendarSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public boolean isShowing() {
        return overlayView.getVisibility() == View.VISIBLE;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public Task getTask() {
        return task;
    }

    /**
     * Reports a cancel when a listener is set, and hides either way.
     */
    @Override
    public void onClick(View v) {
        // Cancel
        if (selectionListener != null)
            selectionListener.onCancel();
        hide();
    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Item clicked, return item.
        Object calOrTask = adapter.getItem(position);
        // The listener runs before hide(), while the overlay is still visible.
        notifySelection(calOrTask);
        hide();
    }

    /**
     * onSelected receives a non-null task only when a Task row was chosen.
     */
    public interface CalendarSelectionListener {

        void onCancel();

        void onSelected(Calendar calendar, Task task);
    }
}
