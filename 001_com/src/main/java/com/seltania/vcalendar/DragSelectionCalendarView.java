/*
 * Draws one month as a grid and lets the user pick a single day or a range of days by touch. The
 * header has a title, previous and next chevrons and an optional close icon; below it come the
 * weekday labels and six rows of days. onTouchEvent changes selectedDays, and updateMonthParams
 * then turns the shown month, its first and last day in milliseconds, and both selection ends into
 * a parameter map for setMonthParams; invalidate then lets drawMonthNums paint circles, bars and
 * busy-day dots. The header hit areas are only computed inside drawMonthTitle, so header taps need
 * at least one finished draw. Each month change fades the view out, reloads the parameters, fades
 * it back in and then tells the controller; an optional parentView is told to repeat each
 * navigation.
 */
package com.seltania.vcalendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.quadalix.seltania.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

@TargetApi(21)
public class DragSelectionCalendarView extends SimpleMonthView{
    /**
     * Receives the day, range, long-press, month and dismiss callbacks; every notify helper, the
     * long-press runnable and the month-change fades skip the call when it is null.
     */
    private IDragSelectionCalendarController controller;
    /**
     * Defaults to false; while false, onTouchEvent returns right after super, so neither selection
     * nor the header buttons react.
     */
    private boolean selectionAvailable;
    /**
     * Replaced by a new one-day selection when a touch goes down outside it, and changed in place
     * while a drag extends a range or when the selection is cleared.
     */
    private SelectedDays selectedDays;
    /**
     * The anchor cell from ACTION_DOWN that a drag grows from; it is set to null on ACTION_UP and
     * ACTION_CANCEL.
     */
    private LocalDate dragStartDate;
    /**
     * The last cell a move handled, so repeated ACTION_MOVE events inside the same cell cause no
     * redraw.
     */
    private LocalDate lastDragDate;
    /**
     * True when the gesture began on a day that was already selected; moves then leave the range
     * alone, and lifting on a selected day clears it.
     */
    private boolean dragging;
    /**
     * Only read by animateMonthChange, which shows today's month shifted one month forward when
     * true and one month back when false.
     */
    private boolean forwardDirection = false;
    /**
     * Set while a fade is running; any month change requested in that time is dropped.
     */
    private boolean animating;
    /**
     * This field and the three button bounds below are rebuilt on every drawMonthTitle call and
     * stay null until the first draw.
     */
    private Rect titleBounds;
    private Rect prevButtonBounds;
    private Rect nextButtonBounds;
    private Rect closeButtonBounds;
    private boolean closeControlEnabled;
    /**
     * Both bounds are recomputed by updateMonthParams: the start of the 1st and the end of the
     * last day of the shown month, in displayedDate's zone.
     */
    private long firstDayMillis;
    private long lastDayMillis;
    /**
     * The long-press runnable compares against this to tell whether any other event came after the
     * press.
     */
    private MotionEvent lastTouchEvent;

    private Handler handler;
    private boolean longPressFired;
    private Runnable longPressRunnable;
    private DragSelectionCalendarView parentView;
    /**
     * Start-of-day millisecond values to mark with a dot; isBusyDay matches against this list.
     */
    private List<Long> busyDays = new ArrayList<>();

    public DragSelectionCalendarView(Context context) {
        this(context, null);
    }

    public DragSelectionCalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragSelectionCalendarView(Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // selectedDays has to exist before updateMonthParams runs, because that method reads both
        // ends of the selection.
        selectedDays = new SelectedDays();
        handler = new Handler();
        // Fills firstDayMillis, lastDayMillis and the month parameters so the first draw already
        // has them.
        updateMonthParams();
    }


    public long getFirstDayOfMonth(){
        return firstDayMillis;
    }

    public long getLastDayOfMonth(){
        return lastDayMillis;
    }

    @Override
    public void drawMonthTitle(Canvas canvas) {
        // A separator line one pixel above the bottom edge of the header.
        canvas.drawLine(0, getMonthHeaderHeight() - 1, viewWidth, getMonthHeaderHeight() - 1, headerLinePaint);

        int x = viewWidth/2;
        int y = attributes.titleTopPadding + attributes.titleTextSize;
        canvas.drawText(monthTitle, x, y, monthTitlePaint);

        // The title hit area is measured from a fixed sample string drawn with dayNumberPaint, not
        // from monthTitle, so its width is the same for every month name.
        Rect rect = new Rect();
        dayNumberPaint.getTextBounds("SEPTEMBER 2018", 0, "SEPTEMBER 2018".length(), rect);
        titleBounds = new Rect(
                x - (rect.right - rect.left) / 2,
                y - attributes.titleTextSize,
                x + (rect.right - rect.left) / 2,
                y);

        // Draw Prev/Next buttons
        Drawable prevButton = getResources().getDrawable(R.drawable.ic_chevron_left);
        DrawableCompat.setTint(prevButton, monthTitlePaint.getColor());
        // Each chevron is a square centred one sample-width left of the title centre, at y minus a
        // third of the text size. Its half-side is titleTextSize / 2 * 2, which with integer
        // division rounds an odd size down: a size of 33 gives 16 * 2 = 32, so the square is 64
        // pixels wide.
        prevButtonBounds = new Rect(
                x - (rect.right - rect.left) - attributes.titleTextSize / 2 * 2,
                y - attributes.titleTextSize / 3 - attributes.titleTextSize / 2 * 2,
                x - (rect.right - rect.left) + attributes.titleTextSize / 2 * 2,
                y - attributes.titleTextSize / 3 + attributes.titleTextSize / 2 * 2);
        prevButton.setBounds(prevButtonBounds);
        prevButton.draw(canvas);


        Drawable nextButton = getResources().getDrawable(R.drawable.ic_chevron_right);
        DrawableCompat.setTint(nextButton, monthTitlePaint.getColor());
        // Mirror of the previous chevron, placed one sample-width to the right of the centre.
        nextButtonBounds = new Rect(
                x + (rect.right - rect.left) - attributes.titleTextSize / 2 * 2,
                y - attributes.titleTextSize / 3 - attributes.titleTextSize / 2 * 2,
                x + (rect.right - rect.left) + attributes.titleTextSize / 2 * 2,
                y - attributes.titleTextSize / 3 + attributes.titleTextSize / 2 * 2);
        nextButton.setBounds(nextButtonBounds);
        nextButton.draw(canvas);

        if (closeControlEnabled){
            // Centred over the first day column (viewWidth / 7 / 2) with half-side titleTextSize /
            // 2 * 3 / 2; a size of 33 gives 16 * 3 / 2 = 24. These bounds are only assigned while
            // the control is enabled, and isCloseButtonHit checks the flag before using them.
            closeButtonBounds = new Rect(
                    viewWidth /7/2 - attributes.titleTextSize / 2 * 3 / 2,
                    y - attributes.titleTextSize / 3 - attributes.titleTextSize / 2 * 3 / 2,
                    viewWidth /7/2 + attributes.titleTextSize / 2 * 3 / 2,
                    y - attributes.titleTextSize / 3 + attributes.titleTextSize / 2 * 3 / 2);
            Drawable closeButton = getResources().getDrawable(R.drawable.ic_close);
            DrawableCompat.setTint(closeButton, monthTitlePaint.getColor());
            closeButton.setBounds(closeButtonBounds);
            closeButton.draw(canvas);
        }
    }

    @Override
    public void drawMonthDayLabels(Canvas canvas) {
        // The label baseline sits above the bottom of the header by half the label text size plus
        // the label padding.
        final int y = getMonthHeaderHeight() - (attributes.dayLabelTextSize / 2 + attributes.dayLabelPadding);
        final int dayWidthHalf = viewWidth / (daysInWeek * 2);

        for (int i = 0; i < daysInWeek; i++) {
            final int x = (2 * i + 1) * dayWidthHalf;
            // Turns column i into a day-of-week value in 1..daysInWeek, where a remainder of 0
            // becomes daysInWeek. With daysInWeek 7 and weekStartDay 7: column 0 gives 7 % 7 = 0,
            // shown as 7, and column 1 gives 8 % 7 = 1.
            dayCursor.setDayOfWeek((i + weekStartDay) % daysInWeek == 0 ? daysInWeek : (i + weekStartDay) % daysInWeek);
            int dayOfWeek = dayCursor.getDayOfWeek();
            canvas.drawText(dayOfWeekLabels.get(dayOfWeek), x, y, dayLabelPaint);
        }
    }

    @Override
    public LocalDate getDayFromLocation(float x, float y) {
        final float headerHeight = getMonthHeaderHeight();
        // A touch below the bottom padding is pulled back into the last row instead of being
        // rejected.
        final float bottom = (float) getHeight() - attributes.bottomPadding;
        if (y > bottom)
            y = bottom - 1;

        // Returns null for taps in the header or to the side of the view; ACTION_UP relies on this
        // null to test the header buttons.
        if (x < 0 || x > viewWidth || y < headerHeight)
            return null;

        int row = (int) (y - getMonthHeaderHeight()) / rowHeight;
        // Counts cells from the start of the grid (row * daysInWeek plus the column from x) and
        // takes away the leading offset, so day 1 falls in column getDayOffset() of row 0.
        int day = (int) (x * daysInWeek / viewWidth) - getDayOffset() + 1 + row * daysInWeek;

        // Example with offset 3 and a 31-day previous month: column 0 gives day -2, which becomes
        // 31 - 2 = 29, and column 2 gives day 0, which becomes 31.
        if (day <= 0) {
            // the location falls on a day of the previous month
            boolean previousYear = viewMonth == 1;
            int previousMonth = previousYear ? 12 : viewMonth - 1;
            return new LocalDate(previousYear ? viewYear - 1 : viewYear, previousMonth,
                    CalendarUtils.getDaysInMonth(previousMonth, viewYear) + day);
        }
        // Example for a 30-day month: a computed day of 33 becomes the 3rd of the next month,
        // rolling over to January of the next year when the shown month is December.
        if (day > CalendarUtils.getDaysInMonth(viewMonth, viewYear)) {
            // the location falls on a day of the next month
            boolean nextYear = viewMonth == 12;
            int nextMonth = nextYear ? 1 : viewMonth + 1;
            return new LocalDate(nextYear ? viewYear + 1 : viewYear, nextMonth,
                    day - CalendarUtils.getDaysInMonth(viewMonth, viewYear));
        }
        return new LocalDate(viewYear, viewMonth, day);
    }

    @Override
    public void drawMonthNums(Canvas canvas) {

        try {
            // Works on a copy of the busy list, not on the list object that setBusyDays stores and
            // scrollMonth clears.
            List<Long> busyDays = new ArrayList<>(this.busyDays);
            // Baseline for the first row: half of (row height plus text size) below the header,
            // one pixel higher.
            int y = (rowHeight + attributes.dayNumberTextSize) / 2 - 1 +
                    getMonthHeaderHeight();
            final int dayWidthHalf = viewWidth / (daysInWeek * 2);
            int j = 0;

            dayNumberPaint.setColor(attributes.otherMonthDayColor);

            dayCursor.setYear(viewYear);
            dayCursor.setMonthOfYear(viewMonth);
            // The cursor starts on the 1st and steps back by the leading offset, so the first cell
            // is the week-start day before or on the 1st.
            dayCursor.setDayOfMonth(1);

            int weekStart = getDayOffset();
            dayCursor.addDays(-weekStart);
            LocalDate date;

            // Always 42 cells, six rows of seven, which matches the six rows measured in
            // onMeasure.
            for (int day = 0; day < 42; day++) {
                int x = (2 * j + 1) * dayWidthHalf;
                int year = dayCursor.getYear();
                int month = dayCursor.getMonthOfYear();
                int dayOfMonth = dayCursor.getDayOfMonth();
                date = new LocalDate(year, month, dayOfMonth);
                boolean isCurrentDay = CalendarUtils.isSameDay(date, today);
                // Start and end are matched on the year, month and day fields from the month
                // parameters; these are -1 when nothing is selected, so no cell matches then.
                boolean isStartDate = year == selectedBeginYear && month == selectedBeginMonth && dayOfMonth == selectedBeginDay;
                boolean isEndDate = year == selectedLastYear && month == selectedLastMonth && dayOfMonth == selectedLastDay;
                // Only days strictly between the two ends count as in the range; the ends are
                // handled by the start and end flags.
                boolean isSelectedRange = selectedDays != null && selectedDays.getStartDate() != null && selectedDays.getEndDate() != null && date.isAfter(selectedDays.getStartDate()) && date.isBefore(selectedDays.getEndDate());
                // The dayCursor time is reduced to the start of its day before it is compared with
                // the busy values.
                boolean busy = isBusyDay(busyDays, dayCursor.getMillis());

                selectionPaint.setColor(attributes.selectionColor);
                dayNumberPaint.setColor(attributes.dayNumberColor);

                // Days of the neighbouring months shown in the grid use the other-month colour
                // unless they are highlighted below.
                if (dayCursor.getMonthOfYear() != viewMonth) dayNumberPaint.setColor(attributes.otherMonthDayColor);
                // draw circle & rectangles for selected days
                if (isStartDate || isEndDate){
                    dayNumberPaint.setColor(attributes.highlightedDayNumberColor);
                    // A one-day selection gets only a circle. The start gets a circle plus a
                    // half-cell bar to the right and the end gets one to the left, so they join
                    // the full-width bars of the days between.
                    if (isStartDate != isEndDate){
                        if (isStartDate){
                            canvas.drawCircle(x, y - attributes.dayNumberTextSize/3, attributes.selectionRadius, selectionPaint);
                            canvas.drawRect(x, y - attributes.dayNumberTextSize/3 - attributes.selectionRadius,  x + dayWidthHalf, y - attributes.dayNumberTextSize/3 + attributes.selectionRadius, selectionPaint);
                        }else {
                            canvas.drawCircle(x, y - attributes.dayNumberTextSize/3, attributes.selectionRadius, selectionPaint);
                            canvas.drawRect(x - dayWidthHalf, y - attributes.dayNumberTextSize/3 - attributes.selectionRadius,  x, y - attributes.dayNumberTextSize/3 + attributes.selectionRadius, selectionPaint);
                        }
                    }else
                        canvas.drawCircle(x, y - attributes.dayNumberTextSize/3, attributes.selectionRadius, selectionPaint);
                }else if (isCurrentDay && !isSelectedRange){
                    dayNumberPaint.setColor(attributes.highlightedDayNumberColor);
                    canvas.drawCircle(x, y - attributes.dayNumberTextSize / 3, attributes.selectionRadius, todayCirclePaint);
                }else if (isSelectedRange){
                    dayNumberPaint.setColor(attributes.highlightedDayNumberColor);
                    canvas.drawRect(x - dayWidthHalf, y - attributes.dayNumberTextSize/3 - attributes.selectionRadius, x + dayWidthHalf, y - attributes.dayNumberTextSize/3 + attributes.selectionRadius, selectionPaint);
                }

                if (busy)
                    canvas.drawCircle(x, (attributes.dayNumberTextSize / 2) + y, attributes.dayNumberTextSize / 5, isStartDate || isEndDate || isSelectedRange || isCurrentDay ? dayNumberPaint : selectionPaint);

                canvas.drawText(formatDayNumber(dayCursor.getDayOfMonth()), x, y, dayNumberPaint);

                dayCursor.addDays(1);
                j++;
                if (j == daysInWeek) {
                    j = 0;
                    y += rowHeight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected String getMonthAndYearString() {
        // The year is left out of the title when the shown year equals currentYear.
        String format = displayedDate.getYear() == currentYear ? "MMMM" : "MMMM YYYY";
        return displayedDate.toString(format, Locale.getDefault());
    }

    @Override
    protected String formatDayNumber(int day) {
        // Formatted with the default locale's digits, and stored in dayNumberCache under the day
        // number.
        String val = String.format(Locale.getDefault(), "%d", day);
        dayNumberCache.put(day, val);
        return val;
    }

    public void setBusyDays(List<Long> busy) {
        // Keeps the caller's list object itself, so scrollMonth's clear() empties that same list.
        busyDays = busy;
        updateMonthParams();
        invalidate();
    }

    /**
     * Reads the selection and displayedDate, writes firstDayMillis and lastDayMillis, and hands
     * the shown month, the selection ends and the week start to setMonthParams; every method that
     * changes the selection or the month calls it before invalidate.
     */
    public void updateMonthParams(){
        HashMap<String, Integer> drawingParams = new HashMap<>();
        int yearRaw = displayedDate.getYear();
        int monthRaw = displayedDate.getMonthOfYear();
        int day = displayedDate.getDayOfMonth();

        // displayedDate is moved to the 1st and then to the last day to take the two bounds; the
        // day read above is restored at the end, because other code keeps reading displayedDate.
        displayedDate.setDayOfMonth(1);
        firstDayMillis = CalendarUtils.getStartOfDay(displayedDate.getMillis(), displayedDate.getZone().toTimeZone()).getMillis();
        displayedDate.setDayOfMonth(CalendarUtils.getDaysInMonth(monthRaw, yearRaw));
        lastDayMillis = CalendarUtils.getEndOfDay(displayedDate.getMillis(), displayedDate.getZone().toTimeZone()).getMillis();
        displayedDate.setDayOfMonth(day);



        LocalDate fromDate = this.selectedDays.getStartDate();
        LocalDate toDate = this.selectedDays.getEndDate();

        // -1 stands for a missing end in every field, so drawMonthNums matches no cell for that
        // end.
        int fromYearRaw = -1;
        int fromMonthRaw= -1;
        int fromDayOfMonth= -1;

        if (fromDate != null){
            int year = fromDate.getYear();
            fromYearRaw = year;
            fromMonthRaw = fromDate.getMonthOfYear();
            fromDayOfMonth = fromDate.getDayOfMonth();
        }
        int toYearRaw = -1;
        int toMonthRaw = -1;
        int toDayOfMonth= -1;

        if (toDate != null){
            int year = toDate.getYear();
            toYearRaw = year;
            toMonthRaw = toDate.getMonthOfYear();
            toDayOfMonth = toDate.getDayOfMonth();
        }

        drawingParams.put("selected_begin_year", fromYearRaw);
        drawingParams.put("selected_last_year", toYearRaw);
        drawingParams.put("selected_begin_month", fromMonthRaw);
        drawingParams.put("selected_last_month", toMonthRaw);
        drawingParams.put("selected_begin_day", fromDayOfMonth);
        drawingParams.put("selected_last_day", toDayOfMonth);

        drawingParams.put("year", yearRaw);
        drawingParams.put("month", monthRaw);
        // Falls back to 1 as the week start when no controller is set.
        drawingParams.put("week_start", controller != null ? controller.getFirstDayOfWeek() : 1);

        setMonthParams(drawingParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int extraBottomPadding = (int) getResources().getDimension(R.dimen.extra_bottom_padding);
        // Height is fixed at the header plus six rows plus extra padding; the width is taken from
        // the spec whatever its mode.
        final int height = getMonthHeaderHeight() + rowHeight * 6 + extraBottomPadding;
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class sees every event first, but its result is ignored; returning true keeps
        // the rest of the gesture coming to this view.
        super.onTouchEvent(event);
        lastTouchEvent = event;

        // The header button checks live in the ACTION_UP branch below, so the buttons also do
        // nothing while selection is disabled.
        if (!selectionAvailable)
            return true;

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                longPressFired = false;
                LocalDate dateDown = getDayFromLocation(event.getX(), event.getY());
                if (dateDown != null) {
                    dragStartDate = dateDown;

                    final float x = event.getX();
                    final float y = event.getY();
                    final LocalDate dateLongPress = dateDown;

                    // Fires after 1000 ms only if the last event seen is still ACTION_DOWN; any
                    // move, up or cancel removes it earlier.
                    longPressRunnable = () -> {
                        if (controller != null && lastTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            controller.onDayLongPress(DragSelectionCalendarView.this, dateLongPress, x, y);
                            longPressFired = true;
                        }
                    };
                    handler.postDelayed(longPressRunnable, 1000);


                    // A press inside the current selection starts the dragging mode; a press
                    // outside it replaces the selection with that one day and redraws at once.
                    if (selectedDays.isSelected(dateDown)) {
                        dragging = true;
                    } else {
                        selectedDays = new SelectedDays(dateDown, dateDown);
                        updateMonthParams();
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Any move, even a tiny one, cancels the pending long press.
                handler.removeCallbacks(longPressRunnable);
                longPressFired = false;


                // Nothing changes when there is no selection, the finger is outside the grid, it
                // is still in the same cell, there is no anchor, or the gesture is in dragging
                // mode.
                if (null == selectedDays.getStartDate() || null == selectedDays.getEndDate()) {
                    break;
                }
                LocalDate dateMove = getDayFromLocation(event.getX(), event.getY());
                if (dateMove == null){
                    break;
                }

                if (dateMove.equals(lastDragDate)) {
                    break;
                }
                if (null == dragStartDate || dragging) {
                    break;
                }
                lastDragDate = dateMove;

                // Orders the anchor and the current cell so the start is never after the end. An
                // anchor on the 10th with the finger on the 7th gives a range from the 7th to the
                // 10th.
                if (dragStartDate.isBefore(dateMove)) {
                    selectedDays.setStartDate(dragStartDate);
                    selectedDays.setEndDate(dateMove);
                } else if (dragStartDate.isAfter(dateMove)) {
                    selectedDays.setStartDate(dateMove);
                    selectedDays.setEndDate(dragStartDate);
                } else if (CalendarUtils.isSameDay(dragStartDate, dateMove)) {
                    selectedDays.setStartDate(dateMove);
                    selectedDays.setEndDate(dateMove);
                }

                updateMonthParams();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                dragStartDate = null;
                lastDragDate = null;
                LocalDate dateUp = getDayFromLocation(event.getX(), event.getY());

                if (dateUp == null) {
                    // dateUp is null only when the lift was outside the grid, which is where the
                    // header controls are.
                    if (isPrevButtonHit(event.getX(), event.getY())) {
                        // go to the prev month
                        scrollMonth(false);
                        if (parentView != null)
                            parentView.scrollMonth(false);
                    } else if (isNextButtonHit(event.getX(), event.getY())) {
                        // go to the next month
                        scrollMonth(true);
                        if (parentView != null)
                            parentView.scrollMonth(true);
                    } else if (isTitleHit(event.getX(), event.getY())){
                        // The title jumps this view to today's month; the parent instead runs
                        // animateMonthChange, which puts it one month before or after today.
                        animateToToday();
                        if (parentView != null)
                            parentView.animateMonthChange();
                    } else if (isCloseButtonHit(event.getX(), event.getY())){
                        controller.onDismiss();
                    }
                }else {
                    if (null != selectedDays && selectedDays.getStartDate() != null && selectedDays.getEndDate() != null) {
                        // Press and lift both on selected days in dragging mode, without a long
                        // press, clear the selection and report it. A lift outside the selection
                        // in dragging mode does nothing.
                        if (dragging && selectedDays.isSelected(dateUp) && !longPressFired) {
                            selectedDays.setStartDate(null);
                            selectedDays.setEndDate(null);

                            updateMonthParams();
                            invalidate();
                            notifySelectionCleared();
                        } else if (!dragging) {
                            if (selectedDays.getStartDate().equals(selectedDays.getEndDate())) {
                                notifyDayClicked(selectedDays.getStartDate());
                            } else {
                                notifyRangeSelected(selectedDays.getStartDate(), selectedDays.getEndDate());
                            }
                        }
                    }
                }

                dragging = false;
                longPressFired = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                // Cancel resets the gesture state but keeps whatever selection has been built so
                // far.
                dragging = false;
                longPressFired = false;
                dragStartDate = null;
                lastDragDate = null;
                break;
        }

        return true;
    }

    private void animateToToday(){
        // Nothing happens when today's month is already shown, so no fade runs and the controller
        // is not told.
        if (displayedDate.getMonthOfYear() == today.getMonthOfYear() &&
                displayedDate.getYear() == today.getYear())
            return;

        if (!animating) {
            animating = true;

            displayedDate.setMonthOfYear(today.getMonthOfYear());
            displayedDate.setYear(today.getYear());

            // Fades out in 150 ms, reloads the month while the view is invisible, then posts a 150
            // ms fade-in; animating is only cleared and onMonthChanged only sent after the fade-in
            // ends.
            animate().alpha(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                        updateMonthParams();
                        invalidate();

                        post(() -> animate().alpha(1f)
                                .setDuration(150)
                                .withEndAction(() -> {
                                    animating = false;
                                    if (controller != null)
                                        controller.onMonthChanged();
                                }));
                    });

        }
    }

    private boolean isPrevButtonHit(float x, float y){
        return prevButtonBounds.contains((int) x, (int) y);
    }

    private boolean isNextButtonHit(float x, float y){
        return nextButtonBounds.contains((int) x, (int) y);
    }

    private boolean isTitleHit(float x, float y){
        return titleBounds.contains((int) x, (int) y);
    }

    private boolean isCloseButtonHit(float x, float y){
        return closeControlEnabled && closeButtonBounds.contains((int) x, (int) y);
    }

    public void scrollMonth(boolean next) {
        // The busy list is cleared even when the scroll is dropped because a fade is running.
        busyDays.clear();
        if (!animating) {
            animating = true;

            // Moves the shown month one step forward or back, crossing year ends.
            displayedDate.addMonths(next ? 1 : -1);

            animate().alpha(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                        updateMonthParams();
                        invalidate();

                        post(() -> animate().alpha(1f)
                                .setDuration(150)
                                .withEndAction(() -> {
                                    animating = false;
                                    if (controller != null)
                                        controller.onMonthChanged();
                                }));
                    });

        }
    }

    private void animateMonthChange() {
        if (!animating) {
            animating = true;

            // Puts the month at today's month and then one step off from it, in the direction
            // given to setParentCalendar.
            displayedDate.setMonthOfYear(today.getMonthOfYear());
            displayedDate.setYear(today.getYear());

            displayedDate.addMonths(forwardDirection ? 1 : -1);

            animate().alpha(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                        updateMonthParams();
                        invalidate();

                        post(() -> animate().alpha(1f)
                                .setDuration(150)
                                .withEndAction(() -> {
                                    animating = false;
                                    if (controller != null)
                                        controller.onMonthChanged();
                                }));
                    });

        }
    }

    public void onWeekStartChanged() {
        int startDay = controller != null ? controller.getFirstDayOfWeek() : 1;
        // The month is only rebuilt when the controller's week start differs from the current
        // weekStartDay.
        if (startDay != weekStartDay){
            updateMonthParams();
            invalidate();
        }
    }

    private boolean isBusyDay(List<Long> battery, long day){
        // A day counts as busy only when its start of day, in getCurrentTimezone(), equals a list
        // entry exactly, so entries must be start-of-day values in that zone.
        long monthRef = CalendarUtils.getStartOfDay(day, getCurrentTimezone()).getMillis();
        for (Long l:battery)
            if (l.equals(monthRef))
                return true;
        return false;
    }

    /**
     * Unlike clearing by touch, this does not call onSelectionCleared.
     */
    public void clearSelection(){
        selectedDays.setStartDate(null);
        selectedDays.setEndDate(null);

        updateMonthParams();
        invalidate();
    }

    public void setSelectionAvailable(boolean continuousSelection) {
        this.selectionAvailable = continuousSelection;
    }

    private void notifyDayClicked(LocalDate selectedDay){
        if (controller != null)
            controller.onDaySelected(this, selectedDay);
    }

    private void notifyRangeSelected(LocalDate startDate, LocalDate endDate){
        if (controller != null)
            controller.onDayRangeSelected(this, startDate, endDate);
    }

    private void notifySelectionCleared(){
        if (controller != null)
            controller.onSelectionCleared();
    }

    public void setDragSelectionCalendarViewController(IDragSelectionCalendarController dragCalendarController){
        this.controller = dragCalendarController;
    }

    public void setSelectedRange(long millisFrom, long millisTo){
        // The ends are swapped when from is later than to, then each is turned into a LocalDate in
        // the current time zone; the controller is not told.
        boolean ascending = millisFrom < millisTo;
        DateTime startDateTime = new DateTime(ascending ? millisFrom : millisTo, DateTimeZone.forTimeZone(getCurrentTimezone()));
        selectedDays.setStartDate(new LocalDate(startDateTime));
        DateTime endDateTime = new DateTime(ascending ? millisTo : millisFrom, DateTimeZone.forTimeZone(getCurrentTimezone()));
        selectedDays.setEndDate(new LocalDate(endDateTime));

        updateMonthParams();
        invalidate();
    }

    public void setParentCalendar(DragSelectionCalendarView parentCalendarView, boolean forward) {
        parentView = parentCalendarView;
        // Navigation in this view is repeated on the parent view; forward picks the direction used
        // by the parent's animateMonthChange.
        forwardDirection = forward;
    }
    public void setNeedCloseControl(boolean value) {
        closeControlEnabled = value;
        // Redraws so that the next drawMonthTitle computes the close button bounds.
        invalidate();
    }

}
