/*
 * Presents a drag-and-drop list in which the user reorders calendars, shown as an overlay that
 * slides in from the left. Either constructor inflates ui_box_calendar_rearrange, attaches it
 * hidden to the activity's content or to the fragment's view, and calls setupList. Drops reorder
 * the CalendarsRearrangeListAdapter in memory; the order is passed to the adapter's saveOrder()
 * only when a caller invokes commitOrder(), and hasChanges() reports the adapter's dirty flag.
 */
package com.quadalix.seltania.widgets.calendar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.CalendarsRearrangeListAdapter;
import com.quadalix.seltania.dnd.DragListener;
import com.quadalix.seltania.dnd.DragNDropListView;
import com.quadalix.seltania.dnd.DropListener;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoDAO;

public class CalendarRearrangeOverlay implements DropListener {

    View                       overlayView;
    private DragNDropListView       listView;
    private CalendarsRearrangeListAdapter adapter;
    private Activity                 activity;
    private TodoDAO todoDao;

    /**
     * Attaches through addContentView, so the overlay covers the whole activity layout rather than
     * one fragment.
     */
    public CalendarRearrangeOverlay(Activity activity, TodoDAO todoDao) {
        this.activity = activity;

        overlayView = this.activity.getLayoutInflater().inflate(R.layout.ui_box_calendar_rearrange, null);

        // Hook the overlay view to the window layout.
        this.activity.getWindow().addContentView(overlayView,
                new ViewGroup.LayoutParams(this.activity.getWindow()
                        .getAttributes()));

        // Hidden by default.
        overlayView.setVisibility(View.GONE);

        this.todoDao = todoDao;

        setupList();
    }

    /**
     * fragment.getView() must already exist and be a ViewGroup, as the overlay is added to it as a
     * child.
     */
    public CalendarRearrangeOverlay(SherlockFragment fragment, TodoDAO todoDao) {
        this.activity = fragment.getSherlockActivity();

        overlayView = this.activity.getLayoutInflater().inflate(R.layout.ui_box_calendar_rearrange, null);

        // Hook the overlay view to the fragment's view.
        ((ViewGroup)fragment.getView()).addView(overlayView,
                new ViewGroup.LayoutParams(fragment.getSherlockActivity().getWindow()
                        .getAttributes()));

        // Hidden by default.
        overlayView.setVisibility(View.GONE);

        this.todoDao = todoDao;

        setupList();
    }

    private void setupList() {
        listView = (DragNDropListView) overlayView.findViewById(R.id.calendarRearrangeList);
        listView.setDividerHeight(3);
        listView.setDivider(activity.getResources().getDrawable(R.drawable.list_divider));

        adapter = new CalendarsRearrangeListAdapter(activity, todoDao);

        listView.setAdapter(adapter);

        // The listener holds one saved background, so it tracks one drag at a time; each
        // onStartDrag overwrites it.
        listView.setDragListener(new DragListener() {

            // Background shown on the row while it is dragged. The row's own background is saved in
            // onStartDrag so onStopDrag can put it back.
            int backgroundColor = 0xE0103010;
            Drawable defaultBackground;

            @Override
            public void onDrag(int x, int y, ListView listview) {
            }

            @Override
            public void onStartDrag(View itemView) {
                // The row left in the list is hidden for the whole drag and shown again in
                // onStopDrag, together with its calendarHandle image when the row has one.
                itemView.setVisibility(View.INVISIBLE);
                defaultBackground = itemView.getBackground();
                itemView.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                ImageView grabber = (ImageView) itemView.findViewById(R.id.calendarHandle);
                if (grabber != null)
                    grabber.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean canDrag(View v) {
                // Allow all rows to be dragged...
                return true;

            }

            @Override
            public void onStopDrag(View itemView) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setBackgroundDrawable(defaultBackground);
                ImageView grabber = (ImageView) itemView.findViewById(R.id.calendarHandle);
                if (grabber != null)
                    grabber.setVisibility(View.VISIBLE);
            }
        });
        listView.setDropListener(this);

    }

    /**
     * The adapter is reloaded on every call, including when the overlay is already visible.
     */
    public void show() {
        if (overlayView.getVisibility() != View.VISIBLE) {
            overlayView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
            overlayView.startAnimation(anim);

        }
        adapter.reload();
    }

    @Override
    public void onDrop(int oldIndex, int newIndex) {
        // The calendar is fetched before removeCalendar shifts positions, so oldIndex still names
        // the dragged row; invalidateViews then redraws the rows in their new order.
        Calendar t = (Calendar) adapter.getItem(oldIndex);
        adapter.removeCalendar(t);
        adapter.insertCalendar(t, newIndex);
        listView.invalidateViews();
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
                    // Visibility becomes GONE only here, so isShowing() keeps returning true while
                    // push_left_out runs.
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

    public boolean isShowing() {
        return overlayView.getVisibility() == View.VISIBLE;
    }

    /**
     * Neither this nor commitOrder hides the overlay.
     */
    public boolean hasChanges() {
        return adapter.isDirty();
    }

    public void commitOrder() {
        adapter.saveOrder();
    }
}
