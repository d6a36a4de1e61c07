/*
 * Shows a slide-in menu of eight calendar actions beside a tapped CalendarTab, inside the hosting
 * fragment's view. The constructor inflates ui_box_calendar_hud, attaches it hidden and wires all
 * eight buttons to onClick. show() records the tab's Calendar, re-evaluates which buttons are
 * enabled and places the menu and its arrow at the tab's height. A click forwards the stored
 * calendar to the matching CalendarHudActionListener method and then hides the menu. The calendar
 * field is the state shared by updateButtons and onClick; show() or setCalendar() sets it.
 */
package com.quadalix.seltania.widgets.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.SystemCalendarUtils;

public class CalendarHudOverlay implements View.OnClickListener {

    private SherlockFragment fragment;
    private CalendarHudActionListener actionListener = null;
    /**
     * Target of every action; null until show() or setCalendar() runs, and onClick passes it to
     * the listener even when it is null.
     */
    private Calendar calendar;

    private View     overlayView;
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private TextView fourthButton;
    private TextView fifthButton;
    private TextView sixthButton;
    private TextView seventhButton;
    private TextView eighthButton;
    private View     arrowView;
    private LinearLayout menuLayout;

    /**
     * fragment.getView() must already exist, because it is cast to ViewGroup and given the overlay
     * as a child; the layout params are copied from the activity's window attributes.
     */
    public CalendarHudOverlay(SherlockFragment f) {
       fragment = f;

       overlayView = fragment.getSherlockActivity().getLayoutInflater().inflate(R.layout.ui_box_calendar_hud, null);

       // Hook the overlay view to the fragment's view.
       ((ViewGroup)fragment.getView()).addView(overlayView,
               new ViewGroup.LayoutParams(fragment.getSherlockActivity().getWindow()
                       .getAttributes()));

       // Hidden by default.
       overlayView.setVisibility(View.GONE);

       bindViews();
       // calendar is still null here, so this call changes nothing and the buttons keep their
       // layout defaults until a calendar is set.
       updateButtons();
    }

    private void bindViews() {
        menuLayout = (LinearLayout) overlayView.findViewById(R.id.calendarHudMenu);
        arrowView = (View) overlayView.findViewById(R.id.calendarHudArrow);
        firstButton = (TextView) overlayView.findViewById(R.id.calendarHudEdit);
        secondButton = (TextView) overlayView.findViewById(R.id.calendarHudDuplicate);
        thirdButton = (TextView) overlayView.findViewById(R.id.calendarHudSetDefault);
        fourthButton = (TextView) overlayView.findViewById(R.id.calendarHudShare);
        fifthButton = (TextView) overlayView.findViewById(R.id.calendarHudToggleVisibility);
        sixthButton = (TextView) overlayView.findViewById(R.id.calendarHudBringToTop);
        seventhButton = (TextView) overlayView.findViewById(R.id.calendarHudShowOnlyTasksFromThis);
        eighthButton = (TextView) overlayView.findViewById(R.id.calendarHudDelete);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        fifthButton.setOnClickListener(this);
        sixthButton.setOnClickListener(this);
        seventhButton.setOnClickListener(this);
        eighthButton.setOnClickListener(this);
    }

    /**
     * Does nothing when calendar is null, so clearing the calendar leaves the previous enabled
     * states and labels in place.
     */
    private void updateButtons()  {
        if (calendar != null) {
            boolean isDefault = SystemCalendarUtils.isDefaultCalendar(calendar);
            boolean isAll = SystemCalendarUtils.isAllCalendar(calendar);
            boolean isToday = SystemCalendarUtils.isTodayCalendar(calendar);
            boolean isDone = SystemCalendarUtils.isDoneCalendar(calendar);

            // The set-default button is disabled for the current default calendar and for smart
            // calendars. Its right-hand drawable shows the default icon only when the button is
            // enabled and the calendar also appears in All, while the left drawable is always the
            // checked box.
            thirdButton.setEnabled(!isDefault && !calendar.isSmartCalendar());
            thirdButton.setCompoundDrawablesWithIntrinsicBounds(fragment.getSherlockActivity().getResources().getDrawable(R.drawable.calendar_checkbox_on),
                    null, (!isDefault && !calendar.isSmartCalendar()) && calendar.isAppearInAll() ? fragment.getSherlockActivity().getResources().getDrawable(R.drawable.calendar_default_icon) : null, null);

            seventhButton.setEnabled(!isDefault && !calendar.isSpecialFolder());

            // Editing is off for the Done, All and Today calendars, and smart calendars get their
            // own edit label.
            firstButton.setEnabled(!isDone && !isAll && !isToday);

            if (calendar != null && calendar.isSmartCalendar()) {
                firstButton.setText(R.string.calendar_hud_edit_smart);
            }
            else {
                firstButton.setText(R.string.calendar_hud_edit);
            }
        }


    }

    /**
     * Visibility is switched to GONE after the slide-out starts, so the -400 px translate still
     * plays; show() uses the same 400 px distance in reverse.
     */
    public void hide() {
        if (overlayView.getVisibility() == View.VISIBLE) {
            TranslateAnimation anim = new TranslateAnimation(0, -400, 0, 0);
            anim.setDuration(290);
            anim.setInterpolator(new AccelerateInterpolator(1));
            overlayView.startAnimation(anim);
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * A null tab does nothing. Otherwise the menu is repositioned on every call, even when already
     * visible, and the slide-in only plays when it was hidden.
     */
    public void show(final CalendarTab calendarTab) {
        if (calendarTab != null) {
            calendar = calendarTab.getCalendar();
            updateButtons();
            int[] location = new int[2];
                calendarTab.getLocationOnScreen(location);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
            FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams) arrowView.getLayoutParams();

            int height = menuLayout.getHeight();
            int arrowHeight = arrowView.getHeight();

            // Before the first layout pass getHeight() returns 0, so the overlay is measured
            // unconstrained to get usable sizes; if the height is still 0 the menu stays at the
            // top.
            if (height == 0) {
                overlayView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = menuLayout.getMeasuredHeight();
                arrowHeight = arrowView.getMeasuredHeight();
            }

            // Calendar strip height...
            int calendarStripHeight = (int) fragment.getSherlockActivity().getResources().getDimension(R.dimen.calendar_tab_height);

            // Shifts the tab's screen y up by the strip height, e.g. a tab at 620 with a 120 px
            // strip gives 500.
            location[1] -= calendarStripHeight;

            // If the tab lies below the menu's bottom, the menu is pushed down so it ends two
            // arrow heights under y. With y 500, height 300 and arrow 20, 520 > 300 gives
            // topMargin 500 - 300 + 40 = 240, spanning 240 to 540. With y 100 the test 120 > 300
            // fails and topMargin stays 0.
            if (height != 0 &&  location[1] + arrowHeight > height) {
                params.topMargin = location[1] - height + arrowHeight + arrowHeight;
            }
            else {
                params.topMargin = 0;
            }

            menuLayout.setLayoutParams(params);
            menuLayout.invalidate();

            arrowParams.topMargin = location[1];

            int topPadding = AppTools.dipToPixels(fragment.getSherlockActivity(), 10.0f);

            // The arrow follows y but never sits above the 10 dp padding. When the menu was pushed
            // down, topMargin + height equals y plus two arrow heights, so the second test always
            // holds and the arrow moves up one arrow height: 480 in the example above.
            if (location[1] < topPadding) {
                arrowParams.topMargin = topPadding;
            }
            else if (location[1] + arrowHeight + arrowHeight >= params.topMargin + height)  {
                    arrowParams.topMargin = location[1] - arrowHeight;
            }

            arrowView.setLayoutParams(arrowParams);
            arrowView.invalidate();

            if (overlayView.getVisibility() != View.VISIBLE) {
                overlayView.setVisibility(View.VISIBLE);
                TranslateAnimation anim = new TranslateAnimation(-400, 0, 0, 0);
                anim.setDuration(240);
                anim.setInterpolator(new AccelerateInterpolator(1));
                overlayView.startAnimation(anim);
            }

        }
    }

    public void refresh() {
        updateButtons();
    }

    public boolean isShowing() {
        return overlayView.getVisibility() == View.VISIBLE;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setActionListener(CalendarHudActionListener listener) {
        actionListener = listener;
    }

    /**
     * Changes the target of the actions and the button states without moving or showing the menu.
     */
    public void setCalendar(Calendar c) {
        calendar = c;
        updateButtons();
    }

    /**
     * Clicks go to the listener only if one is set, but the menu hides either way.
     */
    @Override
    public void onClick(View v) {
        if (actionListener != null) {
            // Each button maps to one listener method and passes the stored calendar, not anything
            // read from the button.
            if (v == firstButton) {
                actionListener.onEdit(calendar);
            }
            if (v == secondButton) {
                actionListener.onDuplicate(calendar);
            }
            if (v == thirdButton) {
                actionListener.onSetDefault(calendar);
            }
            if (v == fourthButton) {
                actionListener.onShare(calendar);
            }
            if (v == fifthButton) {
                actionListener.onToggleVisibility(calendar);
            }
            if (v == sixthButton) {
                actionListener.onMoveToTop(calendar);
            }
            if (v == seventhButton) {
                actionListener.onShowOnlyThis(calendar);
            }
            if (v == eighthButton) {
                actionListener.onDelete(calendar);
            }
        }
        hide();
    }

    public interface CalendarHudActionListener {

        void onEdit(Calendar calendar);

        void onDuplicate(Calendar calendar);

        void onSetDefault(Calendar calendar);

        void onShare(Calendar calendar);

        void onToggleVisibility(Calendar calendar);

        void onMoveToTop(Calendar calendar);

        void onShowOnlyThis(Calendar calendar);

        void onDelete(Calendar calendar);
    }
}
