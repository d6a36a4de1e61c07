package com.quadalix.seltania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.widgets.color.ColorIndicatorButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalendarSelectionListAdapter extends BaseAdapter {
	private List calendars = new ArrayList();

	private Context context;

	private TodoDAO todoDao;

	public CalendarSelectionListAdapter(Context context, TodoDAO todoDao) {
		this.context = context;
		this.todoDao = todoDao;
		loadCalendars();
	}

	public void refresh() {
		loadCalendars();
		notifyDataSetChanged();
	}

	public void loadCalendars() {
		calendars.clear();

		if (todoDao != null) {
			List cals = todoDao.getCalendars(true);

			for (Iterator i = cals.iterator(); i.hasNext();) {
				Calendar c = (Calendar) i.next();

				// Secured calendars are always excluded here, so this picker cannot offer one even
				// if it is visible elsewhere.
				if (!SystemCalendarUtils.isDoneCalendar(c) && !c.isSecured())
					calendars.add(c);
			}
		}

		notifyDataSetChanged();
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
		// Row ids are calendar primary keys, so an id follows its calendar rather than its
		// position.
		return ((Calendar) calendars.get(position)).getPk();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.calendar_selection_item, null);

		Calendar calendar = (Calendar) calendars.get(position);

		((ColorIndicatorButton) convertView.findViewById(R.id.btnCalendar)).setColor(calendar);
		((TextView)convertView.findViewById(R.id.lblCalendarTitle)).setText(calendar.getTitle());

		return convertView;
	}

}
