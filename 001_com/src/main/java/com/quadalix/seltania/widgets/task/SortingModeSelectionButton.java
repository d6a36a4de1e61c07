/*
 * Button bound to one SortBy mode, whose label and background drawable depend on that mode and on
 * the selected state. updateAppearance recomputes both and runs at construction and on every
 * setSelected call. setSortingMode only stores the mode, so a new mode appears on screen once
 * setSelected is next called.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SortBy;

public class SortingModeSelectionButton extends Button {

	/**
	 * Starts as CALENDAR, so the calendar label and background show until a mode is set and
	 * setSelected runs.
	 */
	private SortBy sortingMode = SortBy.CALENDAR;
	
	public SortingModeSelectionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public SortingModeSelectionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SortingModeSelectionButton(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize() {
		// Puts the ic_sort_warning drawable above the text for every mode; the zeros leave the
		// other three sides empty.
		setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sort_warning, 0, 0);
		updateAppearance();
	}

	private void updateAppearance() {
		// Each case pairs a selected and an unselected background, chosen through isSelected, with
		// the matching string resource. A SortBy value with no case leaves the button as it was.
		switch (sortingMode) {
		case CALENDAR:
			setBackgroundResource(isSelected() ? R.drawable.sort_selection_btn_sel_calendar : R.drawable.sort_selection_btn_calendar);
			setText(getContext().getString(R.string.SORT_CALENDAR));
			break;
		case DUE:
			setBackgroundResource(isSelected() ? R.drawable.sort_selection_btn_sel_due : R.drawable.sort_selection_btn_due);
			setText(getContext().getString(R.string.SORT_DUE));
			break;
		case NOTE:
			setBackgroundResource(isSelected() ? R.drawable.sort_selection_btn_sel_note : R.drawable.sort_selection_btn_note);
			setText(getContext().getString(R.string.SORT_NOTE));
			break;
		case PRIORITY:
			setBackgroundResource(isSelected() ? R.drawable.sort_selection_btn_sel_priority : R.drawable.sort_selection_btn_priority);
			setText(getContext().getString(R.string.SORT_PRIORITY));
			break;
		case STATUS:
			setBackgroundResource(isSelected() ? R.drawable.sort_selection_btn_sel_status : R.drawable.sort_selection_btn_status);
			setText(getContext().getString(R.string.SORT_STATUS));
			break;
		case TITLE:
			setBackgroundResource(isSelected() ? R.drawable.sort_selection_btn_sel_title : R.drawable.sort_selection_btn_title);
			setText(getContext().getString(R.string.SORT_TITLE));
			break;
		case START:
			setBackgroundResource(isSelected() ? R.drawable.sort_selection_btn_sel_start : R.drawable.sort_selection_btn_start);
			setText(getContext().getString(R.string.SORT_START));
			break;
		case MANUAL:
			setBackgroundResource(isSelected() ? R.drawable.sort_selection_btn_sel_manual : R.drawable.sort_selection_btn_manual);
			setText(getContext().getString(R.string.SORT_MANUAL));
			break;
		}
	}

	public SortBy getSortingMode() {
		return sortingMode;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		updateAppearance();
	}

	public void setSortingMode(SortBy sortingMode) {
		this.sortingMode = sortingMode;
	}	
}
