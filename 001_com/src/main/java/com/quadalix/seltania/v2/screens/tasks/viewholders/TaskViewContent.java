/*
 * Renders one task row in a list as a custom ViewGroup that fills its child TextViews and
 * ImageViews from a Task, then measures, places and paints them by hand. bindTask stores the task
 * and list, then calls updateStatusFlags, which recomputes the overdue, scheduled and duration
 * flags and calls refreshViews to set texts, colours, checkmark and indicator flags. It then
 * expands or collapses the priority bar, which applies a display mode that decides line limits and
 * which children are visible. onMeasure turns all of that state into one rectangle per element,
 * onLayout only moves children into those rectangles, and onDraw paints the colour band, indicator
 * bitmaps, tag capsules and separator straight onto the canvas. initialize must run before
 * bindTask, because it looks up the children and wires the row, checkmark, priority and
 * context-menu listeners.
 */
package com.quadalix.seltania.v2.screens.tasks.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvoto.android.commontools.ui.RTViewPropertiesHelper;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.stylekits.PaintCodeColorHelper;
import com.quadalix.seltania.stylekits.PaintCodeStaticLayoutHelper;
import com.quadalix.seltania.stylekits.StyleKitTaskIndicators;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventOpenTask;
import com.quadalix.seltania.v2.screens.tasks.displaymode.TasksListDisplayMode;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.MarkdownManager;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.SoundFxPlayer;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.Locale;

/**
 * Serves as its own menu-item listener: every context-menu item added in setupListeners points
 * back here, and onMenuItemClick forwards the choice to the ITaskViewActions given through
 * setTaskViewActions.
 */
public class TaskViewContent extends ViewGroup implements MenuItem.OnMenuItemClickListener {
    /**
     * These indicator bitmaps are static, so all rows share them. Each one is rendered lazily, the
     * first time a bound task needs it or after it has been recycled, and is then reused by every
     * later row.
     */
    private static Bitmap attachmentBitmap;
    private static Bitmap audioNoteBitmap;
    private static Bitmap tagBitmap;
    private static Bitmap heldTagBitmap;
    private static Bitmap locationBitmap;
    private static Bitmap alarmBitmap;
    private static Bitmap notesBitmap;
    private static Bitmap durationBitmap;
    /**
     * A value of -1 means not measured yet. onMeasure measures the TextView once without and once
     * with font padding and stores half the difference, which is the padding on one side. Layout
     * then subtracts it above and below so that text rows sit on their glyphs. Each value is
     * computed once per view instance, not once per bind.
     */
    private float titleBaseline = -1;
    private float listBaseline = -1;
    private float notesBaseline = -1;
    private float dueTimeBaseline = -1;
    /**
     * Screen density read once. It scales every dp-based constant and offset in measure, layout
     * and draw.
     */
    private float density;
    /**
     * All sizes are converted from dp to whole pixels once in the constructor. At density 2.0, for
     * example, normal and extended padding are 20px, compressed padding is 16px, and iconSpacing
     * is 24px.
     */
    private final int normalTopPadding;
    private final int normalBottomPadding;
    private final int extendedTopPadding;
    private final int extendedBottomPadding;
    private final int compressedTopPadding;
    private final int compressedBottomPadding;
    private final int horizontalSpacing;
    private final int smallSpacing;
    private final int iconSize;
    private final int iconSpacing;
    private final int tagsRowHeight;
    /**
     * The per-row action icon, rendered for the action type held in lastActionType. -1 there means
     * nothing has been rendered yet, so the first task with an action always renders one.
     */
    private Bitmap actionTypeBitmap;
    private int lastActionType = -1;
    private TextView titleView;
    private TextView notesView;
    private TextView dueTimeView;
    private TextView listNameView;
    private TextView subcountView;
    private ImageView checkmarkView;
    private ImageView priorityModeView;
    private TasksListDisplayMode displayMode;
    /**
     * Computed in onMeasure and read by onLayout and onDraw. An empty rect tells onLayout to leave
     * that child where it is, and tells onDraw to skip the tag row.
     */
    private RectF colorBandRect = new RectF();
    private RectF checkmarkRect = new RectF();
    private RectF subcountRect = new RectF();
    private RectF priorityModeRect = new RectF();
    private RectF dragHandleRect = new RectF();
    private RectF titleRect = new RectF();
    private RectF listNameRect = new RectF();
    private RectF tagsRect = new RectF();
    private RectF indicatorsRect = new RectF();
    private RectF notesRect = new RectF();
    private RectF dueTimeRect = new RectF();
    private View placeholderView;
    private View partitionDividerView;
    private Paint paint;
    private Paint colorBandPaint;
    private Paint separatorPaint;
    private boolean showSeparator;
    private boolean showPartitionDivider;
    /**
     * Scratch rect that receives the bounds of the title's first line when the indicators are
     * placed beside the title.
     */
    private Rect lineBounds = new Rect();
    private boolean colorBandVisible;
    private boolean rightToLeft;
    /**
     * defaultDisplayMode is reloaded from the settings on every bind. displayMode is the last mode
     * applied to the TextViews, so applyDisplayMode only reconfigures line limits when the mode
     * actually changes.
     */
    private TasksListDisplayMode defaultDisplayMode;
    /**
     * Created on first RTL draw of the notes bitmap and reused afterwards.
     */
    private Matrix flipMatrix;
    /**
     * Content flags set by refreshViews (and hasNotes by applyDisplayMode). hasIndicators,
     * countIndicators, onMeasure and onDraw all read them, so those methods must agree on which
     * flags count in which display mode.
     */
    private boolean hasImage;
    private boolean hasAudioNote;
    private boolean hasLocations;
    private boolean hasTags;
    private boolean hasNotes;
    private boolean hasAction;
    private boolean hasAlarm;
    private boolean hasDuration;
    private boolean hasParentTask;
    private boolean durationStarted;
    private boolean scheduled;
    private boolean overdue;
    private boolean showTime;
    private boolean readOnly;
    /**
     * Receives selection changes, task clicks and batch toggles. When it is null, the priority bar
     * opens and closes by itself.
     */
    private TaskViewHolder.TaskViewSelectionListener selectionListener;
    /**
     * Package-visible, so other classes in this package can read the bound task directly.
     */
    Task task;
    private TaskList taskList;
    private MarkdownManager markdownManager;
    private ITaskViewActions actions;
    private boolean batchMode;
    public ViewGroup priorityBar;
    private ImageView noneSetter;
    private ImageView lowSetter;
    private ImageView medSetter;
    private ImageView highSetter;
    private ImageView starredSetter;
    public ImageView dragHandleView;
    /**
     * Tracks the last resource passed to setBackgroundResource, so that applyBackground can skip
     * reloading an unchanged drawable.
     */
    private int backgroundResId;

    public TaskViewContent(Context context) {
        this(context, null);
    }

    public TaskViewContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskViewContent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates the row content layout directly into this view. The child fields stay null until
     * initialize runs, which is why onMeasure and onLayout check titleView for null first.
     */
    public TaskViewContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        density = getContext().getResources().getDisplayMetrics().density;
        normalTopPadding = (int) (10 * density);
        extendedTopPadding = (int) (10 * density);
        compressedTopPadding = (int) (8 * density);

        normalBottomPadding = normalTopPadding;
        extendedBottomPadding = extendedTopPadding;
        compressedBottomPadding = compressedTopPadding;

        horizontalSpacing = (int) (12 * density); // Standard horizontal margin
        smallSpacing = (int) (8 * density); // Standard element spacing

        iconSize = (int) (24 * density);
        iconSpacing = (int) (12 * density);

        tagsRowHeight = (int) (22 * density);

        // The third argument attaches the inflated children to this ViewGroup, so they become its
        // direct children and onLayout can position them.
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_list_row_content, this, true);
    }

    /**
     * Opens or closes the priority bar for the bound task. The open flag is kept on the task
     * itself, so it survives rebinding; bindTask reopens the bar for an editable task whose flag
     * is set. When informActions is true and a listener exists, only the listener is told, with
     * the new selection state and the adapter position, and the row does not expand or collapse
     * itself here. Otherwise the bar is expanded or collapsed directly.
     */
    private void toggleExtendedPriorityBar(boolean informActions) {
        if (task != null) {
            // Holds the state from before the flip, so true (the bar was open) leads to the
            // collapsing branch below.
            boolean needsOpen = task.isDynExtendedPriorityBarOpen();

            task.setDynExtendedPriorityBarOpen(!task.isDynExtendedPriorityBarOpen());

            if (needsOpen) {
                if (selectionListener != null && informActions)
                    selectionListener.onSelectionChanged(task, false, getAdapterPosition());
                else
                    collapsePriorityBar(false);
            } else {
                if (selectionListener != null && informActions)
                    selectionListener.onSelectionChanged(task, true, getAdapterPosition());
                else
                    expandPriorityBar(false);
            }

            // The row height depends on the bar and on the display mode, so a new measure pass is
            // needed, not just a redraw.
            requestLayout();
            invalidate();
        }
    }

    /**
     * Static scratch objects for drawing tag capsules. All rows share them, so drawing tags
     * allocates nothing per frame, but every drawTagCapsule call overwrites whatever the previous
     * call left in them.
     */
    private static class CacheForTagCapsule {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static Rect textBounds = new Rect();
        private static RectF fillRect = new RectF();
        private static Path path = new Path();
        private static RectF strokeRect = new RectF();
        private static TextPaint textPaint = new TextPaint();
        private static PaintCodeStaticLayoutHelper layoutHelper = new PaintCodeStaticLayoutHelper();
    }

    /**
     * Puts the shared text paint back into a known state: anti-aliased, normal typeface, 10sp
     * converted to pixels. onDraw calls this before measuring tag labels, because drawTagCapsule
     * changes the paint's colour.
     */
    private void configureTagPaint() {
        int textSizePX =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                        getContext().getResources().getDisplayMetrics());

        CacheForTagCapsule.textPaint.reset();
        CacheForTagCapsule.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        CacheForTagCapsule.textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        CacheForTagCapsule.textPaint.setTextSize(textSizePX);
    }

    /**
     * Counts the indicator icons that will appear in the indicator strip, using the same flags and
     * the same order as onDraw. The result is 0 when hasIndicators is false. For example, a task
     * with an alarm and a location in Normal mode gives 2.
     */
    private int countIndicators() {
        int count = 0;
        if (hasIndicators()) {
            if (hasAlarm)
                count++;

            if (hasDuration)
                count++;

            if (hasAction)
                count++;

            // Tags count as an icon only outside Extended mode, because Extended draws them as a
            // separate row of capsules.
            if (hasTags && getEffectiveDisplayMode() != TasksListDisplayMode.Extended)
                count++;

            if (hasLocations)
                count++;

            if (hasAudioNote)
                count++;

            if (hasImage)
                count++;
        }

        return count;
    }

    /**
     * Inflates the priority bar stub and wires its five setters. This happens only while
     * priorityBar is still null, so later calls just refresh the images to match the task's
     * priority and star.
     */
    private void bindPriorityBar() {
        // Once inflated, priorityBar is non-null for the rest of this view's life, and
        // isPriorityBarOpen then depends only on its visibility.
        if (priorityBar == null) {
            priorityBar = (ViewGroup) ((ViewStub) findViewById(R.id.priorityBar)).inflate();
            noneSetter = priorityBar.findViewById(R.id.prioritySetterNone);
            lowSetter = priorityBar.findViewById(R.id.prioritySetterLow);
            medSetter = priorityBar.findViewById(R.id.prioritySetterMed);
            highSetter = priorityBar.findViewById(R.id.prioritySetterHigh);
            starredSetter = priorityBar.findViewById(R.id.prioritySetterStarred);

            noneSetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPriority(0);
                }
            });

            lowSetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPriority(1);
                }
            });

            medSetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPriority(2);
                }
            });

            highSetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPriority(3);
                }
            });

            starredSetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleStarred();
                }
            });
        }

        // Exactly one of the four priority setters shows its selected image. Any priority other
        // than 1, 2 or 3 selects the none setter.
        if (task != null) {
            switch (task.getPriority()) {
                case 1:
                    noneSetter.setImageResource(R.drawable.vector_prioritybarnoprio_normal);
                    lowSetter.setImageResource(R.drawable.vector_prioritybarlowprio_selected);
                    medSetter.setImageResource(R.drawable.vector_prioritybarmedprio_normal);
                    highSetter.setImageResource(R.drawable.vector_prioritybarhighprio_normal);
                    break;
                case 2:
                    noneSetter.setImageResource(R.drawable.vector_prioritybarnoprio_normal);
                    lowSetter.setImageResource(R.drawable.vector_prioritybarlowprio_normal);
                    medSetter.setImageResource(R.drawable.vector_prioritybarmedprio_selected);
                    highSetter.setImageResource(R.drawable.vector_prioritybarhighprio_normal);
                    break;

                case 3:
                    noneSetter.setImageResource(R.drawable.vector_prioritybarnoprio_normal);
                    lowSetter.setImageResource(R.drawable.vector_prioritybarlowprio_normal);
                    medSetter.setImageResource(R.drawable.vector_prioritybarmedprio_normal);
                    highSetter.setImageResource(R.drawable.vector_prioritybarhighprio_selected);
                    break;

                default:
                    noneSetter.setImageResource(R.drawable.vector_prioritybarnoprio_selected);
                    lowSetter.setImageResource(R.drawable.vector_prioritybarlowprio_normal);
                    medSetter.setImageResource(R.drawable.vector_prioritybarmedprio_normal);
                    highSetter.setImageResource(R.drawable.vector_prioritybarhighprio_normal);
                    break;
            }

            // The star is independent of the priority value, so its setter is updated separately.
            if (task.isStarred())
                starredSetter.setImageResource(R.drawable.vector_prioritybarstarred_selected);
            else
                starredSetter.setImageResource(R.drawable.vector_prioritybarstarred_normal);
        }
    }

    /**
     * Position of this row in its adapter, or -1 when the direct parent is not a RecyclerView.
     * Callers pass this value on unchanged.
     */
    private int getAdapterPosition() {
        if (getParent() instanceof RecyclerView)
            return ((RecyclerView) getParent()).getChildAdapterPosition(this);
        else
            return -1;
    }

    /**
     * Created lazily; its colour is set from the task's list colour on every draw.
     */
    private Paint getColorBandPaint() {
        if (colorBandPaint == null) {
            colorBandPaint = new Paint();
        }

        return colorBandPaint;
    }

    /**
     * An open priority bar forces Extended mode, so the row shows more title and note lines and
     * the tag row while the bar is visible. Otherwise the mode chosen in the settings applies.
     */
    private TasksListDisplayMode getEffectiveDisplayMode() {
        if (isPriorityBarOpen())
            return TasksListDisplayMode.Extended;
        else
            return defaultDisplayMode;
    }

    /**
     * Shared by all bitmap drawing in onDraw. Filtering and anti-aliasing smooth the pre-rendered
     * icons.
     */
    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        return paint;
    }

    /**
     * Thin, translucent separator line. Alpha 70 out of 255 keeps it faint over the row
     * background.
     */
    private Paint getSeparatorPaint() {
        if (separatorPaint == null) {
            separatorPaint = new Paint();
            separatorPaint.setColor(Color.argb(70, 176, 190, 197));
            separatorPaint.setStrokeWidth(ViewUtils.dpToPixels(getContext(), 0.5f * density));
        }

        return separatorPaint;
    }

    /**
     * Updates the icon at the row's trailing edge. Each branch stores a distinct integer in the
     * view's tag and calls setImageResource only when the stored tag differs, so rebinding a row
     * that already shows the same state does not reload the drawable.
     */
    private void updatePriorityIcon() {
        priorityModeView.setVisibility(View.VISIBLE);

        // Priority 0 without a star shows the selector icon. The read-only and non-editable
        // branches set their image and clear the tag, so the next cached state is applied again.
        if (task != null) {
            // Unstarred priority-0 tasks show the selector icon in one of two tag states,
            // depending on whether the bar is open.
            if ((task.getPriority() == 0) && !task.isStarred()) {
                if (readOnly) {
                    priorityModeView.setTag(null);
                    priorityModeView.setImageResource(R.drawable.vector_prio_right_icon);
                } else if (!task.isEditable()) {
                    priorityModeView.setTag(null);
                    priorityModeView.setImageResource(0);
                } else if (task.isDynExtendedPriorityBarOpen()) {
                    if (priorityModeView.getTag() != (Integer) 1) {
                        priorityModeView.setTag(1);
                        priorityModeView
                                .setImageResource(task.isDynExtendedPriorityBarOpen() ? R.drawable.vector_prio_select_on : R.drawable.vector_prio_select);
                    }
                } else {
                    if (priorityModeView.getTag() != (Integer) 2) {
                        priorityModeView.setTag(2);
                        priorityModeView
                                .setImageResource(task.isDynExtendedPriorityBarOpen() ? R.drawable.vector_prio_select_on : R.drawable.vector_prio_select);
                    }
                }
            } else {
                // Any nonzero priority, or priority 0 with a star, lands here. Cases 1 to 3 pair
                // the priority image with the star state. The default case covers starred priority
                // 0 and any other value, showing the plain star or the selector.
                switch (task.getPriority()) {
                    case 1:
                        if (task.isStarred()) {
                            if (priorityModeView.getTag() != (Integer) 3) {
                                priorityModeView.setTag(3);
                                priorityModeView
                                        .setImageResource(task.isStarred() ? R.drawable.vector_prio_star_low : R.drawable.vector_prio_low);
                            }
                        } else {
                            if (priorityModeView.getTag() != (Integer) 4) {
                                priorityModeView.setTag(4);
                                priorityModeView
                                        .setImageResource(task.isStarred() ? R.drawable.vector_prio_star_low : R.drawable.vector_prio_low);
                            }
                        }
                        break;

                    case 2:
                        if (task.isStarred()) {
                            if (priorityModeView.getTag() != (Integer) 5) {
                                priorityModeView.setTag(5);
                                priorityModeView
                                        .setImageResource(task.isStarred() ? R.drawable.vector_prio_star_med : R.drawable.vector_prio_med);
                            }
                        } else {
                            if (priorityModeView.getTag() != (Integer) 6) {
                                priorityModeView.setTag(6);
                                priorityModeView
                                        .setImageResource(task.isStarred() ? R.drawable.vector_prio_star_med : R.drawable.vector_prio_med);
                            }
                        }
                        break;

                    case 3:
                        if (task.isStarred()) {
                            if (priorityModeView.getTag() != (Integer) 7) {
                                priorityModeView.setTag(7);
                                priorityModeView
                                        .setImageResource(task.isStarred() ? R.drawable.vector_prio_star_high : R.drawable.vector_prio_high);
                            }
                        } else {
                            if (priorityModeView.getTag() != (Integer) 8) {
                                priorityModeView.setTag(8);
                                priorityModeView
                                        .setImageResource(task.isStarred() ? R.drawable.vector_prio_star_high : R.drawable.vector_prio_high);
                            }
                        }
                        break;

                    default:
                        if (task.isStarred()) {
                            if (priorityModeView.getTag() != (Integer) 9) {
                                priorityModeView.setTag(9);
                                priorityModeView
                                        .setImageResource(task.isStarred() ? R.drawable.vector_prio_star : R.drawable.vector_prio_select);
                            }
                        } else {
                            if (priorityModeView.getTag() != (Integer) 10) {
                                priorityModeView.setTag(10);
                                priorityModeView
                                        .setImageResource(task.isStarred() ? R.drawable.vector_prio_star : R.drawable.vector_prio_select);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Chooses the checkmark image from batch mode, completion, task type (0, 1 or 2), recurrence,
     * scheduling and child count. Tags -2 to 19 record the last image so it is not reloaded. The
     * subcount badge is hidden first and shown again only for uncompleted type 1 and type 2 tasks
     * in their repeating or plain states.
     */
    private void updateCheckmark() {
        if (task == null)
            return;

        // In batch mode the checkmark shows whether the task is selected, and the subcount badge
        // stays hidden whatever the task type.
        if (batchMode) {
            subcountView.setVisibility(View.GONE);
            if (task.isBatchSelected()) {
                if (checkmarkView.getTag() != (Integer) (-1)) {
                    checkmarkView.setTag(-1);
                    checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkchecklists_selected);
                }
            } else {
                if (checkmarkView.getTag() != (Integer) (-2)) {
                    checkmarkView.setTag(-2);
                    checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkchecklists_editmode);
                }
            }
        } else {
            subcountView.setVisibility(View.GONE);
            // A completed task with a type other than 0, 1 or 2 keeps whatever checkmark image the
            // view already had.
            if (task.isCompleted()) {
                if (task.getTaskType() == 0) {
                    if (checkmarkView.getTag() != (Integer) 1) {
                        checkmarkView.setTag(1);
                        checkmarkView.setImageResource(R.drawable.vector_taskcheckmarknormal_completed);
                    }
                } else if (task.getTaskType() == 2) {
                    if (checkmarkView.getTag() != (Integer) 2) {
                        checkmarkView.setTag(2);
                        checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkproject_completed);
                    }
                } else if (task.getTaskType() == 1) {
                    if (checkmarkView.getTag() != (Integer) 3) {
                        checkmarkView.setTag(3);
                        checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkchecklists_completed);
                    }
                }
            } else {
                if (task.getTaskType() == 0) {
                    // The combined repeating-and-scheduled case is tested first. A task that
                    // repeats and is scheduled therefore gets the combined icon, not the
                    // repeating-only or scheduled-only one.
                    if ((task.getRecurrenceType() != 0) && task.isScheduledTask()) {
                        if (checkmarkView.getTag() != (Integer) 4) {
                            checkmarkView.setTag(4);
                            checkmarkView.setImageResource(R.drawable.vector_taskcheckmarknormal_schedrepeating);
                        }
                    } else if (task.getRecurrenceType() != 0) {
                        if (checkmarkView.getTag() != (Integer) 5) {
                            checkmarkView.setTag(5);
                            checkmarkView.setImageResource(R.drawable.vector_taskcheckmarknormal_repeating);
                        }
                    } else if (task.isScheduledTask()) {
                        if (checkmarkView.getTag() != (Integer) 6) {
                            checkmarkView.setTag(6);
                            checkmarkView.setImageResource(R.drawable.vector_taskcheckmarknormal_scheduled);
                        }
                    } else {
                        if (checkmarkView.getTag() != (Integer) 7) {
                            checkmarkView.setTag(7);
                            checkmarkView.setImageResource(R.drawable.vector_taskcheckmarknormal_normal);
                        }
                    }
                } else if (task.getTaskType() == 2) {
                    if ((task.getRecurrenceType() != 0) && task.isScheduledTask()) {
                        if (checkmarkView.getTag() != (Integer) 8) {
                            checkmarkView.setTag(8);
                            checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkproject_schedrepeating);
                        }
                    } else if (task.getRecurrenceType() != 0) {
                        // When the task has children, a variant with space for the subcount badge
                        // is used. The count itself is drawn by subcountView on top of the
                        // checkmark.
                        if (task.getDynChildTaskCount() > 0) {
                            if (checkmarkView.getTag() != (Integer) 9) {
                                checkmarkView.setTag(9);
                                checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkproject_subcountsrepeat);
                            }
                        } else {
                            if (checkmarkView.getTag() != (Integer) 10) {
                                checkmarkView.setTag(10);
                                checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkproject_repeating);
                            }
                        }

                        // The badge shows the child count as text, for example "3", or nothing
                        // when the count is 0.
                        subcountView.setText(task.getDynChildTaskCount() > 0 ? String
                                .format(Locale.getDefault(), String.valueOf(task.getDynChildTaskCount())) : "");

                        // The badge's measured size is fixed in onMeasure, but its text changed,
                        // so it is laid out again.
                        subcountView.requestLayout();
                        subcountView.setVisibility(View.VISIBLE);
                    } else if (task.isScheduledTask()) {
                        if (checkmarkView.getTag() != (Integer) 11) {
                            checkmarkView.setTag(11);
                            checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkproject_scheduled);
                        }
                    } else {
                        if (task.getDynChildTaskCount() > 0) {
                            if (checkmarkView.getTag() != (Integer) 12) {
                                checkmarkView.setTag(12);
                                checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkproject_subcounts);
                            }
                        } else {
                            if (checkmarkView.getTag() != (Integer) 13) {
                                checkmarkView.setTag(13);
                                checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkproject_normal);
                            }
                        }

                        subcountView.setText(task.getDynChildTaskCount() > 0 ? String
                                .format(Locale.getDefault(), String.valueOf(task.getDynChildTaskCount())) : "");

                        subcountView.requestLayout();
                        subcountView.setVisibility(View.VISIBLE);
                    }
                } else if (task.getTaskType() == 1) {
                    if ((task.getRecurrenceType() != 0) && task.isScheduledTask()) {
                        if (checkmarkView.getTag() != (Integer) 14) {
                            checkmarkView.setTag(14);
                            checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkchecklists_schedrepeating);
                        }
                    } else if (task.getRecurrenceType() != 0) {
                        if (task.getDynChildTaskCount() > 0) {
                            if (checkmarkView.getTag() != (Integer) 15) {
                                checkmarkView.setTag(15);
                                checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkchecklists_subcountsrepeat);
                            }
                        } else {
                            if (checkmarkView.getTag() != (Integer) 16) {
                                checkmarkView.setTag(16);
                                checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkchecklists_repeating);
                            }
                        }
                        subcountView.setText(task.getDynChildTaskCount() > 0 ? String
                                .format(Locale.getDefault(), String.valueOf(task.getDynChildTaskCount())) : "");
                        subcountView.requestLayout();
                        subcountView.setVisibility(View.VISIBLE);
                    } else if (task.isScheduledTask()) {
                        if (checkmarkView.getTag() != (Integer) 17) {
                            checkmarkView.setTag(17);
                            checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkchecklists_scheduled);
                        }
                    } else {
                        if (task.getDynChildTaskCount() > 0) {
                            if (checkmarkView.getTag() != (Integer) 18) {
                                checkmarkView.setTag(18);
                                checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkchecklists_subcounts);
                            }
                        } else {
                            if (checkmarkView.getTag() != (Integer) 19) {
                                checkmarkView.setTag(19);
                                checkmarkView.setImageResource(R.drawable.vector_taskcheckmarkchecklists_normal);
                            }
                        }
                        subcountView.setText(task.getDynChildTaskCount() > 0 ? String
                                .format(Locale.getDefault(), String.valueOf(task.getDynChildTaskCount())) : "");
                        subcountView.requestLayout();
                        subcountView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Copies the task's state into the child views and into the indicator flags that measure and
     * draw rely on, then requests a new layout. It reads overdue, scheduled and durationStarted
     * without recomputing them, so after the task's status may have changed, call
     * updateStatusFlags, which sets those flags and then calls this method.
     */
    final void refreshViews() {
        if (task == null)
            return;

        // A previous bind may have disabled the checkmark. It is re-enabled here, and bindTask
        // then sets it again from the task's editability.
        if (!checkmarkView.isEnabled())
            setCheckmarkEnabled(true);

        // The selected state serves as the highlight, and it is never shown in batch mode.
        if (!batchMode && task.isShouldHighlight())
            setSelected(true);
        else
            setSelected(false);

        // A task has locations when either the location count is positive or the location text is
        // not empty.
        hasLocations = task != null && (task.getLocationsCount() > 0 || !TextUtils
                .isEmpty(task.getLocations()));
        if (hasLocations && (locationBitmap == null || locationBitmap.isRecycled())) {
            // Icons are rendered at iconSpacing plus half a pixel in each dimension, for example
            // 24.5 by 24.5 at density 2.0.
            locationBitmap = StyleKitTaskIndicators
                    .renderLocationBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                      false);
        }

        // hasTags also drives the tag icon outside Extended mode and the capsule row inside it.
        hasTags = task != null && task.getTagsCount() > 0;
        if (hasTags) {
            task.getDynHasAtleastOneHeldTag();
            if (tagBitmap == null || tagBitmap.isRecycled()) {
                tagBitmap = StyleKitTaskIndicators
                        .renderTagBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                         false, false);
            }
            // The held-tag icon variant is rendered only once some bound task actually has a held
            // tag.
            if (task.getDynHasAtleastOneHeldTag()) {
                if (heldTagBitmap == null || heldTagBitmap.isRecycled()) {
                    heldTagBitmap = StyleKitTaskIndicators
                            .renderTagBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                             true, false);
                }
            }
        }

        StringBuilder builder = new StringBuilder();

        // Default colours, then the title colour is chosen by precedence: overdue (only when the
        // show-in-red setting is on), then scheduled, then duration started, then completed.
        // Completed also greys the notes and the date text.
        int dueColor = R.color.v2_tasklist_task_duedate;
        int titleColor = R.color.v2_taskslist_task_normal;
        int noteColor = R.color.v2_tasklist_task_note;

        if (overdue && A2DOApplication.getSettings().isShowInRed()) {
            titleColor = R.color.v2_taskslist_task_overdue;
        } else if (scheduled)
            titleColor = R.color.v2_taskslist_task_scheduled;
        else if (durationStarted)
            titleColor = R.color.v2_tasklist_task_duration;
        else if (task != null && task.isCompleted()) {
            titleColor = noteColor = dueColor = R.color.v2_tasklist_task_completed;
        }

        // A held tag overrides every earlier title colour. An overdue task with a held tag, for
        // example, shows the held colour.
        if (task != null && task.getDynHasAtleastOneHeldTag())
            titleColor = R.color.v2_tasklist_task_held;

        titleView.setText(task != null && !TextUtils.isEmpty(task.getTitle()) ? task.getTitle() : "");
        titleView.setTextColor(getContext().getResources().getColor(titleColor));

        // Strike-through is added for completed tasks. It is removed only when already present, so
        // recycled rows do not keep the line.
        if (task != null && task.isCompleted())
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else if ((titleView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0)
            titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        titleView.requestLayout();

        // Only the text and colour are set here. Whether notes are visible is decided by
        // applyDisplayMode from the same notes preview.
        if (task != null && !TextUtils.isEmpty(task.getDynNotesPreview(markdownManager))) {
            notesView.setTextColor(getContext().getResources().getColor(noteColor));
            notesView.setText(task.getDynNotesPreview(markdownManager));
            notesView.requestLayout();
        } else {
            notesView.setText("");
        }

        // When taskList is null, the list-name text is left as it was from the previous bind.
        if (taskList != null) {
            // In built-in or smart lists, and when no parent task is given, the row shows the
            // task's own list title in the list's colour. For subtasks a chevron and the parent
            // title follow, with a fallback label for each missing part.
            if ((SystemListUtils.isBuiltInList(taskList) || taskList.isSmartList()) && !hasParentTask) {
                String listTitle = "";
                if (task != null && !TextUtils.isEmpty(task.getDynListTitle()))
                    listTitle = task.getDynListTitle();
                else
                    listTitle = "Unknown Calendar";

                // The separator is a single right-pointing angle quotation mark with two spaces on
                // each side.
                if (task != null && task.isSubTask()) {
                    listTitle = listTitle + "  " + "\u203A" + "  ";
                    if (!TextUtils.isEmpty(task.getDynParentTitle()))
                        listTitle = listTitle + task.getDynParentTitle();
                    else
                        listTitle = listTitle + "Unknown Project";

                    listNameView.setText(listTitle);
                } else
                    listNameView.setText(listTitle);

                // The label takes the task's list colour, built from its three RGB components.
                if (task != null)
                    listNameView.setTextColor(Color.rgb(task.getListColorR(), task.getListColorG(), task.getListColorB()));
            } else {
                // In other lists only a subtask shown outside its parent gets a label, which is
                // the parent title; every other task gets a single space.
                String listTitle = " ";
                if (task != null && task.isSubTask() && !hasParentTask) {
                    if (!TextUtils.isEmpty(task.getDynParentTitle()))
                        listTitle = task.getDynParentTitle();
                    else
                        listTitle = "Unknown Project";
                }
                listNameView.setText(listTitle);
            }
        }

        // Each attachment flag below also decides whether its indicator icon is drawn and counted.
        hasImage = task != null && task.isImageAttached();
        if (hasImage && (attachmentBitmap == null || attachmentBitmap.isRecycled())) {
            attachmentBitmap = StyleKitTaskIndicators
                    .renderImageBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                        false);
        }

        hasAudioNote = task != null && task.isAudioNoteAttached();
        if (hasAudioNote && (audioNoteBitmap == null || audioNoteBitmap.isRecycled())) {
            audioNoteBitmap = StyleKitTaskIndicators
                    .renderAudioNoteBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                       false);
        }

        // An action type of -1 means the task has no action.
        hasAction = task != null && task.getActionType() != -1;
        if (hasAction) {
            if (task != null) {
                // The action icon is re-rendered only when the action type differs from the one
                // last rendered for this row. Types come in pairs that share an icon: 0 and 5, 1
                // and 6, 2 and 7, 3 and 8, 4 and 9. Type 10 has its own icon.
                if (lastActionType != task.getActionType()) {
                    switch (task.getActionType()) {
                        case 0:
                        case 5:
                            actionTypeBitmap = StyleKitTaskIndicators
                                    .renderCallBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                                      false);
                            break;

                        case 1:
                        case 6:
                            actionTypeBitmap = StyleKitTaskIndicators
                                    .renderMessageBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                                       false);
                            break;

                        case 2:
                        case 7:
                            actionTypeBitmap = StyleKitTaskIndicators
                                    .createMailIconBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                                           false);
                            break;

                        case 3:
                        case 8:
                            actionTypeBitmap = StyleKitTaskIndicators
                                    .renderVisitBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                                       false);
                            break;

                        case 4:
                        case 9:
                            actionTypeBitmap = StyleKitTaskIndicators
                                    .renderLinkBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                                  false);
                            break;

                        case 10:
                            actionTypeBitmap = StyleKitTaskIndicators
                                    .createGoogleIconBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                                           false);
                            break;

                        // Any other action type falls back to the call icon.
                        default:
                            actionTypeBitmap = StyleKitTaskIndicators
                                    .renderCallBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing),
                                                      false);
                    }
                    lastActionType = task.getActionType();
                }
            }
        }

        updateCheckmark();
        updatePriorityIcon();

        // Only active alarms count, so a task whose alarms are all inactive shows no alarm icon.
        boolean hasActiveAlarm = false;
        if (task != null) {
            hasActiveAlarm = task.getDynActiveAlarmCount() > 0;
            hasAlarm = hasActiveAlarm;
        } else {
            hasAlarm = false;
        }

        if (hasActiveAlarm && (alarmBitmap == null || alarmBitmap.isRecycled())) {
            alarmBitmap = StyleKitTaskIndicators
                    .renderAlarmBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing), true,
                                  false);
        }


        // Builds the date text. The done list shows the completion date. Otherwise the due date is
        // shown when it is set and either there is no start date, or the start has passed and the
        // list is not Today (or the setting shows due dates in Today). Otherwise the start date is
        // shown when set. For example, a task due next week that starts tomorrow falls to the
        // start-date branch and uses the start-date colour.
        if (task != null && taskList != null) {
            boolean friendlyDates = A2DOApplication.getSettings().isFriendlyDates();
            // Completed tasks in the done list always show the long completion date, whatever the
            // friendly-dates setting says.
            if (SystemListUtils.isDoneList(taskList)) {
                builder.append(task.getFormattedStringToDisplay(DateType.COMPLETION_DATE,
                                                                DateFormatType.LONG, 0L,
                                                                false));
            } else if (!TimeUtils.isUnset(task.getDueDate()) && (TimeUtils.isUnset(task.getStartDate())
                    || (!TimeUtils.isUnset(task.getStartDate()) && TimeUtils.nowMillis() >= task.getStartDate()
                    && (!SystemListUtils.isTodayList(taskList)
                    || A2DOApplication.getSettings().isShowDueDatesInToday())))) {
                // With showTime on and a real due time, the short due time is shown instead of a
                // date.
                if (showTime && !TimeUtils.isNoTimeValue(task.getDueTime())) {
                    builder.append(task.getFormattedStringToDisplay(DateType.DUE_TIME,
                                                                    DateFormatType.SHORT, 0L,
                                                                    false));
                } else {
                    // With showTime on, no due time, list sort mode 1 and a start date, the start
                    // date is shown, in the due colour.
                    if (showTime && (taskList.getSortBy() == 1) && (
                            !TimeUtils.isUnset(task.getStartDate()))) {
                        builder.append(task.getFormattedStringToDisplay(DateType.START_DATE,
                                                                        friendlyDates ? DateFormatType.FRIENDLY : DateFormatType.LONG, 0L, false));
                    } else {
                        builder.append(task.getFormattedStringToDisplay(DateType.DUE_DATE,
                                                                        friendlyDates ? DateFormatType.FRIENDLY : DateFormatType.LONG, 0L, false));
                    }
                }

                if (overdue && A2DOApplication.getSettings().isShowInRed())
                    dueColor = R.color.v2_taskslist_task_overdue;
            } else if (!TimeUtils.isUnset(task.getStartDate())) {
                // A start date that is not covered by the due-date branch is shown as a short time
                // or as a date, and it always switches the text to the start-date colour.
                if (showTime)
                    builder.append(task.getFormattedStringToDisplay(DateType.START_TIME,
                                                                    DateFormatType.SHORT, 0L,
                                                                    false));
                else
                    builder.append(task.getFormattedStringToDisplay(DateType.START_DATE,
                                                                    friendlyDates ? DateFormatType.FRIENDLY : DateFormatType.LONG, 0L, false));

                dueColor = R.color.v2_tasklist_task_startdate;
            }
        }

        // A nonzero duration is appended to the date text, separated by a middle dot, or becomes
        // the whole text when there is no date. The result looks like "date・duration".
        hasDuration = task != null && task.getTaskDuration() != 0;
        if (task != null && hasDuration) {
            String dur = task.getFormattedStringToDisplay(DateType.DURATION,
                                                          DateFormatType.TASK_LIST, 0L,
                                                          false);
            if (!TextUtils.isEmpty(builder))
                builder.append("\u30FB").append(dur);
            else
                builder.append(dur);

            // The duration icon is rendered on first need and shared by every row.
            if (durationBitmap == null || durationBitmap.isRecycled()) {
                durationBitmap = StyleKitTaskIndicators.renderDurationBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing));
            }
        }

        // With no date and no duration, the due view is hidden, so onMeasure gives it no height
        // and no row.
        if (builder.length() > 0) {
            dueTimeView.setText(builder);
            dueTimeView.setVisibility(View.VISIBLE);
            dueTimeView.setTextColor(getContext().getResources().getColor(dueColor));
        } else {
            dueTimeView.setVisibility(View.GONE);
        }

        // The partition divider sits at the bottom, where the open priority bar goes, so it is
        // hidden while the bar is open.
        if (isPriorityBarOpen() || !showPartitionDivider)
            partitionDividerView.setVisibility(View.GONE);
        else
            partitionDividerView.setVisibility(View.VISIBLE);

        // Text, visibility and flags changed, so both a new measure pass and a redraw are needed.
        requestLayout();
        invalidate();
    }

    /**
     * Wires the listeners once, from initialize. They read the fields at click time, so they
     * always act on the currently bound task.
     */
    private void setupListeners() {
        // Row tap. In batch mode it toggles selection. Otherwise it tells the listener, then posts
        // an open event whose activate flag is true only for tasks of a type other than 0 in a
        // writable row.
        setOnClickListener(v -> {
            if (batchMode)
                toggleBatchSelected();
            else if (task != null) {
                if (selectionListener != null) {
                    selectionListener.onTaskClick(task);
                }

                // When shouldActivate is true, the row shows as selected only while the event is
                // posted and is deselected right after.
                boolean shouldActivate = (task.getTaskType() != 0)
                        && !readOnly;

                if (!readOnly) {
                    setSelected(true);
                }

                // The open event carries the task id, not the task object.
                RxBus.instance.postAsync(new EventOpenTask(task.getId(),
                        shouldActivate));

                if (shouldActivate)
                    setSelected(false);
            }
        });

        // Checkmark tap, which flips completion. It is ignored while the listener reports
        // selection mode. Read-only rows and tasks of a type other than 0 run the update through
        // the background helper with a progress message; type-0 tasks in writable rows update
        // inline. Either way updateStatusFlags then recomputes colours and icons.
        checkmarkView.setOnClickListener(v -> {
            if (batchMode)
                toggleBatchSelected();
            else {
                // Selection mode has priority over completing, so the tap is swallowed instead of
                // toggling completion.
                if ((selectionListener != null) && selectionListener
                        .isSelectionMode())
                    return;

                // The sound plays only when a task is being completed, not when it is being
                // reopened.
                if (task != null && !task.isCompleted())
                    SoundFxPlayer.instance
                            .playSound(SoundFxPlayer.defaultSoundId);

                // The first branch applies to read-only rows and to tasks of type 1 or 2.
                if (readOnly || (task != null && task.getTaskType() != 0)) {
                    AppTools.runInBackgroundWithProgress(getContext(),
                            new AppTools.BackgroundUIOPeration() {

                                @Override
                                public String getMessage() {
                                    return getContext()
                                            .getString(R.string.marking_as_complete);
                                }

                                @Override
                                public String getTitle() {
                                    return "";
                                }

                                @Override
                                public Object run() throws Throwable {
                                    if (task != null) {
                                        if (!task.isCompleted()) {
                                            // Completing is reported with the task-list scope,
                                            // while reopening below uses the other scope.
                                            A2DOApplication.getTodoDAO().setTaskCompleted(task,
                                                                  true,
                                                                  AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, true);
                                        } else {
                                            // Reopening is reported with the other scope rather
                                            // than the task-list one.
                                            A2DOApplication.getTodoDAO()
                                                                  .setTaskCompleted(task, false,
                                                                                AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER,
                                                                                true);
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                public void onSuccess(Object returnValue) {
                                    // Runs after the background update succeeds. It recomputes the
                                    // status flags and redraws the row from the updated task.
                                    updateStatusFlags();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // On failure the error message is shown and the row is redrawn
                                    // from the task's current state, dropping any partial visual
                                    // change.
                                    AppTools.showErrorDialog(getContext(),
                                            t.getMessage());
                                    refreshViews();
                                }
                            });
                } else {
                    if (task != null) {
                        if (!task.isCompleted()) {
                            A2DOApplication.getTodoDAO()
                                    .setTaskCompleted(task, true,
                                                  AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, true);
                        } else {
                            A2DOApplication.getTodoDAO()
                                    .setTaskCompleted(task, false,
                                                  AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_OTHER,
                                                  true);
                        }
                    }

                    updateStatusFlags();
                }
            }
        });

        // Tapping the priority icon informs the listener, so opening and closing goes through
        // onSelectionChanged when a listener is set.
        priorityModeView.setOnClickListener(v -> toggleExtendedPriorityBar(true));

        // This is only the initial state for read-only rows. bindTask sets the icon's enabled and
        // clickable state again on every bind.
        if (readOnly) {
            priorityModeView.setEnabled(false);
            priorityModeView.setClickable(false);
        }

        // Every item uses id 0 and is told apart by its order, from 0 to 6, which onMenuItemClick
        // relies on. Orders 0, 2, 3, 4 and 6 are added only for editable tasks, so a non-editable
        // task offers only copy and share.
        setOnCreateContextMenuListener((menu, v, menuInfo) -> {
            if (task != null) {
                menu.setHeaderTitle(task.getTitle());

                // Order 0, modify dates, maps to onTaskSchedule.
                if (task.isEditable())
                    menu.add(0, 0, 0, R.string.modify_dates)
                            .setOnMenuItemClickListener(TaskViewContent.this);
                menu.add(0, 0, 1, R.string.copy)
                        .setOnMenuItemClickListener(TaskViewContent.this);
                if (task.isEditable()) {
                    menu.add(0, 0, 2, R.string.convert)
                            .setOnMenuItemClickListener(TaskViewContent.this);
                    menu.add(0, 0, 3, R.string.move)
                            .setOnMenuItemClickListener(TaskViewContent.this);
                    menu.add(0, 0, 4, R.string.batch_edit)
                            .setOnMenuItemClickListener(TaskViewContent.this);
                }

                menu.add(0, 0, 5, R.string.share)
                        .setOnMenuItemClickListener(TaskViewContent.this);

                if (task.isEditable())
                    menu.add(0, 0, 6, R.string.delete)
                            .setOnMenuItemClickListener(TaskViewContent.this);
            }
        });
    }

    /**
     * Flips the task's batch selection and reports it through onTaskLongClick. The listener is
     * called even when no task is bound, in which case it receives null.
     */
    private void toggleBatchSelected() {
        if (task != null)
            task.setBatchSelected(!task.isBatchSelected());

        // The listener hears about every toggle, whether it came from a tap, the checkmark or the
        // batch-edit menu item.
        if (selectionListener != null)
            selectionListener.onTaskLongClick(task);

        requestLayout();
        invalidate();
    }

    /**
     * Flips the star on the task object first, then persists that same new value through the DAO
     * with the task-list scope.
     */
    private void toggleStarred() {
        if (task != null) {
            task.setStarred(!task.isStarred());
            A2DOApplication.getTodoDAO()
                    .setTaskStarred(task,
                                  task.isStarred(),
                                  AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_TASK_LIST,
                                  true);
        }

        // When the bar is open, this closes it, so choosing the star both saves it and dismisses
        // the bar.
        updatePriorityBar(true);
    }

    /**
     * Layout direction is resolved on attach and again in bindTask. All measure and draw mirroring
     * reads this flag.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rightToLeft = ViewUtils.isRtl(this);
    }

    /**
     * Painting happens in onDraw, so child views such as the title and the checkmark are drawn on
     * top of everything painted here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // In Compressed mode the notes bitmap marks the top trailing corner. In RTL it is flipped
        // horizontally and shifted by its own width, so it lands at x = 0.
        if (hasNotes && notesBitmap != null) {
            int notesBitmapLeft = canvas.getWidth() - notesBitmap.getWidth();
            int notesBitmapTop = 0;

            canvas.save();

            // Scaling by -1 on x and then translating by the bitmap width maps the image onto
            // 0..width, mirrored.
            if (rightToLeft) {
                if (flipMatrix == null)
                    flipMatrix = new Matrix();

                flipMatrix.setScale(-1, 1);
                flipMatrix.postTranslate(notesBitmap.getWidth(), 0);

                canvas.drawBitmap(notesBitmap, flipMatrix, getPaint());
            } else {
                canvas.drawBitmap(notesBitmap, notesBitmapLeft, notesBitmapTop, getPaint());
            }

            canvas.restore();
        }

        // The band is a 4dp strip along the leading edge, filled with the task's list colour.
        if (colorBandVisible && task != null) {
            getColorBandPaint().setColor(Color.rgb(task.getListColorR(), task.getListColorG(), task
                    .getListColorB()));

            canvas.drawRect(colorBandRect, getColorBandPaint());
        }

        // Draws the indicator icons in a fixed order: alarm, duration, tags, location, audio,
        // image, action. After each icon x moves by iconSpacing plus a quarter of smallSpacing,
        // 14dp (28px at density 2.0), to the right, or to the left in RTL. The action icon comes
        // last, so nothing moves after it.
        if (hasIndicators()) {
            int startX = (int) indicatorsRect.left;
            int startY = (int) indicatorsRect.top;

            // In RTL, onMeasure has already taken one icon width off indicatorsRect.right, so
            // drawing the first bitmap with its left edge there keeps it inside the strip.
            if (rightToLeft)
                startX = (int) indicatorsRect.right;

            // Each icon is drawn only when its flag is set and its bitmap exists, and x moves only
            // after an icon has been drawn.
            if (hasAlarm) {
                if (alarmBitmap != null) {
                    canvas.drawBitmap(alarmBitmap, startX, startY, getPaint());
                    if (rightToLeft)
                        startX = startX - iconSpacing - smallSpacing / 4;
                    else
                        startX = startX + iconSpacing + smallSpacing / 4;
                }
            }

            if (hasDuration) {
                if (durationBitmap != null) {
                    canvas.drawBitmap(durationBitmap, startX, startY, getPaint());
                    if (rightToLeft)
                        startX = startX - iconSpacing - smallSpacing / 4;
                    else
                        startX = startX + iconSpacing + smallSpacing / 4;
                }
            }

            // Outside Extended mode the tags show as a single icon, the held variant when any tag
            // is held. In Extended mode they are drawn as capsules further down instead.
            if (hasTags && tagBitmap != null && getEffectiveDisplayMode() != TasksListDisplayMode
                    .Extended && task != null) {
                if (task.getDynHasAtleastOneHeldTag())
                    canvas.drawBitmap(heldTagBitmap, startX, startY, getPaint());
                else
                    canvas.drawBitmap(tagBitmap, startX, startY, getPaint());

                if (rightToLeft)
                    startX = startX - iconSpacing - smallSpacing / 4;
                else
                    startX = startX + iconSpacing + smallSpacing / 4;
            }

            // The location icon is drawn 1dp further toward the start and advances 2dp less than
            // the other icons.
            if (hasLocations)
                if (locationBitmap != null) {
                    canvas.drawBitmap(locationBitmap, startX - 1 * density, startY, getPaint());
                    if (rightToLeft)
                        startX = (int) (startX - (iconSpacing - 2 * density)) - smallSpacing / 4;
                    else
                        startX = (int) (startX + (iconSpacing - 2 * density)) + smallSpacing / 4;
                }

            if (hasAudioNote) {
                if (audioNoteBitmap != null) {
                    canvas.drawBitmap(audioNoteBitmap, startX, startY, getPaint());
                    if (rightToLeft)
                        startX = startX - iconSpacing - smallSpacing / 4;
                    else
                        startX = startX + iconSpacing + smallSpacing / 4;
                }
            }

            if (hasImage) {
                if (attachmentBitmap != null) {
                    canvas.drawBitmap(attachmentBitmap, startX, startY, getPaint());
                    if (rightToLeft)
                        startX = startX - iconSpacing - smallSpacing / 4;
                    else
                        startX = startX + iconSpacing + smallSpacing / 4;
                }
            }

            // The last icon in the strip, so x is not moved after it.
            if (hasAction) {
                if (actionTypeBitmap != null) {
                    canvas.drawBitmap(actionTypeBitmap, startX, startY, getPaint());
                }
            }

            canvas.restore();
        }

        // Draws the tag capsules in the rect onMeasure reserves in Extended mode. Each capsule is
        // as wide as its label plus 20dp. Tags stop 100dp before the trailing edge: once the next
        // start is within 30dp of that limit and tags remain, one more capsule shows an ellipsis
        // and the loop ends. For example, at density 2.0 and 720px wide, the limit is 520; a next
        // start of 500 gives 500 + 60 ≥ 520.
        if ((task != null) && !tagsRect.isEmpty()) {
            // In RTL the limit is 100dp from the left edge, and the capsules move leftward toward
            // it.
            int tagsLimitX = rightToLeft ? (int) (100 * density) : canvas
                    .getWidth() - (int) (100 * density);

            int tagLeft = (int) tagsRect.left;
            int tagRight = (int) tagsRect.right;
            int tagTop = (int) tagsRect.top;
            int tagBottom = (int) tagsRect.bottom;

            configureTagPaint();

            int counter = 0;
            boolean lastShouldBeEllipsized = false;
            for (Tag tag : task.getDyncTagsAsArray(false)) {
                String label = tag.getTitle();
                String currentLabel = label;

                // counter holds how many tags have been handled, so no ellipsis is shown when the
                // tag just drawn was the last one.
                counter++;
                if (lastShouldBeEllipsized)
                    currentLabel = "\u2026";

                CacheForTagCapsule.textBounds.setEmpty();
                CacheForTagCapsule.textPaint
                        .getTextBounds(currentLabel, 0, currentLabel.length(), CacheForTagCapsule.textBounds);

                // Only the trailing side of the capsule moves: the right edge in LTR, the left
                // edge in RTL. The fixed edge comes from the previous capsule.
                if (rightToLeft) {
                    tagLeft = (int) (tagRight - 20 * density) - CacheForTagCapsule.textBounds
                            .width();
                } else {
                    tagRight = (int) (tagLeft + 20 * density) + CacheForTagCapsule.textBounds
                            .width();
                }

                CacheForTagCapsule.bounds.set(tagLeft, tagTop, tagRight, tagBottom);

                drawTagCapsule(canvas, getContext(), CacheForTagCapsule.bounds, currentLabel);

                // A gap of half of smallSpacing separates neighbouring capsules.
                if (!rightToLeft)
                    tagLeft = (tagRight + smallSpacing / 2);
                else
                    tagRight = (tagLeft - smallSpacing / 2);

                // The ellipsis capsule is always the final one drawn.
                if (lastShouldBeEllipsized)
                    break;

                // The check runs after drawing, so the capsule that crosses the threshold is still
                // drawn in full and only the next one becomes the ellipsis.
                if ((rightToLeft && (tagRight - 30 * density <= tagsLimitX)) || (
                        !rightToLeft && (tagLeft + 30 * density >= tagsLimitX))) {
                    if (!(counter == task.getTagsCount()))
                        lastShouldBeEllipsized = true;
                }
            }
        }

        // The separator is drawn half a dp above the bottom edge and is hidden while the priority
        // bar is open.
        if (!isPriorityBarOpen() && showSeparator)
            canvas.drawLine(0, canvas.getHeight() - 0.5f * density, canvas
                            .getWidth(), canvas.getHeight() - 0.5f * density,
                    getSeparatorPaint());
    }

    /**
     * Only places children in the rects computed by onMeasure. It computes no geometry of its own,
     * so a layout pass without a measure pass reuses the previous rects.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Before initialize the child fields are null, and there is nothing to place.
        if (titleView == null)
            return;

        titleView.layout((int) titleRect.left, (int) titleRect.top, (int) titleRect.right, (int) titleRect.bottom);

        if (!listNameRect.isEmpty())
            listNameView.layout((int) listNameRect.left, (int) listNameRect.top, (int) listNameRect.right, (int) listNameRect.bottom);

        if (!notesRect.isEmpty())
            notesView.layout((int) notesRect.left, (int) notesRect.top, (int) notesRect.right, (int) notesRect.bottom);

        if (!dueTimeRect.isEmpty())
            dueTimeView
                    .layout((int) dueTimeRect.left, (int) dueTimeRect.top, (int) dueTimeRect.right, (int) dueTimeRect.bottom);

        // The checkmark, priority icon and drag handle are laid out from the very top of the row,
        // and their rect's top becomes top padding. The image lines up with the title while the
        // touch area reaches the row's top edge.
        checkmarkView.setPadding(0, (int) checkmarkRect.top, 0, 0);
        checkmarkView
                .layout((int) checkmarkRect.left, 0, (int) checkmarkRect.right, (int) checkmarkRect.bottom);

        // The subcount badge sits 5dp lower than its rect, which is anchored at the checkmark's
        // top.
        if (!subcountRect.isEmpty())
            subcountView
                    .layout((int) subcountRect.left, (int) subcountRect.top + (int) (5 * density), (int) subcountRect.right, (int) subcountRect.bottom + (int) (5 * density));

        // Same top-padding approach as the checkmark, so the priority icon's touch target also
        // spans from the row top to its rect bottom.
        priorityModeView.setPadding(0, (int) priorityModeRect.top, 0, 0);
        priorityModeView
                .layout((int) priorityModeRect.left, 0, (int) priorityModeRect.right, (int) priorityModeRect.bottom);

        if (!dragHandleRect.isEmpty()) {
            dragHandleView.setPadding(0, (int) dragHandleRect.top, 0, 0);
            dragHandleView
                    .layout((int) dragHandleRect.left, 0, (int) dragHandleRect.right, (int) dragHandleRect.bottom);
        }

        // The open priority bar takes the full width at the bottom of the row, below all content.
        if (isPriorityBarOpen()) {
            priorityBar.layout(0, getMeasuredHeight() - priorityBar.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
        }

        // The partition divider takes the bottom slot only while the bar is closed and dividers
        // are on, matching the height onMeasure added for it.
        if (!isPriorityBarOpen() && showPartitionDivider)
            partitionDividerView
                    .layout(0, getMeasuredHeight() - partitionDividerView.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Measures the text children, adds up the row height from paddings, text rows, tag row,
     * priority bar and divider, and then computes every rect used by onLayout and onDraw. Font
     * padding is trimmed from each text row through the baseline fields, so the height counts
     * glyph heights plus smallSpacing between rows. Every rect is mirrored when rightToLeft is
     * set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (titleView == null) {
            // The view is not ready yet
            setMeasuredDimension(totalWidth, (int) (48 * density));
            // A fixed 48dp row is reported until initialize has run.
            return;
        }

        // Extended and Normal padding are equal in pixels; Compressed uses a smaller padding that
        // overrides both.
        int myTopPadding = (getEffectiveDisplayMode() == TasksListDisplayMode.Extended) ? extendedTopPadding : normalTopPadding;
        int myBottomPadding = (getEffectiveDisplayMode() == TasksListDisplayMode.Extended) ? extendedBottomPadding : normalBottomPadding;

        if (getEffectiveDisplayMode() == TasksListDisplayMode.Compressed) {
            myTopPadding = compressedTopPadding;
            myBottomPadding = compressedBottomPadding;
        }

        // 100dp is kept free for the trailing priority icon, and the drag handle takes more when
        // visible. At 360dp wide, for example, the text column is at most 260dp.
        int contentWidth = totalWidth - (int) (100 * density);

        int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Measure drag handle
        if (dragHandleView.getVisibility() == View.VISIBLE) {
            // The drag handle is measured at its natural size, and its width plus one spacing
            // comes out of the text column.
            dragHandleView.measure(unspecifiedSpec, unspecifiedSpec);
            contentWidth -= smallSpacing + dragHandleView.getMeasuredWidth();
        }

        // AT_MOST lets a short text shrink to its own width, which the layout below relies on when
        // it places icons right after a title or date.
        int contentWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST);
        int widthMeasureSpecAtMost = contentWidthSpec;

        // insets is the width of the indicator strip plus one leading gap: smallSpacing plus one
        // iconSpacing per icon plus a quarter dp between icons. At density 2.0 with three icons,
        // that is 16 + 72 + 1 = 89px.
        int insets = 0;
        boolean hasHorizontalIndicators = false;
        if (hasIndicators()) {
            insets = (int) (smallSpacing + 0 + countIndicators() * iconSpacing
                    + (countIndicators() - 1) * (density / 4));

            // Try to fit to right if title is too short, works only if single line indicators
            if (getEffectiveDisplayMode() == TasksListDisplayMode.Compressed || (countIndicators() == 1 && getEffectiveDisplayMode() == TasksListDisplayMode.Normal && listNameView
                    .getVisibility() != View.VISIBLE && dueTimeView.getVisibility() != View.VISIBLE)) {
                // Horizontal indicators sit on the title's line, so the title must leave room for
                // them and is measured narrower by insets.
                hasHorizontalIndicators = true;
                widthMeasureSpecAtMost = MeasureSpec.makeMeasureSpec(contentWidth - insets, MeasureSpec.AT_MOST);
            }
        }

        // Title measured twice on the first pass to find the padding per side, plus an extra term
        // of textSize over 8sp times density. At density 2.0 with a 32px title and a 6px padding
        // difference, this gives 3 + 32 / 16 × 2 = 7px.
        if (titleBaseline == -1) {
            titleView.setIncludeFontPadding(false);
            titleView.measure(widthMeasureSpecAtMost, unspecifiedSpec);
            int heightWithoutPadding = titleView.getMeasuredHeight();
            titleView.setIncludeFontPadding(true);
            titleView.measure(widthMeasureSpecAtMost, unspecifiedSpec);
            int heightWithPadding = titleView.getMeasuredHeight();
            titleBaseline = (heightWithPadding - heightWithoutPadding) / 2f;
            int textSizePX =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                            getContext().getResources().getDisplayMetrics());
            titleBaseline = titleBaseline + titleView.getTextSize() / textSizePX * density;
        } else {
            titleView.measure(widthMeasureSpecAtMost, unspecifiedSpec);
        }

        int titleMeasuredHeight = titleView.getMeasuredHeight();
        int titleMeasuredWidth = titleView.getMeasuredWidth();

        // Even when not forced, a title short enough to leave room for the strip gets the
        // indicators beside it.
        if (hasIndicators() && (titleMeasuredWidth + insets < contentWidth))
            hasHorizontalIndicators = true;

        // The list name shares its row with the indicators only when they are not beside the title
        // and there is no date row to take them, so in that case it is narrowed by insets.
        if (listNameView.getVisibility() == View.VISIBLE && hasIndicators() && !hasHorizontalIndicators
                && dueTimeView.getVisibility() != View.VISIBLE) {
            widthMeasureSpecAtMost = MeasureSpec.makeMeasureSpec(contentWidth - insets, MeasureSpec.AT_MOST);
        } else {
            widthMeasureSpecAtMost = contentWidthSpec;
        }

        // Same two-pass trick as the title, without the extra term.
        if (listBaseline == -1) {
            listNameView.setIncludeFontPadding(false);
            listNameView.measure(widthMeasureSpecAtMost, unspecifiedSpec);
            int heightWithoutPadding = listNameView.getMeasuredHeight();
            listNameView.setIncludeFontPadding(true);
            listNameView.measure(widthMeasureSpecAtMost, unspecifiedSpec);
            int heightWithPadding = listNameView.getMeasuredHeight();
            listBaseline = (heightWithPadding - heightWithoutPadding) / 2f;
        } else {
            listNameView.measure(widthMeasureSpecAtMost, unspecifiedSpec);
        }

        // Notes and date are measured only when visible, and their baselines are computed on the
        // first visible measure.
        if (notesView.getVisibility() == View.VISIBLE) {
            if (notesBaseline == -1) {
                notesView.setIncludeFontPadding(false);
                notesView.measure(contentWidthSpec, unspecifiedSpec);
                int heightWithoutPadding = notesView.getMeasuredHeight();
                notesView.setIncludeFontPadding(true);
                notesView.measure(contentWidthSpec, unspecifiedSpec);
                int heightWithPadding = notesView.getMeasuredHeight();
                notesBaseline = (heightWithPadding - heightWithoutPadding) / 2f;
            } else {
                notesView.measure(contentWidthSpec, unspecifiedSpec);
            }
        }

        if (dueTimeView.getVisibility() == View.VISIBLE) {
            if (dueTimeBaseline == -1) {
                dueTimeView.setIncludeFontPadding(false);
                dueTimeView.measure(contentWidthSpec, unspecifiedSpec);
                int heightWithoutPadding = dueTimeView.getMeasuredHeight();
                dueTimeView.setIncludeFontPadding(true);
                dueTimeView.measure(contentWidthSpec, unspecifiedSpec);
                int heightWithPadding = dueTimeView.getMeasuredHeight();
                dueTimeBaseline = (heightWithPadding - heightWithoutPadding) / 2f;
            } else {
                dueTimeView.measure(contentWidthSpec, unspecifiedSpec);
            }
        }

        int dueTimeViewHeight = 0;
        if (dueTimeView.getVisibility() == View.VISIBLE)
            dueTimeViewHeight = dueTimeView.getMeasuredHeight();

        // The list row's height is counted even when the list name is hidden, if the indicators
        // need a row of their own and no date row can hold them, so the icons still get vertical
        // space.
        int listViewHeight = 0;
        if (listNameView.getVisibility() == View.VISIBLE || (hasIndicators() && !hasHorizontalIndicators && dueTimeViewHeight == 0))
            listViewHeight = listNameView.getMeasuredHeight();

        int notesViewHeight = 0;
        if (notesView.getVisibility() == View.VISIBLE)
            notesViewHeight = notesView.getMeasuredHeight();

        // Starts from the paddings plus the title height with its font padding removed from both
        // sides.
        int contentHeight = (int) (myTopPadding + myBottomPadding
                + (titleMeasuredHeight - titleBaseline - titleBaseline));

        if (listViewHeight != 0) {
            int extraSpace = 0;
            if (hasIndicators() && !hasHorizontalIndicators && dueTimeViewHeight == 0)
                extraSpace = iconSpacing;

            // Each extra text row adds smallSpacing plus its trimmed height. The height is at
            // least one icon when the indicators share that row.
            contentHeight += smallSpacing + Math.max(listViewHeight - listBaseline - listBaseline, extraSpace);
        }

        // Extended mode with tags adds a fixed-height capsule row.
        if (getEffectiveDisplayMode() == TasksListDisplayMode.Extended && task != null && task
                .getTagsCount() > 0) {
            contentHeight += smallSpacing + tagsRowHeight;
        }

        if (notesViewHeight != 0)
            contentHeight += smallSpacing + (notesViewHeight - notesBaseline - notesBaseline);

        // The date row grows to one icon height whenever the indicators are not on the title line,
        // since they may be placed beside the date.
        if (dueTimeViewHeight != 0) {
            int extraSpace = 0;
            if (hasIndicators() && !hasHorizontalIndicators)
                extraSpace = iconSpacing;

            contentHeight += smallSpacing + Math.max(dueTimeViewHeight - dueTimeBaseline - dueTimeBaseline, extraSpace);
        }

        // The bar is measured at full row width, ignoring the text column limits.
        if (isPriorityBarOpen()) {
            priorityBar.measure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), unspecifiedSpec);
            contentHeight += priorityBar.getMeasuredHeight();
        }

        // The divider adds its own height plus 12dp of space.
        if (!isPriorityBarOpen() && showPartitionDivider) {
            partitionDividerView.measure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), unspecifiedSpec);
            int partitionViewHeight = partitionDividerView.getMeasuredHeight();
            contentHeight += partitionViewHeight + 12 * density;
        }

        // Rows are never shorter than 48dp. Shorter content is centred using the offset below.
        int totalHeight = (int) Math.max(contentHeight, 48 * density);

        // The checkmark and priority icon can be at most as tall as the title row with paddings.
        checkmarkView.measure(unspecifiedSpec, MeasureSpec.makeMeasureSpec(titleMeasuredHeight + myTopPadding + myBottomPadding, MeasureSpec.AT_MOST));

        priorityModeView
                .measure(unspecifiedSpec,
                        MeasureSpec.makeMeasureSpec(titleMeasuredHeight + myTopPadding + myBottomPadding, MeasureSpec.AT_MOST));

        if (subcountView.getVisibility() == View.VISIBLE) {
            // The badge always has a fixed size of 26 by 21dp.
            subcountView.measure(MeasureSpec.makeMeasureSpec((int) (26 * density), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (21 * density), MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(totalWidth, totalHeight);

        // Content shorter than the minimum row height is centered vertically
        int offset = 0;
        // For example, 80px of content in a 96px minimum row gives an offset of 8px.
        if (contentHeight < totalHeight)
            offset = (totalHeight - contentHeight) / 2;

        // The colour band is 4dp wide at the leading edge and always runs the full row height.
        if (rightToLeft)
            colorBandRect.set(totalWidth - 4 * density, 0, totalWidth, totalHeight);
        else
            colorBandRect.set(0, 0, 4 * density, totalHeight);

        // Text columns start after the checkmark; in RTL every rect is mirrored
        int padding = horizontalSpacing + iconSize + smallSpacing * 2;
        // padding is 12 + 24 + 2 × 8 = 52dp, the width of the checkmark column plus a gap. Each
        // text rect runs from there for its own measured width.
        int titleRight = titleView.getMeasuredWidth() + padding;
        int left;
        int right;

        if (rightToLeft) {
            left = totalWidth - titleRight;
            right = totalWidth - padding;
        } else {
            left = padding;
            right = titleRight;
        }

        // The title view is raised by its font padding, so its glyphs start at the top padding.
        // currentY ends at the glyph bottom. At 20px padding with a baseline of 7 and a height of
        // 50, for example, top is 13, bottom is 70 and currentY is 56.
        int top = (int) (myTopPadding + offset - titleBaseline);
        int bottom = (int) (titleView.getMeasuredHeight() + top + titleBaseline);
        titleRect.set(left, top, right, bottom);
        int currentY = (int) (bottom - (titleBaseline + titleBaseline));

        listNameRect.setEmpty();
        int listTop;
        int indicatorsLeft;
        // The list row uses the same trimming and leaves indicatorsLeft at the end of the list
        // text, where the icons follow it.
        if (listNameView.getVisibility() == View.VISIBLE && listViewHeight != 0) {
            indicatorsLeft = listNameView.getMeasuredWidth() + padding;

            if (rightToLeft) {
                left = totalWidth - indicatorsLeft;
                right = totalWidth - padding;
            } else {
                left = padding;
                right = indicatorsLeft;
            }

            listTop = (int) (currentY + (smallSpacing - listBaseline));
            bottom = (int) (listViewHeight + listTop + listBaseline);
            listNameRect.set(left, listTop, right, bottom);
            currentY = (int) (bottom - (listBaseline + listBaseline));
        } else {
            // Without a list row, the indicators start at the text column and directly below the
            // title.
            listTop = currentY;
            indicatorsLeft = padding;
        }

        // The tag row spans the full text column, not a measured width.
        int tagsRight = contentWidth + padding;

        // In Extended mode, when the icons need a row of their own and neither a list nor a date
        // row can hold them, one icon row is reserved above the tag row.
        if (hasIndicators() && !hasHorizontalIndicators && getEffectiveDisplayMode() == TasksListDisplayMode.Extended) {
            if (task != null && task.getTagsCount() > 0 && listNameView.getVisibility() != View.VISIBLE && dueTimeViewHeight == 0)
                currentY += smallSpacing + iconSpacing;
        }

        tagsRect.setEmpty();
        boolean tagsConsumed = false;
        // The tag rect exists only in Extended mode with tags, and onDraw reads it to decide
        // whether to draw capsules.
        if ((getEffectiveDisplayMode() == TasksListDisplayMode.Extended && task != null && task
                .getTagsCount() > 0)) {
            top = currentY + smallSpacing;
            bottom = tagsRowHeight + top;
            tagsRect.set(padding, top, tagsRight, bottom);
            currentY = bottom;
            tagsConsumed = true;
        }

        // The notes, and the date further down, are placed for their own measured width from
        // padding, mirrored in RTL.
        int notesRight = notesView.getMeasuredWidth() + padding;
        if (rightToLeft) {
            left = totalWidth - notesRight;
            right = totalWidth - padding;
        } else {
            left = padding;
            right = notesRight;
        }

        // The same icon-row reservation as above, applied before the notes when no tag row has
        // already taken it.
        if (hasIndicators() && !tagsConsumed && !hasHorizontalIndicators && notesViewHeight != 0)
            if (listNameView.getVisibility() != View.VISIBLE && dueTimeViewHeight == 0)
                currentY += smallSpacing + iconSpacing;

        this.notesRect.setEmpty();
        if (notesView.getVisibility() == View.VISIBLE && notesViewHeight != 0) {
            // Notes follow currentY with smallSpacing, minus their font padding.
            top = (int) (currentY + (smallSpacing - notesBaseline));
            bottom = (int) (notesViewHeight + top + notesBaseline);
            notesRect.set(left, top, right, bottom);
            currentY = (int) (bottom - (notesBaseline + notesBaseline));
        }

        int dueTimeRight = dueTimeView.getMeasuredWidth() + padding;
        if (rightToLeft) {
            left = totalWidth - dueTimeRight;
            right = totalWidth - padding;
        } else {
            left = padding;
            right = dueTimeRight;
        }

        dueTimeRect.setEmpty();
        if (dueTimeView.getVisibility() == View.VISIBLE && dueTimeViewHeight != 0) {
            top = (int) (currentY + (smallSpacing - dueTimeBaseline));
            bottom = (int) (top + dueTimeViewHeight + dueTimeBaseline);
            dueTimeRect.set(left, top, right, bottom);
        }

        // Places the indicator strip. By default it sits after the list name, or one gap below the
        // title when there is no list row. With horizontal indicators it goes after the title,
        // centred on the title's first line. Otherwise, when there is a date row, it goes after
        // the date text.
        indicatorsRect.setEmpty();
        if (hasIndicators()) {
            int indicatorsTop;
            boolean hasListOffset = false;

            if (listNameView.getVisibility() == View.VISIBLE) {
                hasListOffset = true;
                indicatorsLeft += smallSpacing;
            }

            // Centred vertically on the list row and nudged down by half the list font padding.
            if (listNameView.getVisibility() == View.VISIBLE)
                indicatorsTop = (int) ((int) (listNameRect.top + (listNameRect.bottom - listNameRect.top - iconSpacing) / 2f) + listBaseline / 2f);
            else
                indicatorsTop = listTop + smallSpacing;

            // The title's first line bounds give the height to centre the icons on, so a two-line
            // title keeps its icons on the first line.
            if (hasHorizontalIndicators) {
                titleView.getLineBounds(0, lineBounds);
                indicatorsLeft = titleRight + smallSpacing;
                indicatorsTop = (int) (titleRect.top + (lineBounds.bottom - lineBounds.top - iconSpacing) / 2 + titleBaseline / 2f);
                hasListOffset = true;
            } else if (dueTimeView.getVisibility() == View.VISIBLE && dueTimeViewHeight != 0) {
                // Next to a visible date, the icons follow the date text and are centred on that
                // row.
                indicatorsLeft = dueTimeRight + smallSpacing;
                indicatorsTop = (int) ((int) (dueTimeRect.top + (dueTimeRect.bottom - dueTimeRect.top - iconSpacing) / 2f) + dueTimeBaseline / 2f);
                hasListOffset = true;
            }

            // The strip's right edge is indicatorsLeft plus insets minus the leading gap, which
            // equals the width of the icons themselves.
            int indicatorsRight = insets - smallSpacing + indicatorsLeft;

            // The RTL mirror also takes one icon width off the right edge, which onDraw relies on
            // when it draws from the right. When the strip follows some text, another smallSpacing
            // is taken off.
            if (rightToLeft) {
                int mirroredRight = totalWidth - indicatorsLeft - iconSpacing;
                indicatorsLeft = totalWidth - indicatorsRight;
                indicatorsRight = hasListOffset ? mirroredRight - smallSpacing : mirroredRight;
            }

            indicatorsRect.set(indicatorsLeft, indicatorsTop, indicatorsRight, indicatorsTop + iconSpacing);
        }

        // The checkmark column is the checkmark's width with 12dp on each side. It starts at x = 0
        // in LTR and ends at the full width in RTL.
        int checkmarkRight = horizontalSpacing + 0 + checkmarkView.getMeasuredWidth() + horizontalSpacing;
        int checkmarkLeft;
        if (rightToLeft) {
            checkmarkLeft = totalWidth - checkmarkRight;
            checkmarkRight = totalWidth + 0;
        } else {
            checkmarkLeft = 0;
        }

        // The checkmark's top is 1.5dp below the title view's top.
        int checkmarkTop = (int) (titleRect.top + 1.5f * density);

        int checkmarkMeasuredSize = checkmarkView.getMeasuredHeight();
        // The checkmark normally reaches the bottom of the last text row, or its own size if that
        // is larger.
        int checkmarkBottom = Math.max(bottom, checkmarkMeasuredSize + checkmarkTop);

        // A row that was padded up to the minimum height gives the checkmark the full height.
        if (contentHeight < totalHeight)
            checkmarkBottom = totalHeight;

        // A short row of at most 56dp whose checkmark height came only from the icon also gives it
        // the full height.
        if (checkmarkBottom == checkmarkMeasuredSize + checkmarkTop && totalHeight <= 56 * density)
            checkmarkBottom = totalHeight;

        checkmarkRect.set(checkmarkLeft, checkmarkTop, checkmarkRight, checkmarkBottom);

        subcountRect.setEmpty();

        // The badge is centred horizontally in the checkmark column and shares its top.
        if (subcountView.getVisibility() == View.VISIBLE) {
            int subcountMeasuredWidth = subcountView.getMeasuredWidth();
            int subcountMeasuredHeight = subcountView.getMeasuredHeight();
            // The centring is computed in LTR coordinates and mirrored afterwards for RTL.
            left = (checkmarkRight - checkmarkLeft - subcountMeasuredWidth) / 2;
            right = subcountMeasuredWidth + left;

            if (rightToLeft) {
                int oldleft = left;
                left = totalWidth - right;
                right = totalWidth - oldleft;
            }

            subcountRect.set(left, checkmarkTop, right, checkmarkTop + subcountMeasuredHeight);
        }

        // The priority icon sits 14dp before the trailing edge and moves inward by the drag
        // handle's width plus a gap when the handle is visible.
        left = (int) (totalWidth - priorityModeView.getMeasuredWidth() - 14 * density);
        if (dragHandleView.getVisibility() == View.VISIBLE) {
            left -= smallSpacing + dragHandleView.getMeasuredWidth();
            right = totalWidth - (smallSpacing + dragHandleView.getMeasuredWidth());
        } else {
            right = totalWidth;
        }

        // The same mirroring as the other rects, keeping the rect's width unchanged.
        if (rightToLeft) {
            int oldRight = right;
            right = totalWidth - left;
            left = totalWidth - oldRight;
        }

        // The priority rect runs to the bottom of the row, so, together with onLayout, the whole
        // trailing column responds to taps.
        priorityModeRect.set(left, checkmarkTop, right, totalHeight);

        // The drag handle takes the trailing 14dp plus its own width, or starts at x = 0 in RTL.
        dragHandleRect.setEmpty();
        if (dragHandleView.getVisibility() == View.VISIBLE) {
            left = totalWidth - dragHandleView.getMeasuredWidth() - (int) (14 * density);
            right = totalWidth;

            // In RTL the handle's rect is anchored at the left edge of the row.
            if (rightToLeft) {
                right = totalWidth - left;
                left = 0;
            }

            dragHandleRect.set(left, checkmarkTop, right, totalHeight);
        }
    }

    /**
     * Dispatches by item order, not id, since every item was added with id 0: the orders are those
     * of the menu built in setupListeners. Always returns true, so the click is treated as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // getAdapterPosition may be -1 here when the row is not a direct RecyclerView child, and
        // the actions receive it as is. Nothing happens when no actions object is set.
        if (item.getOrder() == 0) {
            if (actions != null)
                actions.onTaskSchedule(task, getAdapterPosition());
        } else if (item.getOrder() == 1) {
            if (actions != null)
                actions.onTaskCopy(task, getAdapterPosition());
        } else if (item.getOrder() == 2) {
            if (actions != null)
                actions.onTaskConvert(task, getAdapterPosition());
        } else if (item.getOrder() == 3) {
            if (actions != null)
                actions.onTaskMove(task, getAdapterPosition());
        } else if (item.getOrder() == 4) {
            // In batch mode the batch-edit item only toggles this task's selection. Otherwise
            // batch editing is requested first and the task selected afterwards.
            if (actions != null) {
                if (batchMode) {
                    toggleBatchSelected();
                } else {
                    actions.onTaskBatchEdit(task, getAdapterPosition());
                    // The task is selected 150ms after batch editing was requested.
                    postDelayed(() -> toggleBatchSelected(), 150);
                }
            }
        } else if (item.getOrder() == 5) {
            if (actions != null)
                actions.onTaskShare(task, getAdapterPosition());
        } else if (item.getOrder() == 6) {
            if (actions != null)
                actions.onTaskDelete(task, getAdapterPosition());
        }
        return true;
    }

    /**
     * Requests a new layout and redraw only for real size changes with a nonzero width, because
     * the rects depend on the full width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        boolean sizeChanged = (oldw != w) || (oldh != h);
        if (sizeChanged && w > 0) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * The requested resource is recorded after it is applied, so applyBackground can compare
     * against it.
     */
    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        backgroundResId = resid;
    }

    /**
     * Applies the standard row background only when a different resource was last set, so
     * rebinding does not reload the drawable.
     */
    public void applyBackground() {
        int v2_bg_tasklist_task = R.drawable.v2_bg_tasklist_task;
        if (v2_bg_tasklist_task != backgroundResId)
            setBackgroundResource(v2_bg_tasklist_task);
    }

    /**
     * Switches the checkmark and the priority icon together. It does nothing before initialize has
     * found the checkmark.
     */
    public void setCheckmarkEnabled(boolean enabled) {
        if (checkmarkView != null) {
            checkmarkView.setEnabled(enabled);
            priorityModeView.setEnabled(enabled);
        }
    }

    /**
     * Enables or disables every child, including the priority bar once it exists. The checkmark
     * and priority icon stay disabled for tasks that cannot be edited, even when enabling.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        RTViewPropertiesHelper
                .setViewsEnabled(enabled, titleView, notesView, listNameView, checkmarkView, priorityModeView, dueTimeView);

        if (priorityBar != null) {
            RTViewPropertiesHelper
                    .setViewsEnabled(enabled, priorityBar, noneSetter, lowSetter, medSetter, highSetter, starredSetter);
        }

        // Runs after the bulk update, so the editability rule wins over the requested value.
        if (task != null && enabled) {
            if (!task.isEditable()) {
                checkmarkView.setEnabled(false);
                priorityModeView.setEnabled(false);
            }
        }
    }

    /**
     * Without actions, every context-menu choice is ignored.
     */
    public void setTaskViewActions(ITaskViewActions actions) {
        this.actions = actions;
    }

    /**
     * Must be called once before bindTask. setupListeners reads readOnly at that moment to decide
     * the initial state of the priority icon.
     */
    public void initialize(TaskViewHolder.TaskViewSelectionListener selectionListener, boolean readOnly) {
        this.selectionListener = selectionListener;
        this.readOnly = readOnly;

        titleView = findViewById(R.id.taskTitle);
        notesView = findViewById(R.id.taskNotes);
        listNameView = findViewById(R.id.taskListName);
        subcountView = findViewById(R.id.taskCheckmarkSubcount);
        checkmarkView = findViewById(R.id.taskCheckmark);
        priorityModeView = findViewById(R.id.priorityModeSelector);
        dragHandleView = findViewById(R.id.taskDragHandle);
        dueTimeView = findViewById(R.id.taskDueTime);
        partitionDividerView = findViewById(R.id.taskPartitionDivider);

        // Listeners are attached after the children are found, since they register on
        // checkmarkView and priorityModeView.
        setupListeners();
    }

    /**
     * A completed task is never flagged as overdue, scheduled or duration started, so its title
     * colour falls through to the completed colour in refreshViews.
     */
    public void updateStatusFlags() {
        overdue = (task != null && !task.isCompleted()) && task
                .isDynTaskOverdue(true);
        scheduled = (task != null && !task.isCompleted()) && task.isScheduledTask();
        durationStarted = (task != null && !task.isCompleted()) && task.didTaskDurationStart();

        // Every status change goes on to a full refresh of views and indicator flags.
        refreshViews();
    }

    /**
     * The bar is inflated and made visible before applyDisplayMode runs, so isPriorityBarOpen is
     * already true there and Extended mode and the colour band take effect.
     */
    private void expandPriorityBar(boolean informActionListeners) {
        bindPriorityBar();

        if (priorityBar != null)
            priorityBar.setVisibility(View.VISIBLE);

        // The priority icon is refreshed after the bar becomes visible, and the icon it shows
        // depends on the task's open flag.
        updatePriorityIcon();
        colorBandVisible = true;
        applyDisplayMode(TasksListDisplayMode.Extended);
    }

    /**
     * Tags are left out in Extended mode because they appear as the capsule row there, not as an
     * icon. countIndicators applies the same rule.
     */
    private boolean hasIndicators() {
        if (getEffectiveDisplayMode() == TasksListDisplayMode.Extended)
            return (hasAlarm || hasDuration || hasAction || hasLocations || hasAudioNote || hasImage);
        else
            return (hasAlarm || hasDuration || hasAction || hasTags || hasLocations || hasAudioNote || hasImage);
    }

    /**
     * Hiding the bar first makes getEffectiveDisplayMode fall back to the default mode before it
     * is applied.
     */
    private void collapsePriorityBar(boolean informActionListeners) {
        if (priorityBar != null)
            priorityBar.setVisibility(View.GONE);

        updatePriorityIcon();
        colorBandVisible = false;
        applyDisplayMode(defaultDisplayMode);
    }

    /**
     * Draws one tag as a rounded capsule: a light grey fill, a 1dp grey outline, and a label
     * centred inside. It uses the shared cache objects, so each call overwrites what the previous
     * call left in them.
     */
    private void drawTagCapsule(Canvas canvas, Context context, RectF boundsIn,
                                String label) {
        Paint paint = CacheForTagCapsule.paint;
        int labelColor = PaintCodeColorHelper
                .colorWithShadow(StyleKitTaskIndicators.grayColor, 0.4f);
        int fillColor = PaintCodeColorHelper
                .colorWithHighlight(StyleKitTaskIndicators.grayColor, 0.8f);

        RectF fillBounds = CacheForTagCapsule.fillRect;
        // The fill is inset 0.5dp horizontally and 1dp vertically, so the 1dp outline stays inside
        // the bounds.
        fillBounds.set(boundsIn.left + 0.5f * density, boundsIn.top + 1f * density, boundsIn.right - 0.5f * density, boundsIn.bottom - 1f * density);

        Path containerPath = CacheForTagCapsule.path;
        containerPath.reset();
        // A 10dp corner radius on a 22dp row rounds the ends almost fully.
        containerPath.addRoundRect(fillBounds, 10 * density, 10 * density, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);

        canvas.drawPath(containerPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        paint.setStrokeWidth(1 * density);
        paint.setStrokeMiter(10 * density);

        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(StyleKitTaskIndicators.grayColor);
        canvas.drawPath(containerPath, paint);
        canvas.restore();

        RectF strokeRect = CacheForTagCapsule.strokeRect;
        // The label area is inset 8dp left and right and 4dp top and bottom. The 20dp extra
        // capsule width in onDraw leaves 4dp beyond this inset.
        strokeRect.set(boundsIn.left + 8 * density, boundsIn.top + 4 * density, boundsIn.right - 8 * density, boundsIn.bottom - 4 * density);

        TextPaint textPaint = CacheForTagCapsule.textPaint;
        textPaint.setColor(labelColor);

        // The label is laid out at the inset width and centred. The clip below trims any overflow.
        StaticLayout labelLayout = CacheForTagCapsule.layoutHelper.getStaticLayout((int) strokeRect
                .width(), Layout.Alignment.ALIGN_CENTER, label, textPaint);
        canvas.save();
        canvas.clipRect(strokeRect);
        // The layout is moved to the label area and centred vertically within it.
        canvas.translate(strokeRect.left, strokeRect.top + (strokeRect
                .height() - labelLayout.getHeight()) / 2f);
        labelLayout.draw(canvas);

        canvas.restore();
    }

    /**
     * Binds a task. Direction, task, list, mode and batch flag are stored first, then
     * updateStatusFlags refreshes the content. Next, the priority bar is reopened or closed from
     * the task's stored flag, and the drag handle, priority icon and checkmark are enabled by
     * editability and context. parentTask is non-null only when the row is shown inside a parent;
     * that hides list labels and makes the drag-handle rule use the parent's sort mode.
     */
    public void bindTask(Task task, TaskList taskList, Task parentTask,
                         boolean batchMode,
                         MarkdownManager manager) {

        rightToLeft = ViewUtils.isRtl(this);
        this.task = task;
        this.taskList = taskList;
        // The display mode follows the current settings on every bind.
        defaultDisplayMode = A2DOApplication.getSettings().getDisplayMode();
        this.batchMode = batchMode;
        hasParentTask = (parentTask != null);
        markdownManager = manager;

        // This refresh still sees the bar state from the previous bind. The expand or collapse
        // below applies the new mode and requests a new layout.
        updateStatusFlags();

        // The bar is reopened only for editable tasks, even when the task's open flag is set.
        if ((task != null && task.isDynExtendedPriorityBarOpen()) && task
                .isEditable()) {
            expandPriorityBar(false);
        } else {
            collapsePriorityBar(false);
            // The divider's visibility is applied only here and in refreshViews, so setDividers
            // must be called before binding for it to take effect.
            partitionDividerView.setVisibility(showPartitionDivider ? View.VISIBLE : View.GONE);
        }

        if (taskList != null && task != null) {
            // Drag handle only for manually sorted lists or parents
            if (task.isEditable() && batchMode && ((!hasParentTask && (
                    taskList
                    .getSortBy() == 7)) ||
                    (hasParentTask && (parentTask != null) && (parentTask
                            .getSortBy() == 7))
            )) {
                dragHandleView.setVisibility(View.VISIBLE);
            } else {
                dragHandleView.setVisibility(View.GONE);
            }
        } else {
            dragHandleView.setVisibility(View.GONE);
        }

        // The priority icon can be tapped only in writable rows whose task is editable, or when no
        // task is bound.
        if (!readOnly && (this.task == null || this.task
                .isEditable())) {
            priorityModeView.setEnabled(true);
            priorityModeView.setClickable(true);
        } else {
            priorityModeView.setEnabled(false);
            priorityModeView.setClickable(false);
        }

        // The checkmark can be tapped only for editable tasks, which overrides the re-enable done
        // in refreshViews.
        if (task != null) {
            checkmarkView.setEnabled(task.isEditable());
            checkmarkView.setClickable(task.isEditable());
        }
    }

    /**
     * Sets title and notes line limits for a mode and decides the visibility of notes, list name
     * and colour band. Line limits change only when the mode differs from the last applied one.
     * Visibility is recomputed on every call. Compressed gives a one-line title; Normal allows two
     * title lines and one notes line (four in read-only rows); Extended allows six and five.
     */
    private void applyDisplayMode(TasksListDisplayMode newMode) {
        // The check is against the stored mode, so a rebind with the same mode keeps the current
        // line settings.
        if (displayMode != newMode) {
            switch (newMode) {
                case Compressed:
                    titleView.setSingleLine();
                    titleView.setLines(1);
                    titleView.setMaxLines(1);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setMarqueeRepeatLimit(0);
                    titleView.setSelected(true);
                    break;

                case Normal:
                    titleView.setSingleLine(false);
                    titleView.setLines(1);
                    titleView.setMaxLines(2);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setMarqueeRepeatLimit(0);
                    titleView.setSelected(true);

                    // Read-only rows allow notes to wrap to four lines, while writable rows keep
                    // notes on one line.
                    notesView.setSingleLine(!readOnly);
                    notesView.setLines(1);
                    notesView.setMaxLines(readOnly ? 4 : 1);
                    notesView.setEllipsize(TextUtils.TruncateAt.END);
                    notesView.setMarqueeRepeatLimit(0);
                    break;

                case Extended:
                    titleView.setSingleLine(false);
                    titleView.setLines(1);
                    titleView.setMaxLines(6);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setMarqueeRepeatLimit(0);
                    titleView.setSelected(true);

                    notesView.setSingleLine(false);
                    notesView.setLines(1);
                    notesView.setMaxLines(5);
                    notesView.setEllipsize(TextUtils.TruncateAt.END);
                    notesView.setMarqueeRepeatLimit(0);
                    break;

                default:
                    break;
            }

            titleView.requestLayout();
            displayMode = newMode;
        }

        // Outside Compressed, notes show whenever the task has a notes preview, and the corner
        // notes bitmap is off.
        if (newMode != TasksListDisplayMode.Compressed) {
            hasNotes = false;
            if (task != null && !TextUtils.isEmpty(task.getDynNotesPreview(markdownManager))) {
                notesView.setVisibility(View.VISIBLE);
                notesView.requestLayout();
            } else
                notesView.setVisibility(View.GONE);
        } else {
            notesView.setVisibility(View.GONE);

            // In Compressed, notes are hidden and the corner bitmap marks tasks that have notes.
            // The assignment inside the condition sets hasNotes only when a task is bound.
            if (task != null && (hasNotes = task.doesHaveNotes())) {
                if (notesBitmap == null || notesBitmap.isRecycled()) {
                    notesBitmap = StyleKitTaskIndicators
                            .renderNoteBitmap(new PointF(0.5f + iconSpacing, 0.5f + iconSpacing));
                }
            }
        }

        // For ordinary lists (not sort mode 5, not built-in, not smart) or inside a parent, the
        // list name shows only for subtasks outside their parent, and the band is off. Otherwise,
        // outside Compressed, sort mode 5 shows the band instead of the name. In Compressed the
        // band always replaces the name.
        if ((taskList != null && taskList.getSortBy() != 5 && !SystemListUtils.isBuiltInList(taskList)
                && !taskList.isSmartList()) || hasParentTask) {
            listNameView.setVisibility(task != null && task.isSubTask() && !hasParentTask ? View.VISIBLE : View.GONE);
            colorBandVisible = false;
        } else if (newMode != TasksListDisplayMode.Compressed) {
            if (taskList != null && taskList.getSortBy() != 5) {
                listNameView.setVisibility(View.VISIBLE);
                colorBandVisible = false;
            } else {
                colorBandVisible = true;
                listNameView.setVisibility(View.GONE);
            }
        } else {
            colorBandVisible = true;
            listNameView.setVisibility(View.GONE);
        }

        // An open priority bar always shows the colour band, whatever the rules above chose.
        if (isPriorityBarOpen())
            colorBandVisible = true;
    }

    /**
     * Sets the priority, then saves it and broadcasts the change unless the task is temporary. It
     * then closes the bar if open, so picking a priority also dismisses it.
     */
    private void setPriority(int priority) {
        if (task != null) {
            task.setPriority(priority);
            // Temporary tasks change only in memory, and no save or update broadcast happens.
            if (!task.isTemporary()) {
                task.save(A2DOApplication.getTodoDAO().getEntityManager());
                BroadcastManager
                        .notifyTaskUpdated(task, TaskPropertyType.PRIORITY,
                                          AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_TASK_LIST);
            }
        }

        // Runs even without a task, but does something only when the bar is open.
        updatePriorityBar(true);
    }

    /**
     * Acts only on an open bar. Since toggling an open bar closes it, this always closes and never
     * opens.
     */
    private void updatePriorityBar(boolean informActionListeners) {
        if (isPriorityBarOpen())
            toggleExtendedPriorityBar(informActionListeners);
    }

    /**
     * Stays false until the bar stub has been inflated by the first expand.
     */
    public boolean isPriorityBarOpen() {
        return priorityBar != null && priorityBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Only stores the flags. refreshViews, onMeasure, onLayout and onDraw read them later, so they
     * take effect on the next bind or layout.
     */
    public void setDividers(boolean showSeparator, boolean showPartitionDivider) {
        this.showSeparator = showSeparator;
        this.showPartitionDivider = showPartitionDivider;
    }
}
