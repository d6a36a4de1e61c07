/*
 * Draws one month as a seven-column grid and turns taps into dates of that month. The constructor
 * sizes everything from screen density, builds the paints and weekday labels, then calls
 * setTimeZone before setMonth, because setMonth writes into the displayedDate that setTimeZone
 * creates. After that, callers drive the view through setMonthParams. viewYear, viewMonth and
 * weekStartDay feed getDayOffset, which onMeasure, drawMonthNums and getDayFromLocation all share,
 * so the measured rows, drawn cells and hit-tested cells line up. onDraw paints the title, the
 * weekday labels and the day numbers in that order.
 */
package com.seltania.vcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.MutableDateTime;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One month as a grid of day numbers under a title and a row of weekday labels. The month and the
 * selected days come in through setMonthParams ("year", "month", "week_start" and the
 * "selected_begin_*" / "selected_last_*" values, -1 for none); a tap on a day is reported to the
 * OnDayClickListener. Weekdays count 1 (Monday) to 7 (Sunday), months 1 to 12.
 */
public class SimpleMonthView extends View {

    /**
     * Called from onTouchEvent only for a finished tap on a day cell; the date always lies in
     * viewYear/viewMonth.
     */
    public interface OnDayClickListener {
        void onDayClick(SimpleMonthView view, LocalDate day);
    }

    /** Sizes (px) and colours the month is drawn with. */
    public static class MonthAttributes {
        /**
         * Text sizes reach the paints once, in the constructor, but the layout maths reads them on
         * every measure, draw and hit test. Changing one later therefore moves the layout without
         * resizing the text.
         */
        public int titleTextSize;
        public int titleTopPadding;
        public int dayLabelTextSize;
        public int dayLabelPadding;
        public int dayNumberTextSize;
        public int bottomPadding;
        public int selectionRadius;
        /**
         * Only dayNumberColor and highlightedDayNumberColor are read again on each draw. The other
         * colours reach their paints only in the constructor.
         */
        public int dayNumberColor = Color.rgb(0x42, 0x42, 0x42);
        public int otherMonthDayColor = Color.rgb(0xBD, 0xBD, 0xBD);
        public int highlightedDayNumberColor = Color.WHITE;
        public int selectionColor = Color.rgb(0x19, 0x76, 0xD2);
    }

    protected final MonthAttributes attributes = new MonthAttributes();
    /**
     * The number of grid columns; it is also the modulus of every weekday calculation below.
     */
    protected final int daysInWeek = 7;
    /**
     * Height of one week row in px, set to 40dp in the constructor.
     */
    protected int rowHeight;
    protected int viewWidth;
    /**
     * Joda weekday (1 = Monday ... 7 = Sunday) shown in the first column; setMonthParams replaces
     * out-of-range values with 1.
     */
    protected int weekStartDay = 1;
    protected int viewMonth;
    protected int viewYear;
    protected int currentYear;
    protected String monthTitle = "";
    /**
     * -1 means no selection. A real year, month and day never equal -1, so the drawing checks
     * simply never match.
     */
    protected int selectedBeginDay = -1;
    protected int selectedBeginMonth = -1;
    protected int selectedBeginYear = -1;
    protected int selectedLastDay = -1;
    protected int selectedLastMonth = -1;
    protected int selectedLastYear = -1;
    /**
     * Computed only in setTimeZone, which the constructor also calls; drawMonthNums compares
     * against it for the today ring.
     */
    protected LocalDate today;
    /**
     * Held at the first instant of the shown month; only used to format the title.
     */
    protected MutableDateTime displayedDate;
    protected MutableDateTime dayCursor;
    /**
     * Short weekday names keyed by Joda weekday 1..7, filled once in the constructor.
     */
    protected final SparseArray<String> dayOfWeekLabels = new SparseArray<>();
    /**
     * Formatted day numbers kept for the life of the view, so onDraw does not build new strings
     * every frame.
     */
    protected final SparseArray<String> dayNumberCache = new SparseArray<>();

    protected final Paint monthTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint dayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint dayNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint todayCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint headerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TimeZone timeZone = TimeZone.getDefault();
    private OnDayClickListener onDayClickListener;

    public SimpleMonthView(Context context) {
        this(context, null);
    }

    public SimpleMonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // dp values become px by truncation, e.g. at density 2.75 the 16dp title is 44px and the
        // 11dp label is (int) 30.25 = 30px.
        float density = getResources().getDisplayMetrics().density;
        attributes.titleTextSize = (int) (16 * density);
        attributes.titleTopPadding = (int) (12 * density);
        attributes.dayLabelTextSize = (int) (11 * density);
        attributes.dayLabelPadding = (int) (6 * density);
        attributes.dayNumberTextSize = (int) (14 * density);
        attributes.bottomPadding = (int) (8 * density);
        attributes.selectionRadius = (int) (16 * density);
        rowHeight = (int) (40 * density);

        monthTitlePaint.setTextSize(attributes.titleTextSize);
        monthTitlePaint.setFakeBoldText(true);
        monthTitlePaint.setTextAlign(Paint.Align.CENTER);
        monthTitlePaint.setColor(attributes.dayNumberColor);
        dayLabelPaint.setTextSize(attributes.dayLabelTextSize);
        dayLabelPaint.setTextAlign(Paint.Align.CENTER);
        dayLabelPaint.setColor(attributes.otherMonthDayColor);
        dayNumberPaint.setTextSize(attributes.dayNumberTextSize);
        dayNumberPaint.setTextAlign(Paint.Align.CENTER);
        dayNumberPaint.setColor(attributes.dayNumberColor);
        selectionPaint.setColor(attributes.selectionColor);
        todayCirclePaint.setColor(attributes.selectionColor);
        todayCirclePaint.setStyle(Paint.Style.STROKE);
        todayCirclePaint.setStrokeWidth(density);
        headerLinePaint.setColor(attributes.otherMonthDayColor);

        // Moves one date through each weekday of its week and formats it as a short name ("EEE")
        // in the default locale.
        MutableDateTime labels = new MutableDateTime();
        for (int day = 1; day <= daysInWeek; day++) {
            labels.setDayOfWeek(day);
            dayOfWeekLabels.put(day, labels.toString("EEE", Locale.getDefault()));
        }
        setTimeZone(timeZone);
        LocalDate now = LocalDate.now(DateTimeZone.forTimeZone(timeZone));
        setMonth(now.getYear(), now.getMonthOfYear());
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.onDayClickListener = listener;
    }

    /** The zone that decides which day is today; a null zone means the device's. */
    public void setTimeZone(TimeZone timeZone) {
        // A null argument falls back to the device zone, so the timeZone field is never null.
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        DateTimeZone zone = DateTimeZone.forTimeZone(this.timeZone);
        today = LocalDate.now(zone);
        currentYear = today.getYear();
        // The first call creates the date; later calls keep the same instant and only change its
        // zone.
        displayedDate = displayedDate == null ? new MutableDateTime(zone) : new MutableDateTime(displayedDate.getMillis(), zone);
        dayCursor = new MutableDateTime(zone);
    }

    public TimeZone getCurrentTimezone() {
        return timeZone;
    }

    /**
     * Each call overwrites all six selection values, so a key left out clears that part of the
     * selection to -1. week_start and the month change only when their keys are present, and month
     * needs year too.
     */
    public void setMonthParams(HashMap<String, Integer> params) {
        selectedBeginYear = value(params, "selected_begin_year");
        selectedBeginMonth = value(params, "selected_begin_month");
        selectedBeginDay = value(params, "selected_begin_day");
        selectedLastYear = value(params, "selected_last_year");
        selectedLastMonth = value(params, "selected_last_month");
        selectedLastDay = value(params, "selected_last_day");
        if (params.containsKey("week_start"))
            weekStartDay = params.get("week_start") >= 1 && params.get("week_start") <= 7 ? params.get("week_start") : 1;
        if (params.containsKey("year") && params.containsKey("month"))
            setMonth(params.get("year"), params.get("month"));
        invalidate();
    }

    /**
     * Returns -1 for an absent key and for a key that maps to null.
     */
    private static int value(HashMap<String, Integer> params, String key) {
        Integer value = params.get(key);
        return value == null ? -1 : value;
    }

    /**
     * The month runs from 1 to 12. Joda rejects a month or year it cannot build a date from by
     * throwing in setDate.
     */
    private void setMonth(int year, int month) {
        viewYear = year;
        viewMonth = month;
        displayedDate.setDate(year, month, 1);
        displayedDate.setMillisOfDay(0);
        monthTitle = getMonthAndYearString();
    }

    /** Cells in the first row that belong to the previous month. */
    protected int getDayOffset() {
        // Worked example: a month that starts on Wednesday (3) with weeks starting Monday (1)
        // gives (3 - 1 + 7) % 7 = 2 blank cells. With weeks starting Sunday (7) it gives (3 - 7 +
        // 7) % 7 = 3.
        int firstDay = new LocalDate(viewYear, viewMonth, 1).getDayOfWeek();
        return (firstDay - weekStartDay + daysInWeek) % daysInWeek;
    }

    protected int getMonthHeaderHeight() {
        // At density 1 this is 12 + 16*2 + 11 + 6*2 = 67px. drawMonthNums and getDayFromLocation
        // also start the grid at this height.
        return attributes.titleTopPadding + attributes.titleTextSize * 2 + attributes.dayLabelTextSize + attributes.dayLabelPadding * 2;
    }

    protected String getMonthAndYearString() {
        return displayedDate.toString("MMMM yyyy", Locale.getDefault());
    }

    /**
     * The string is built with the locale active at first use; a later locale change does not
     * re-format cached entries.
     */
    protected String formatDayNumber(int day) {
        String value = dayNumberCache.get(day);
        if (value == null) {
            value = String.format(Locale.getDefault(), "%d", day);
            dayNumberCache.put(day, value);
        }
        return value;
    }

    private int rowCount() {
        // Ceiling division of the cells used by the month. Offset 2 with 31 days gives (2 + 31 +
        // 6) / 7 = 5 rows; offset 6 with 31 days gives 43 / 7 = 6 rows.
        return (getDayOffset() + CalendarUtils.getDaysInMonth(viewMonth, viewYear) + daysInWeek - 1) / daysInWeek;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode, and the height ignores the spec. At
        // density 1 a five-row month is 67 + 40*5 + 8 = 275px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMonthHeaderHeight() + rowHeight * rowCount() + attributes.bottomPadding);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read again here because a draw can come before onSizeChanged has stored the width.
        viewWidth = getWidth();
        drawMonthTitle(canvas);
        drawMonthDayLabels(canvas);
        drawMonthNums(canvas);
    }

    protected void drawMonthTitle(Canvas canvas) {
        canvas.drawText(monthTitle, viewWidth / 2f, attributes.titleTopPadding + attributes.titleTextSize, monthTitlePaint);
    }

    protected void drawMonthDayLabels(Canvas canvas) {
        // Baseline of the weekday labels, placed half a label height plus one padding above the
        // grid top.
        int y = getMonthHeaderHeight() - (attributes.dayLabelTextSize / 2 + attributes.dayLabelPadding);
        // The half-column width is an integer. A 360px view gives 360 / 14 = 25, so the column
        // centres fall at 25, 75, ... 325, and the leftover pixels stay at the right edge.
        int dayWidthHalf = viewWidth / (daysInWeek * 2);
        for (int i = 0; i < daysInWeek; i++) {
            // Maps column i to a Joda weekday. With weekStartDay 7, column 0 gets (0 + 6) % 7 + 1
            // = 7 (Sunday) and column 1 gets 1 (Monday).
            int day = (i + weekStartDay - 1) % daysInWeek + 1;
            canvas.drawText(dayOfWeekLabels.get(day), (2 * i + 1) * dayWidthHalf, y, dayLabelPaint);
        }
    }

    protected void drawMonthNums(Canvas canvas) {
        // Baseline of the first row, about halfway down it. At density 1 this is (40 + 14) / 2 - 1
        // + 67 = 93.
        int y = (rowHeight + attributes.dayNumberTextSize) / 2 - 1 + getMonthHeaderHeight();
        int dayWidthHalf = viewWidth / (daysInWeek * 2);
        int column = getDayOffset();
        int days = CalendarUtils.getDaysInMonth(viewMonth, viewYear);
        for (int day = 1; day <= days; day++) {
            int x = (2 * column + 1) * dayWidthHalf;
            // Only the begin and last days are filled; days between them get no mark.
            boolean selected = (viewYear == selectedBeginYear && viewMonth == selectedBeginMonth && day == selectedBeginDay)
                    || (viewYear == selectedLastYear && viewMonth == selectedLastMonth && day == selectedLastDay);
            boolean isToday = today.getYear() == viewYear && today.getMonthOfYear() == viewMonth && today.getDayOfMonth() == day;
            if (selected) {
                // y is a text baseline, so the circle centre is raised by a third of the text size
                // to sit around the digits.
                canvas.drawCircle(x, y - attributes.dayNumberTextSize / 3f, attributes.selectionRadius, selectionPaint);
                // dayNumberPaint is shared by every cell, so its colour is set again for each day.
                dayNumberPaint.setColor(attributes.highlightedDayNumberColor);
            } else {
                if (isToday)
                    canvas.drawCircle(x, y - attributes.dayNumberTextSize / 3f, attributes.selectionRadius, todayCirclePaint);
                dayNumberPaint.setColor(attributes.dayNumberColor);
            }
            canvas.drawText(formatDayNumber(day), x, y, dayNumberPaint);
            column++;
            // After the seventh column the next day wraps to column 0 of the next row.
            if (column == daysInWeek) {
                column = 0;
                y += rowHeight;
            }
        }
    }

    /** The day of this month under the point, or null outside the grid. */
    protected LocalDate getDayFromLocation(float x, float y) {
        // Before the first onSizeChanged, viewWidth is 0, so the current width is used instead.
        int width = viewWidth > 0 ? viewWidth : getWidth();
        // There is no lower limit on y. A row below the last one yields a day past the month's
        // end, which the check after the calculation rejects.
        if (width <= 0 || x < 0 || x > width || y < getMonthHeaderHeight())
            return null;
        int row = (int) (y - getMonthHeaderHeight()) / rowHeight;
        // Worked example: width 350 and x 120 give column (int) (120 * 7 / 350) = 2. With offset 2
        // and row 1, that is day 2 - 2 + 1 + 7 = 8.
        int day = (int) (x * daysInWeek / width) - getDayOffset() + 1 + row * daysInWeek;
        if (day < 1 || day > CalendarUtils.getDaysInMonth(viewMonth, viewYear))
            return null;
        return new LocalDate(viewYear, viewMonth, day);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a finger reports a day; other actions just fall through.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LocalDate day = getDayFromLocation(event.getX(), event.getY());
            if (day != null && onDayClickListener != null) {
                onDayClickListener.onDayClick(this, day);
                return true;
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture, and
        // so ACTION_UP, coming to this view.
        return true;
    }
}
