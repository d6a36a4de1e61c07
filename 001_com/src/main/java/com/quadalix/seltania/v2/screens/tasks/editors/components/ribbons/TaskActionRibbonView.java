/*
 * Shows a colored ribbon for the task's action, or hides itself when there is no task or no
 * action. When a full reload or an action change comes in, it paints the text background and tints
 * the start image with a color chosen per action type. It also sets the action's display text and
 * places that type's icon, tinted white, at the end of the text. loadFromTask feeds into
 * onTaskUpdated, so the first load and later updates share one path. The save, reset, close and
 * destroy callbacks do nothing; the view keeps no task state apart from its two child views.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.ribbons;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.graphics.drawable.DrawableCompat;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.Arrays;
import java.util.List;

public class TaskActionRibbonView extends LinearLayout implements ITaskEditorDataViewer {
    public TaskActionRibbonView(Context context) {
        this(context, null);
    }

    public TaskActionRibbonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-arg constructors chain here, so each of them inflates the children through
     * initViews exactly once.
     */
    public TaskActionRibbonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * LinearLayout's four-arg constructor exists only from API 21. The three-arg constructor does
     * not chain into this one, so creating the view through the shorter constructors never reaches
     * it.
     */
    @TargetApi(21)
    public TaskActionRibbonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Set by initViews from the inflated layout and null before that; onTaskUpdated uses both
     * without checks.
     */
    ImageView ribbonStartImage;
    TextView ribbonTextView;

    @Override
    public void resetData() {
    }

    @Override
    public void onViewerDestroyed() {
    }

    @Override
    public boolean onCloseRequested(boolean allowDuplicate) {
        return false;
    }

    @Override
    public void saveToTask(Task task) {
    }

    @Override
    public void loadFromTask(Task task, boolean forNewTask) {
        // A list holding only EMPTY matches the refresh condition in onTaskUpdated, so loading
        // always repaints color, text and icons; forNewTask is not used.
        onTaskUpdated(task, Arrays.asList(TaskPropertyType.EMPTY), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
    }

    @Override
    public void onTaskUpdated(Task task, List<Integer> changes, AbstractEventTaskType.EventTaskUpdateScope updateScope) {
        // -1 means the task has no action
        if ((task != null) && (task.getActionType() != -1))
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);

        // Visibility is already settled above, so a null task still hides the ribbon before this
        // return.
        if (task == null) return;

        // EMPTY means "refresh everything"; a change list without EMPTY or ACTION leaves the
        // current color, text and icons untouched.
        if ((changes.contains(TaskPropertyType.EMPTY)) || (changes.contains(TaskPropertyType.ACTION))) {
            // For example, action type 6 gives the sms color, the same as type 1.
            int actionColor = getActionColor(task.getActionType());

            ribbonTextView.setBackgroundColor(actionColor);
            ribbonTextView.setText(task.getActionDisplayText());

            // setImageTintList is available from API 21. Below that, the left selector drawable is
            // loaded and mutated, so tinting it does not change the shared state of other users of
            // that resource, then tinted and set.
            if (Build.VERSION.SDK_INT >= 21)
                ribbonStartImage.setImageTintList(ViewUtils.getColorStateList(actionColor));
            else {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.vector_taskaddeditactionselectorleft).mutate();
                DrawableCompat.setTint(drawable, actionColor);
                ribbonStartImage.setImageDrawable(drawable);
            }

            // Compound drawable tint lists need API 23. Older builds tint a mutated copy of the
            // icon white and set that copy as the end drawable.
            if (Build.VERSION.SDK_INT >= 23) {
                ViewUtils.setEndDrawable(ribbonTextView, getActionIconRes(task.getActionType()));
                ribbonTextView.setCompoundDrawableTintList(ViewUtils.getColorStateList(Color.WHITE));

            } else {
                Drawable drawable = getContext().getResources().getDrawable(getActionIconRes(task.getActionType())).mutate();
                DrawableCompat.setTint(drawable, Color.WHITE);
                ViewUtils.setEndDrawable(ribbonTextView, drawable);
            }
        }
    }

    @ColorInt
    private int getActionColor(int actionType) {
        // Types 0–4 and 5–9 pair up onto the same five colors, and 10 has its own color. Any other
        // value, including -1, falls back to the call color; for -1 the ribbon is hidden anyway.
        switch (actionType) {
            case 0:
            case 5:
                return getContext().getResources().getColor(R.color.color_action_call);
            case 1:
            case 6:
                return getContext().getResources().getColor(R.color.color_action_sms);
            case 2:
            case 7:
                return getContext().getResources().getColor(R.color.color_action_mail);
            case 3:
            case 8:
                return getContext().getResources().getColor(R.color.color_action_visit);
            case 4:
            case 9:
                return getContext().getResources().getColor(R.color.color_action_url);
            case 10:
                return getContext().getResources().getColor(R.color.color_action_google);
            default:
                return getContext().getResources().getColor(R.color.color_action_call);
        }
    }

    @DrawableRes
    private int getActionIconRes(int taskActionType) {
        // Pairs types the same way as getActionColor, but 0 is not listed; it reaches default,
        // which still returns the call icon. For example, type 7 gives the mail icon.
        switch (taskActionType) {
            case 5:
                return R.drawable.vector_taskindicatoractioncall;

            case 1:
            case 6:
                return R.drawable.vector_taskindicatoractionmessage;

            case 2:
            case 7:
                return R.drawable.vector_taskindicatoractionmail;

            case 3:
            case 8:
                return R.drawable.vector_taskindicatoractionvisit;

            case 4:
            case 9:
                return R.drawable.vector_taskindicatoractionbrowse;

            case 10:
                return R.drawable.vector_taskindicatoractiongoogle;

            default:
                return R.drawable.vector_taskindicatoractioncall;
        }
    }

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
	 * which is why findViewById on this view finds them.
	 */
	private void initViews()  {
		LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_properties_editor_actionribbon, this, true);

        ribbonStartImage = findViewById(R.id.ribbonStart);
        ribbonTextView = findViewById(R.id.ribbonText);
	}
}
