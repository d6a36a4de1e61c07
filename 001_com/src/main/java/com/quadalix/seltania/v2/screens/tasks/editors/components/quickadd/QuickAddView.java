/*
 * Hosts a quick-add form inside a MaterialDialog: a single-line title field, a read-only list
 * field that opens a list picker, and four due-date shortcut buttons. The static show method
 * builds the view, passes in the target list and parent task, shows the dialog, then calls
 * bindDialog, which asks the DAO for a new task and syncs the list label, shortcut highlighting
 * and button enablement. Saving writes the trimmed title, saves the task, records its list as last
 * used, plays a circular reveal over the title row and binds another new task, so the dialog stays
 * open for the next entry. The dialog field is shared by the key handlers, the text watcher and
 * the shortcut updates, and onDismissed nulls it.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.ActionBarOverlayLayout;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.components.EditTextBackEvent;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerFragment;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

/**
 * Acts as its own click listener, so the list field and the four shortcut buttons share one
 * onClick that tells them apart by comparing the clicked view by identity.
 */
public class QuickAddView extends FrameLayout implements View.OnClickListener {

    /**
     * Row holding the title field; the reveal animation draws its overlay into this container's
     * overlay and gives it a hardware layer while the animation runs.
     */
    @BindView(R.id.taskTitleContainer)
    ViewGroup taskTitleContainer;
    @BindView(R.id.txtTaskTitle)
    public EditTextBackEvent txtTaskTitle;
    /**
     * Shows the task's list title on the list colour; init makes it non-editable so it behaves as
     * a button that opens the picker.
     */
    @BindView(R.id.txtListName)
    EditText txtListName;
    /**
     * Due-date shortcuts: today, tomorrow, two days out (labelled with that weekday, or with the
     * 'other' string when the due date matches none of the three), and none.
     */
    @BindView(R.id.bottomShortcutFirst)
    AppCompatButton bottomShortcutFirst;
    @BindView(R.id.bottomShortcutSecond)
    AppCompatButton bottomShortcutSecond;
    @BindView(R.id.bottomShortcutThird)
    AppCompatButton bottomShortcutThird;
    @BindView(R.id.bottomShortcutFourth)
    AppCompatButton bottomShortcutFourth;

    /**
     * Set by ButterKnife.bind in init and nulled after its one unbind in onDetachedFromWindow.
     */
    private Unbinder unbinder;
    /**
     * Dialog hosting this view, set by bindDialog and cleared by onDismissed; the enter-key and
     * Done handlers pass it to saveAndFinish, so a save after dismissal binds with null.
     */
    private MaterialDialog dialog;

    /**
     * List and parent task passed to createNewTask on every bindDialog; the picker callback
     * overwrites both, so tasks created after a save keep the picked destination.
     */
    private TaskList listToUse;
    private Task projToMoveTo;
    private FragmentManager fragmentManager;
    /**
     * Stops bindDialog, which runs once from show and again after every save, from adding a second
     * text watcher.
     */
    private boolean textWatcherAdded;
    private Handler handler;
    /**
     * Unsaved task being edited; bindDialog replaces it with a new one from createNewTask.
     */
    private Task task;
    /**
     * Optional list the caller is viewing; when it is the starred or today system list, new tasks
     * start starred or due today.
     */
    private TaskList visibleList;
    /**
     * Animators of the current reveal; playRevealAnimation cancels any left from the previous
     * save, and saveAndFinish ignores saves while animatorSet is running.
     */
    private ObjectAnimator fadeOutAnimator;
    private AnimatorSet animatorSet;
    /**
     * Makes onDismissed do its work once.
     */
    private boolean dismissed;
    /**
     * True while the list picker is showing, so hasTitleFocus reports false even if the title
     * still holds focus.
     */
    private boolean pickerOpen;

    public QuickAddView(@NonNull Context context) {
        this(context, null);
    }

    public QuickAddView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAddView(@NonNull final Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here, so init runs for each instance whichever constructor is used.
     */
    public QuickAddView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout into this view, binds the fields and wires input; the bound fields are
     * null until ButterKnife.bind, so nothing below may move above it.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_quick_add, this, true);

        handler = new Handler(Looper.getMainLooper());
        unbinder = ButterKnife.bind(this);

        bottomShortcutFirst.setOnClickListener(this);
        bottomShortcutSecond.setOnClickListener(this);
        bottomShortcutThird.setOnClickListener(this);
        bottomShortcutFourth.setOnClickListener(this);

        // No focus, no input type and no key listener, so a tap never raises the keyboard and only
        // reaches the click listener.
        txtListName.setFocusable(false);
        txtListName.setInputType(InputType.TYPE_NULL);
        txtListName.setFocusableInTouchMode(false);
        txtListName.setKeyListener(null);
        txtListName.setOnClickListener(this);

        // Single line with the Done action, so the keyboard shows Done instead of inserting a
        // newline.
        txtTaskTitle.setSingleLine();
        txtTaskTitle.setLines(1);
        txtTaskTitle.setMaxLines(1);
        txtTaskTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTaskTitle.setMarqueeRepeatLimit(0);
        txtTaskTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // A hardware enter is consumed even with a blank title so no newline gets typed, but a
        // save happens only when the trimmed title is non-empty; for example '   ' is swallowed
        // and nothing is saved.
        txtTaskTitle.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (txtTaskTitle.getText().toString().trim().length() > 0)
                        saveAndFinish(dialog);
                    return true;
                }
                return false;
            }
        });

        txtTaskTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, this reads as (IME_NULL with a key-down event)
                // or the Done action.
                if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (txtTaskTitle.getText().toString().trim().length() > 0)
                        saveAndFinish(dialog);
                    return true;
                }
                else
                    return false;
            }
        });

        bottomShortcutFirst.setText(getContext().getString(R.string.today));
        bottomShortcutSecond.setText(getContext().getString(R.string.tomorrow));
        // Full weekday name of the date two days ahead, e.g. 'Friday' when today is Wednesday;
        // updateShortcuts sets the same labels again.
        bottomShortcutThird.setText(TimeUtils.formatDate(TimeUtils.dayOffsetMillis(2), "EEEE"));
        bottomShortcutFourth.setText(getContext().getString(R.string.none));

        // Logs an analytics event each time a quick-add view is built.
        Answers.getInstance().logCustom(new CustomEvent("Quick Add Started"));
    }

    /**
     * Registers a layout listener that retries focus and the soft keyboard on every layout pass
     * and removes itself only after both report success; the direct requestFocus after it tries
     * once straight away.
     */
    private void requestTitleFocus() {
        txtTaskTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean done;
                done = txtTaskTitle.requestFocus();

                if (done) {
                    done = ViewUtils.showSoftKeyboard(getContext(), txtTaskTitle);

                    if (done)
                        txtTaskTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        txtTaskTitle.requestFocus();
    }

    /**
     * Does nothing without a fragment manager; otherwise clears title focus and sets pickerOpen
     * before showing the picker for the current task's id, list and parent.
     */
    private void openListPicker() {
        if (fragmentManager != null) {
            txtTaskTitle.clearFocus();

            pickerOpen = true;

            final MoveToListPickerFragment pickerFragment = MoveToListPickerFragment.newInstance(task.getId(), task.getTaskListID(), task.getParentTaskID());
            pickerFragment.listPickingMode = 0;
            pickerFragment.setListener(new MoveToListPickerFragment.IListPickerListener() {
                @Override
                public void onListPicked(Object newList) {
                    if (newList != null) {
                        TaskList list = null;
                        Task task = null;

                        // The pick is either a list or a task to nest under; for a task its own
                        // list is looked up, so the new task goes into that list under that task.
                        if (newList instanceof TaskList)
                            list = (TaskList) newList;
                        else if (newList instanceof Task) {
                            task = (Task)newList;
                            list = A2DOApplication.getTodoDAO().getTaskListById(task.getTaskListID());
                        }

                        if (list != null) {
                            // Only ordinary lists get their last-used date refreshed and saved;
                            // system and smart lists are left as they are.
                            if (!SystemListUtils.isSystemList(list) && (!list.isSmartList())) {
                                list.setLastUsedDate(TimeUtils.nowMillis());
                                list.save(A2DOApplication.getTodoDAO().getEntityManager());
                            }

                            // Also written to the fields so tasks created by later bindDialog
                            // calls keep this destination; picking a plain list sets the parent to
                            // null.
                            listToUse = list;
                            projToMoveTo = task;

                            // QuickAddView.this is needed because the local 'task' shadows the
                            // field.
                            QuickAddView.this.task.setTaskList(list);
                            QuickAddView.this.task.setParentTask(task);

                            updateListName();
                        }

                        // Focus goes back to the title, then the picker closes with
                        // dismissAllowingStateLoss, which does not throw if the host has already
                        // saved its state.
                        txtTaskTitle.requestFocus();
                        pickerOpen = false;
                        pickerFragment.dismissAllowingStateLoss();
                    }
                }

                // Uses requestTitleFocus rather than a bare requestFocus so the keyboard comes
                // back too.
                @Override
                public void onPickerCancelled() {
                    pickerOpen = false;
                    requestTitleFocus();
                }
            });

            pickerFragment.show(fragmentManager, "Move To List");
        }

    }

    /**
     * Covers the title row with a view painted like the list field's background, grows it as a
     * circle from the row's right edge (left in RTL), then fades it out and swaps in the next
     * task's title as the fade starts, so the saved text is hidden behind the list colour.
     */
    private void playRevealAnimation() {
        // Cancelling the old set runs its cancel branch, which removes its overlay at once;
        // cancelling the old fade ends it, and its end listener removes its overlay.
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }

        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }

        // Hardware layer during the animation, reset to none wherever the overlay is removed.
        taskTitleContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final View overlayView = new View(getContext());

        overlayView.setBackground(txtListName.getBackground());

        ActionBarOverlayLayout.LayoutParams lp = new ActionBarOverlayLayout.LayoutParams(ActionBarOverlayLayout.LayoutParams.MATCH_PARENT, ActionBarOverlayLayout.LayoutParams.MATCH_PARENT);
        overlayView.setLayoutParams(lp);

        // The container's ViewOverlay draws above its children but takes no part in layout, so the
        // overlay's bounds are set by hand below.
        taskTitleContainer.getOverlay().add(overlayView);

        overlayView.setRight(taskTitleContainer.getWidth());
        overlayView.setBottom(taskTitleContainer.getHeight());

        // Radius large enough to cover the whole row from the edge-centre origin; e.g. a 600x120
        // row gives max(900, 240) = 900 px, well past the far corner at about 603 px.
        int finalRadius = (int) Math.max(taskTitleContainer.getWidth() * 1.5, taskTitleContainer.getHeight() * 2);

        Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                overlayView,
                ViewUtils.isRtl(null) ? 0 : taskTitleContainer.getWidth(),
                taskTitleContainer.getHeight() / 2,
                0,
                finalRadius);

        circularReveal.setDuration(280);

        // Built now but started only after an uncancelled reveal; with one value it animates from
        // the current alpha down to 0.
        fadeOutAnimator = ObjectAnimator.ofFloat(overlayView, View.ALPHA, 0);
        // Brief 60 ms rise from 0.9 to full opacity, played together with the 280 ms reveal.
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(overlayView, View.ALPHA, 0.9f, 1.0f);
        fadeInAnimator.setDuration(60);

        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(circularReveal)
                .with(fadeInAnimator);

        animatorSet.addListener(new AnimatorListenerAdapter() {

            // Per-run flag: onAnimationEnd also fires after a cancel, and this tells the two cases
            // apart.
            private boolean animationCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

                animationCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (!animationCancelled) {
                    fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Null checks cover the views having been unbound by
                            // onDetachedFromWindow while the fade ran.
                            if (taskTitleContainer != null) {
                                taskTitleContainer.getOverlay().remove(overlayView);
                                taskTitleContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The title is replaced as the fade begins, so the next task's title
                            // appears while the overlay clears.
                            if (txtTaskTitle != null)
                                txtTaskTitle.setText(task != null ? task.getTitle() : "");
                        }
                    });
                    fadeOutAnimator.start();
                }
                else {
                    // Cancelled run: skip the fade, swap the title and remove the overlay at once.
                    if (txtTaskTitle != null) {
                        txtTaskTitle.setText(task != null ? task.getTitle() : "");
                        taskTitleContainer.getOverlay().remove(overlayView);
                        taskTitleContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }

            }
        });

        animatorSet.start();
    }

    /**
     * Resets all four buttons to their default labels, colour and weight, then bolds and colours
     * the one matching the task's due date compared by start of day; a set date that is none of
     * the three relabels the third button as 'other'. The fourth button is never highlighted. Ends
     * by refreshing the dialog buttons.
     */
    private void updateShortcuts() {
        if (task != null) {
            bottomShortcutFirst.setText(getContext().getString(R.string.today));
            bottomShortcutSecond.setText(getContext().getString(R.string.tomorrow));
            bottomShortcutThird.setText(TimeUtils.formatDate(TimeUtils.dayOffsetMillis(2), "EEEE"));
            bottomShortcutFourth.setText(getContext().getString(R.string.none));

            bottomShortcutFirst.setTextColor(getContext().getResources().getColor(R.color.v2_editor_shortcut_button));
            bottomShortcutSecond.setTextColor(getContext().getResources().getColor(R.color.v2_editor_shortcut_button));
            bottomShortcutThird.setTextColor(getContext().getResources().getColor(R.color.v2_editor_shortcut_button));
            bottomShortcutFourth.setTextColor(getContext().getResources().getColor(R.color.v2_editor_shortcut_button));

            bottomShortcutFirst.setTypeface(null, Typeface.NORMAL);
            bottomShortcutSecond.setTypeface(null, Typeface.NORMAL);
            bottomShortcutThird.setTypeface(null, Typeface.NORMAL);
            bottomShortcutFourth.setTypeface(null, Typeface.NORMAL);

            // 6406192800000L is the "no due date" value
            long dueDate = (task != null) ? TimeUtils.startOfDayMillis(task.getDueDate()) : 6406192800000L;

            // E.g. a task due at any time tomorrow reduces to tomorrow's start and highlights the
            // second button.
            if (dueDate == TimeUtils.startOfDayMillis(TimeUtils.todayStartMillis())) {
                bottomShortcutFirst.setTextColor(getContext().getResources().getColor(R.color.v2_editor_shortcut_button_selected));
                bottomShortcutFirst.setTypeface(null, Typeface.BOLD);
            }
            else if (dueDate == TimeUtils.startOfDayMillis(TimeUtils.tomorrowStartMillis())) {
                bottomShortcutSecond.setTextColor(getContext().getResources().getColor(R.color.v2_editor_shortcut_button_selected));
                bottomShortcutSecond.setTypeface(null, Typeface.BOLD);
            }
            else if (dueDate == TimeUtils.startOfDayMillis(TimeUtils.dayOffsetMillis(2))) {
                bottomShortcutThird.setTextColor(getContext().getResources().getColor(R.color.v2_editor_shortcut_button_selected));
                bottomShortcutThird.setTypeface(null, Typeface.BOLD);
            }
            else if (!TimeUtils.isUnset(dueDate)) {
                bottomShortcutThird.setText(getContext().getString(R.string.other));

                bottomShortcutThird.setTextColor(getContext().getResources().getColor(R.color.v2_editor_shortcut_button_selected));
                bottomShortcutThird.setTypeface(null, Typeface.BOLD);
            }

            updateButtons(dialog);
        }
    }

    /**
     * White text on dark list colours and dark grey (80, 80, 80) on light ones keeps the label
     * readable.
     */
    private void updateListName() {
        if (task != null) {
            txtListName.setText(task.getDynListTitle());
            txtListName.setBackgroundColor(Color.rgb(task.getListColorR(), task.getListColorG(), task.getListColorB()));

            if (TaskList.isColorDark(task.getListColorR(), task.getListColorG(), task.getListColorB(), false))
                txtListName.setTextColor(Color.WHITE);
            else
                txtListName.setTextColor(Color.argb(255, 80, 80, 80));

        }
    }

    /**
     * The list field opens the picker; any other click counts as a date shortcut whose date is
     * written through the DAO at once, then the highlighting is refreshed.
     */
    @Override
    public void onClick(View view) {
        if (view == txtListName)
            openListPicker();
        else {
            long newDueDate;

            // The third button uses dayOffsetMillis(2), the same value its label was formatted
            // from.
            if (view == bottomShortcutFirst)
                newDueDate = TimeUtils.todayStartMillis();
            else if (view == bottomShortcutSecond)
                newDueDate = TimeUtils.tomorrowStartMillis();
            else if (view == bottomShortcutThird)
                newDueDate = TimeUtils.dayOffsetMillis(2);
            else if (view == bottomShortcutFourth)
                newDueDate = 6406192800000L;
            else
                newDueDate = 6406192800000L;

            A2DOApplication.getTodoDAO().updateTaskDate(
                    task,
                    newDueDate,
                    false,
                    true,
                    true,
                    false,
                    AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_TASK_LIST,
                    false);

            updateShortcuts();
        }
    }

    /**
     * Unbinds once and ignores any error from unbind; the bound fields are null afterwards, which
     * is why the animation callbacks and clearTitleFocus null-check them.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (unbinder != null) {
            try {
                unbinder.unbind();
            }
            catch (Exception ex) {
                //Do nothing
            }
            unbinder = null;
        }
    }

    /**
     * Without it openListPicker does nothing.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Both setters must run before bindDialog, because createNewTask reads these fields.
     */
    public void setListToUse(TaskList listToUse) {
        this.listToUse = listToUse;
    }

    public void setProjToMoveTo(Task projToMoveTo) {
        this.projToMoveTo = projToMoveTo;
    }

    /**
     * Builds the view and dialog, shows it, and only then binds the first task; autoDismiss(false)
     * keeps the dialog open after Add so several tasks can be entered in a row, while Cancel
     * dismisses it explicitly.
     */
    public static void show(Context context, FragmentManager fragmentManager, TaskList listToUse, Task projToMoveTo) {
        final QuickAddView quickAdd = new QuickAddView(context);
        quickAdd.setFragmentManager(fragmentManager);
        quickAdd.setListToUse(listToUse);
        quickAdd.setProjToMoveTo(projToMoveTo);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(quickAdd, false)
                .title(R.string.quick_add)
                .positiveText(R.string.add_task)
                .negativeText(R.string.cancel)
                .neutralText(R.string.clear)
                .autoDismiss(false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Focus and keyboard once the dialog is on screen, when the layout
                        // listener can take effect.
                        quickAdd.requestTitleFocus();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        quickAdd.onDismissed();
                    }
                })
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clear resets the title and date without closing the dialog.
                        if (which == DialogAction.POSITIVE)
                            quickAdd.saveAndFinish(dialog);
                        else if (which == DialogAction.NEGATIVE) {
                            quickAdd.clearTitleFocus();
                            dialog.dismiss();
                        }
                        else if (which == DialogAction.NEUTRAL)
                            quickAdd.clearTask();
                    }
                })
                .build();

        dialog.show();
        
        // Add and Clear start disabled until the title has text; bindDialog repeats this for every
        // new task.
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        dialog.getActionButton(DialogAction.NEUTRAL).setEnabled(false);

        // bindTitle true copies the new task's title into the field, since no reveal runs here to
        // set it.
        quickAdd.bindDialog(dialog, true);
    }

    /**
     * Saves the trimmed title, stores the task's list as the last used one, plays the reveal, then
     * binds a new task.
     */
    private void saveAndFinish(MaterialDialog dialog) {
        // While the reveal runs, the field still shows the title that was just saved.
        if (animatorSet != null && animatorSet.isRunning())
            return;

        if (task != null) {
            task.setTitle(txtTaskTitle.getText().toString().trim());

            A2DOApplication.getTodoDAO().saveTask(task, true);

            A2DOApplication.getSettings().setLastUsedListUid(task.getTaskListID());

            playRevealAnimation();
        }

        // bindTitle is true only when there was no task, because then no reveal runs to fill the
        // field.
        bindDialog(dialog, (task == null ));
    }

    /**
     * Called before Cancel dismisses so the keyboard does not linger.
     */
    public void clearTitleFocus() {
        if (txtTaskTitle != null) {
            txtTaskTitle.clearFocus();
            ViewUtils.hideSoftKeyboard(getContext(), txtTaskTitle);
        }
    }

    /**
     * Each call replaces task with a new one for the current list and parent; a failure anywhere
     * in the try block is shown as a toast, and the shortcut and button updates still run.
     */
    public void bindDialog(MaterialDialog dialog, boolean bindTitle) {
        this.dialog = dialog;
        try {
            task = A2DOApplication.getTodoDAO().createNewTask(listToUse, projToMoveTo, false, A2DOApplication.getSettings().isAlwaysUseInQuickAdd());
            if (visibleList != null) {
                // A visible starred list stars the task; otherwise a visible today list makes it
                // due today.
                if (SystemListUtils.isStarredList(visibleList))
                    task.setStarred(true);
                else if (SystemListUtils.isTodayList(visibleList))
                    task.setDueDate(TimeUtils.startOfDayMillis(TimeUtils.todayStartMillis()));
            }
            if ((task != null) && (bindTitle))
                txtTaskTitle.setText(task.getTitle());

            updateListName();
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        updateShortcuts();

        // The watcher is added once and keeps the dialog passed to the first call, using it for
        // every later button update.
        if (dialog != null) {
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            dialog.getActionButton(DialogAction.NEUTRAL).setEnabled(false);
            if (!textWatcherAdded) {
                textWatcherAdded = true;
                txtTaskTitle.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        updateButtons(dialog);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
    }

    /**
     * Add needs a non-blank title; Clear is on when the title has text or the task has a set due
     * date, e.g. a blank title with a date of tomorrow keeps Clear enabled.
     */
    public void updateButtons(MaterialDialog dialog) {
        if (dialog != null) {
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled((txtTaskTitle.getText().toString().trim().length() > 0));
            dialog.getActionButton(DialogAction.NEUTRAL).setEnabled((txtTaskTitle.getText().toString().trim().length() > 0) || ((task != null) && (!TimeUtils.isUnset(task.getDueDate()))));
        }
    }

    /**
     * False while the picker is open even if the field still reports focus.
     */
    public boolean hasTitleFocus() {
        return (txtTaskTitle.hasFocus() && !pickerOpen);
    }

    /**
     * Runs its body only once: drops the dialog reference and hides the keyboard.
     */
    public void onDismissed() {
        if (!dismissed) {
            dismissed = true;
            dialog = null;
            if (txtTaskTitle != null) {
                txtTaskTitle.clearFocus();
                ViewUtils.hideSoftKeyboard(getContext(), txtTaskTitle);
            }
        }
    }

    /**
     * Blanks the title and writes the same due-date constant as the fourth shortcut; setText("")
     * also fires the text watcher, which refreshes the buttons.
     */
    public void clearTask() {
        if (task != null) {
            task.setTitle("");
            task.setDueDate(6406192800000L);
        }
        txtTaskTitle.setText("");
        updateShortcuts();
    }

    /**
     * Read only by bindDialog, so it affects tasks created after it is set.
     */
    public void setVisibleList(TaskList visibleList) {
        this.visibleList = visibleList;
    }

}
