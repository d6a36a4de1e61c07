/*
 * Vertical RecyclerView of months, driven by a SimpleMonthAdapter built from the subclass's
 * controller. init runs from the constructor unless in edit mode, and installs a linear layout
 * manager, a scroll listener, the list styling and the adapter, in that order. Selection and
 * single-date mode are forwarded to the adapter. Two flags track programmatic scrolling:
 * scrollToSelectedMonthForDate sets isOnSelectedDate, and the first non-idle scroll not caused by
 * that call clears it, so a later call scrolls again.
 */
package com.seltania.vcalendar;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.Calendar;

abstract  public class AbstractVerticalCalendarRecyclerView extends RecyclerView {

    protected SimpleMonthAdapter mAdapter;
    protected Context     mContext;
    /**
     * Offset from the last onScrolled call; it is only updated while a child is attached.
     */
    protected long        mPreviousScrollPosition;
    protected
    int mCurrentScrollState = 0;
    protected int mPreviousScrollState = 0;
    private OnScrollListener onScrollListener;
    /**
     * True after a scroll to the selected date. While it is set, further
     * scrollToSelectedMonthForDate calls do nothing.
     */
    private boolean isOnSelectedDate = false;
    /**
     * True during a smooth scroll started by scrollToSelectedMonthForDate, so that scroll's own
     * state changes don't clear isOnSelectedDate. It is reset when the scroll goes idle.
     */
    private boolean performingScrollToDate = false;

    public AbstractVerticalCalendarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor no setup runs, so no adapter or layout manager exists there.
        if (!isInEditMode()) {
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
            init(context);
        }
    }

    public AbstractVerticalCalendarRecyclerView(Context context) {
        this(context, null);
    }

    public AbstractVerticalCalendarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The scroll listener must exist before setUpListView registers it, and setUpAdapter must
     * build mAdapter before setAdapter is called.
     */
    public void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        mContext = context;
        onScrollListener = new OnScrollListener() {
            /**
             * Records the last vertical scroll offset while a month view is shown.
             */
            @Override
            public void onScrolled(final RecyclerView view, final int scrollX, final int scrollY) {
                super.onScrolled(view, scrollX, scrollY);
                // The first child is cast to SimpleMonthView; with no children the callback
                // returns early.
                final SimpleMonthView child = (SimpleMonthView) view.getChildAt(0);
                if (child == null) {
                    return;
                }
                mPreviousScrollPosition = scrollY;
                mPreviousScrollState = mCurrentScrollState;

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != SCROLL_STATE_IDLE) {
                    if (isOnSelectedDate && !performingScrollToDate) {
                        isOnSelectedDate = false;
                    }
                } else if (newState == SCROLL_STATE_IDLE) {
                    if (performingScrollToDate) {
                        performingScrollToDate = false;
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        setUpListView();
        setUpAdapter();
        setAdapter(mAdapter);
    }

    /* Sets up the list view's animator, scrolling and fading edge. */protected void setUpListView() {
        setItemAnimator(new DefaultItemAnimator());
        setHasFixedSize(true);
        setVerticalScrollBarEnabled(false);
        addOnScrollListener(onScrollListener);
        setFadingEdgeLength(60);
    }

    /* Creates a new adapter if necessary and sets up its parameters. */ protected void setUpAdapter() {
        if (mAdapter == null) {
            // getController runs from the superclass constructor via init, so a subclass must be
            // able to supply it before its own fields are initialized.
            mAdapter = new SimpleMonthAdapter(getContext(), getController());
        }
        mAdapter.notifyDataSetChanged();
    }

    /* Set the selected dates so the SimpleMonthAdapter can highlight appropriate cells */ public void setSelectedDays(Calendar firstSelectedDate, Calendar secondSelectedDate) {
        if (mAdapter != null) {
            mAdapter.setSelectedDays(new CalendarDay(firstSelectedDate), new CalendarDay(secondSelectedDate));
        }
    }

    /* Set the selected dates so the SimpleMonthAdapter can highlight appropriate cells */ public void setSelectedDay(Calendar selectedDate) {
        if (mAdapter != null) {
            mAdapter.setSelectedDay(selectedDate != null ? new CalendarDay(selectedDate) : null);
        }
    }

    /* Scrolls the view to the given calendar */ public void scrollToSelectedMonthForDate(Calendar selectedCalendar, boolean smoothScroll) {
        if (mAdapter != null) {
            // Exceptions during the position lookup or the scroll are caught and ignored.
            if (!isOnSelectedDate) {
                try {
                    performingScrollToDate = true;
                    if (smoothScroll)
                        smoothScrollToPosition(mAdapter.getPositionForCalendarDay(new CalendarDay(selectedCalendar)));
                    else
                        getLayoutManager().scrollToPosition(mAdapter.getPositionForCalendarDay(new CalendarDay(selectedCalendar)));
                    isOnSelectedDate = true;
                    // An instant jump never reaches idle, so end the programmatic scroll here.
                    if (!smoothScroll)
                        performingScrollToDate = false;
                } catch (final Exception e) {
                }
            }

        }
    }

    public void setSingleDateMode(boolean singleDate) {
        if (mAdapter != null) {
            mAdapter.setSingleDateMode(singleDate);
        }
    }

    /**
     * Throws IllegalStateException when no adapter exists, for example in edit mode.
     */
    public boolean isInSingleDateMode() {
        if (mAdapter != null) {
            return mAdapter.isSingleDateMode();
        }
        throw new IllegalStateException("Adapter is not set");
    }

    abstract protected IDatePickerController getController();

    protected SimpleMonthAdapter getCalendarAdapter() {
        return mAdapter;
    }

    /**
     * Reads from the adapter directly, so it requires init to have run.
     */
    public SelectedDays getSelectedDays() {
        return mAdapter.getSelectedDays();
    }
}
