/*
 * Butter Knife binding for the title container. The constructor looks up seven required views in
 * source by ID and assigns them to the target's package-visible fields; unbind sets those fields
 * back to null. The one-arg constructor uses the target itself as the view tree to search. Butter
 * Knife's required-view lookups fail when an ID is missing or the view has the wrong type.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.titlebar;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.MultiLineDoneEditText;
import com.quadalix.seltania.v2.components.pagers.vpi.CirclePageIndicator;

public class TopTitleContainerFrameLayout_ViewBinding implements Unbinder {
	/**
	 * Set from construction until unbind; null afterwards, which is how a second unbind is
	 * detected.
	 */
	private TopTitleContainerFrameLayout target;

	@UiThread
	public TopTitleContainerFrameLayout_ViewBinding(TopTitleContainerFrameLayout target) {
		this(target, target);
	}

	@UiThread
	public TopTitleContainerFrameLayout_ViewBinding(TopTitleContainerFrameLayout target, View source) {
		this.target = target;

		// The quoted field descriptions are what Butter Knife puts into its error message when a
		// lookup fails.
		target.taskTypePriorityViewPager = Utils.findRequiredViewAsType(source, R.id.taskTypePrioPagerView, "field 'taskTypePriorityViewPager'", TypeAndPriorityViewPager.class);
		target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.taskTypePrioPagerIndicator, "field 'pagerIndicator'", CirclePageIndicator.class);
		target.txtTaskTitle = Utils.findRequiredViewAsType(source, R.id.taskName, "field 'txtTaskTitle'", MultiLineDoneEditText.class);
		target.imgPriorityExpandButton = Utils.findRequiredViewAsType(source, R.id.taskTypePrioExpandIcon, "field 'imgPriorityExpandButton'", AppCompatImageView.class);
		target.imgTaskCheckboxButton = Utils.findRequiredViewAsType(source, R.id.taskTypeIcon, "field 'imgTaskCheckboxButton'", AppCompatImageView.class);
		target.txtCheckmarkSubcount = Utils.findRequiredViewAsType(source, R.id.taskCheckmarkSubcount, "field 'txtCheckmarkSubcount'", TextView.class);
		// Bound as a plain View with no type check, unlike the fields above.
		target.panelTaskTypeAndPriority = Utils.findRequiredView(source, R.id.taskTypePrioPanel, "field 'panelTaskTypeAndPriority'");
	}

	@Override
	@CallSuper
	public void unbind() {
		TopTitleContainerFrameLayout target = this.target;
		// Calling unbind twice throws instead of silently clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the fields are reset, so the binding no longer holds the target.
		this.target = null;

		target.taskTypePriorityViewPager = null;
		target.pagerIndicator = null;
		target.txtTaskTitle = null;
		target.imgPriorityExpandButton = null;
		target.imgTaskCheckboxButton = null;
		target.txtCheckmarkSubcount = null;
		target.panelTaskTypeAndPriority = null;
	}
}
