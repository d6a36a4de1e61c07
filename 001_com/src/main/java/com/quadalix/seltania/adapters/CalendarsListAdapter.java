/*
 * Flattens the user's calendars into one list and, when showTasks is set, puts each calendar's
 * tasks directly after it, so a picker can show both kinds with two row layouts. reload keeps only
 * calendars that are not built-in, not smart, not hidden, and that AuthManager lets this context
 * open. setSelection stores the chosen calendar or task and rebuilds the list, and getView uses
 * that selection to place the marker.
 */
package com.quadalix.seltania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AuthManager;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.util.TaskUtils;
import com.quadalix.seltania.widgets.color.ColorIndicatorButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalendarsListAdapter extends BaseAdapter {

	public static final int VIEW_TYPE_CALENDAR = 0;
	public static final int VIEW_TYPE_TASK = 1;

	/**
	 * Mixed list of Calendar and Task objects in display order, with each calendar's tasks
	 * directly after it.
	 */
	private List items = new ArrayList();

	private Context context;

	private TodoDAO todoDao;
	private Calendar selectedCalendar;
	private Task selectedTask;
	private boolean showTasks = true;

	public CalendarsListAdapter(Context context, TodoDAO todoDao, boolean showTasks) {
		this.context = context;
		this.todoDao = todoDao;
		this.showTasks = showTasks;
		reload();
	}

	public void reload() {
		items.clear();

		if (todoDao != null) {
			List cals = todoDao.getCalendars(false);

			for (Iterator i = cals.iterator(); i.hasNext();) {
				Calendar c = (Calendar) i.next();
				if (!SystemCalendarUtils.isBuiltInCalendar(c) && !c.isSmartCalendar() && !c.isHidden() && AuthManager.canAccessCalendar(context, c)) {
					items.add(c);

					if (showTasks) {
						// This is one DAO query per kept calendar, so load cost grows with the
						// number of calendars.
						List tasks = todoDao.getTasks(c);

						for (Iterator j = tasks.iterator(); j.hasNext();) {
							Task t = (Task) j.next();

							items.add(t);
						}
					}
				}
			}
		}
		
		notifyDataSetChanged();
    }
	
	public void onRangeChanged(int first, int visibleCount) {}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Anything that is not a Calendar is cast to Task. The id is that object's primary key.
		Object o = items.get(position);

		if (o instanceof Calendar)
			return ((Calendar) o).getPk();
		else
			return ((Task) o).getPk();
	}

	public void setSelection(Calendar calendar, Task task) {
		this.selectedCalendar = calendar;
		this.selectedTask = task;
		reload();
		// reload has already notified observers once, so this call repeats the notification.
		notifyDataSetChanged();
	}
	
	public void setSelectionWithTasks(Calendar calendar, Task task, boolean showTasks) {
		this.showTasks = showTasks;
		setSelection(calendar, task);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make ListView recycle calendar rows only into calendar rows and task rows
		// only into task rows. getView relies on this when it reuses convertView without checking
		// its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (items.get(position) instanceof Calendar)
			return VIEW_TYPE_CALENDAR;
		else
			return VIEW_TYPE_TASK;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		
		if (convertView == null) {
			convertView = ((Activity)context).getLayoutInflater()
			.inflate(viewType == VIEW_TYPE_CALENDAR ? R.layout.calendar_list_item : R.layout.task_list_item,
					null);
		}

		if (viewType == VIEW_TYPE_CALENDAR) {
			Calendar calendar = (Calendar) items.get(position);

			((ColorIndicatorButton) convertView.findViewById(R.id.btnCalendar)).setColor(calendar);
			((TextView)convertView.findViewById(R.id.lblCalendarTitle)).setText(calendar.getTitle());

			// A calendar row shows the marker only when no task is selected and its id matches the
			// selected calendar. So when a task inside that calendar is selected, the task row is
			// marked and the calendar row is not.
			convertView.findViewById(R.id.imgSelectionMarker)
					.setVisibility((selectedCalendar != null && selectedTask == null && selectedCalendar.getId().equals(calendar.getId()))
							? View.VISIBLE : View.INVISIBLE);
		} else {
			Task task = (Task) items.get(position);

			TaskUtils.setTaskTypeIcon( ((ImageView) convertView.findViewById(R.id.imgTypeIcon)), task.getTaskType() );
			((TextView) convertView.findViewById(R.id.lblTitle)).setText( task.getTitle());

			// Task rows compare their getId only against the selected task, and the selected
			// calendar plays no part.
			convertView.findViewById(R.id.imgSelectionMarker)
					.setVisibility( ((selectedTask != null && selectedTask.getId().equals(task.getId()))
							? View.VISIBLE : View.INVISIBLE));
		}

		return convertView;
	}

}
