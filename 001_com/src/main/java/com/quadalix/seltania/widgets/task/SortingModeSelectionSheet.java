/*
 * Panel that inflates a sheet of eight sort-mode buttons plus ascending and descending buttons,
 * and highlights one mode and one order. The sheet is the click listener for all ten buttons.
 * Order clicks update currentOrder and the pair's selected states. A mode click selects that
 * button, deselects the rest, records its mode and notifies the listener with the current mode and
 * order. setCurrentSelection and setCurrentOrder change the same state and visuals without
 * notifying, and order clicks do not notify either.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.SortingOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SortingModeSelectionSheet extends FrameLayout implements View.OnClickListener {
	
	public interface SelectionListener {
		void onSelectionChanged(SortBy newSelection, SortingOrder order);
	}
    
    private SortingModeSelectionButton statusButton;
    private SortingModeSelectionButton priorityButton;
    private SortingModeSelectionButton calendarButton;

    private SortingModeSelectionButton dueButton;
    private SortingModeSelectionButton titleButton;
    private SortingModeSelectionButton noteButton;
    private SortingModeSelectionButton startButton;
    private SortingModeSelectionButton manualButton;
    private Button ascButton;
    private Button descButton;
    private SelectionListener selectionListener;

	/**
	 * This initial CALENDAR is overwritten by setCurrentSelection(STATUS) at the end of initViews.
	 */
	private SortBy currentSelection = SortBy.CALENDAR;
	private SortingOrder currentOrder = SortingOrder.ASC;
    
    /**
     * Raw list holding the eight mode buttons, so both loops cast each element back.
     */
    private List selectionButtons = new ArrayList();
	
	public SortingModeSelectionSheet(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public SortingModeSelectionSheet(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SortingModeSelectionSheet(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews() {		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sort_selection_sheet, this, true);
				
		ascButton = (Button)findViewById(R.id.asc_button);
		descButton = (Button)findViewById(R.id.desc_button);
				
		statusButton = (SortingModeSelectionButton)findViewById(R.id.status_button);
		priorityButton = (SortingModeSelectionButton)findViewById(R.id.priority_button);
		calendarButton = (SortingModeSelectionButton)findViewById(R.id.calendar_button);
		startButton = (SortingModeSelectionButton)findViewById(R.id.start_button);
		dueButton = (SortingModeSelectionButton)findViewById(R.id.due_button);
		noteButton = (SortingModeSelectionButton)findViewById(R.id.note_button);
		titleButton = (SortingModeSelectionButton)findViewById(R.id.title_button);
		manualButton = (SortingModeSelectionButton)findViewById(R.id.manual_button);

		// Modes must be assigned before setCurrentSelection runs, because it matches buttons by
		// getSortingMode. Its setSelected calls also refresh each button's label, which
		// setSortingMode alone does not do.
		statusButton.setSortingMode(SortBy.STATUS);
		priorityButton.setSortingMode(SortBy.PRIORITY);
		calendarButton.setSortingMode(SortBy.CALENDAR);
		startButton.setSortingMode(SortBy.START);
		dueButton.setSortingMode(SortBy.DUE);
		noteButton.setSortingMode(SortBy.NOTE);
		titleButton.setSortingMode(SortBy.TITLE);
		manualButton.setSortingMode(SortBy.MANUAL);
		
		// Must be filled before the first setCurrentSelection call, since that call highlights
		// buttons only through this list.
		selectionButtons.addAll(Arrays.asList(statusButton, priorityButton, calendarButton, startButton, dueButton, noteButton, titleButton, manualButton));
				
		statusButton.setOnClickListener(this);
		priorityButton.setOnClickListener(this);
		calendarButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		dueButton.setOnClickListener(this);
		noteButton.setOnClickListener(this);
		titleButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);

		ascButton.setOnClickListener(this);
        descButton.setOnClickListener(this);
        
        // Defaults are the STATUS button highlighted and ascending order. No listener is
        // registered yet, so nothing is notified.
        setCurrentSelection(SortBy.STATUS);
        setCurrentOrder(SortingOrder.ASC);
	}

	private void updateOrderSelection() {
		// Both buttons are set every time, so only one of the pair shows as selected.
		switch (currentOrder) {
		case ASC:
			ascButton.setSelected(true);
			descButton.setSelected(false);
			break;
		case DESC:
			ascButton.setSelected(false);
			descButton.setSelected(true);
			break;
		}		
	}
	
	/**
	 * Also callable from outside to push the current state again. It does nothing while no
	 * listener is set.
	 */
	public void notifySelectionListener() {
		if (selectionListener != null)
			selectionListener.onSelectionChanged(currentSelection, currentOrder);
	}
	
	public SortBy getCurrentSelection() {
		return currentSelection;
	}

	@Override
	public void onClick(View v) {
		if (v == ascButton)
			setCurrentOrder(SortingOrder.ASC);
		else if (v == descButton)
			setCurrentOrder(SortingOrder.DESC);
		else {
			// Walks all eight buttons, selecting the clicked one and deselecting the others. For
			// example, clicking due_button while STATUS is selected deselects status_button and
			// sets currentSelection to DUE.
			for (Object osButton : selectionButtons) {
				SortingModeSelectionButton button = (SortingModeSelectionButton)osButton;
				if (button == v) {
					button.setSelected(true);
					currentSelection = button.getSortingMode();
			    } else
					button.setSelected(false);
			}
			// Fires even when the clicked mode was already selected.
			notifySelectionListener();
		}
	}

	public void setCurrentOrder(SortingOrder order) {
		currentOrder = order;
		updateOrderSelection();
	}

	public void setCurrentSelection(SortBy sortBy) {
		currentSelection = sortBy;
		// Matches by mode rather than by view, and the listener is not notified.
		for (Object osButton : selectionButtons) {
			SortingModeSelectionButton button = (SortingModeSelectionButton)osButton;
			if (button.getSortingMode() == sortBy)
				button.setSelected(true);
			else
				button.setSelected(false);
		}		
	}

	/**
	 * Replaces any earlier listener, and no callback is made when one is registered.
	 */
	public void setSortingModeSelectionListener(SortingModeSelectionSheet.SelectionListener listener) {
		selectionListener = listener;
	}
}
