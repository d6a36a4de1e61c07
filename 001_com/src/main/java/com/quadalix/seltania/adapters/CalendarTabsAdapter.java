package com.quadalix.seltania.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.widgets.calendar.CalendarTab;

import java.util.ArrayList;
import java.util.List;

public class CalendarTabsAdapter extends BaseAdapter {

	private List calendars = new ArrayList();

	private Context context;

	private TodoDAO todoDao;

	public CalendarTabsAdapter(Context context) {
		this(context, null);
	}

	public CalendarTabsAdapter(Context context, TodoDAO todoDao) {
		this.context = context;
		this.todoDao = todoDao;
		loadCalendars();
	}

	public void loadCalendars() {
		if (todoDao != null) {
			// The list is cleared only when a DAO is present, so a null DAO leaves the previously
			// loaded calendars in place.
			calendars.clear();

			List cals = todoDao.getCalendars(false);

			calendars.addAll(cals);

			notifyDataSetChanged();
		}
	}

	public void setTodoDao(TodoDAO todoDao) {
		this.todoDao = todoDao;
		loadCalendars();
	}

	// One extra item after the calendars
	@Override
	public int getCount() {
		return calendars.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position < calendars.size())
			return calendars.get(position);
		else
			return true;
	}

	@Override
	public long getItemId(int position) {
		if (getItem(position) instanceof Calendar)
			return ((Calendar) getItem(position)).getLastModified();
		else
			return Long.MAX_VALUE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = new CalendarTab(context);

		if (getItem(position) instanceof Calendar)
			((CalendarTab)convertView).setCalendar((Calendar) getItem(position));
		else
			((CalendarTab)convertView).reload();
		
		return convertView;
	}
}
