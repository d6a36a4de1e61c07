/*
 * Custom-repeat editor tab that reads and writes a Task's recurrence type and value through
 * spinners and seven weekday toggle buttons. Every constructor ends in initViews, which inflates
 * the layout, binds views, fills weekButtons and wires the listeners. setTask then stores the task
 * and calls refresh to copy its recurrence into the views. User edits flow the other way: each
 * spinner listener or onCheckedChanged rewrites the task's type or value and calls notifyListener,
 * which reports both numbers to the registered RepeatCustomTabListener. The updating flag, set
 * only during refresh, stops week-button callbacks from changing the task while the views are
 * being filled.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.repeat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.components.JustFitSpinner;
import com.quadalix.seltania.v2.components.weekday.CheckableDrawable;
import com.quadalix.seltania.v2.components.weekday.WeekButton;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

/**
 * Implements OnCheckedChangeListener so that setupWeekButtons can register this object on every
 * week button.
 */
public class RepeatPageTabCustom extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

	@BindView(R.id.repeatTypeSpinner)
	public JustFitSpinner repeatTypeSpinner;

	@BindView(R.id.periodContainer)
	public ViewGroup periodContainer;
	@BindView(R.id.periodTypeSpinner)
	public NiceSpinner periodTypeSpinner;
	@BindView(R.id.periodValueSpinner)
	public NiceSpinner periodValueSpinner;

	@BindView(R.id.weekDaysContainer)
	public ViewGroup weekDaysContainer;
	@BindView(R.id.week_day_1)
	public WeekButton week_day_1;
	@BindView(R.id.week_day_2)
	public WeekButton week_day_2;
	@BindView(R.id.week_day_3)
	public WeekButton week_day_3;
	@BindView(R.id.week_day_4)
	public WeekButton week_day_4;
	@BindView(R.id.week_day_5)
	public WeekButton week_day_5;
	@BindView(R.id.week_day_6)
	public WeekButton week_day_6;
	@BindView(R.id.week_day_7)
	public WeekButton week_day_7;

	@BindView(R.id.dayOfEachMonthContainer)
	public ViewGroup dayOfMonthContainer;
	@BindView(R.id.dayOfEachMonthTypeSpinner)
	public NiceSpinner dayOfMonthTypeSpinner;
	@BindView(R.id.dayOfEachMonthValueSpinner)
	public NiceSpinner dayOfMonthValueSpinner;


	/**
	 * Model being edited; it stays null until setTask, and the listeners that check it make no
	 * change while it is null.
	 */
	private Task task;
	/**
	 * Week buttons in display order; index i matches the weekday bit 64 >> i, so index 0 is bit 64
	 * and index 6 is bit 1 in both onCheckedChanged and refresh.
	 */
	private WeekButton[] weekButtons = new WeekButton[7];

	/**
	 * True only while refresh runs; onCheckedChanged returns at once when it is set, so check
	 * changes made by refresh do not toggle bits in the task.
	 */
	private boolean updating;

	/**
	 * Position p of the type spinner maps to recurrence type 260 + p, and position p of the value
	 * spinner maps to recurrence value p + 1.
	 */
	private void setupDayOfMonthSpinners() {
		ArrayAdapter<CharSequence> periodTypeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.v2_repeat_day_of_month_type, android.R.layout.simple_spinner_item);
		periodTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dayOfMonthTypeSpinner.setAdapter(periodTypeAdapter);

		ArrayAdapter<CharSequence> periodValueAdapter = ArrayAdapter.createFromResource(getContext(), R.array.v2_repeat_day_of_month_value, android.R.layout.simple_spinner_item);
		periodValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dayOfMonthValueSpinner.setAdapter(periodValueAdapter);

		dayOfMonthValueSpinner.setBackgroundResource(R.drawable.v2_editor_spinner_ripple);
		dayOfMonthTypeSpinner.setBackgroundResource(R.drawable.v2_editor_spinner_ripple);

		dayOfMonthValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 stores value 1; refresh reverses this by selecting index value - 1.
				RepeatPageTabCustom.this.task.setRecurrenceValue(position + 1);
				notifyListener();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		dayOfMonthTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (RepeatPageTabCustom.this.task == null) return;
				// Positions 0..6 give types 260..266, so position 3 stores 263. Any other position
				// keeps the current type but still notifies.
				if (position == 0) {
					RepeatPageTabCustom.this.task.setRecurrenceType(260);
				} else if (position == 1) {
					RepeatPageTabCustom.this.task.setRecurrenceType(261);
				} else if (position == 2) {
					RepeatPageTabCustom.this.task.setRecurrenceType(262);
				} else if (position == 3) {
					RepeatPageTabCustom.this.task.setRecurrenceType(263);
				} else if (position == 4) {
					RepeatPageTabCustom.this.task.setRecurrenceType(264);
				} else if (position == 5) {
					RepeatPageTabCustom.this.task.setRecurrenceType(265);
				} else if (position == 6) {
					RepeatPageTabCustom.this.task.setRecurrenceType(266);
				}
				notifyListener();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * The value spinner lists 1..99 from createPeriodValues, so position p stores value p + 1;
	 * positions 0..3 of the type spinner map to types 256..259.
	 */
	private void setupPeriodSpinners() {
		ArrayAdapter<Integer> periodValueAdapter = new ArrayAdapter<Integer>(getContext(), android.R.layout.simple_spinner_item, createPeriodValues());
		ArrayAdapter<CharSequence> periodTypeAdapter = ArrayAdapter.createFromResource(getContext(), R.array.v2_repeat_period_types, android.R.layout.simple_spinner_item);
		periodValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		periodTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		periodValueSpinner.setAdapter(periodValueAdapter);
		periodTypeSpinner.setAdapter(periodTypeAdapter);

		periodValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (RepeatPageTabCustom.this.task == null) return;
				// Choosing position 6, shown as 7, stores value 7.
				RepeatPageTabCustom.this.task.setRecurrenceValue(position + 1);
				notifyListener();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		periodTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (RepeatPageTabCustom.this.task == null) return;
				// A position outside 0..3 keeps the current type, but the listener is still told.
				if (position == 0) {
					RepeatPageTabCustom.this.task.setRecurrenceType(256);
				} else if (position == 1) {
					RepeatPageTabCustom.this.task.setRecurrenceType(257);
				} else if (position == 2) {
					RepeatPageTabCustom.this.task.setRecurrenceType(258);
				} else if (position == 3) {
					RepeatPageTabCustom.this.task.setRecurrenceType(259);
				}
				notifyListener();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		periodValueSpinner.setBackgroundResource(R.drawable.v2_editor_spinner_ripple);
		periodTypeSpinner.setBackgroundResource(R.drawable.v2_editor_spinner_ripple);
	}

	private void setupWeekButtons() {
		// Colors are read once: the unselected and selected text colors go to the class-level
		// WeekButton.setTextColors, and the circle color goes into each button's drawable.
		int colorUnchecked = getResources().getColor(R.color.v2_weekday_unselected_text);
		int colorSelectedText = getResources().getColor(R.color.v2_weekday_selected_text);
		int colorSelectedCircle = getResources().getColor(R.color.v2_weekday_selected_circle);

		WeekButton.setTextColors(colorUnchecked, colorSelectedText);

		// Diameter of the checked circle, passed to each button's CheckableDrawable.
		int size = getResources().getDimensionPixelSize(R.dimen.week_button_state_on_circle_size);

		// weekday is the 1-based weekday number passed to TimeUtils. It follows the button order,
		// so button 1 is labelled with day 1.
		int weekday = 1;
		// Depends on initViews filling weekButtons first; a null entry would throw at
		// setBackground.
		for (ToggleButton button : weekButtons) {
			String label = A2DOApplication.getContext().getString(TimeUtils.weekdayResId(weekday, true));
			// Each button gets its own drawable, created in the unchecked state.
			Drawable bg = new CheckableDrawable(colorSelectedCircle, false, size);

			button.setBackground(bg);
			button.setTextColor(colorUnchecked);
			button.setTextOff(label);
			button.setTextOn(label);
			// Every button reports to this class's onCheckedChanged, which tells the buttons apart
			// by reference.
			button.setOnCheckedChangeListener(this);
			weekday++;
		}

	}

	private void initViews() {
		// Inflates into this FrameLayout so that ButterKnife.bind(this) can find the required ids;
		// binding before inflating would throw.
		LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_propertypage_repeat_page_custom, this, true);
		ButterKnife.bind(this);

		// The array must be filled before setupWeekButtons, which iterates it.
		weekButtons[0] = week_day_1;
		weekButtons[1] = week_day_2;
		weekButtons[2] = week_day_3;
		weekButtons[3] = week_day_4;
		weekButtons[4] = week_day_5;
		weekButtons[5] = week_day_6;
		weekButtons[6] = week_day_7;

		setupPeriodSpinners();
		setupWeekButtons();
		setupDayOfMonthSpinners();

		// Spinner positions are fixed by the code below: 0 none, 1 period, 2 weekdays, 3 day of
		// month. refresh selects the same positions.
		ArrayAdapter<String> repeatTypesAdapter = new ArrayAdapter<String>(getContext(), R.layout.v2_view_repeat_repeat_custom_spinner_item, getResources().getStringArray(R.array.v2_repeat_custom_types));
		repeatTypeSpinner.setAdapter(repeatTypesAdapter);

		repeatTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (RepeatPageTabCustom.this.task == null) return;

				// Position 0 sets both the type and the value to 0.
				if (position == 0) {
					RepeatPageTabCustom.this.task.setRecurrenceType(0);
					RepeatPageTabCustom.this.task.setRecurrenceValue(0);
				} else if (position == 1) {
					// Switching to period keeps an existing type of 256..259 and its value; any
					// other type restarts at 256 with value 1.
					if ((RepeatPageTabCustom.this.task.getRecurrenceType() < 256) || (RepeatPageTabCustom.this.task.getRecurrenceType() > 259)) {
						RepeatPageTabCustom.this.task.setRecurrenceType(256);
						RepeatPageTabCustom.this.task.setRecurrenceValue(1);
					}
				} else if (position == 2) {
					// Weekday mode keeps an existing mask of 1..127. From 0 or any type above 127
					// it starts at 64, the bit of the first week button, with value 1.
					if ((RepeatPageTabCustom.this.task.getRecurrenceType() > 127) || (RepeatPageTabCustom.this.task.getRecurrenceType() == 0)) {
						RepeatPageTabCustom.this.task.setRecurrenceType(64);
						RepeatPageTabCustom.this.task.setRecurrenceValue(1);
					}
				} else if (position == 3) {
					// Day-of-month mode keeps a type of 260..266; otherwise it restarts at 260
					// with value 1.
					if ((RepeatPageTabCustom.this.task.getRecurrenceType() < 260) || (RepeatPageTabCustom.this.task.getRecurrenceType() > 266)) {
						RepeatPageTabCustom.this.task.setRecurrenceType(260);
						RepeatPageTabCustom.this.task.setRecurrenceValue(1);
					}
				}
				notifyListener();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private RepeatCustomTabListener tabListener;

	/**
	 * Sends the task's full current type and value rather than only the change, and does nothing
	 * when no listener is set.
	 */
	private void notifyListener() {
		if (tabListener != null) {
			tabListener.onRepeatChanged(task.getRecurrenceType(), task.getRecurrenceValue());
		}
	}

	public RepeatCustomTabListener getRepeatCustomTabListener() {
		return tabListener;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Ignores check changes that arrive while refresh is filling the buttons.
		if (updating) return;

		// Finds the index of the button that fired and its bit r = 64 >> index, so week_day_3
		// (index 2) gives 16. offset stops the search after the first match.
		int r = 1;
		int offset = -1;

		for (int i = 0; i < 7; i++) {
			if (offset == -1) {
				if (compoundButton == weekButtons[i]) {
					if (i == 0) {
						offset = i;
						r = 64;
					} else if (i == 1) {
						offset = i;
						r = 32;
					} else if (i == 2) {
						offset = i;
						r = 16;
					} else if (i == 3) {
						offset = i;
						r = 8;
					} else if (i == 4) {
						offset = i;
						r = 4;
					} else if (i == 5) {
						offset = i;
						r = 2;
					} else if (i == 6) {
						offset = i;
						r = 1;
					}
				}
			}
		}

		// Toggles bit r according to the task's current type rather than the new checked state b.
		// With type 65 and week_day_3 clicked, bit 16 is clear and the type becomes 81; a second
		// click clears it with the mask 16 ^ 255 = 239, giving 65 again.
		if (task != null) {
			if (r == 64) {
				if ((task.getRecurrenceType() & 64) != 0)
					task.setRecurrenceType(task.getRecurrenceType() & (64 ^ 255));
				else
					task.setRecurrenceType(task.getRecurrenceType() | 64);
			} else if (r == 32) {
				if ((task.getRecurrenceType() & 32) != 0)
					task.setRecurrenceType(task.getRecurrenceType() & (32 ^ 255));
				else
					task.setRecurrenceType(task.getRecurrenceType() | 32);
			} else if (r == 16) {
				if ((task.getRecurrenceType() & 16) != 0)
					task.setRecurrenceType(task.getRecurrenceType() & (16 ^ 255));
				else
					task.setRecurrenceType(task.getRecurrenceType() | 16);
			} else if (r == 8) {
				if ((task.getRecurrenceType() & 8) != 0)
					task.setRecurrenceType(task.getRecurrenceType() & (8 ^ 255));
				else
					task.setRecurrenceType(task.getRecurrenceType() | 8);
			} else if (r == 4) {
				if ((task.getRecurrenceType() & 4) != 0)
					task.setRecurrenceType(task.getRecurrenceType() & (4 ^ 255));
				else
					task.setRecurrenceType(task.getRecurrenceType() | 4);
			} else if (r == 2) {
				if ((task.getRecurrenceType() & 2) != 0)
					task.setRecurrenceType(task.getRecurrenceType() & (2 ^ 255));
				else
					task.setRecurrenceType(task.getRecurrenceType() | 2);
			} else if (r == 1) {
				if ((task.getRecurrenceType() & 1) != 0)
					task.setRecurrenceType(task.getRecurrenceType() & (1 ^ 255));
				else
					task.setRecurrenceType(task.getRecurrenceType() | 1);
			}

			notifyListener();
		}

	}

	/**
	 * Replaces any previous listener; passing null turns notifications off, since notifyListener
	 * checks for null.
	 */
	public void setRepeatCustomTabListener(RepeatCustomTabListener tabListener) {
		this.tabListener = tabListener;
	}

	/**
	 * Callback that receives the task's recurrence type and value after each edit made through
	 * this tab's controls.
	 */
	public interface RepeatCustomTabListener {

		void onRepeatChanged(int recurrenceType, int recurrenceValue);

	}

	/**
	 * Every constructor delegates to the four-argument one, which calls initViews, so the views
	 * exist before setTask can be called.
	 */
	public RepeatPageTabCustom(Context context) {
		this(context, null);
	}

	public RepeatPageTabCustom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RepeatPageTabCustom(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * Values 1..99 in order, so each list index equals value - 1.
	 */
	private List<Integer> createPeriodValues() {
		List<Integer> values = new ArrayList<Integer>(100);
		for (int i = 1; i <= 99; i++) {
			values.add(i);
		}
		return values;
	}

	public RepeatPageTabCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	/**
	 * Stores the task and shows its recurrence; refresh does not call notifyListener.
	 */
	public void setTask(Task task) {
		this.task = task;
		refresh();
	}

	// Recurrence types: 0 none, 1..127 weekday bit flags, 256..259 periods, 260..266 day-of-month types.
	public void refresh() {
		// Set for the whole method and cleared only after all branches, so week-button callbacks
		// triggered during the update are ignored.
		updating = true;
		if (task != null) {
			if (task.getRecurrenceType() == 0) {
				repeatTypeSpinner.setSelectionWithoutCallingListener(0);
				periodContainer.setVisibility(View.GONE);
				weekDaysContainer.setVisibility(View.GONE);
				dayOfMonthContainer.setVisibility(View.GONE);
			} else if (task.getRecurrenceType() <= 127) {
				repeatTypeSpinner.setSelectionWithoutCallingListener(2);
				weekDaysContainer.setVisibility(View.VISIBLE);
				periodContainer.setVisibility(View.GONE);
				dayOfMonthContainer.setVisibility(View.GONE);

				// A button is checked when its bit is set. Type 65 (64 + 1) checks week_day_1 and
				// week_day_7 and unchecks the other five.
				if ((task.getRecurrenceType() & 64) != 0) {
					weekButtons[0].setCheckedNoAnimate(true);
				} else {
					weekButtons[0].setCheckedNoAnimate(false);
				}
				if ((task.getRecurrenceType() & 32) != 0) {
					weekButtons[1].setCheckedNoAnimate(true);
				} else {
					weekButtons[1].setCheckedNoAnimate(false);
				}
				if ((task.getRecurrenceType() & 16) != 0) {
					weekButtons[2].setCheckedNoAnimate(true);
				} else {
					weekButtons[2].setCheckedNoAnimate(false);
				}
				if ((task.getRecurrenceType() & 8) != 0) {
					weekButtons[3].setCheckedNoAnimate(true);
				} else {
					weekButtons[3].setCheckedNoAnimate(false);
				}
				if ((task.getRecurrenceType() & 4) != 0) {
					weekButtons[4].setCheckedNoAnimate(true);
				} else {
					weekButtons[4].setCheckedNoAnimate(false);
				}
				if ((task.getRecurrenceType() & 2) != 0) {
					weekButtons[5].setCheckedNoAnimate(true);
				} else {
					weekButtons[5].setCheckedNoAnimate(false);
				}
				if ((task.getRecurrenceType() & 1) != 0) {
					weekButtons[6].setCheckedNoAnimate(true);
				} else {
					weekButtons[6].setCheckedNoAnimate(false);
				}
			} else if ((task.getRecurrenceType() >= 260) && (task.getRecurrenceType() <= 266)) {
				repeatTypeSpinner.setSelectionWithoutCallingListener(3);
				dayOfMonthContainer.setVisibility(View.VISIBLE);
				weekDaysContainer.setVisibility(View.GONE);
				periodContainer.setVisibility(View.GONE);

				// A value outside 1..6 is replaced by 6 and written back to the task, so refresh
				// can change the model without notifying the listener.
				if ((task.getRecurrenceValue() > 6) || (task.getRecurrenceValue() < 1))
					task.setRecurrenceValue(6);

				// The value spinner shows index value - 1; type 260 + n then selects type index n.
				dayOfMonthValueSpinner.setSelectedIndexWithoutCallingListener(task.getRecurrenceValue() - 1);
				if (task.getRecurrenceType() == 260)
					dayOfMonthTypeSpinner.setSelectedIndexWithoutCallingListener(0);
				else if (task.getRecurrenceType() == 261)
					dayOfMonthTypeSpinner.setSelectedIndexWithoutCallingListener(1);
				else if (task.getRecurrenceType() == 262)
					dayOfMonthTypeSpinner.setSelectedIndexWithoutCallingListener(2);
				else if (task.getRecurrenceType() == 263)
					dayOfMonthTypeSpinner.setSelectedIndexWithoutCallingListener(3);
				else if (task.getRecurrenceType() == 264)
					dayOfMonthTypeSpinner.setSelectedIndexWithoutCallingListener(4);
				else if (task.getRecurrenceType() == 265)
					dayOfMonthTypeSpinner.setSelectedIndexWithoutCallingListener(5);
				else if (task.getRecurrenceType() == 266)
					dayOfMonthTypeSpinner.setSelectedIndexWithoutCallingListener(6);

			} else if ((task.getRecurrenceType() >= 256) && (task.getRecurrenceType() <= 259)) {
				// The period range is tested after the day-of-month range. Types 128..255 and
				// types above 266 match no branch, so the views keep their previous state.
				repeatTypeSpinner.setSelectionWithoutCallingListener(1);
				periodContainer.setVisibility(View.VISIBLE);
				weekDaysContainer.setVisibility(View.GONE);
				dayOfMonthContainer.setVisibility(View.GONE);

				// A value of 0 or less selects the first entry; otherwise the index is value - 1,
				// so value 7 selects index 6, shown as 7.
				periodValueSpinner.setSelectedIndexWithoutCallingListener(task.getRecurrenceValue() <= 0 ? 0 : task.getRecurrenceValue() - 1);
				if (task.getRecurrenceType() == 256)
					periodTypeSpinner.setSelectedIndexWithoutCallingListener(0);
				else if (task.getRecurrenceType() == 257)
					periodTypeSpinner.setSelectedIndexWithoutCallingListener(1);
				else if (task.getRecurrenceType() == 258)
					periodTypeSpinner.setSelectedIndexWithoutCallingListener(2);
				else if (task.getRecurrenceType() == 259)
					periodTypeSpinner.setSelectedIndexWithoutCallingListener(3);
			}
		}
		updating = false;
	}

}
