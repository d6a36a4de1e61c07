/*
 * A FrameLayout that inflates a drag-selection calendar and registers itself as its controller, so
 * the calendar's day pick, range pick, clear, long press, month change and close events arrive in
 * the overridden methods. Picks are written into the held SearchMetaData and passed back through
 * applySearchMetaData, while updateSearchMetaData carries an outside range into the calendar's
 * selection. The view starts GONE and is slid in and out by show and hide. Picks change nothing
 * until setup or updateSearchMetaData has stored a search, because applyRange and
 * onSelectionCleared return early without one.
 */
package com.quadalix.seltania.v2.screens.tasks.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.seltania.vcalendar.DragSelectionCalendarView;
import com.seltania.vcalendar.IDragSelectionCalendarController;

import java.util.ArrayList;

import org.joda.time.LocalDate;

/**
 * The phone's calendar sheet: one month at the bottom of the main screen. Its day and range picks
 * become the date range of the search (SearchMetaData dateFrom/dateTo), the days that have tasks
 * get a dot, and its close control or back hides it again.
 */
public class CalendarSheetFrameLayout extends FrameLayout implements IDragSelectionCalendarController {

    DragSelectionCalendarView calendar;

    /**
     * May be null; every callback checks it before forwarding.
     */
    private DragSelectionCalendarListener listener;
    /**
     * Mutated in place by applyRange and onSelectionCleared, so the same object the caller passed
     * in is changed and then handed back.
     */
    private SearchMetaData searchMetaData;
    /**
     * Non-null only while the long-press menu is open; the dismiss listener clears it.
     */
    private PopupMenu popupMenu;

    public CalendarSheetFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public CalendarSheetFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarSheetFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attached to this layout, so findViewById below can find the calendar.
        LayoutInflater.from(context).inflate(R.layout.v2_view_calendar_sheet, this, true);

        calendar = findViewById(R.id.v2_calendar_sheet_calendar);
        calendar.setDragSelectionCalendarViewController(this);
        calendar.setSelectionAvailable(true);
        calendar.setNeedCloseControl(true);
        // Set from the user's time zone here and again in refreshDates.
        calendar.setTimeZone(TimeUtils.getUserTimeZone());

        // Hidden until show or restore makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * A null listener detaches the sheet (it is being hidden); the search data is the active
     * search, whose date range the sheet shows and changes.
     */
    public void setup(DragSelectionCalendarListener listener, SearchMetaData searchMetaData) {
        this.listener = listener;
        // A null search keeps the previously stored one, because updateSearchMetaData returns
        // early on null.
        updateSearchMetaData(searchMetaData);
    }

    public void show() {
        // Week start is reapplied before each showing, so a changed setting takes effect.
        calendar.onWeekStartChanged();
        setVisibility(View.VISIBLE);
        // Starts one sheet height below its place and slides up over 250 ms.
        setTranslationY(getHeight());
        animate().translationY(0).setDuration(250).withEndAction(null).start();
    }

    public void hide() {
        dismissPopupMenu();
        // GONE is set only after the 200 ms slide-down ends, so the sheet stays visible while it
        // moves.
        animate().translationY(getHeight()).setDuration(200).withEndAction(() -> setVisibility(View.GONE)).start();
    }

    /**
     * Shows the sheet again at once after the main screen was rebuilt.
     */
    public void restore() {
        // After a rebuild the listener can be null; the hosting Context is used when it implements
        // the listener interface.
        if (listener == null && getContext() instanceof DragSelectionCalendarListener)
            listener = (DragSelectionCalendarListener) getContext();
        // No animation: the sheet appears directly in place.
        setTranslationY(0);
        setVisibility(View.VISIBLE);
    }

    /**
     * The day changed (midnight, time zone): today's mark and the week start follow the settings.
     */
    public void refreshDates() {
        calendar.setTimeZone(TimeUtils.getUserTimeZone());
        calendar.onWeekStartChanged();
        // Month parameters are recomputed before invalidate, so the redraw uses the new time zone
        // and week start.
        calendar.updateMonthParams();
        calendar.invalidate();
    }

    /**
     * Shows the search's date range: only a complete range or a fully unset one is taken.
     */
    public void updateSearchMetaData(SearchMetaData searchMetaData) {
        if (searchMetaData == null)
            return;

        // Mixed input (one end set, the other unset) matches neither branch and leaves both the
        // stored search and the selection unchanged.
        boolean fromUnset = TimeUtils.isUnset(searchMetaData.getDateFrom());
        boolean toUnset = TimeUtils.isUnset(searchMetaData.getDateTo());

        if (fromUnset && toUnset) {
            this.searchMetaData = searchMetaData;
            calendar.clearSelection();
        } else if (!fromUnset && !toUnset) {
            this.searchMetaData = searchMetaData;
            calendar.setSelectedRange(searchMetaData.getDateFrom(), searchMetaData.getDateTo());
        }
    }

    public long getFirstDayOfMonth() {
        return calendar.getFirstDayOfMonth();
    }

    public long getLastDayOfMonth() {
        return calendar.getLastDayOfMonth();
    }

    public void setMarkedDays(ArrayList<Long> markedDays) {
        calendar.setBusyDays(markedDays);
    }

    private void applyRange(LocalDate from, LocalDate to) {
        if (searchMetaData == null)
            return;

        // The end day is converted with a second argument of true, unlike the start.
        searchMetaData.setDateFrom(TimeUtils.dateToMillis(from));
        searchMetaData.setDateTo(TimeUtils.dateToMillis(to, true));

        if (listener != null)
            listener.applySearchMetaData(searchMetaData);
    }

    private void dismissPopupMenu() {
        if (popupMenu != null)
            popupMenu.dismiss();
    }

    @Override
    public void onDaySelected(DragSelectionCalendarView view, LocalDate day) {
        // A single day is a range whose start and end are the same date.
        applyRange(day, day);
    }

    @Override
    public void onDayRangeSelected(DragSelectionCalendarView view, LocalDate startDate, LocalDate endDate) {
        applyRange(startDate, endDate);
    }

    @Override
    public void onSelectionCleared() {
        if (searchMetaData == null)
            return;

        // Zero is written to both ends before the listener is told.
        searchMetaData.setDateFrom(0);
        searchMetaData.setDateTo(0);

        if (listener != null)
            listener.applySearchMetaData(searchMetaData);
    }

    @Override
    public void onDayLongPress(DragSelectionCalendarView view, LocalDate date, float x, float y) {
        // Anchored to the calendar view rather than to the x, y press point; its one item reports
        // the long-pressed date through onDueDatePicked.
        popupMenu = new PopupMenu(getContext(), calendar);
        popupMenu.getMenu().add(R.string.new_task);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (listener != null)
                listener.onDueDatePicked(date);
            return true;
        });
        // Clearing the reference on dismiss lets dismissPopupMenu act only on a menu that is still
        // open.
        popupMenu.setOnDismissListener(menu -> popupMenu = null);
        popupMenu.show();
    }

    @Override
    public void onMonthChanged() {
        if (listener != null)
            listener.onCalendarChanged();
    }

    @Override
    public int getFirstDayOfWeek() {
        // Read from the user's week start setting each time the calendar asks.
        return TimeUtils.getWeekStartIndex();
    }

    @Override
    public void onDismiss() {
        // Only reports the close; the sheet does not hide itself here, so the listener decides.
        if (listener != null)
            listener.onCalendarSheetClosed();
    }
}
