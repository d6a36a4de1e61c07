/*
 * Fills the seven-cell weekday header row with names from TimeUtils.weekdayNames, which receives
 * the startOnMonday flag and the context's configured locale. Cells are recycled through
 * convertView, and only their text changes.
 */
package com.quadalix.seltania.widgets.calendar.MonthCalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.TimeUtils;

public class MonthCalendarWeekdaysAdapter extends BaseAdapter {
	
	static final String TAG = MonthCalendarWeekdaysAdapter.class.getSimpleName();
	
	private Context context;
	private LayoutInflater inflater;
	private boolean startOnMonday;
	private String[] weekdayNames;
	
	public MonthCalendarWeekdaysAdapter(Context context, boolean startOnMonday) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.startOnMonday = startOnMonday;
		// The array is indexed by grid position, so it needs at least seven entries.
		this.weekdayNames = TimeUtils.weekdayNames(startOnMonday, context.getResources().getConfiguration().locale, true);
	}
	
	@Override
	public int getCount() {
		return 7;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell;
        
        if (convertView == null) 
        	cell = (TextView) inflater.inflate(R.layout.mcv_weekday_cell, parent, false);
        else
			cell = (TextView) convertView;

        cell.setText(weekdayNames[position]);
        
        return cell;
	}
}
