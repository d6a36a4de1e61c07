/*
 * Supplies the day cells of a six-week month grid to a GridView and tracks which day is selected.
 * notifyDataSetChanged works out the date of the first cell from displayedMonth, and getView then
 * gives each cell that date plus its position in days. The selection is kept twice, as the date in
 * selectedDate and as the cell drawing it in selectedView. getView sets selectedView when it
 * builds the matching cell, and selectView restyles the old cell before it styles a new one.
 */
package com.quadalix.seltania.widgets.calendar.MonthCalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.TimeUtils;

import java.util.Calendar;

public class MonthCalendarAdapter extends MonthCalendarBaseAdapter {

	static final String TAG = MonthCalendarAdapter.class.getSimpleName();

	private Context context;
	private LayoutInflater inflater;
	private int cellCount;
	private Calendar displayedMonth;
	/**
	 * Day marked as selected, or null when nothing is selected; once created it is reused in place
	 * rather than replaced.
	 */
	private Calendar selectedDate;
	private Calendar today;
	/**
	 * Cell now drawn as selected; each refresh clears it, and getView or selectView sets it again.
	 */
	public TextView selectedView;
	private boolean startOnMonday;

	/**
	 * Date of the top-left cell, set only by notifyDataSetChanged.
	 */
	private Calendar gridStart;

	public MonthCalendarAdapter(Context context, long initialSelectedTime, boolean startOnMonday) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.today = TimeUtils.startOfTodayCalendar();

		this.gridStart = TimeUtils.startOfTodayCalendar();
		this.displayedMonth = TimeUtils.startOfTodayCalendar();
		this.displayedMonth.setTimeInMillis(initialSelectedTime);
		// A negative time leaves nothing selected.
		if (initialSelectedTime >= 0) {
			this.selectedDate = TimeUtils.startOfTodayCalendar();
			this.selectedDate.setTimeInMillis(initialSelectedTime);
		}
		else
			this.selectedDate = null;

		// Non-positive times fall back to showing the current month.
		if (initialSelectedTime <= 0)
			this.displayedMonth.setTimeInMillis(System.currentTimeMillis());

		this.startOnMonday = startOnMonday;
		// Computes gridStart and cellCount, so the adapter reports its cells before any outside
		// refresh.
		notifyDataSetChanged();
	}

	@Override
	public void selectView(View view) {
		// The old cell is restored first, while selectedDate still holds its date, so it gets back
		// the today or plain background and the black or grey text it had.
		if (selectedView != null) {
			if (selectedDate != null && selectedDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selectedDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
				selectedView.setBackgroundResource(R.drawable.deselected_today_bg);
			else
				selectedView.setBackgroundResource(R.drawable.deselected_bg);

			if (selectedDate != null && displayedMonth.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH))
				selectedView.setTextColor(Color.BLACK);
			else
				selectedView.setTextColor(Color.rgb(138, 138, 138));
			selectedView.setShadowLayer(1.6f, 0, 1.3f, Color.argb(128, 255, 255, 255));
		}
		if (view != null) {
			if (selectedDate == null)
				selectedDate = TimeUtils.startOfTodayCalendar();
			// Cell tags hold the cell's date in milliseconds as a Long, set by getView.
			selectedDate.setTimeInMillis((Long) view.getTag());
			this.selectedView = (TextView) view;
			if (selectedView != null) {
				selectedView.setTextColor(Color.WHITE);
				selectedView.setShadowLayer(1.6f, 0, -1.3f, Color.argb(128, 255, 255, 255));
				selectedView.setBackgroundResource(R.drawable.selected_bg);
			}
		}
	}

	@Override
	public void setDisplayedMonth(Calendar newDisplayedMonth) {
		// Only the time is copied into the adapter's own Calendar; the selection is left as it
		// was.
		displayedMonth.setTimeInMillis(newDisplayedMonth.getTimeInMillis());
		notifyDataSetChanged();
	}

	@Override
	public void selectDate(Calendar dateToSelect) {
		setSelectedDate(dateToSelect);
	}

	@Override
	public long getSelectedTime() {
		// Falls back to selectedDate when no cell view is selected; returns 0 when there is no selection.
		return selectedView != null ? (Long) selectedView.getTag() : (selectedDate != null ? selectedDate.getTimeInMillis() : 0);
	}

	@Override
	public void setSelectedDate(Calendar dateToSelect) {
		if (dateToSelect != null) {
			// The grid moves to the month of the new date, so a date outside the shown month
			// becomes visible.
			displayedMonth.setTimeInMillis(dateToSelect.getTimeInMillis());
			if (selectedDate == null)
				selectedDate = TimeUtils.startOfTodayCalendar();
			selectedDate.setTimeInMillis(dateToSelect.getTimeInMillis());
		}
		else
			selectedDate = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cellCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call; convertView is not reused.
		TextView cell = (TextView) inflater.inflate(R.layout.mcv_month_cell, parent, false);

		Calendar dateForCell = TimeUtils.startOfTodayCalendar();
		dateForCell.setTimeInMillis(gridStart.getTimeInMillis());
		// Position 0 is gridStart itself and position 41 is the last of the 42 days.
		dateForCell.add(Calendar.DAY_OF_YEAR, position);

		cell.setText(android.text.format.DateFormat.format("d", dateForCell.getTimeInMillis()));
		cell.setTag(dateForCell.getTimeInMillis());

		// Comparing only the month is enough, because a six-week grid never reaches the same month
		// of another year.
		if (dateForCell.get(Calendar.MONTH) == displayedMonth.get(Calendar.MONTH))
			cell.setTextColor(Color.BLACK);
		else
			cell.setTextColor(Color.rgb(138, 138, 138));
		cell.setShadowLayer(1.6f, 0, 1.3f, Color.argb(128, 255, 255, 255));

		if (dateForCell.get(Calendar.YEAR) == today.get(Calendar.YEAR) && dateForCell.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
			cell.setBackgroundResource(R.drawable.deselected_today_bg);
		else
			cell.setBackgroundResource(R.drawable.deselected_bg);

		// When the selected day is in the grid, this cell becomes selectedView so a later
		// selectView call can restore it.
		if (selectedDate != null) {
			if (dateForCell.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && dateForCell.get(Calendar.DAY_OF_YEAR) == selectedDate.get(Calendar.DAY_OF_YEAR)) {
				selectedView = cell;
				cell.setTextColor(Color.WHITE);
				cell.setShadowLayer(1.6f, 0, -1.3f, Color.BLACK);
				cell.setBackgroundResource(R.drawable.selected_bg);
			}
		}

		return cell;
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			// Restores the old selected cell's normal look before the grid is rebuilt; any
			// exception here is ignored.
			selectView(null);
		}
		catch (Exception exc) {
		}
		// Cleared so that a cell from the old grid is not treated as selected; getView sets it
		// again.
		selectedView = null;
		Calendar newGridStart = TimeUtils.startOfTodayCalendar();
		newGridStart.setTimeInMillis(displayedMonth.getTimeInMillis());
		newGridStart.set(Calendar.DAY_OF_MONTH, 1);
		int dayOfWeek = newGridStart.get(Calendar.DAY_OF_WEEK);

		// Move the grid start back to the Monday on or before the first of the month
		if (startOnMonday && newGridStart.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			// Calendar numbers Sunday 1 to Saturday 7, so Sunday is counted as 8: a 1st on
			// Wednesday (4) moves back 2 days, and a 1st on Sunday moves back 6.
			int diff = dayOfWeek == Calendar.SUNDAY ? 8 : dayOfWeek;
			newGridStart.add(Calendar.DAY_OF_YEAR, Calendar.MONDAY - diff);
		} else if (!startOnMonday && dayOfWeek != Calendar.SUNDAY) {
			// Without a Monday start the grid shifts back to the Sunday on or before the 1st.
			newGridStart.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - dayOfWeek);
		}

		gridStart = newGridStart;
		cellCount = 0;

		// Runs six times, giving 42 cells; a 31-day month that starts on the grid's last weekday
		// needs 37.
		for (int week = 0; ++week <= 6;) {
			cellCount += 7;
		}
		super.notifyDataSetChanged();
	}
}
