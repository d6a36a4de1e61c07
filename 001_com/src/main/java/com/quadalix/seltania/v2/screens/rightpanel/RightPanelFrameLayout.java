/*
 * Runs a side panel that lays out by hand a toolbar, two linked month calendars, a four-row task
 * summary and a task editor that slides down from the top. Summary counts come from four
 * background fetches that differ only in their query string, and are then written into the text
 * views. Clicking a summary row posts that same query as a search event on the bus. Calendar
 * callbacks (single day, range, clear) change one shared SearchMetaData and push it through a
 * debounced subject to the listener given to setCalendarListener, which has to be called before
 * any of those callbacks because they dereference searchMetaData. The editor is opened and closed
 * with translation animations, tracked by editorOpen and animating, and bus subscriptions live
 * from attach to detach.
 */
package com.quadalix.seltania.v2.screens.rightpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltania.vcalendar.DragSelectionCalendarView;
import com.seltania.vcalendar.IDragSelectionCalendarController;
import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventSummarySearch;
import com.quadalix.seltania.svc.broadcastevents.uievents.editor.EventEditorDidClose;
import com.quadalix.seltania.svc.broadcastevents.uievents.editor.EventTabletEditorShouldClose;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTaskListDidReload;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.tasks.calendar.DragSelectionCalendarListener;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorFragment;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class RightPanelFrameLayout extends FrameLayout implements IDragSelectionCalendarController {

    public static final String TAG_TASK_EDITOR_FRAGMENT = "RP_taskEditorFragment";
    private int width;
    private int height;
    private float density;
    /**
     * Both values start in dp and are turned into pixels once in initView. With density 2.0, gap 8
     * becomes 16 px, and padding stays 0 at any density.
     */
    private int padding = 0;
    private int gap = 8;
    /**
     * Logical open state of the editor. showEditor sets it before animating and hideEditor clears
     * it right after starting its animation. Layout restore, long-press placement and refreshAll
     * read it.
     */
    private boolean editorOpen;
    /**
     * Bound to the main looper, so posted editor show and hide calls run on the UI thread in a
     * later message, not inside the caller.
     */
    private android.os.Handler handler;

    @BindView(R.id.v2_right_panel_summary_done_today_counter)
    TextView doneTodayCounterText;
    @BindView(R.id.v2_right_panel_summary_done_today_text)
    TextView doneTodayText;
    @BindView(R.id.v2_right_panel_summary_due_today_counter)
    TextView dueTodayCounterText;
    @BindView(R.id.v2_right_panel_summary_due_today_text)
    TextView dueTodayText;
    @BindView(R.id.v2_right_panel_summary_due_tomorrow_counter)
    TextView dueTomorrowCounterText;
    @BindView(R.id.v2_right_panel_summary_due_tomorrow_text)
    TextView dueTomorrowText;
    @BindView(R.id.v2_right_panel_summary_overdue_counter)
    TextView overdueCounterText;
    @BindView(R.id.v2_right_panel_summary_overdue_text)
    TextView overdueText;

    @BindView(R.id.v2_right_panel_first_cal_container)
    View firstCalendarContainer;
    @BindView(R.id.v2_right_panel_second_cal_container)
    View secondCalendarContainer;
    @BindView(R.id.v2_right_panel_summary_due_today_icon_day)
    TextView summaryDueTodayIconDay;
    @BindView(R.id.v2_right_panel_summary_due_tomorrow_icon_day)
    TextView summaryDueTomorrowIconDay;
    @BindView(R.id.v2_right_panel_summary_main_container)
    View summaryContainer;
    @BindView(R.id.v2_right_panel_task_editor_container)
    FrameLayout taskEditorContainer;
    @BindView(R.id.v2_right_panel_toolbar)
    Toolbar toolbar;
    @BindView(R.id.v2_right_panel_calendar_first)
    DragSelectionCalendarView calendarFirst;
    @BindView(R.id.v2_right_panel_calendar_next)
    DragSelectionCalendarView calendarSecond;

    /**
     * Written by the background part of refreshSummaryCounts and read by updateSummaryTexts. If
     * the task list lookup returns null, they keep their previous values.
     */
    int overdueCount = 0;
    int dueTodayCount = 0;
    int doneTodayCount = 0;
    int dueTomorrowCount = 0;

    private Task selectedTask;
    /**
     * Looked up from the hosting activity's fragment manager, never created here, so every use
     * checks it for null first.
     */
    TaskEditorFragment taskEditorFragment;

    /**
     * True from the start of a show or hide animation until it ends or is cancelled. A non-forced
     * closeEditor does nothing while it is true.
     */
    private boolean animating;

    private boolean isTablet;

    private DragSelectionCalendarListener calendarListener;
    private PublishSubject<SearchMetaData> dateSelectionSubject;
    private Disposable selectionDisposable;
    /**
     * The popup and its 1x1 transparent anchor view exist only while a long-press menu is showing.
     * dismissPopupMenu and the popup's dismiss listener clean them up.
     */
    private PopupMenu popupMenu;
    private View anchorView;
    /**
     * Shared by reference with the listener's owner and changed in place by the selection
     * callbacks. It is replaced by setCalendarListener and by applySearchMetaData.
     */
    private SearchMetaData searchMetaData;

    /**
     * A fresh container is built on every subscribeBus, and unsubscribeBus clears it.
     */
    private CompositeDisposable disposables;

    public RightPanelFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public RightPanelFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so initView runs once for every construction path.
     */
    public RightPanelFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Casts the context to MainAppActivity, so the panel only works when inflated inside that
     * activity. The container is hidden and shifted up by its own height. Before the first layout
     * that height is 0, so the real offset comes later from hideEditor(false) in
     * runAfterFirstLayout.
     */
    private void initEditorFragment() {
        if (taskEditorFragment == null) {
            taskEditorFragment = (TaskEditorFragment) ((MainAppActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.editorFragment);
            taskEditorContainer.setVisibility(View.GONE);
            taskEditorContainer.setTranslationY(-taskEditorContainer.getHeight());
        }
    }

    private void dismissPopupMenu() {
        if (popupMenu != null)
            popupMenu.dismiss();
    }

    /**
     * Order matters here. Density scaling must happen before measuring uses padding and gap, and
     * inflating and binding must happen before initEditorFragment and setupCalendars touch bound
     * views. The counts refresh goes last because its result writes into bound text views.
     */
    private void initView() {
        handler = new android.os.Handler(Looper.getMainLooper());

        density = getContext().getResources().getDisplayMetrics().density;

        // Compound assignment with a float narrows back to int. For example, gap 8 at density 2.75
        // gives 22.
        padding *= density;
        gap *= density;

        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_right_panel, this, true);

        // Binds the @BindView fields and the @OnClick handlers against the children inflated just
        // above.
        ButterKnife.bind(this, this);

        isTablet = ViewUtils.isTabletVersion(getContext());

        initEditorFragment();

        setupCalendars();

        refreshSummaryCounts();
    }

    /**
     * Runs four fetches on one task list, identical except for the query string, and keeps only
     * the size of each result. onSuccess then pushes all four counts to the views at once.
     */
    private void refreshSummaryCounts() {
        new RTAsyncTask() {
            @Override
            protected void doInBackground() throws Throwable {
                TaskList list = A2DOApplication.getTodoDAO().getTaskListByType(1);

                if (list != null) {
                    overdueCount = A2DOApplication.getTodoDAO().fetchTasks(list, null, list.getSortBy(), list.getSortOrder(),
                            list.isInFocusMode(), false, true, "type: tasksoverdue", 0L, 0L, false,
                            false, false, 250, false)
                            .getAllFetchedItems().size();
                    dueTodayCount = A2DOApplication.getTodoDAO().fetchTasks(list, null, list.getSortBy(), list.getSortOrder(),
                            list.isInFocusMode(), false, true, "type: duetoday", 0L, 0L, false,
                            false, false, 250, false)
                            .getAllFetchedItems().size();
                    doneTodayCount = A2DOApplication.getTodoDAO().fetchTasks(list, null, list.getSortBy(), list.getSortOrder(),
                            list.isInFocusMode(), false, true, "type: donetoday", 0L, 0L, false,
                            false, false, 250, false)
                            .getAllFetchedItems().size();
                    dueTomorrowCount = A2DOApplication.getTodoDAO().fetchTasks(list, null, list.getSortBy(), list.getSortOrder(),
                            list.isInFocusMode(), false, true, "type: duetomorrow", 0L, 0L, false,
                            false, false, 250, false)
                            .getAllFetchedItems().size();
                }
            }

            // Called only when doInBackground completes without throwing, so a failed fetch leaves
            // the texts as they were.
            @Override
            protected void onSuccess() {
                updateSummaryTexts();
            }
        }.execute();
    }

    /**
     * Each calendar reports its events to this panel as controller and is linked to the other as
     * its parent. The first is linked with false, and the second with true after
     * scrollMonth(true).
     */
    private void setupCalendars() {
        if (calendarFirst != null) {
            calendarFirst.setDragSelectionCalendarViewController(this);
            calendarFirst.setSelectionAvailable(true);
            calendarFirst.setParentCalendar(calendarSecond, false);
        }

        if (calendarSecond != null) {
            calendarSecond.setDragSelectionCalendarViewController(this);
            calendarSecond.setSelectionAvailable(true);
            calendarSecond.scrollMonth(true);
            calendarSecond.setParentCalendar(calendarFirst, true);
        }
    }

    /**
     * Each of the four rows fills a one-placeholder format string with the word for nothing, task
     * or tasks, chosen by its count. The counter is blank at zero and shows the number otherwise.
     * For example, overdueCount 3 picks the tasks word and the counter shows "3". Counts come from
     * list sizes, so the three branches cover every value.
     */
    private void updateSummaryTexts() {
        Resources r = getResources();

        String txt = r.getString(R.string.v2_summary_overdue);

        if (overdueCount == 0) {
            overdueText.setText(String.format(txt, r.getString(R.string.v2_summary_nothing)));
            overdueCounterText.setText("");
        } else if (overdueCount == 1) {
            overdueText.setText(String.format(txt, r.getString(R.string.v2_summary_task)));
            overdueCounterText.setText(String.valueOf(overdueCount));
        } else if (overdueCount > 1) {
            overdueText.setText(String.format(txt, r.getString(R.string.v2_summary_tasks)));
            overdueCounterText.setText(String.valueOf(overdueCount));
        }

        txt = r.getString(R.string.v2_summary_due_today);

        if (dueTodayCount == 0) {
            dueTodayText.setText(String.format(txt, r.getString(R.string.v2_summary_nothing)));
            dueTodayCounterText.setText("");
        } else if (dueTodayCount == 1) {
            dueTodayText.setText(String.format(txt, r.getString(R.string.v2_summary_task)));
            dueTodayCounterText.setText(String.valueOf(dueTodayCount));
        } else if (dueTodayCount > 1) {
            dueTodayText.setText(String.format(txt, r.getString(R.string.v2_summary_tasks)));
            dueTodayCounterText.setText(String.valueOf(dueTodayCount));
        }

        txt = r.getString(R.string.v2_summary_done_today);

        if (doneTodayCount == 0) {
            doneTodayText.setText(String.format(txt, r.getString(R.string.v2_summary_nothing)));
            doneTodayCounterText.setText("");
        } else if (doneTodayCount == 1) {
            doneTodayText.setText(String.format(txt, r.getString(R.string.v2_summary_task)));
            doneTodayCounterText.setText(String.valueOf(doneTodayCount));
        } else if (doneTodayCount > 1) {
            doneTodayText.setText(String.format(txt, r.getString(R.string.v2_summary_tasks)));
            doneTodayCounterText.setText(String.valueOf(doneTodayCount));
        }

        txt = r.getString(R.string.v2_summary_due_tomorrow);

        if (dueTomorrowCount == 0) {
            dueTomorrowText.setText(String.format(txt, r.getString(R.string.v2_summary_nothing)));
            dueTomorrowCounterText.setText("");
        } else if (dueTomorrowCount == 1) {
            dueTomorrowText.setText(String.format(txt, r.getString(R.string.v2_summary_task)));
            dueTomorrowCounterText.setText(String.valueOf(dueTomorrowCount));
        } else if (dueTomorrowCount > 1) {
            dueTomorrowText.setText(String.format(txt, r.getString(R.string.v2_summary_tasks)));
            dueTomorrowCounterText.setText(String.valueOf(dueTomorrowCount));
        }

        // The icon day numbers use the user's time zone, not the device's. On 31 January they show
        // 31 and 1.
        LocalDate todayDate = LocalDate.now(DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));
        int today = todayDate.getDayOfMonth();
        int tomorrow = todayDate.plusDays(1).getDayOfMonth();

        summaryDueTodayIconDay.setText(String.valueOf(today));
        summaryDueTomorrowIconDay.setText(String.valueOf(tomorrow));
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Both date bounds are reset to 0 in place. The listener is notified through the debounced
     * subject only when one is registered, and then both calendars drop their visual selection.
     */
    @Override
    public void onSelectionCleared() {
        searchMetaData.setDateFrom(0);
        searchMetaData.setDateTo(0);

        if (calendarListener != null)
            dateSelectionSubject.onNext(searchMetaData);

        calendarFirst.clearSelection();
        calendarSecond.clearSelection();
    }

    /**
     * Forwarded so the listener can, for example, reload busy days for the newly shown months.
     */
    @Override
    public void onMonthChanged() {
        if (calendarListener != null)
            calendarListener.onCalendarChanged();
    }

    /**
     * Both calendars redraw with the current week start, and any open long-press menu is closed,
     * since its day may have moved.
     */
    public void resetCalendars() {
        calendarFirst.onWeekStartChanged();
        calendarSecond.onWeekStartChanged();
        dismissPopupMenu();
    }

    /**
     * Requests a layout and waits for the next global layout pass, when container heights are
     * known. It then snaps the editor to its current open or closed state without animation.
     */
    public void runAfterFirstLayout() {
        requestLayout();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting defers the snap past the layout callback, so the animators read the
                // final heights.
                handler.post(() -> {
                    if (editorOpen)
                        showEditor(false);
                    else
                        hideEditor(false);
                });
                // Removing the listener makes the snap happen once per call, not on every later
                // layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public long getFirstDayOfMonthFirstCal() {
        return calendarFirst.getFirstDayOfMonth();
    }

    public long getFirstDayOfMonthSecondCal() {
        return calendarSecond.getFirstDayOfMonth();
    }

    /**
     * Calendars ask their controller for the week start, so changing TimeUtils' setting and
     * calling resetCalendars updates both.
     */
    @Override
    public int getFirstDayOfWeek() {
        return TimeUtils.getWeekStartIndex();
    }

    public long getLastDayOfMonthFirstCal() {
        return calendarFirst.getLastDayOfMonth();
    }

    public long getLastDayOfMonthSecondCal() {
        return calendarSecond.getLastDayOfMonth();
    }

    public TaskEditorFragment getTaskEditorFragment() {
        if (taskEditorFragment != null) {
            return taskEditorFragment;
        }
        return null;
    }

    /**
     * Attach and detach pair up, so a panel that is re-attached gets fresh subscriptions and a
     * detached one stops reacting.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        subscribeBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribeBus();
    }

    /**
     * Forced, so it closes even in the middle of an animation.
     */
    public void onEventTabletEditorShouldClose(EventTabletEditorShouldClose event) {
        closeEditor(true, true);
    }

    public void onEventTaskListDidReload(EventTaskListDidReload event) {
        refreshSummaryCounts();
    }

    /**
     * Children are placed by hand from their measured heights. For example, with height 1000,
     * toolbar 100, calendars 300, summary 250, padding 0 and gap 16, the first calendar spans 116
     * to 416 and the second 416 to 716, and the summary is pinned to the bottom at 750 to 1000.
     * The editor is always laid out at the top, and only translationY moves it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int toolbarHeight = toolbar.getMeasuredHeight();
        int summaryHeight = summaryContainer.getMeasuredHeight();
        int calendarHeight = firstCalendarContainer.getMeasuredHeight();
        int taskEditorHeight = taskEditorContainer.getMeasuredHeight();

        // True when the space left under the toolbar and both calendars is smaller than the
        // summary. The summary is then laid out with zero height at the bottom edge.
        boolean needsScrolling = ((height - toolbarHeight - calendarHeight * 2) < summaryHeight);

        taskEditorContainer.layout(0, 0, width, taskEditorHeight);

        toolbar.layout(0, 0, width, toolbarHeight);

        firstCalendarContainer.layout(padding, padding + gap + toolbarHeight, width - padding, toolbarHeight + calendarHeight + padding + gap);

        int calendarSecondTop = toolbarHeight + calendarHeight + padding * 2 + gap;
        int calendarSecondBottom = calendarSecondTop + calendarHeight + summaryContainer.getMeasuredHeight();

        // not enough room for the second calendar and the summary: push the second calendar below the visible area
        if (calendarSecondBottom > height) {
            calendarSecondTop = height;
            needsScrolling = (height - toolbarHeight - calendarHeight) < summaryHeight;
        }

        secondCalendarContainer.layout(padding, calendarSecondTop,  width - padding, calendarSecondTop + calendarHeight);
        summaryContainer.layout(0,needsScrolling ? height : height - summaryHeight, width,height);
    }

    /**
     * Uses the given sizes whatever the spec modes are. Children get exact widths and
     * unconstrained heights, except the editor, whose height is computed here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isTablet = ViewUtils.isTabletVersion(getContext());

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        toolbar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        firstCalendarContainer.measure(MeasureSpec.makeMeasureSpec(width - padding * 2, MeasureSpec.EXACTLY),
                                       MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        secondCalendarContainer.measure(MeasureSpec.makeMeasureSpec(width - padding * 2, MeasureSpec.EXACTLY),
                                       MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        summaryContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                 MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // the editor takes the room left above one calendar, but at least one and a half calendars
        int taskEditorHeight = this.height - calendarFirst.getMeasuredHeight() - padding * 4 - gap;
        // With height 1000, calendar 300, padding 0 and gap 16, the room is 684 and the minimum
        // 450, so 684 stays. With height 700, the room of 384 rises to 450, and since 300 + 450
        // reaches 700, the editor takes the full 700.
        int minTaskEditorHeight = (int) (calendarFirst.getMeasuredHeight() * 1.5F);

        if (taskEditorHeight < minTaskEditorHeight) {
            taskEditorHeight = minTaskEditorHeight;
        }

        // When one calendar plus the editor would fill the panel, the editor covers the whole
        // height.
        if (calendarFirst.getMeasuredHeight() + taskEditorHeight >= this.height) {
            taskEditorHeight = this.height;
        }

        taskEditorContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(taskEditorHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isTablet = ViewUtils.isTabletVersion(getContext());
    }

    /**
     * Each summary row posts the same query string its count was fetched with, so the search shows
     * the tasks that were counted.
     */
    @OnClick(R.id.v2_right_panel_summary_done_today_section)
    public void onSummaryDoneTodayClick() {
        RxBus.instance.postAsync(new EventSummarySearch("type: donetoday"));
    }

    @OnClick(R.id.v2_right_panel_summary_due_today_section)
    public void onSummaryDueTodayClick() {
        RxBus.instance.postAsync(new EventSummarySearch("type: duetoday"));
    }

    @OnClick(R.id.v2_right_panel_summary_due_tomorrow_section)
    public void onSummaryDueTomorrowClick() {
        RxBus.instance.postAsync(new EventSummarySearch("type: duetomorrow"));
    }

    @OnClick(R.id.v2_right_panel_summary_overdue_section)
    public void onSummaryOverdueClick() {
        RxBus.instance.postAsync(new EventSummarySearch("type: tasksoverdue"));
    }

    /**
     * clear disposes the subscriptions but keeps the container, and the next subscribeBus replaces
     * it anyway.
     */
    @DebugLog
    public void unsubscribeBus() {
        if (disposables != null)
            disposables.clear();
    }

    /**
     * Reload events are kept only when their count is 1. Both streams are debounced by 100 ms, so
     * a burst of events leads to one refresh or close, handled on the main thread. An error is
     * logged, and under RxJava rules it ends that subscription.
     */
    @DebugLog
    public void subscribeBus() {
        disposables = new CompositeDisposable();

        disposables.add(RxBus.instance.asObservable()
                .filter(o -> (o instanceof EventTaskListDidReload))
                .map(o -> (EventTaskListDidReload) o)
                .filter(event -> event.getCount() == 1)
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventTaskListDidReload,
                        e -> Log.error("BUS", "Right panel Bus Error: " + e)));

        disposables.add(RxBus.instance.asObservable()
                .filter(o -> (o instanceof EventTabletEditorShouldClose))
                .map(o -> (EventTabletEditorShouldClose) o)
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventTabletEditorShouldClose,
                        e -> Log.error("BUS", "Right panel Bus Error: " + e)));
    }

    /**
     * Returns false and does nothing only when the editor is already open and an animation was
     * asked for. A non-animated call always runs with zero duration, which lets layout restoration
     * snap positions. editorOpen is set before the animation starts.
     */
    @DebugLog
    private boolean showEditor(boolean animate) {
        if (editorOpen && animate)
            return false;

        editorOpen = true;

        int duration = animate ? 300 : 0;

        animating = true;

        AnimatorSet set = new AnimatorSet();

        Animator anim1 = ObjectAnimator.ofFloat(taskEditorContainer, "translationY", taskEditorContainer.getTranslationY(), 0);
        anim1.setDuration(duration);

        // Both calendars move down by the editor height minus the toolbar height, which is the
        // toolbar's slot that the editor takes over. For example, 684 - 100 shifts them by 584 px.
        Animator anim2 = ObjectAnimator.ofFloat(firstCalendarContainer, "translationY", firstCalendarContainer.getTranslationY(), (taskEditorContainer.getHeight() - toolbar.getHeight()));
        anim2.setDuration(duration);

        Animator anim4 = ObjectAnimator.ofFloat(secondCalendarContainer, "translationY", secondCalendarContainer.getTranslationY(), (taskEditorContainer.getHeight() - toolbar.getHeight()));
        anim4.setDuration(duration);

        // Fades the toolbar to 0 and holds it there, then makes it GONE when this animator ends.
        Animator anim3 = ObjectAnimator.ofFloat(toolbar, "alpha", toolbar.getAlpha(), 0, 0);
        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                toolbar.setVisibility(View.GONE);
            }
        });
        anim3.setDuration(duration);

        // The editor slide and both calendar moves run together, and the toolbar fade starts after
        // them.
        set.play(anim1).with(anim2).with(anim4).before(anim3);

        set.setInterpolator(new DecelerateInterpolator());

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                if (taskEditorFragment != null)
                    taskEditorFragment.onEditorShown();
            }

            // The container is made visible when the set starts, so the slide is seen, and the
            // fragment hears onEditorShowing before onEditorShown.
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (taskEditorContainer != null)
                    taskEditorContainer.setVisibility(View.VISIBLE);

                if (taskEditorFragment != null)
                    taskEditorFragment.onEditorShowing();
            }
        });

        set.start();
        return true;
    }

    /**
     * Any edit in progress is discarded before the new task is loaded. Nothing happens without an
     * editor fragment.
     */
    @DebugLog
    public void showTask(Task task, boolean animate) {
        if (taskEditorFragment != null) {
            if (taskEditorFragment.isEditing())
                taskEditorFragment.discardChanges();
            editTask(task, animate);
        }
    }

    /**
     * Ignored for a null task or a missing fragment. The task is loaded without showing it, a
     * layout is requested, and showEditor is posted to run in a later main-thread message.
     */
    @DebugLog
    public void editTask(Task task, boolean animate) {
        if (taskEditorFragment != null && task != null) {
            selectedTask = task;
            taskEditorFragment.setTask(task, false);
            requestLayout();
            handler.post(() -> {
                showEditor(animate);
            });
        }
    }

    /**
     * A non-forced close needs an open editor with no animation running, while a forced one always
     * proceeds. EventEditorDidClose is posted right away, before the posted hide runs. The return
     * value says whether a close was scheduled.
     */
    @DebugLog
    public boolean closeEditor(boolean force, boolean animate) {
        if ((!animating && editorOpen) || force) {
            handler.post(() -> {
                hideEditor(animate);
            });

            RxBus.instance.postAsync(new EventEditorDidClose(null));
            return true;
        }

        return false;
    }

    /**
     * Accepts the object only when both dates are unset or both are set. A half-set range changes
     * neither the stored reference nor either calendar.
     */
    public void applySearchMetaData(SearchMetaData searchMetaData) {
        if ((TimeUtils.isUnset(searchMetaData.getDateFrom())&& (TimeUtils.isUnset(searchMetaData.getDateTo()))) ||  (!TimeUtils.isUnset(searchMetaData.getDateFrom())&& (!TimeUtils.isUnset(searchMetaData.getDateTo())))) {
            this.searchMetaData = searchMetaData;
            calendarFirst.setSelectedRange(searchMetaData.getDateFrom(), searchMetaData.getDateTo());
            calendarSecond.setSelectedRange(searchMetaData.getDateFrom(), searchMetaData.getDateTo());
        }
    }

    /**
     * The day becomes a range from its start bound to the bound made with the true flag. Both
     * dates are set, so applySearchMetaData always accepts it.
     */
    @Override
    public void onDaySelected(DragSelectionCalendarView view, LocalDate localDate) {
        searchMetaData.setDateFrom(TimeUtils.dateToMillis(localDate));
        searchMetaData.setDateTo(TimeUtils.dateToMillis(localDate, true));
        applySearchMetaData(searchMetaData);
        if (calendarListener != null)
            dateSelectionSubject.onNext(searchMetaData);
    }

    /**
     * Mirrors showEditor. It returns false only when the editor is already closed and an animation
     * was asked for. editorOpen and selectedTask are cleared as soon as the animation starts, not
     * when it ends.
     */
    @DebugLog
    private boolean hideEditor(boolean animate) {
        if (!editorOpen && animate)
            return false;

        int duration = animate ? 250 : 0;

        animating = true;

        AnimatorSet set = new AnimatorSet();

        Animator anim1 = ObjectAnimator.ofFloat(taskEditorContainer, "translationY", taskEditorContainer.getTranslationY(), -taskEditorContainer.getHeight());
        anim1.setDuration(duration);

        // Moving the first calendar up by the gap cancels the gap included in its layout top, so
        // with gap 16 it sits directly under the toolbar.
        Animator anim2 = ObjectAnimator.ofFloat(firstCalendarContainer, "translationY", firstCalendarContainer.getTranslationY(), -gap);
        anim2.setDuration(duration);

        Animator anim4 = ObjectAnimator.ofFloat(secondCalendarContainer, "translationY", secondCalendarContainer.getTranslationY(), 0);
        anim4.setDuration(duration);

        Animator anim3 = ObjectAnimator.ofFloat(toolbar, "alpha", toolbar.getAlpha(), 1, 1);
        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                toolbar.setVisibility(View.VISIBLE);
            }
        });
        anim3.setDuration(duration);

        // The toolbar fades in first, shown as VISIBLE at its start, and the editor slides up
        // while the calendars return once the fade has finished.
        set.play(anim1).with(anim2).with(anim4).after(anim3);

        set.setInterpolator(new AccelerateInterpolator());

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                if (taskEditorFragment != null)
                    taskEditorFragment.onEditorHidden();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                toolbar.setVisibility(View.VISIBLE);

                if (taskEditorFragment != null)
                    taskEditorFragment.onEditorHiding();
            }
        });

        set.start();

        editorOpen = false;
        selectedTask = null;

        return true;
    }

    @Override
    public void onDayRangeSelected(DragSelectionCalendarView view, LocalDate startDate, LocalDate endDate) {
        searchMetaData.setDateFrom(TimeUtils.dateToMillis(startDate));
        searchMetaData.setDateTo(TimeUtils.dateToMillis(endDate, true));
        applySearchMetaData(searchMetaData);
        if (calendarListener != null)
            dateSelectionSubject.onNext(searchMetaData);
    }

    /**
     * The tap point arrives in calendar coordinates and becomes panel coordinates by adding the
     * container's top. When the editor is open, the same shift that showEditor applies is added
     * too. A 1x1 anchor view is placed there so the popup can appear at that spot.
     */
    @Override
    public void onDayLongPress(DragSelectionCalendarView view, LocalDate localDate, float x, float y) {
        if (anchorView == null) {
            anchorView = new View(getContext());

            anchorView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
            anchorView.setBackgroundColor(Color.TRANSPARENT);
        }

        if (view == calendarFirst)
            y += firstCalendarContainer.getTop();
        else if (view == calendarSecond)
            y += secondCalendarContainer.getTop();

        if (editorOpen)
            y += (taskEditorContainer.getHeight() - toolbar.getHeight());

        anchorView.setX(x);
        anchorView.setY(y);

        addView(anchorView);

        popupMenu = new PopupMenu(getContext(), anchorView);
        popupMenu.getMenu().add("Create new task");
        // Choosing the item hands the pressed date to the listener as a due date. The anchor is
        // removed here and again by the dismiss listener.
        popupMenu.setOnMenuItemClickListener(item -> {
            if (calendarListener != null)
                calendarListener.onDueDatePicked(localDate);
            removeView(anchorView);
            return true;
        });
        // Clearing popupMenu here means dismissPopupMenu later does nothing for a menu that is
        // already closed.
        popupMenu.setOnDismissListener(menu -> {
            removeView(anchorView);
            popupMenu = null;
        });
        popupMenu.show();
    }

    /**
     * Stores the listener and the shared metadata. A null listener disposes the live subscription,
     * if any. A non-null listener gets a new subject whose selections reach it on the main thread
     * after 100 ms of quiet, so a drag that fires several range callbacks delivers only the last
     * one.
     */
    public void setCalendarListener(DragSelectionCalendarListener listener, SearchMetaData searchMetaData) {
        this.calendarListener = listener;
        this.searchMetaData = searchMetaData;

        if (calendarListener == null) {
            if ((selectionDisposable != null) && (!selectionDisposable.isDisposed())) {
                selectionDisposable.dispose();
                return;
            }
        }

        if (calendarListener != null) {
            dateSelectionSubject = PublishSubject.create();

            this.selectionDisposable = dateSelectionSubject.debounce(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(selection -> {
                        calendarListener.applySearchMetaData(selection);
                    }, throwable -> {
                        Log.error("CALENDAR", "When trying to change selection: " + throwable);
                    });
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Both calendars get the same list, so busy markers match across the two months.
     */
    public void setBusyDays(List<Long> busyDays) {
        calendarFirst.setBusyDays(busyDays);
        calendarSecond.setBusyDays(busyDays);
    }

    /**
     * Recounts the summary and reapplies the user's time zone to both calendars. It also
     * re-scrolls the second calendar, closes any long-press menu, and refreshes the editor
     * contents when it is open.
     */
    public void refreshAll() {
        refreshSummaryCounts();

        TimeZone timeZone = TimeUtils.getUserTimeZone();
        calendarFirst.setTimeZone(timeZone);
        calendarSecond.setTimeZone(timeZone);
        calendarSecond.scrollMonth(true);
        dismissPopupMenu();

        if (editorOpen) {
            taskEditorFragment.refreshEditor();
        }
    }
}
