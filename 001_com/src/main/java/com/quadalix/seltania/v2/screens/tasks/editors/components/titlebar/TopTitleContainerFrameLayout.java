/*
 * Renders and edits the header of a task editor: the multi-line title field, a completion checkbox
 * icon, a priority icon and a collapsible panel that holds a type/priority pager. A task arrives
 * through displayTask or onTaskUpdated; the icons, hint, panel and editability are then derived
 * from it. Title edits flow through saveTitle to the registered listener, while completion toggles
 * go straight to the DAO. Focus, keyboard and panel state are shared across the touch,
 * pause/resume, back-press and save paths, and the pager page and panel state survive recreation
 * through SavedState.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.titlebar;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.components.MultiLineDoneEditText;
import com.quadalix.seltania.v2.components.pagers.vpi.CirclePageIndicator;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.SoundFxPlayer;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitHelper;

/**
 * Acts as the pager's event listener, as a task editor data viewer fed by the editor, and as a
 * scroll listener on the title's view tree that tells a scroll gesture apart from a tap.
 */
public class TopTitleContainerFrameLayout
        extends RelativeLayout
        implements TypeAndPriorityViewPager.TaskTypePriorityPagerEventsListener,
        ITaskEditorDataViewer,
        ViewTreeObserver.OnScrollChangedListener {

    public void handleConfigChange(Configuration oldConfig, Configuration newConfig) {
        // Nothing to adjust on configuration change.
    }

    /**
     * Extends the pager's listener so priority and type choices made in the pager can be forwarded
     * unchanged; onTitleSaved's second argument is true for closing saves (Done, Enter, panel
     * open, back, editor save) and false for autosaves from typing.
     */
    public interface TaskTopTitleBarEventListener extends TypeAndPriorityViewPager.TaskTypePriorityPagerEventsListener {
        void onTitleSaved(String title, boolean tapped);
        void onTaskCompleted();
        void onTaskReopened();
    }

    /**
     * The task being shown; replaced by displayTask, onTaskUpdated and refreshTask, and read by
     * every icon, hint and panel decision.
     */
    private Task task;
    private AutofitHelper autofitHelper;
    private boolean editingEnabled;
    private int initialScrollY;
    /**
     * Set true around programmatic setText calls so the TextWatcher does not treat the change as a
     * user edit and save it back.
     */
    private boolean ignoreTextChanges;
    /**
     * True once showPanel has run after the last displayTask; back-press only closes the panel of
     * a temporary task when this is set.
     */
    private boolean panelOpen;
    /**
     * Set when the title scrolled during the current touch, so the ACTION_UP can be consumed and
     * the tap does not open the keyboard.
     */
    private boolean scrolledAfterTouch;
    private boolean touchDown;
    private TaskTopTitleBarEventListener titleBarEventListener;

    /**
     * Normalized title from the last report or last displayed task; saveTitle compares against it
     * to drop repeat reports.
     */
    private String lastTitle;
    /**
     * True when the last reported save was an autosave from typing rather than a closing save.
     */
    private boolean lastSaveFromTyping;
    /**
     * Pager page and panel state (1 open, 0 closed) restored from SavedState; -1 means no restored
     * value, and displayTask reads both.
     */
    private int savedPagerItem = -1;
    private int savedExpanded = -1;
    /**
     * Set when a temporary task's title was focused for editing, so a resume does not start that
     * editing again.
     */
    private boolean temporaryEditPending;
    /**
     * Remembers across a pause that the title had focus with editing enabled, so onEditorResumed
     * can give focus back.
     */
    private boolean refocusPending;

    /**
     * Holds the ButterKnife binding made in setUpViews; released in onDetachedFromWindow, after
     * which the bound view fields are null, which is why most methods null-check them.
     */
    private Unbinder unbinder;


    @BindView(R.id.taskName)
    MultiLineDoneEditText txtTaskTitle;
    @BindView(R.id.taskCheckmarkSubcount)
    TextView txtCheckmarkSubcount;
    @BindView(R.id.taskTypePrioExpandIcon)
    AppCompatImageView imgPriorityExpandButton;
    @BindView(R.id.taskTypeIcon)
    AppCompatImageView imgTaskCheckboxButton;
    @BindView(R.id.taskTypePrioPanel)
    View panelTaskTypeAndPriority;
    @BindView(R.id.taskTypePrioPagerView)
    TypeAndPriorityViewPager taskTypePriorityViewPager;
    @BindView(R.id.taskTypePrioPagerIndicator)
    CirclePageIndicator pagerIndicator;

    public TopTitleContainerFrameLayout(Context context) {
        this(context, null);
    }

    public TopTitleContainerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, so the layout is inflated and bound whichever constructor the
     * framework uses.
     */
    public TopTitleContainerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpViews();
    }

    /**
     * Reports the normalized title to the listener, skipping repeats. The listener is called
     * without a null check, so one must be set before any save runs while a task is shown.
     */
    private void saveTitle(boolean shouldClose) {
        if (txtTaskTitle != null && task != null) {
            // Line separators become spaces and ends are trimmed, so "Buy\nmilk " is reported as
            // "Buy milk".
            String newTitle = txtTaskTitle.getText().toString().replace(System.getProperty("line.separator"), " ").trim();

            // Skip reporting when the title is unchanged since the last save
            if (!TextUtils.isEmpty(lastTitle) || (!lastSaveFromTyping && shouldClose)) {
                // The same title is dropped unless this is a closing save that follows a save from
                // typing. That lets a tap or Done report once more after typing has already
                // autosaved the same text.
                if (lastTitle != null && lastTitle.equals(newTitle) && (!shouldClose || !lastSaveFromTyping)) return;
            }

            // Trace: typing "Buy milk" reports with false and stores lastSaveFromTyping true; Done
            // then reports the same text once more with true; a second Done finds the text equal
            // after a closing save and returns early.
            titleBarEventListener.onTitleSaved(newTitle, shouldClose);
            lastTitle = newTitle;
            // Records whether this save came from typing (shouldClose false), which the rule above
            // reads.
            lastSaveFromTyping = !shouldClose;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // ButterKnife throws IllegalStateException when bindings were already cleared, so a
        // repeated detach is swallowed here instead of crashing.
        super.onDetachedFromWindow();
        try {
            unbinder.unbind();
        } catch (IllegalStateException ignored){}
    }

    /**
     * Only state written by onSaveInstanceState is unpacked; anything else goes to the superclass
     * untouched.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The values are only stored here; they take effect on the next displayTask, so restore
        // has to run before the task is displayed.
        savedPagerItem = ss.pagerItem;
        savedExpanded = ss.expanded;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // If the pager is not bound the page stays -1, which displayTask reads as no saved page.
        if (taskTypePriorityViewPager != null) ss.pagerItem = taskTypePriorityViewPager.getCurrentItem();
        ss.expanded = isPanelVisible()?1:0;

        return ss;
    }

    /**
     * Fires for any scroll in the title's view tree, so the title's own scroll offset is read
     * rather than trusting the event source.
     */
    @Override
    public void onScrollChanged() {
        if (txtTaskTitle != null) {
            int y = txtTaskTitle.getScrollY();

            // Captures the first offset seen after a touch began, since the touch listener resets
            // it to 0 on ACTION_DOWN.
            if (initialScrollY == 0) initialScrollY = y;

            if (y > 0) {
                // Only scrolls during a touch count, so scrolls caused by layout or text changes
                // do not suppress the next tap.
                if (touchDown) scrolledAfterTouch = true;
            }
        }
    }

    /**
     * Makes the title and both icon buttons match task.isEditable; for a read-only task the click
     * listeners are removed as well as disabled, and they are re-attached when the task becomes
     * editable again.
     */
    private void updateEditability(Task task) {
        if (task != null && txtTaskTitle != null) {
            if (!task.isEditable()) {
                txtTaskTitle.setFocusable(false);
                txtTaskTitle.setFocusableInTouchMode(false);
                txtTaskTitle.setClickable(false);
                txtTaskTitle.setEnabled(false);
                imgPriorityExpandButton.setOnClickListener(null);
                imgTaskCheckboxButton.setOnClickListener(null);
            } else {
                txtTaskTitle.setFocusable(true);
                txtTaskTitle.setFocusableInTouchMode(true);
                txtTaskTitle.setClickable(true);
                txtTaskTitle.setEnabled(true);
                imgPriorityExpandButton.setOnClickListener(v -> togglePriorityPanel());
                imgTaskCheckboxButton.setOnClickListener(v -> toggleCompleted());
            }

            imgPriorityExpandButton.setEnabled(task.isEditable());
            imgTaskCheckboxButton.setEnabled(task.isEditable());
        }
    }

    public TaskTopTitleBarEventListener getTaskTopTitleBarEventListener() {
        return titleBarEventListener;
    }

    /**
     * The listener receives title saves, completion changes and forwarded pager choices; saveTitle
     * needs it set before any closing save.
     */
    public void setTaskTopTitleBarEventListener(TaskTopTitleBarEventListener titleBarEventListener) {
        this.titleBarEventListener = titleBarEventListener;

    }

    /*
     * Setup
     */

    @SuppressLint("ClickableViewAccessibility")
    private void setUpViews() {

        Log.debug("DEBUG", "Title editor created");
        // With attachToRoot true, inflate returns the root passed in, so rootView is this
        // container and the cast to RelativeLayout holds.
        RelativeLayout rootView = (RelativeLayout)
                LayoutInflater.from(getContext()).inflate(
                R.layout.v2_view_task_properties_editor_nametypeprio, this, true);

        // Binding must happen before any bound view is touched below, because the fields are null
        // until then.
        unbinder = ButterKnife.bind(this);

        pagerIndicator.setViewPager(taskTypePriorityViewPager);

        // Replaced by the editor-action listener registered further down, which also handles Done.
        txtTaskTitle.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                commitTitle();
                return true;
            }
            return false;
        });

        imgPriorityExpandButton.setOnClickListener(v -> togglePriorityPanel());
        imgTaskCheckboxButton.setOnClickListener(v -> toggleCompleted());

        taskTypePriorityViewPager.setTaskTypePriorityPagerEventsListener(this);

        // A Scroller with ScrollingMovementMethod lets a title longer than ten lines scroll inside
        // the field instead of growing the header.
        txtTaskTitle.setScroller(new Scroller(getContext()));
        txtTaskTitle.setMaxLines(10);
        txtTaskTitle.setVerticalScrollBarEnabled(true);
        txtTaskTitle.setMovementMethod(new ScrollingMovementMethod());
        // The cursor starts hidden and is only shown when the user taps the title or editing is
        // started programmatically.
        txtTaskTitle.setCursorVisible(false);
        txtTaskTitle.setTextIsSelectable(true);
        txtTaskTitle.setFocusable(true);
        txtTaskTitle.setFocusableInTouchMode(true);
        txtTaskTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        // Autofit is given equal minimum and maximum sizes of 17sp, the same size set on the field
        // above.
        autofitHelper = AutofitHelper.create(txtTaskTitle);
        autofitHelper.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        autofitHelper.setMaxLines(10);
        autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        txtTaskTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every user edit autosaves with shouldClose false; saveTitle drops the report
                // when the normalized text matches the last one.
                if (!ignoreTextChanges && titleBarEventListener != null)
                    saveTitle(false);
            }
        });

        // A hardware Enter on key-down commits the title and is consumed, so the key does not
        // insert a line break into the title.
        txtTaskTitle.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                commitTitle();
                return true;
            }
            return false;
        });

        txtTaskTitle.setOnEditorActionListener((v, actionId, event) -> {
            // event can be null for IME actions, so it is checked before its action is read.
            if ((actionId == KeyEvent.KEYCODE_UNKNOWN && event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                commitTitle();
                return true;
            }
            return false;
        });

        // A tap shows the cursor and, only when focus is actually granted, opens the soft
        // keyboard; read-only tasks never get here because the touch listener consumes their
        // events.
        txtTaskTitle.setOnClickListener(view -> {
            if (task == null || task.isEditable()) {
                Log.debug("DEBUG", "Task title clicked");
                if (txtTaskTitle != null) {
                    txtTaskTitle.setCursorVisible(true);
                    if (txtTaskTitle.requestFocus())
                        ViewUtils.showSoftKeyboard(getContext(), txtTaskTitle);
                }
            }
        });

        // Returning true consumes the event; for a read-only task every event is consumed, so the
        // title cannot be focused, scrolled or clicked.
        txtTaskTitle.setOnTouchListener((v, event) -> {
            if (task != null && !task.isEditable())
                return true;
            // ACTION_DOWN starts a new gesture: scroll tracking is reset so only scrolls from this
            // touch count.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scrolledAfterTouch = false;
                initialScrollY = 0;
                touchDown = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Consuming ACTION_UP after a scroll keeps the click listener from firing, so
                // dragging through a long title does not open the keyboard.
                return scrolledAfterTouch;
            }

            return false;
        });
        // Registered on the tree observer rather than the view; unregisterScrollListener removes
        // it.
        txtTaskTitle.getViewTreeObserver().addOnScrollChangedListener(this);

        // The title starts unfocused with the keyboard down, so a newly created editor does not
        // pop up the keyboard on its own.
        ViewUtils.hideSoftKeyboard(getContext(), txtTaskTitle);
        txtTaskTitle.clearFocus();
        txtTaskTitle.setCursorVisible(false);

        // Enables CHANGING animations so the layout animates when the panel is shown or hidden; a
        // new LayoutTransition is configured when the root has none.
        LayoutTransition layoutTransition = rootView.getLayoutTransition();
        if (layoutTransition == null) layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);


    }

    /**
     * Reloads the task from the DAO and replays it as an update from elsewhere; only visible views
     * with a task refresh. START is in the icon list, so the icons redraw, but the title text does
     * not change.
     */
    public void refreshTask() {
        if (getVisibility() == View.VISIBLE && task != null) {
            task = A2DOApplication.getTodoDAO().getTaskById(task.getId());
            onTaskUpdated(task, Collections.singletonList(TaskPropertyType.START), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER);
        }
    }

    /**
     * Undoes the registration made in setUpViews.
     */
    public void unregisterScrollListener() {
        if (txtTaskTitle != null)
            txtTaskTitle.getViewTreeObserver().removeOnScrollChangedListener(this);

    }

    /**
     * Chooses one of nineteen checkbox drawables from completion, type, recurrence, scheduling and
     * child count. Each drawable has its own tag number, and the tag is compared before
     * setImageResource so an unchanged icon is not reloaded.
     */
    private void updateCheckboxIcon() {

        if (task == null || imgTaskCheckboxButton == null || txtCheckmarkSubcount == null) return;

        // Hidden first so every branch that does not show a child count leaves it gone.
        txtCheckmarkSubcount.setVisibility(GONE);

        // Completed tasks ignore recurrence, scheduling and child count and show a single
        // completed icon per type.
        if (task.isCompleted()) {
            if (task.getTaskType() == 0) {
                if (imgTaskCheckboxButton.getTag() != (Integer)1) {
                    imgTaskCheckboxButton.setTag(1);
                    imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarknormal_completed);
                }
            } else if (task.getTaskType() == 2) {
                if (imgTaskCheckboxButton.getTag() != (Integer)2) {
                    imgTaskCheckboxButton.setTag(2);
                    imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkproject_completed);
                }
            } else if (task.getTaskType() == 1) {
                if (imgTaskCheckboxButton.getTag() != (Integer)3) {
                    imgTaskCheckboxButton.setTag(3);
                    imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkchecklists_completed);
                }
            }
        } else {
            if (task.getTaskType() == 0) {
                // For type 0, recurring and scheduled together take precedence, then recurring
                // alone, then scheduled alone, then the plain icon.
                if (task.getRecurrenceType() != 0
                        && task.isScheduledTask()) {
                    if (imgTaskCheckboxButton.getTag() != (Integer)4) {
                        imgTaskCheckboxButton.setTag(4);
                        imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarknormal_schedrepeating);
                    }
                } else if (task.getRecurrenceType() != 0) {
                    if (imgTaskCheckboxButton.getTag() != (Integer)5) {
                        imgTaskCheckboxButton.setTag(5);
                        imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarknormal_repeating);
                    }
                } else if (task.isScheduledTask()) {
                    if (imgTaskCheckboxButton.getTag() != (Integer)6) {
                        imgTaskCheckboxButton.setTag(6);
                        imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarknormal_scheduled);
                    }
                } else {
                    if (imgTaskCheckboxButton.getTag() != (Integer)7) {
                        imgTaskCheckboxButton.setTag(7);
                        imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarknormal_normal);
                    }
                }
            } else if (task.getTaskType() == 2) {
                if (task.getRecurrenceType() != 0
                        && task.isScheduledTask()) {
                    if (imgTaskCheckboxButton.getTag() != (Integer)8) {
                        imgTaskCheckboxButton.setTag(8);
                        imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkproject_schedrepeating);
                    }
                } else if (task.getRecurrenceType() != 0) {
                    // A recurring but unscheduled type 2 task gets a subcount icon when it has
                    // children; the count label is shown here, with empty text when there are
                    // none.
                    if (task.getDynChildTaskCount() > 0) {
                        if (imgTaskCheckboxButton.getTag() != (Integer)9) {
                            imgTaskCheckboxButton.setTag(9);
                            imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkproject_subcountsrepeat);
                        }
                    } else {
                        if (imgTaskCheckboxButton.getTag() != (Integer)10) {
                            imgTaskCheckboxButton.setTag(10);
                            imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkproject_repeating);
                        }
                    }
                    // For example, with 3 child tasks the label reads "3"; with 0 it is set to
                    // empty text yet still made visible.
                    txtCheckmarkSubcount.setText(task.getDynChildTaskCount() > 0 ? String.format(Locale.getDefault(),
                            String.valueOf(task.getDynChildTaskCount())) : "");
                    txtCheckmarkSubcount.setVisibility(VISIBLE);
                } else if (task.isScheduledTask()) {
                    if (imgTaskCheckboxButton.getTag() != (Integer)11) {
                        imgTaskCheckboxButton.setTag(11);
                        imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkproject_scheduled);
                    }
                } else {
                    if (task.getDynChildTaskCount() > 0) {
                        if (imgTaskCheckboxButton.getTag() != (Integer)12) {
                            imgTaskCheckboxButton.setTag(12);
                            imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkproject_subcounts);
                        }
                    } else {
                        if (imgTaskCheckboxButton.getTag() != (Integer)13) {
                            imgTaskCheckboxButton.setTag(13);
                            imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkproject_normal);
                        }
                    }
                    txtCheckmarkSubcount.setText(task.getDynChildTaskCount() > 0 ? String.format(Locale.getDefault(),
                            String.valueOf(task.getDynChildTaskCount())) : "");
                    txtCheckmarkSubcount.setVisibility(VISIBLE);
                }
            } else if (task.getTaskType() == 1) {
                if (task.getRecurrenceType() != 0
                        && task.isScheduledTask()) {
                    if (imgTaskCheckboxButton.getTag() != (Integer)14) {
                        imgTaskCheckboxButton.setTag(14);
                        imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkchecklists_schedrepeating);
                    }
                } else if (task.getRecurrenceType() != 0) {
                    if (task.getDynChildTaskCount() > 0) {
                        if (imgTaskCheckboxButton.getTag() != (Integer)15) {
                            imgTaskCheckboxButton.setTag(15);
                            imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkchecklists_subcountsrepeat);
                        }
                    } else {
                        if (imgTaskCheckboxButton.getTag() != (Integer)16) {
                            imgTaskCheckboxButton.setTag(16);
                            imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkchecklists_repeating);
                        }
                    }
                    txtCheckmarkSubcount.setText(task.getDynChildTaskCount() > 0 ? String.format(Locale.getDefault(),
                            String.valueOf(task.getDynChildTaskCount())) : "");
                    txtCheckmarkSubcount.setVisibility(VISIBLE);
                } else if (task.isScheduledTask()) {
                    if (imgTaskCheckboxButton.getTag() != (Integer)17) {
                        imgTaskCheckboxButton.setTag(17);
                        imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkchecklists_scheduled);
                    }
                } else {
                    if (task.getDynChildTaskCount() > 0) {
                        if (imgTaskCheckboxButton.getTag() != (Integer)18) {
                            imgTaskCheckboxButton.setTag(18);
                            imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkchecklists_subcounts);
                        }
                    } else {
                        if (imgTaskCheckboxButton.getTag() != (Integer)19) {
                            imgTaskCheckboxButton.setTag(19);
                            imgTaskCheckboxButton.setImageResource(R.drawable.vector_taskcheckmarkchecklists_normal);
                        }
                    }
                    txtCheckmarkSubcount.setText(task.getDynChildTaskCount() > 0 ? String.format(Locale.getDefault(),
                            String.valueOf(task.getDynChildTaskCount())) : "");
                    txtCheckmarkSubcount.setVisibility(VISIBLE);
                }
            }
        }

    }

    /**
     * The hint tells the empty title which kind of item is being created; a type other than 0, 1
     * or 2 keeps the previous hint.
     */
    private void updateHint() {
        if (task == null || txtTaskTitle == null) return;
        if (task.getTaskType() == 0) {
            txtTaskTitle.setHint(getResources().getString(R.string.new_task));
        } else if (task.getTaskType() == 1) {
            txtTaskTitle.setHint(getResources().getString(R.string.new_checklist));
        } else if (task.getTaskType() == 2) {
            txtTaskTitle.setHint(getResources().getString(R.string.new_project));
        }
    }

    /**
     * Redraws the priority icon from the task's priority and star; it also depends on panel
     * visibility, which is why showPanel and hidePanel call it after changing the panel.
     */
    private void updatePriorityIcon() {
        if (task == null || imgPriorityExpandButton == null) return;

        // With priority 0 and no star, a read-only task shows no image (resource 0), while an
        // editable one shows the options icon, selected while the panel is open.
        if (task.getPriority() == 0 && !task.isStarred()) {
            if (!task.isEditable())
                imgPriorityExpandButton.setImageResource(0);
            else {
                imgPriorityExpandButton.setImageResource(isPanelVisible()?
                        R.drawable.vector_taskpriorityoptions_selected:
                        R.drawable.vector_taskpriorityoptions_normal);
            }
        } else {
            // Priorities 3, 2 and 1 map to high, medium and low, each in a starred variant; any
            // other value with a star shows the plain star icon.
            switch (task.getPriority()) {
                case 3:
                    imgPriorityExpandButton.setImageResource(task.isStarred() ?
                            R.drawable.vector_taskprioritystarredhigh_normal :
                            R.drawable.vector_taskpriorityhigh_normal);
                    break;
                case 2:
                    imgPriorityExpandButton.setImageResource(task.isStarred() ?
                            R.drawable.vector_taskprioritystarredmed_normal :
                            R.drawable.vector_taskprioritymedium_normal);
                    break;
                case 1:
                    imgPriorityExpandButton.setImageResource(task.isStarred() ?
                            R.drawable.vector_taskprioritystarredlow_normal :
                            R.drawable.vector_taskprioritylow_normal);
                    break;
                default:
                    imgPriorityExpandButton.setImageResource(task.isStarred() ?
                            R.drawable.vector_taskprioritystarred_normal :
                            R.drawable.vector_taskpriorityoptions_normal);
            }
        }
    }

    /**
     * Stores the flag that onEditorPaused reads; disabling while the title is focused makes a
     * closing save and clears focus but leaves the keyboard alone.
     */
    public void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
        if (txtTaskTitle != null) {
            if (editingEnabled) {
                if (txtTaskTitle.hasFocus())
                    txtTaskTitle.setCursorVisible(true);
            } else {
                if (txtTaskTitle.isFocused()) {
                    clearFocusAndSave(true, false);
                }
            }
        }
    }

    /**
     * Closes the keyboard, makes a closing save and hides the cursor; focus is left on the field.
     */
    public void commitTitle() {
        if (txtTaskTitle != null) {
            ViewUtils.hideSoftKeyboard(getContext(), txtTaskTitle);
            saveTitle(true);
            txtTaskTitle.setCursorVisible(false);
        }
    }

    /**
     * Persists the flip through the DAO with editor scope and redraws the icon at once; the
     * completion sound plays only when completing, not when reopening.
     */
    private void toggleCompleted() {
        if (task == null) return;
        if (!task.isCompleted()) {
            SoundFxPlayer.instance.playSound(SoundFxPlayer.defaultSoundId);
            A2DOApplication.getTodoDAO().setTaskCompleted(task, true, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR, true);
            updateCheckboxIcon();
            if (titleBarEventListener != null)
                titleBarEventListener.onTaskCompleted();

        } else {
            A2DOApplication.getTodoDAO().setTaskCompleted(task, false, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR, true);
            updateCheckboxIcon();
            if (titleBarEventListener != null)
                titleBarEventListener.onTaskReopened();
        }
    }

    /**
     * Panel visibility alone decides the direction, so the toggle follows whatever state
     * displayTask or back-press left.
     */
    private void togglePriorityPanel() {
        if (!isPanelVisible()) {
            showPanel(false);
        } else {
            hidePanel(false);
        }
    }

    /*
     * ITaskEditorDataViewer implementation
     */

    @Override
    public void displayTask(Task task, boolean fromAdapter) {
        // The task is stored and lastTitle normalized before the view check, so a later save
        // compares against the displayed task even if the views are unbound.
        this.task = task;

        lastTitle = task != null ? task.getTitle().replace(System.getProperty("line.separator"), " ").trim() : "";

        if (taskTypePriorityViewPager == null || txtTaskTitle == null || pagerIndicator == null) {
            return;
        }

        taskTypePriorityViewPager.displayTask(task, fromAdapter);

        // Guarding setText keeps displaying a task from being echoed back to the listener as a
        // title edit.
        ignoreTextChanges = true;
        txtTaskTitle.setText((this.task != null ? this.task.getTitle() : ""));
        ignoreTextChanges = false;

        updatePriorityIcon();
        updateCheckboxIcon();
        updateHint();

        if (this.task != null) {
            // A restored page wins; otherwise a temporary task that is not a subtask opens on page
            // 0 and every other task on page 1. Because hasNoSavedState is true when either saved
            // value is -1, a restore with pager page -1 falls back to these defaults.
            int prioItem = !hasNoSavedState()?savedPagerItem:(this.task.isTemporary()?(this.task.isSubTask()?1:0):1);
            taskTypePriorityViewPager.setCurrentItem(prioItem);


            // A temporary task opens with the panel showing unless saved state says otherwise, and
            // one with an empty title also gets the title focused for typing.
            if ((task.isTemporary() && hasNoSavedState()) || savedExpanded == 1) {
                showPanel(false);
                if (task.isTemporary() && TextUtils.isEmpty(task.getTitle()) && hasNoSavedState())
                    startTemporaryEditing();
            } else {
                hidePanel(false);
            }

            // Subtasks are locked to their current page: the indicator is hidden and swiping is
            // off.
            if (this.task.isSubTask()) {
                pagerIndicator.setVisibility(GONE);
                taskTypePriorityViewPager.setPagingEnabled(false);
            } else {
                pagerIndicator.setVisibility(VISIBLE);
                taskTypePriorityViewPager.setPagingEnabled(true);
            }
            updateEditability(task);
        }

        // Reset after showPanel has set it, so a temporary task shown here keeps its panel on
        // back-press until the panel is opened again.
        panelOpen = false;
    }

    @Override
    public void onTaskUpdated(Task task, List<Integer> fields, AbstractEventTaskType.EventTaskUpdateScope updateSource) {

        this.task = task;

        // Any of these properties can change the checkbox or priority icon, so both are redrawn
        // together.
        if (fields.contains(TaskPropertyType.EMPTY)
                || fields.contains(TaskPropertyType.PRIORITY)
                || fields.contains(TaskPropertyType.TYPE)
                || fields.contains(TaskPropertyType.STATUS)
                || fields.contains(TaskPropertyType.STARRED)
                || fields.contains(TaskPropertyType.REPEAT)
                || fields.contains(TaskPropertyType.START)) {
            updateCheckboxIcon();
            updatePriorityIcon();
        }

        if (txtTaskTitle != null) {
            // Only a TITLE change rewrites the text, guarded so the rewrite is not saved back; the
            // hint is refreshed too.
            if (fields.contains(TaskPropertyType.TITLE)) {
                ignoreTextChanges = true;
                txtTaskTitle.setText((this.task != null ? this.task.getTitle() : ""));
                ignoreTextChanges = false;
                updateHint();
            }
        }

        // Runs on every update because any update may change whether the task is editable.
        updateEditability(task);
    }

    @Override
    public void onTaskSaving(Task task) {
        clearFocusAndSave(true, true);
    }

    /**
     * Does nothing, not even a save, unless the title currently has focus.
     */
    private void clearFocusAndSave(boolean clearFocus, boolean hideKeyboard) {
        if (txtTaskTitle != null && txtTaskTitle.isFocused()) {
            saveTitle(true);
            if (clearFocus && txtTaskTitle != null) {
                txtTaskTitle.clearFocus();
                txtTaskTitle.setCursorVisible(false);
                if (hideKeyboard)
                    ViewUtils.hideSoftKeyboard(getContext(), txtTaskTitle);
            }
        }
    }

    @Override
    public boolean handleBackPressed(boolean escape) {
        clearFocusAndSave(true, escape);

        // Back closes the panel and is consumed for a non-temporary task, or for a temporary one
        // only after showPanel has run since the last displayTask; otherwise the pager decides
        // whether back is consumed.
        if (isPanelVisible())
            if (task != null && ((task.isTemporary() && panelOpen) || !task.isTemporary())) {
                hidePanel(true);
                return true;
            }
        return (taskTypePriorityViewPager != null && taskTypePriorityViewPager.handleBackPressed(false));
    }

    /*
     *  TaskTypePriorityPagerEventsListener
     */

    @Override
    public void onPrioritySelected(int priority, boolean starred) {
        if (titleBarEventListener != null && task != null) titleBarEventListener.onPrioritySelected(priority, starred);
        updatePriorityIcon();
        hidePanel(false);
    }

    /**
     * For a temporary task the pager moves on to page 2 with animation and the panel stays open;
     * otherwise the panel closes after the type is chosen.
     */
    @Override
    public void onTaskTypeSelected(int typeIndex) {
        if (titleBarEventListener != null) titleBarEventListener.onTaskTypeSelected(typeIndex);
        updateCheckboxIcon();
        updateHint();
        if (task != null && task.isTemporary()) {
            if (taskTypePriorityViewPager != null) taskTypePriorityViewPager.setCurrentItem(2, true);
        } else {
            hidePanel(true);
        }

    }

    @Override
    public void onEditorPaused() {

        refocusPending = editingEnabled && txtTaskTitle != null && txtTaskTitle.hasFocus();

        saveTitle(false);
        if (txtTaskTitle != null) {
            txtTaskTitle.clearFocus();
            txtTaskTitle.setCursorVisible(false);
            ViewUtils.hideSoftKeyboard(getContext(), txtTaskTitle);
        }
    }

    @Override
    public void onEditorResumed() {
        // With neither flag set, temporary editing is started, which acts only for temporary
        // tasks. A pending refocus is delayed 150 ms, and the flag is cleared afterwards in either
        // case.
        if (!temporaryEditPending && !refocusPending) {
            startTemporaryEditing();
        } else if (refocusPending) {
            postDelayed(this::focusTitleWhenLaidOut, 150);
        }
        refocusPending = false;
    }

    /*
     *  Open & Close panel
     */
    public void showPanel(boolean animate) {
        if (txtTaskTitle != null) {
            panelOpen = true;

            if (txtTaskTitle.isFocused()) {
                commitTitle();
            }

            if (!animate) {
                panelTaskTypeAndPriority.setVisibility(VISIBLE);
            } else {
                panelTaskTypeAndPriority.setVisibility(VISIBLE);
            }
            updatePriorityIcon();
        }
    }

    /**
     * Mirrors showPanel, committing a focused title, but leaves panelOpen untouched.
     */
    public void hidePanel(boolean animate) {
        if (txtTaskTitle != null) {
            if (txtTaskTitle.isFocused()) {
                commitTitle();
            }

            if (!animate) {
                if (panelTaskTypeAndPriority != null) panelTaskTypeAndPriority.setVisibility(GONE);
            } else {
                if (panelTaskTypeAndPriority != null) {
                    panelTaskTypeAndPriority.setVisibility(GONE);
                }
            }
            updatePriorityIcon();
        }
    }

    /**
     * Reports false when the panel view is not bound, so callers treat an unbound panel as closed.
     */
    public boolean isPanelVisible() {
        return panelTaskTypeAndPriority != null && panelTaskTypeAndPriority.getVisibility() == VISIBLE;
    }

    /*
     *  Temporary editing
     */
    public void startTemporaryEditing() {
        if (task != null && task.isTemporary()) {
            temporaryEditPending = true;
            focusTitleWhenLaidOut();
        }
    }

    /**
     * Focus is requested at once and again after each layout pass, because the keyboard may not
     * open before the view is laid out.
     */
    private void focusTitleWhenLaidOut() {
        if (task != null && txtTaskTitle != null) {
            txtTaskTitle.setCursorVisible(true);
            txtTaskTitle.requestLayout();
            txtTaskTitle.requestFocus();

            txtTaskTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (txtTaskTitle != null && txtTaskTitle.requestFocus()) {
                        // The listener removes itself only once showSoftKeyboard reports success,
                        // so it keeps retrying on later layout passes until the keyboard opens.
                        if (ViewUtils.showSoftKeyboard(getContext(), txtTaskTitle))
                            txtTaskTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * -1 has every bit set, so the OR is -1 whenever either value is -1: pager -1 and panel 1
     * gives true, while pager 2 and panel 0 gives 2 and so false.
     */
    public boolean hasNoSavedState() {
        return ((savedPagerItem | savedExpanded) == -1);
    }

    /**
     * Carries the pager page and panel flag through recreation on top of the superclass state;
     * both default to -1.
     */
    static class SavedState extends BaseSavedState {
        int pagerItem = -1;
        int expanded = -1;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the order writeToParcel wrote them, pager page first and panel flag
         * second.
         */
        private SavedState(Parcel in) {
            super(in);
            pagerItem = in.readInt();
            expanded = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(pagerItem);
            out.writeInt(expanded);
        }

        /**
         * Parcelable requires this static creator to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
