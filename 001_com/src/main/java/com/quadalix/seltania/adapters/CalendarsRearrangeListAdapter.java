/*
 * Holds an editable, ordered copy of the calendars, minus the all and today calendars, for a
 * screen where rows can be moved and hidden. removeCalendar, insertCalendar and the visibility
 * checkbox change only memory and mark the adapter dirty. saveOrder writes the current order and
 * the hidden flags in one DAO transaction. loadCalendars drops unsaved edits by reloading and
 * clearing the dirty flag.
 */
package com.quadalix.seltania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.widgets.color.ColorIndicatorButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalendarsRearrangeListAdapter extends BaseAdapter implements View.OnClickListener {
	private List calendars = new ArrayList();

	private Context context;

	private TodoDAO todoDao;

	private boolean dirty = false;

	public CalendarsRearrangeListAdapter(Context context, TodoDAO todoDao) {
		this.context = context;
		this.todoDao = todoDao;
		loadCalendars();
	}

	public void reload() {
		loadCalendars();
		notifyDataSetChanged();
	}

	public void removeCalendar(Calendar c) {
		// Neither removeCalendar nor insertCalendar calls notifyDataSetChanged, so the caller must
		// refresh the view after a move.
		calendars.remove(c);
		dirty = true;
	}

	public void insertCalendar(Calendar c, int position) {
		// position must lie in 0..size, or List.add throws.
		calendars.add(position, c);
		dirty = true;
	}
	
	public void loadCalendars() {
		calendars.clear();

		if (todoDao != null) {
			List cals = todoDao.getCalendars(true);

			for (Iterator i = cals.iterator(); i.hasNext();) {
				Calendar c = (Calendar) i.next();

				if (!SystemCalendarUtils.isAllCalendar(c)
						&& !SystemCalendarUtils.isTodayCalendar(c))
					calendars.add(c);
			}
		}

		dirty = false;
		notifyDataSetChanged();
	}
	
	public void saveOrder() {
		if (dirty) {
			try {
				todoDao.beginTransaction();
				// Indices start at 1000 and rise by one in list order. For example, three
				// calendars get 1000, 1001 and 1002.
				int i = 1000;
				for(Iterator j = calendars.iterator(); j.hasNext(); ) {
					Calendar calendar = (Calendar) j.next();
					calendar.setVerticalIndex(i);
					// Every listed calendar is written, not only the moved ones, because one move
					// can shift many indices, and the write also saves changed hidden flags.
					todoDao.updateCalendar(calendar, true);
					i++;
				}
				todoDao.commitTransaction();
				// dirty is cleared only after a successful commit. On any failure the transaction
				// is rolled back and dirty stays set, so saveOrder can be called again.
				dirty = false;
			} catch (Throwable t) {
				todoDao.rollbackTransaction();
				t.printStackTrace();
				Log.error("ERROR", t.toString());
			}
		}
	}
	
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public int getCount() {
		return calendars.size();
	}

	@Override
	public Object getItem(int position) {
		return calendars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((Calendar) calendars.get(position)).getPk();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.calendar_list_rearrange_item, null);
			// The listener is attached only when the view is inflated, and the tag set below is
			// refreshed on every bind so a recycled checkbox acts on the current calendar.
			convertView.findViewById(R.id.chkIsVisible).setOnClickListener(this);
		}

		Calendar calendar = (Calendar) calendars.get(position);

		((ColorIndicatorButton) convertView.findViewById(R.id.btnCalendar)).setColor(calendar);
		((TextView)convertView.findViewById(R.id.lblCalendarTitle)).setText(calendar.getTitle());

		convertView.findViewById(R.id.chkIsVisible).setVisibility(View.VISIBLE);

		((CheckBox)convertView.findViewById(R.id.chkIsVisible)).setChecked(!calendar.isHidden());
		
		convertView.findViewById(R.id.chkIsVisible).setTag(calendar);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Calendar c = (Calendar) v.getTag();
		if (c != null) {
			// The checkbox means visible, so hidden is set to its inverse. The change stays in
			// memory until saveOrder.
			c.setHidden(!((CheckBox)v).isChecked());
			dirty = true;
		}
	}

}
