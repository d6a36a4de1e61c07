/*
 * Shows one task as a list row and turns touches on it into callbacks on the state listener. bind
 * and several setters store the task, calendar or a display flag, and most of them then call
 * refreshRow. refreshRow rebuilds the row's parts from the Task, the owning TasksList and those
 * flags, and adds up the width the side icons take so it can cap the title's width. Touches on the
 * content view go through onTouchEvent: a down starts a long-press timer, an up reports a click or
 * a selection toggle, and a move can start a drag once the long press has fired. The highlight
 * flag lives on the Task, and setSelected copies it into the view's selected state. setTasksList
 * and setDatasource must be called before a task is bound outside compact mode, because refreshRow
 * reads both without checks.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.drag.GWDragArea;
import com.quadalix.seltania.drag.GWDraggedView;
import com.quadalix.seltania.drag.GWDrawableDragShadowBuilder;
import com.quadalix.seltania.model.entity.ActionType;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Priority;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.util.TaskUtils;
import com.quadalix.seltania.util.TimeUtils;

/**
 * Acts as the click listener for its child controls and the touch listener for the content view.
 * startDrag passes it to the drag area as the dragged view.
 */
public class TaskListItem extends TaskListGenericItem implements View.OnClickListener, View.OnTouchListener, GWDraggedView {

  /**
   * Posted by startLongPressTimer and removed on up, cancel and outside events, so it runs only if
   * none of these arrives within the system long-press timeout; a move does not remove it. It
   * always sets longPressed, which lets a later move start a drag. It calls onLongPress only
   * outside edit mode, with a list attached and no actions popup already showing.
   */
  private Runnable longPressRunnable = new Runnable() {
    @Override
    public void run() {
      longPressed = true;
      if (!isEditMode() && tasksList != null && !tasksList.isActionsPopupShowing() && stateListener != null)
        stateListener.onLongPress(TaskListItem.this);
    }
  };
  /**
   * Bound through bind. refreshRow returns at once while it is null, and the row stores its
   * highlight and selection flags on this object.
   */
  private Task task;
  /**
   * Bound together with the task; only its title and RGB colour are used, in the calendar name
   * view.
   */
  private Calendar calendar;
  private View contentView;
  private View notesIndicatorView;
  private View extrasView;
  private View dragHandle;
  private ImageView todoCheckButton;
  private ImageView noteImageView;
  private ImageView actionIcon;
  private ImageView tagsIcon;
  private ImageView locationsIcon;
  private ImageView expandNotesButton;
  private ImageView soundAlarmIcon;
  private ImageView smsAlarmIcon;
  private ImageView messageAlarmIcon;
  private ImageView recurrenceIcon;
  private ImageView highlightView;
  private ImageView starIcon;
  private ImageView priorityButton;
  private ImageView separatorView;
  private ImageView drawingIcon;
  private View dividerView;
  private View rowAnchorView;
  private TextView titleView;
  private TextView rtlTitleView;
  /**
   * When true, refreshRow only updates click state and the drag handle and skips all task content;
   * showDetails clears it.
   */
  private boolean compactMode;
  private Context context;
  private boolean showCalendar;
  private boolean editMode;
  private CheckBox selectCheckBox;
  private boolean dragMode;
  private boolean showNotePreview;
  private boolean showMultiLineTasks;
  /**
   * Title colour lists, each loaded from XML the first time it is needed and then reused. If
   * loading throws, the list stays null and the title keeps whatever colour it had.
   */
  private ColorStateList overdueTextColor;
  private ColorStateList normalTextColor;
  private ColorStateList completedTextColor;
  private TextView notePreviewView;
  private GWDragArea dragArea;
  /**
   * The last row hides its separator and shows the divider instead.
   */
  private boolean lastItem;
  /**
   * Owning list. refreshRow asks it for the displayed calendar, project and search state, its
   * width and the shared Gregorian calendar; the touch code asks it about the actions popup and
   * drag lock.
   */
  TasksList tasksList;
  private TextView dueDateView;
  /**
   * Position of the down event; hasMovedBeyondSlop compares it with touchX and touchY.
   */
  private float touchDownX;
  private float touchDownY;
  private boolean dragging;
  /**
   * Latest touch position, updated on move and up; startDrag uses it as the touch point of the
   * drag shadow.
   */
  private float touchX;
  private float touchY;
  private float lastEventX;
  private float lastEventY;
  /**
   * System touch slop in pixels, read once in initViews.
   */
  private float touchSlop;
  /**
   * Set by a down that lands in the right-edge strip while in drag mode. The rest of that gesture
   * goes to the base class and this row returns false.
   */
  private boolean ignoreTouch;
  /**
   * Stored here because setOnClickListener is overridden; onTouchEvent calls it on up, after the
   * item-click logic.
   */
  private View.OnClickListener clickListener;
  private TextView childCountView;
  /**
   * Every callback goes through this listener. onClick does nothing while it is null, and neither
   * long press nor item click is reported without it.
   */
  TaskListItem$TaskListItemStateListener stateListener;
  private boolean showOverdueInRed;
  private LinearLayout infoLayout;
  private TextView alarmCountView;
  /**
   * Created on the first down event and bound to the looper of the thread that handles touches.
   */
  private Handler longPressHandler;
  /**
   * Set only by the long-press runnable. It is cleared on every down event, so it means a long
   * press has fired during the current gesture.
   */
  boolean longPressed;
  private SmallCalendarNameView calendarNameView;
  private boolean showCalendarCapsule;
  private boolean isInDatedSearch;
  /**
   * Used only to fetch the first alarm when the task has one alarm or none.
   */
  private TodoDAO todoDao;
  private boolean is24HourMode;
  private TextView parentTitleView;
  /**
   * When false, refreshRow may hide the date label of incomplete untimed tasks that are due far
   * ahead under due-date sorting.
   */
  private boolean showGroupedDates;
  /**
   * Read from the is7inch boolean resource. When true, the calendar chip's width counts toward the
   * space reserved beside the title, and the chip alone no longer makes the extras row visible.
   */
  private boolean compactCalendar;

  /**
   * Delegates with compact mode off.
   */
  public TaskListItem(Context context) {
    this(context, false);
  }

  public TaskListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initViews();
  }

  /**
   * Sets compactMode before initViews runs; the constructors that take XML attributes leave it
   * false.
   */
  public TaskListItem(Context context, boolean compactMode) {
    super(context);
    this.context = context;
    this.compactMode = compactMode;
    initViews();
  }

  public TaskListItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  /**
   * Inflates the row layout into this view, looks up every child once, applies the optional app
   * typefaces and wires up listeners. All constructors call it, so these references are in place
   * before any setter runs.
   */
  private void initViews() {
    setPartitionType(false);
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.view_task_item, this, true);
    contentView = findViewById(R.id.taskContainer);
    dragHandle = findViewById(R.id.dragHandle);
    highlightView = (ImageView) findViewById(R.id.highlightView);
    notesIndicatorView = (View) findViewById(R.id.itemNotesIndicator);
    extrasView = (View) findViewById(R.id.itemRowExtras);
    parentTitleView = (TextView) findViewById(R.id.parentTitleView);
    todoCheckButton = (ImageView) findViewById(R.id.todoCheckButton);
    noteImageView = (ImageView) findViewById(R.id.noteImageView);
    actionIcon = (ImageView) findViewById(R.id.actionIcon);
    tagsIcon = (ImageView) findViewById(R.id.tagIcon);
    locationsIcon = (ImageView) findViewById(R.id.locationIcon);
    expandNotesButton = (ImageView) findViewById(R.id.expandNotesButton);
    soundAlarmIcon = (ImageView) findViewById(R.id.soundAlarmIcon);
    smsAlarmIcon = (ImageView) findViewById(R.id.smsAlarmIcon);
    recurrenceIcon = (ImageView) findViewById(R.id.recurrenceIcon);
    messageAlarmIcon = (ImageView) findViewById(R.id.messageAlarmIcon);
    starIcon = (ImageView) findViewById(R.id.starIcon);
    priorityButton = (ImageView) findViewById(R.id.priorityButton);
    separatorView = (ImageView) findViewById(R.id.rowSeparator);
    dividerView = findViewById(R.id.rowDivider);
    titleView = (TextView) findViewById(R.id.itemTitleView);
    rtlTitleView = (TextView) findViewById(R.id.rtlTitleView);
    infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
    calendarNameView = (SmallCalendarNameView) findViewById(R.id.calendarNameView);
    notePreviewView = (TextView) findViewById(R.id.itemNotePreviewView);
    dueDateView = (TextView) findViewById(R.id.itemDueDateView);
    alarmCountView = (TextView) findViewById(R.id.alarmCountView);
    childCountView = (TextView) findViewById(R.id.childCountView);
    selectCheckBox = (CheckBox) findViewById(R.id.itemSelectionCheckBox);
    drawingIcon = (ImageView) findViewById(R.id.drawingIcon);
    rowAnchorView = (View) findViewById(R.id.rowAnchorView);

    compactCalendar = context.getResources().getBoolean(R.bool.is7inch);

    // A custom typeface also replaces the layout's text size. When no typeface is returned, the
    // layout's own size is kept.
    Typeface f = AppTools.getTitleTypeface(context);
    if (f != null) {
      titleView.setTypeface(f);
      titleView.setTextSize(16.5f);
      rtlTitleView.setTypeface(f);
      rtlTitleView.setTextSize(16.5f);
    }
    f = AppTools.getNotesTypeface(context);
    if (f != null) {
      notePreviewView.setTypeface(f);
      notePreviewView.setTextSize(13);
    }

    // Touches on the content container reach this row's onTouchEvent through onTouch.
    contentView.setOnTouchListener(this);
    selectCheckBox.setOnClickListener(this);
    if (priorityButton != null)
      priorityButton.setOnClickListener(this);
    if (expandNotesButton != null)
      expandNotesButton.setOnClickListener(this);
    noteImageView.setOnClickListener(this);
    if (todoCheckButton != null)
      todoCheckButton.setOnClickListener(this);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  /**
   * Outside compact mode it recomputes every visible part from the bound task, the list's state
   * and the display flags. Along the way it adds up measuredSpace, the width in pixels reserved
   * for icons beside the title, and uses it at the end to cap the title width.
   */
  private void refreshRow() {
    if (task == null)
      return;
    // Repeats what setDragMode does, so a rebind keeps the drag click state.
    if (dragMode) {
      contentView.setClickable(false);
      contentView.setFocusable(false);
    } else {
      contentView.setClickable(true);
      contentView.setFocusable(true);
    }

    dragHandle.setVisibility(dragMode ? View.VISIBLE : View.GONE);

    if (!compactMode) {
      TextView activeTitleView = titleView;

      // Right-to-left titles use a separate view aligned to the right. Only one of the two title
      // views is visible, and the rest of the method styles whichever one is active.
      if (task.isTextRTL()) {
        activeTitleView = rtlTitleView;
        rtlTitleView.setVisibility(View.VISIBLE);
        rtlTitleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        titleView.setVisibility(View.GONE);
      } else {
        titleView.setVisibility(View.VISIBLE);
        rtlTitleView.setVisibility(View.GONE);
      }

      // Clears any width cap left from an earlier bind; the cap is applied again further down only
      // if the title would overflow.
      activeTitleView.setMaxWidth(Integer.MAX_VALUE);

      if (showMultiLineTasks) {
        activeTitleView.setSingleLine(false);
        activeTitleView.setMaxLines(2);
      } else {
        activeTitleView.setSingleLine(true);
        activeTitleView.setMaxLines(1);
      }

      // On today's calendar, a task that is due today and has a time shows only that time, and
      // parent titles are shown.
      boolean isTodayCalendar = SystemCalendarUtils.isTodayCalendar(tasksList.getCurrentlyDisplayingCalendar());

      // Width taken by the icons next to the title
      int measuredSpace = 0;

      // Each visible action icon adds its own width plus one more resource dimension to
      // measuredSpace.
      if (task.getActionType() != ActionType.NONE) {
        measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_action_icon_width);
        measuredSpace = measuredSpace + (int) context.getResources().getDimension(2131361832);
        actionIcon.setVisibility(View.VISIBLE);
        // Each ENTERED_ variant uses the same icon as its plain counterpart. NONE cannot reach
        // this switch, because the outer check excludes it.
        switch (task.getActionType()) {
          case CALL:
            actionIcon.setImageResource(R.drawable.activity_call_icon);
            break;
          case EMAIL:
            actionIcon.setImageResource(R.drawable.activity_mail_icon);
            break;
          case NONE:
            break;
          case WWW:
            actionIcon.setImageResource(R.drawable.activity_www_icon);
            break;
          case SMS:
            actionIcon.setImageResource(R.drawable.activity_sms_icon);
            break;
          case GOOGLE:
            actionIcon.setImageResource(R.drawable.activity_search_icon);
            break;
          case VISIT:
            actionIcon.setImageResource(R.drawable.activity_visit_icon);
            break;
          case ENTERED_WWW:
            actionIcon.setImageResource(R.drawable.activity_www_icon);
            break;
          case ENTERED_CALL:
            actionIcon.setImageResource(R.drawable.activity_call_icon);
            break;
          case ENTERED_MAIL:
            actionIcon.setImageResource(R.drawable.activity_mail_icon);
            break;
          case ENTERED_SMS:
            actionIcon.setImageResource(R.drawable.activity_sms_icon);
            break;
          case ENTERED_VISIT:
            actionIcon.setImageResource(R.drawable.activity_visit_icon);
            break;
          default:
            break;
        }
      } else {
        actionIcon.setVisibility(View.GONE);
      }

      // The parent title appears only in search, dated search and the today, completed, scheduled
      // and all calendars. It needs a non-empty parent and is hidden while a project is being
      // shown.
      if (parentTitleView != null) {
        if (tasksList.isSearchMode() || isInDatedSearch || isTodayCalendar || SystemCalendarUtils.isCompletedCalendar(tasksList.getCurrentlyDisplayingCalendar()) || SystemCalendarUtils.isScheduledCalendar(tasksList.getCurrentlyDisplayingCalendar()) || SystemCalendarUtils.isAllCalendar(tasksList.getCurrentlyDisplayingCalendar()))
          if (task.getParent() != null && task.getParent().length() > 0) {
            if (!tasksList.isShowingProject()) {
              parentTitleView.setVisibility(View.VISIBLE);
              parentTitleView.setText(task.getParentTitle());
            } else
              parentTitleView.setVisibility(View.GONE);
          } else
            parentTitleView.setVisibility(View.GONE);
        else
          parentTitleView.setVisibility(View.GONE);
      }

      // The calendar chip appears only when enabled, outside a project view and with a calendar
      // bound. Its measured width comes from the last layout pass, so on a row that has never been
      // laid out it can be 0.
      if (calendarNameView != null) {
        if (showCalendar && !tasksList.isShowingProject() && calendar != null) {
          calendarNameView.setVisibility(View.VISIBLE);
          calendarNameView.setText(calendar.getTitle());
          calendarNameView.setColor(Color.rgb(calendar.getRedColor(), calendar.getGreenColor(), calendar.getBlueColor()), showCalendarCapsule);
          if (compactCalendar) {
            measuredSpace = measuredSpace + calendarNameView.getMeasuredWidth();
          }
        } else
          calendarNameView.setVisibility(GONE);
      }

      // INVISIBLE rather than GONE keeps the button's space, so the title does not shift when edit
      // mode is toggled.
      if (editMode) {
        todoCheckButton.setVisibility(View.INVISIBLE);
      } else {
        todoCheckButton.setVisibility(View.VISIBLE);
      }

      boolean scheduled = false;

      if (!TimeUtils.isDateEmpty(task.getStartDate())) {
        if (task.getTaskType() == TaskType.TODO) {
          if (!(tasksList.isShowingProject() && tasksList.getProjectTask().getTaskType() == TaskType.CHECKLIST))
            if (!task.isCompleted()) {
              if (!SystemCalendarUtils.isScheduledCalendar(tasksList.getCurrentlyDisplayingCalendar())) {
                long delay = task.getStartDate() - System.currentTimeMillis();
                if (delay > 0) {
                  scheduled = true;
                }
              }

            }
        }
      }

      // Chooses the check icon by task type and state. In edit mode the icon is left as it is,
      // because the button is hidden. Checklists and projects also show their child count, shown
      // as ".." above 99, and reserve its width.
      switch (task.getTaskType()) {
        case TODO:
          if (!editMode) {

            if (scheduled) {

              todoCheckButton.setImageResource(R.drawable.todo_item_scheduled);

            } else {
              if (task.isCompleted()) {
                todoCheckButton.setImageResource(2130838509);
              } else {
                todoCheckButton.setImageResource(2130838508);
              }
            }
          }
          childCountView.setVisibility(View.GONE);
          break;
        case CHECKLIST:
          if (!editMode) {
            if (scheduled) {
              todoCheckButton.setImageResource(R.drawable.todo_item_scheduled);
            } else {
              if (task.isCompleted()) {
                todoCheckButton.setImageResource(2130838492);
              } else {
                todoCheckButton.setImageResource(2130838491);
              }
            }
          }
          childCountView.setVisibility(View.VISIBLE);
          if (task.getChildrenCount() > 99)
            childCountView.setText("..");
          else
            childCountView.setText("" + task.getChildrenCount());
          measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_action_child_count);

          break;
        case PROJECT:
          if (!editMode) {
            if (scheduled) {
              todoCheckButton.setImageResource(R.drawable.todo_item_scheduled);
            } else {
              if (task.isCompleted()) {
                todoCheckButton.setImageResource(2130838501);
              } else {
                todoCheckButton.setImageResource(2130838500);
              }
            }
          }
          childCountView.setVisibility(View.VISIBLE);
          if (task.getChildrenCount() > 99)
            childCountView.setText("..");
          else
            childCountView.setText("" + task.getChildrenCount());
          measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_action_child_count);

          break;
      }

      // With two or more alarms, the per-type icons are hidden and a count is shown instead: 3
      // alarms show 3, and 12 show 9+. The info icon's width is reserved, plus one action-icon
      // width if something was already reserved.
      if (task.getAlarmCount() > 1) {
        if (smsAlarmIcon != null)
          smsAlarmIcon.setVisibility(View.GONE);
        if (soundAlarmIcon != null)
          soundAlarmIcon.setVisibility(View.GONE);
        if (messageAlarmIcon != null)
          messageAlarmIcon.setVisibility(View.GONE);
        if (alarmCountView != null)
          alarmCountView.setVisibility(View.VISIBLE);
        if (alarmCountView != null)
          alarmCountView.setText("" + (task.getAlarmCount() < 10 ? task.getAlarmCount() : "9+"));

        if (measuredSpace != 0) {
          measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_action_icon_width);
        }

        measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_info_icon_width);
      } else {
        if (smsAlarmIcon != null)
          smsAlarmIcon.setVisibility(View.GONE);
        if (soundAlarmIcon != null)
          soundAlarmIcon.setVisibility(View.GONE);
        if (messageAlarmIcon != null)
          messageAlarmIcon.setVisibility(View.GONE);
        if (alarmCountView != null)
          alarmCountView.setVisibility(View.GONE);
        Alarm alarm = todoDao.getFirstAlarm(task.getId());
        if (alarm != null) {
          // Future means the alarm's trigger time, worked out from the due and start dates, is
          // still ahead and the alarm is active.
          boolean isFuture = (TimeUtils.getAlarmTime(alarm, task.getDueDate(), task.getStartDate()) > System.currentTimeMillis() && alarm.isActive());
          switch (alarm.getAction()) {
            case SOUND:
              if (soundAlarmIcon != null) {
                soundAlarmIcon.setImageResource(isFuture ? R.drawable.task_item_sound_alarm_future : R.drawable.task_item_sound_alarm_past);
                soundAlarmIcon.setVisibility(View.VISIBLE);
                if (measuredSpace != 0) {
                  measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_action_icon_width);
                }
                measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_info_icon_width);
              }
              break;
            case SMS:
              if (smsAlarmIcon != null) {
                smsAlarmIcon.setImageResource(isFuture ? R.drawable.task_item_sms_alarm_future : R.drawable.task_item_sms_alarm_past);
                smsAlarmIcon.setVisibility(View.VISIBLE);
                if (measuredSpace != 0) {
                  measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_action_icon_width);
                }
                measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_info_icon_width);
              }
              break;
            case MESSAGE:
              if (messageAlarmIcon != null) {
                messageAlarmIcon.setImageResource(isFuture ? R.drawable.task_item_message_alarm_future : R.drawable.task_item_message_alarm_past);
                messageAlarmIcon.setVisibility(View.VISIBLE);
                if (measuredSpace != 0) {
                  measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_action_icon_width);
                }
                measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_info_icon_width);
              }
              break;
            default:
              break;
          }
        }
      }

      // A count above zero or a non-empty text field is enough to show the tag or location icon.
      boolean hasTags = (task.getTagsCount() > 0 || !TextUtils.isEmpty(task.getTags()));
      boolean hasLocations = (task.getLocationsCount() > 0 || !TextUtils.isEmpty(task.getLocations()));

      tagsIcon.setVisibility(hasTags ? View.VISIBLE : View.GONE);
      locationsIcon.setVisibility(hasLocations ? View.VISIBLE : View.GONE);
      recurrenceIcon.setVisibility(task.getRecurrence() != 0 ? View.VISIBLE : View.GONE);

      // Exactly one of separator and divider is visible; the last row gets the divider.
      separatorView.setVisibility(lastItem ? View.GONE : View.VISIBLE);
      dividerView.setVisibility(separatorView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

      // Projects take their date from getChildDueDate instead of their own due date.
      long dueDate = task.getDueDate();

      // Set when the date shown is the start date used in place of a missing due date. Such rows
      // never get the overdue colour.
      boolean splitOverDue = false;

      if (task.getTaskType() == TaskType.PROJECT)
        dueDate = task.getChildDueDate();

      // If reading the project's sort field throws, the sort stays TITLE; if reading the
      // calendar's sort throws, it becomes DUE. Under DUE sorting, incomplete tasks due today,
      // tomorrow or yesterday show a bare time or no label, instead of the day word.
      SortBy currentSort = SortBy.TITLE;

      if (tasksList.isShowingProject()) {
        try {
          currentSort = tasksList.getProjectTask().getSortField();
        } catch (Exception ee) {
        }
      } else {
        try {
          currentSort = tasksList.getCurrentlyDisplayingCalendar().getSortBy();
        } catch (Exception e) {
          currentSort = SortBy.DUE;
        }
      }

      // A date later than the start of its day carries a time
      boolean showDueDate = false;
      // Selects the overdue title colour. It is set in the yesterday branch, in the
      // isWithinLastDays(…, 2) branch and, in the last branch, for dates before getTodayStart.
      boolean isOverdue = false;
      // The completed calendar shows when the task was completed, not its due date, in 12- or
      // 24-hour format.
      if (SystemCalendarUtils.isCompletedCalendar(tasksList.getCurrentlyDisplayingCalendar())) {
        dueDateView.setVisibility(View.VISIBLE);
        if (!is24HourMode) {
          dueDateView.setText("@ " + TimeUtils.formatDate(task.getCompletionDate(), "hh:mm a, EEE dd MMM"));
        } else {
          dueDateView.setText("@ " + TimeUtils.formatDate(task.getCompletionDate(), "HH:mm, EEE dd MMM"));
        }
      } else {
        if (TimeUtils.isDateEmpty(dueDate)) {
          // No due date: fall back to the start date
          dueDate = task.getStartDate();
          splitOverDue = true;

          if (task.getTaskType() == TaskType.PROJECT)
            dueDate = task.getChildStartDate();
        }

        // No label when there is no date at all, or for an item whose parent is a checklist while
        // a project is shown.
        if (TimeUtils.isDateEmpty(dueDate) || (tasksList.isShowingProject() && task.getParent() != null && task.getParentType() == TaskType.CHECKLIST)) {

          dueDateView.setVisibility(View.GONE);
        } else {

          dueDateView.setVisibility(View.VISIBLE);

          // Labels a date by how far it is from today. Today, tomorrow and yesterday get a day
          // word or a bare time; other dates get day and month, with the weekday added for the
          // next seven days. A time is added whenever the date is later than the start of its day.
          if (TimeUtils.isToday(dueDate)) {

            // On the today calendar, a task with a time shows only that time, such as 14:30 or
            // 02:30 PM. A task without a time goes on to the branches below.
            if (isTodayCalendar && ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0)) {
              showDueDate = true;
              if (is24HourMode)
                dueDateView.setText(TimeUtils.formatDate(dueDate, "HH:mm"));
              else
                dueDateView.setText(TimeUtils.formatDate(dueDate, "hh:mm a"));
            } else if (currentSort == SortBy.DUE && !task.isCompleted()) {
              // Under due-date sorting, an incomplete task due today shows only its time, or no
              // label if it has no time.
              if ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0) {
                showDueDate = true;
                if (is24HourMode)
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "HH:mm"));
                else
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "hh:mm a"));
              } else {
                showDueDate = false;
                dueDateView.setVisibility(View.GONE);
              }
            } else {

              // In every other case the label names the day and adds the time if there is one.
              if ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0) {
                showDueDate = true;
                if (is24HourMode)
                  dueDateView.setText(getResources().getString(R.string.due_today) + ", " + TimeUtils.formatDate(dueDate, "HH:mm"));
                else
                  dueDateView.setText(getResources().getString(R.string.due_today) + ", " + TimeUtils.formatDate(dueDate, "hh:mm a"));
              } else {
                dueDateView.setText(getResources().getString(R.string.due_today));
                showDueDate = false;
              }
            }
          } else if (TimeUtils.isTomorrow(dueDate, tasksList.getSharedGregCalendar())) {
            // Same pattern as for today, using the tomorrow string.
            if (currentSort == SortBy.DUE && !task.isCompleted()) {
              if ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0) {
                showDueDate = true;
                if (is24HourMode)
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "HH:mm"));
                else
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "hh:mm a"));
              } else {
                showDueDate = false;
                dueDateView.setVisibility(View.GONE);
              }
            } else {
              if ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0) {
                showDueDate = true;
                if (is24HourMode)
                  dueDateView.setText(getResources().getString(R.string.due_tomorrow) + ", " + TimeUtils.formatDate(dueDate, "HH:mm"));
                else
                  dueDateView.setText(getResources().getString(R.string.due_tomorrow) + ", " + TimeUtils.formatDate(dueDate, "hh:mm a"));
              } else {
                dueDateView.setText(getResources().getString(R.string.due_tomorrow));
                showDueDate = false;
              }
            }
          } else if (TimeUtils.isYesterday(dueDate, tasksList.getSharedGregCalendar())) {
            // Yesterday always counts as overdue, whether or not its label is shown.
            if (currentSort == SortBy.DUE && !task.isCompleted()) {
              if ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0) {
                showDueDate = true;
                isOverdue = true;
                if (is24HourMode)
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "HH:mm"));
                else
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "hh:mm a"));
              } else {
                showDueDate = false;
                isOverdue = true;
                dueDateView.setVisibility(View.GONE);
              }
            } else {
              isOverdue = true;
              if ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0) {
                showDueDate = true;
                if (is24HourMode)
                  dueDateView.setText(getResources().getString(R.string.due_yesterday) + ", " + TimeUtils.formatDate(dueDate, "HH:mm"));
                else
                  dueDateView.setText(getResources().getString(R.string.due_yesterday) + ", " + TimeUtils.formatDate(dueDate, "hh:mm a"));
              } else {
                dueDateView.setText(getResources().getString(R.string.due_yesterday));
                showDueDate = false;
              }
            }
          } else {
            // Dates that TimeUtils.isWithinLastDays accepts for 2 days are marked overdue and
            // labelled with day and month.
            if (TimeUtils.isWithinLastDays(dueDate, 2, tasksList.getSharedGregCalendar())) {

              if ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0) {
                showDueDate = true;
                isOverdue = true;
                if (is24HourMode)
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "dd MMM, HH:mm"));
                else
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "dd MMM, hh:mm a"));
              } else {
                isOverdue = true;
                showDueDate = false;
                dueDateView.setText(TimeUtils.formatDate(dueDate, "dd MMM"));
              }
            } else {
              // Dates within the next seven days get the weekday name and are never marked overdue
              // here.
              if (TimeUtils.isWithinNextDays(dueDate, 7, tasksList.getSharedGregCalendar())) {
                if ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0) {
                  showDueDate = true;
                  if (is24HourMode)
                    dueDateView.setText(TimeUtils.formatDate(dueDate, "EEE dd MMM, HH:mm"));
                  else
                    dueDateView.setText(TimeUtils.formatDate(dueDate, "EEE dd MMM, hh:mm a"));
                } else {
                  showDueDate = false;
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "EEE dd MMM"));
                }
              } else {
                // Any other date is overdue only if it is before the start of today, so far-future
                // dates keep the normal colour.
                isOverdue = (dueDate < TimeUtils.getTodayStart(false, tasksList.getSharedGregCalendar()));
                if ((dueDate - TimeUtils.getStartOfDay(dueDate, tasksList.getSharedGregCalendar())) > 0) {
                  showDueDate = true;
                  if (is24HourMode)
                    dueDateView.setText(TimeUtils.formatDate(dueDate, "dd MMM, HH:mm"));
                  else
                    dueDateView.setText(TimeUtils.formatDate(dueDate, "dd MMM, hh:mm a"));
                } else {
                  showDueDate = false;
                  dueDateView.setText(TimeUtils.formatDate(dueDate, "dd MMM"));
                }
              }
            }
          }
        }
      }
      // Without grouped date headers, an incomplete task with no time shown, under due-date
      // sorting, loses its label when its date is later than getDayStartFromToday(2, …).
      if (!showGroupedDates && !showDueDate && !task.isCompleted() && currentSort == SortBy.DUE) {
        if (dueDate > TimeUtils.getDayStartFromToday(2, false, tasksList.getSharedGregCalendar()))
          dueDateView.setVisibility(View.GONE);
      }

      // Completed titles are struck through. The paint flags are set in full every time, so the
      // strike-through is removed again for incomplete tasks.
      if (task.isCompleted()) {
        if (completedTextColor == null) {
          try {
            completedTextColor = ColorStateList.createFromXml(getResources(), getResources().getXml(R.color.text_color_selector_complete));
          } catch (Exception ee) {
          }
        }
        if (completedTextColor != null)
          activeTitleView.setTextColor(completedTextColor);
        activeTitleView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
      } else {
        // The overdue colour needs three things: the overdue flag, the user's option, and a real
        // due date rather than the start-date fallback.
        if (isOverdue && showOverdueInRed && !splitOverDue) {
          if (overdueTextColor == null) {
            try {
              overdueTextColor = ColorStateList.createFromXml(getResources(), getResources().getXml(R.color.text_color_selector_due_overdue));
            } catch (Exception e) {
            }
          }
          if (overdueTextColor != null)
            activeTitleView.setTextColor(overdueTextColor);
        } else {
          if (normalTextColor == null) {
            try {
              normalTextColor = ColorStateList.createFromXml(getResources(), getResources().getXml(R.color.text_color_selector_default));
            } catch (Exception e) {
            }
          }
          if (normalTextColor != null)
            activeTitleView.setTextColor(normalTextColor);
        }
        activeTitleView.setPaintFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
      }

      activeTitleView.setText(task.getTitle());

      // The title is capped only when some icon reserved space. Two more icon widths and paddings
      // are added, the title is measured, and if it would reach the list width minus the reserve,
      // its maximum width is set to that difference. Example: list 1080, reserve 400, title 800
      // wide, so the maximum width becomes 680.
      if (measuredSpace != 0) {
        measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_action_icon_width);
        measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_icon_padding);

        measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_action_icon_width);
        measuredSpace = measuredSpace + (int) context.getResources().getDimension(R.dimen.task_list_item_icon_padding);
        activeTitleView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (activeTitleView.getMeasuredWidth() >= (tasksList.getCurrentWidth() - measuredSpace)) {
          activeTitleView.setMaxWidth(Math.abs(tasksList.getCurrentWidth() - measuredSpace));
        }
      }

      // Full notes take priority; the stored preview is used only when the notes are empty.
      String notesPreviewText = null;

      if (TextUtils.isEmpty(task.getNotes()) && !TextUtils.isEmpty(task.getNotesPreview()))
        notesPreviewText = task.getNotesPreview();
      else
        notesPreviewText = task.getNotes();

      // The indicator marks an image, note text or a drawing, and appears only while previews are
      // on.
      if (notesIndicatorView != null) {
        if (showNotePreview && ((task.getImage() != null && task.getImage().length > 0) || !TextUtils.isEmpty(notesPreviewText) || task.hasDrawing())) {
          notesIndicatorView.setVisibility(View.VISIBLE);
        } else
          notesIndicatorView.setVisibility(View.GONE);
      }

      // With nothing to preview, every preview part is hidden. With previews on, the text and
      // expand button show. With previews off, the drawing icon appears in place of the preview,
      // even when there is only text.
      if (TextUtils.isEmpty(notesPreviewText) && !task.hasDrawing()) {
        notePreviewView.setText("");
        notePreviewView.setVisibility(View.GONE);
        expandNotesButton.setVisibility(View.GONE);
        drawingIcon.setVisibility(View.GONE);
      } else {
        if (showNotePreview) {
          if (TextUtils.isEmpty(notesPreviewText))
            notePreviewView.setText("");
          else
            notePreviewView.setText(notesPreviewText);

          notePreviewView.setVisibility(VISIBLE);
          expandNotesButton.setVisibility(VISIBLE);
          drawingIcon.setVisibility(View.GONE);

        } else {
          drawingIcon.setVisibility(View.VISIBLE);
          notePreviewView.setVisibility(View.GONE);
          expandNotesButton.setVisibility(View.GONE);
        }
      }

      // While previews are on, the image is decoded from its bytes on every refresh. With previews
      // off or no image, the view is cleared and hidden.
      if ((task.getImage() == null || task.getImage().length == 0) || !showNotePreview) {
        noteImageView.setImageResource(0);
        noteImageView.setVisibility(View.GONE);
      } else {
        noteImageView.setVisibility(View.VISIBLE);
        if (task.getImage() != null && task.getImage().length > 0) {
          Bitmap bitmap = BitmapFactory.decodeByteArray(task.getImage(), 0, task.getImage().length);
          noteImageView.setImageBitmap(bitmap);
        }
      }

      // The star icon appears next to a real priority. For P0, the star is shown on the priority
      // button itself instead.
      if (task.isStarred() && task.getPriority() != Priority.P0) {
        starIcon.setVisibility(View.VISIBLE);
      } else
        starIcon.setVisibility(View.GONE);

      priorityButton.setVisibility(View.VISIBLE);

      switch (task.getPriority()) {
        case P0:
          if (task.isStarred())
            priorityButton.setImageResource(R.drawable.priority_starred);
          else
            priorityButton.setImageResource(R.drawable.priority_none);
          break;
        case P1:
          priorityButton.setImageResource(R.drawable.priority_1);
          break;
        case P2:
          priorityButton.setImageResource(R.drawable.priority_2);
          break;
        case P3:
          priorityButton.setImageResource(R.drawable.priority_3);
          break;
      }

      // The extras row appears when any of its parts is visible. The calendar chip counts only
      // when compactCalendar is false.
      if ((!compactCalendar && calendarNameView.getVisibility() != View.GONE) ||
          tagsIcon.getVisibility() != View.GONE ||
          locationsIcon.getVisibility() != View.GONE ||
          recurrenceIcon.getVisibility() != View.GONE ||
          dueDateView.getVisibility() != View.GONE ||
          parentTitleView.getVisibility() != View.GONE)
        extrasView.setVisibility(View.VISIBLE);
      else
        extrasView.setVisibility(View.GONE);

      // Runs after everything above, so in drag mode the priority button and star are hidden
      // whatever was set before.
      if (dragMode) {
        priorityButton.setVisibility(View.GONE);
        starIcon.setVisibility(View.GONE);
      }

      // Reapplies the highlight stored on the task; setSelected also updates the selection
      // checkbox and the highlight overlay.
      setSelected(task.isHighlighted());
    }
  }

  /**
   * Brings the edit-mode checkbox, the calendar chip and the highlight overlay into line with the
   * task's flags. bind calls it when nothing changed, setSelected calls it, and so do the
   * selection toggles. It expects a bound task.
   */
  private void updateSelectionState() {
    if (editMode) {
      selectCheckBox.setChecked(task.isSelected());
      selectCheckBox.setVisibility(View.VISIBLE);
    } else
      selectCheckBox.setVisibility(View.GONE);

    calendarNameView.setHighlighted(task.isHighlighted());

    // The overlay takes the row's current width and height each time it becomes visible. It is not
    // touched while it is already in the wanted state.
    if (task.isHighlighted() || (task.isHighlighted() && tasksList != null && tasksList.isActionsPopupShowing())) {
      if (highlightView != null && highlightView.getVisibility() != View.VISIBLE) {
        highlightView.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) highlightView.getLayoutParams()).width = getWidth();
        ((RelativeLayout.LayoutParams) highlightView.getLayoutParams()).height = getHeight();
      }
    } else
    if (highlightView != null && highlightView.getVisibility() != View.GONE) {
      highlightView.setVisibility(View.GONE);
    }
  }

  /**
   * Leaves the task unchanged and asks the listener for the opposite completion state. Only
   * onClick calls it, after checking that the listener exists.
   */
  private void toggleCompleted() {
    if (task.isCompleted()) {
      stateListener.onCompletionToggled(this, false);
    } else {
      stateListener.onCompletionToggled(this, true);
    }
  }

  /**
   * Clearing longPressed and removing any pending run first gives each down event one fresh timer.
   */
  private void startLongPressTimer() {
    if (longPressHandler == null) {
      longPressHandler = new Handler();
    }
    longPressed = false;
    longPressHandler.removeCallbacks(longPressRunnable);
    longPressHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
  }

  private void cancelLongPressTimer() {
    if (longPressHandler != null) {
      longPressHandler.removeCallbacks(longPressRunnable);
    }
  }

  /**
   * True when either axis has moved more than the slop. Example: with a slop of 24 px, a 30 px
   * horizontal move counts even with no vertical movement.
   */
  private boolean hasMovedBeyondSlop() {
    return Math.abs(touchDownX - touchX) > touchSlop ||
        Math.abs(touchDownY - touchY) > touchSlop;
  }

  /**
   * Needs a long press that has fired, no drag under way and a listener. The up branch also uses
   * it: when it is true, no item click is reported.
   */
  private boolean canStartDrag() {
    return !dragging && longPressed && stateListener != null;
  }

  private void startDrag() {
    Bundle bundle = new Bundle();
    bundle.putSerializable("todo", task);
    dragArea.startDrag(bundle, new GWDrawableDragShadowBuilder(this, getResources().getDrawable(TaskUtils.getDragShadowDrawable(getContext(), task)), new Point((int) touchX, (int) touchY)), this);
    dragging = true;
  }

  /**
   * Nothing to do here; startDrag has already set dragging.
   */
  @Override
  public void onDragStart() {
  }

  /**
   * Always leaves compact mode but redraws only when asked, so collapse clears the flag without
   * refreshing.
   */
  public void showDetails(boolean showDetails) {
    compactMode = false;
    if (showDetails)
      refreshRow();
  }

  /**
   * Compares by reference. A different calendar or task object triggers a full refresh and returns
   * true. Binding the same objects again only syncs selection and highlight and returns false, so
   * changes to fields of the same Task need refresh().
   */
  public boolean bind(Calendar calendar, Task task) {
    if (this.calendar != calendar || this.task != task) {
      this.calendar = calendar;
      this.task = task;
      refreshRow();
      return true;
    }
    updateSelectionState();
    return false;
  }

  /**
   * Clears dragging before removing the highlight, because setHighlighted forces the highlight on
   * while dragging is true.
   */
  @Override
  public void onDragEnd() {
    dragging = false;
    setHighlighted(false);
  }

  public void setCalendarVisible(boolean b) {
    showCalendar = b;
    refreshRow();
  }

  /**
   * Takes effect at the next refresh; nothing is redrawn here.
   */
  public void enableCompactMode() {
    compactMode = true;
  }

  public void collapse() {
    showDetails(false);
  }

  public boolean isLastItem() {
    return lastItem;
  }

  public boolean isEditMode() {
    return editMode;
  }

  public View getPriorityPopupButton() {
    return priorityButton;
  }

  public View getRowAnchorView() {
    return rowAnchorView;
  }

  public Task getTask() {
    return task;
  }

  public View getTodoCheckboxButton() {
    return todoCheckButton;
  }

  public void refresh() {
    refreshRow();
  }

  public boolean isDragMode() {
    return dragMode;
  }

  /**
   * Ignores all clicks while no listener is set. The selection checkbox toggles the task only in
   * edit mode; each other control forwards to its own callback.
   */
  @Override
  public void onClick(View view) {
    if (stateListener != null) {
      if ((selectCheckBox == view) && (isEditMode())) {
        task.setSelected(!task.isSelected());
        updateSelectionState();
        if (stateListener != null)
          stateListener.onSelectionChanged(this, task.isSelected());
      }

      if (expandNotesButton == view)
        stateListener.onNotesClicked(this);

      if (noteImageView == view) {
        stateListener.onImageClicked(this);
      }

      if (priorityButton == view) {
        stateListener.onPriorityClicked(this);
      }

      if (todoCheckButton == view) {
        toggleCompleted();
      }
    }
  }

  /**
   * Content-view touches use the row's own touch handling, and its result decides whether they are
   * consumed.
   */
  @Override
  public boolean onTouch(View v, MotionEvent ev) {
    return onTouchEvent(ev);
  }

  /**
   * Down starts the long-press timer and highlights the row, move may start a drag, up reports a
   * click or a selection toggle, and cancel or outside removes the highlight. Every handled event
   * returns true, so the row keeps receiving the gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        ignoreTouch = false;
        // In drag mode, a down in the rightmost strip, one icon padding wide, goes to the base
        // class and the whole gesture is skipped. Example: width 1080 and padding 48 means any x
        // above 1032.
        if (dragMode)
          if (ev.getX() > getWidth() - (int) context.getResources().getDimension(R.dimen.task_list_item_icon_padding)) {
            ignoreTouch = true;
            super.onTouchEvent(ev);
            return false;
          }
        longPressed = false;
        dragging = false;
        touchDownX = ev.getX();
        touchDownY = ev.getY();
        touchX = ev.getX();
        touchY = ev.getY();
        startLongPressTimer();
        // Highlights the row at once on down; up, cancel and outside decide whether the highlight
        // stays.
        setHighlighted(true);
        break;

      case MotionEvent.ACTION_UP:
        if (ignoreTouch) {
          super.onTouchEvent(ev);
          return false;
        }
        cancelLongPressTimer();
        touchX = ev.getX();
        touchY = ev.getY();
        // While an actions popup is open and no drag is under way, the up is swallowed: no click
        // is reported and the highlight stays.
        if (tasksList != null && tasksList.isActionsPopupShowing() && !dragging)
          return true;

        // In edit mode a tap toggles selection. No item click follows, because the check below
        // excludes edit mode.
        if (isEditMode()) {
          task.setSelected(!task.isSelected());
          updateSelectionState();
          if (stateListener != null)
            stateListener.onSelectionChanged(this, task.isSelected());
        }

        boolean click = false;
        // With a listener set, a tap is an item click unless a long press fired and no drag
        // started. The external click listener runs in every case that reaches this point.
        if (!canStartDrag() && !isEditMode() && stateListener != null) {
          click = true;
          stateListener.onItemClicked(this);
        }

        if (clickListener != null) {
          clickListener.onClick(this);
        }

        dragging = false;
        // dragging has just been cleared, so the row stays highlighted only after an item click.
        setHighlighted(click);
        break;

      case MotionEvent.ACTION_CANCEL:
        if (ignoreTouch) {
          super.onTouchEvent(ev);
          return false;
        }
        cancelLongPressTimer();
        // Cancel and outside events leave the highlight on the row that owns the open actions
        // popup; any other row loses it.
        if (tasksList != null && tasksList.isActionsPopupShowing() && !dragging)
          if (tasksList.getActionsPopupItem() == this)
            return true;

        setHighlighted(false);
        break;

      case MotionEvent.ACTION_OUTSIDE:
        if (ignoreTouch) {
          super.onTouchEvent(ev);
          return false;
        }
        cancelLongPressTimer();
        if (tasksList != null && tasksList.isActionsPopupShowing() && !dragging)
          if (tasksList.getActionsPopupItem() == this)
            return true;

        setHighlighted(false);
        break;

      case MotionEvent.ACTION_MOVE:
        if (ignoreTouch) {
          super.onTouchEvent(ev);
          return false;
        }
        touchX = ev.getX();
        touchY = ev.getY();
        // A drag starts only after a long press, once the finger has moved past the slop, outside
        // edit mode and project view, with dragging unlocked and while the actions popup is
        // showing. The popup is dismissed once the drag begins.
        if (canStartDrag() && !dragging && !isEditMode() && hasMovedBeyondSlop() && !tasksList.isShowingProject() && !tasksList.isDragLocked() && tasksList.isActionsPopupShowing()) {
          startDrag();
          tasksList.dismissActionsPopup();
        }

        break;
    }

    return true;
  }

  /**
   * The row does not handle trackball input.
   */
  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    return false;
  }

  public void setDatasource(TodoDAO datasource) {
    todoDao = datasource;
  }

  /**
   * refreshRow then shows the drag handle and hides the priority button and star, or restores
   * them.
   */
  public void setDragMode(boolean dragMode) {
    this.dragMode = dragMode;
    if (this.dragMode) {
      contentView.setClickable(false);
      contentView.setFocusable(false);
    } else {
      contentView.setClickable(true);
      contentView.setFocusable(true);
    }

    refreshRow();
  }

  public void setEditMode(boolean b) {
    editMode = b;
    refreshRow();
  }

  public void setGWDragArea(GWDragArea dragArea) {
    this.dragArea = dragArea;
  }

  /**
   * Stores the highlight on the task, so it follows the task across rebinds, and tells the
   * listener. During a drag the request is forced to true. Does nothing until a task is bound.
   */
  public void setHighlighted(boolean selected) {
    if (task != null) {
      if (dragging)
        selected = true;
      task.setHighlighted(selected);
      calendarNameView.setHighlighted(selected);
      if (stateListener != null)
        stateListener.onHighlightChanged(this);
      setSelected(selected);
    }
  }

  public void setIs24HourMode(boolean is24HourMode) {
    this.is24HourMode = is24HourMode;
    refreshRow();
  }

  public void setIsInDatedSearch(boolean isInDatedSearch) {
    this.isInDatedSearch = isInDatedSearch;
    refreshRow();
  }

  public void setLastItem(boolean lastItem) {
    this.lastItem = lastItem;
    refreshRow();
  }

  /**
   * Does not call the base method, so the view's own click handling never receives the listener.
   * onTouchEvent calls it from its up branch instead.
   */
  @Override
  public void setOnClickListener(View.OnClickListener l) {
    clickListener = l;
  }

  /**
   * With a task bound, the argument is ignored and the task's highlight flag decides the selected
   * state, so the two always match. The selection views are then updated.
   */
  @Override
  public void setSelected(boolean selected) {
    if (task != null)
      super.setSelected(task.isHighlighted());
    else
      super.setSelected(selected);
    updateSelectionState();
  }

  public void setShowCalendarCapsule(boolean showCapsule) {
    showCalendarCapsule = showCapsule;
    refreshRow();
  }

  public void setShowGroupedDates(boolean showGroupedDates) {
    this.showGroupedDates = showGroupedDates;
    refreshRow();
  }


  public void setShowMultiLineTasks(boolean showMultiLineTasks) {
    this.showMultiLineTasks = showMultiLineTasks;
    refreshRow();
  }

  public void setShowNotePreview(boolean showNotePreview) {
    this.showNotePreview = showNotePreview;
    refreshRow();
  }

  public void setShowOverdueInRed(boolean b) {
    showOverdueInRed = b;
    refreshRow();
  }

  public void setTaskItemStateListener(TaskListItem$TaskListItemStateListener listener) {
    stateListener = listener;
  }

  /**
   * Must be set before a task is bound outside compact mode, since refreshRow reads it without a
   * check.
   */
  public void setTasksList(TasksList list) {
    tasksList = list;
  }

}
