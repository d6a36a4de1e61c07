/*
 * Lets the user mark calendars as secured. It lists every calendar from the application that is
 * not smart and is either user-made or the done calendar, each with a checkbox. A checkbox click
 * writes the new state onto the Calendar, persists it at once through A2DOApplication, then tells
 * the optional listener. The adapter is its own click listener and finds the calendar through the
 * checkbox tag.
 */
package com.quadalix.seltania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.widgets.color.ColorIndicatorButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalendarsProtectListAdapter extends BaseAdapter implements View.OnClickListener {
	private List calendars = new ArrayList();

	private Context context;
	private ProtectionStateListener listener;

	public interface ProtectionStateListener {
		public void onProtectionChanged(Calendar calendar);
	}
	
	public CalendarsProtectListAdapter(Context context) {
		this.context = context;
		loadCalendars();
	}

	public void reload() {
		loadCalendars();
		notifyDataSetChanged();
	}
	
	public void setProtectionStateListener(ProtectionStateListener listener) {
		this.listener = listener;
	}

	public void loadCalendars() {
		calendars.clear();

		List cals = A2DOApplication.getInstance().getCalendars(true);
		
		for(Iterator i = cals.iterator(); i.hasNext(); ) {
			Calendar calendar = (Calendar) i.next();
			
			// The done calendar is built-in but still kept. All other built-in calendars and all
			// smart calendars are left out.
			if ((!SystemCalendarUtils.isBuiltInCalendar(calendar) || SystemCalendarUtils.isDoneCalendar(calendar)) 
					&& !calendar.isSmartCalendar())
				calendars.add(calendar);
		}
		
		notifyDataSetChanged();
	}

	public void unsecureAll() {
		for(Iterator i = calendars.iterator(); i.hasNext(); ) {
			Calendar calendar = (Calendar) i.next();
			if (calendar.isSecured()) {
				calendar.setSecured(false);
				// Only calendars that were secured are written, one update each, as the loop goes.
				A2DOApplication.getInstance().updateCalendar(calendar, false);
			}
		}
		// Unlike onClick, this path never calls the listener; only the list view is redrawn.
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
		return ((Calendar) calendars.get(position)).getPk();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.calendar_list_protect_item, null);
			// The click listener is attached once, when the view is inflated. Recycled views keep
			// it and only get a fresh tag when they are bound.
			convertView.findViewById(R.id.chkIsSecured).setOnClickListener(this);
		}

		Calendar calendar = (Calendar) calendars.get(position);

		((ColorIndicatorButton) convertView.findViewById(R.id.btnCalendar)).setColor(calendar);
		((TextView)convertView.findViewById(R.id.lblCalendarTitle)).setText(calendar.getTitle());

		convertView.findViewById(R.id.chkIsSecured).setVisibility(View.VISIBLE);

		((CheckBox)convertView.findViewById(R.id.chkIsSecured)).setChecked(calendar.isSecured());
		
		// The tag must be reset on every bind so that a recycled checkbox acts on the calendar now
		// shown, not the one it was first made for.
		convertView.findViewById(R.id.chkIsSecured).setTag(calendar);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Calendar c = (Calendar) v.getTag();
		if (c != null) {
			// A CheckBox toggles itself before its click listener runs, so isChecked already holds
			// the new state.
			c.setSecured(((CheckBox)v).isChecked());
			A2DOApplication.getInstance().updateCalendar(c, false);
			
			if (listener != null)
				listener.onProtectionChanged(c);
		}
	}

}
