/*
 * Lets the user reorder calendars by drag and drop and saves the new order when the screen is
 * paused. The DragNDropListView reports gestures to an anonymous DragListener, which restyles the
 * dragged row. It also calls this activity's onDrop, which moves the Calendar inside the adapter.
 * The adapter holds the working order in memory until onPause calls saveOrder.
 */
package com.quadalix.seltania.settings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.CalendarsRearrangeListAdapter;
import com.quadalix.seltania.dnd.DragListener;
import com.quadalix.seltania.dnd.DragNDropListView;
import com.quadalix.seltania.dnd.DropListener;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.view.Abstract2DoActivity;

public class CalendarPreferencesActivity extends Abstract2DoActivity implements DropListener {

	private DragNDropListView listView;
	private CalendarsRearrangeListAdapter adapter;
	
	private void initViews() {
		listView=(DragNDropListView)findViewById(R.id.listViewCals);
		listView.setDividerHeight(3);
		listView.setDivider(getResources().getDrawable(R.drawable.seperator_line));
		// The adapter reads calendars from the application database; the reload at the end of
		// initViews fills it once the listeners are attached.
		adapter=new CalendarsRearrangeListAdapter(this, A2DOApplication.getDatabase());
		listView.setAdapter(adapter);
		listView.setDragListener(new DragListener() {
			int backgroundColor = 0xe0103010;
			// Keeps the row's background from onStartDrag so that onStopDrag
			// can put it back; this relies on start and stop arriving in pairs for the same row.
			Drawable defaultBackground;
            
            @Override
            public boolean canDrag(View v) {
	            return true;
            }

            public void onDrag(int x, int y, ListView listView) {
            }

            // Hides and recolours the dragged row for the length of the drag, and also hides its
            // child with id textLabelCalName when one is found.
            public void onStartDrag(View itemView) {
                itemView.setVisibility(View.INVISIBLE);
                defaultBackground = itemView.getBackground();
                itemView.setBackgroundDrawable(new ColorDrawable(backgroundColor));
                ImageView iv = (ImageView)itemView.findViewById(R.id.textLabelCalName);
                if (iv != null) {
                	iv.setVisibility(View.INVISIBLE);
                }
            }
            
            public void onStopDrag(View itemView) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setBackgroundDrawable(defaultBackground);
                ImageView iv = (ImageView)itemView.findViewById(R.id.textLabelCalName);
                if (iv != null) {
                	iv.setVisibility(View.VISIBLE);
                }
            }
            
        });
		listView.setDropListener(this);
		adapter.reload();
	}

	@Override
	public void refreshUi() {
		
	}

	/**
	 * Moves the dragged calendar by removing it from position from and inserting it at to, then
	 * calls invalidateViews so the visible rows are redrawn from the adapter.
	 */
	public void onDrop(int from, int to) {
	      Calendar item = (Calendar) adapter.getItem(from);
	      adapter.removeCalendar(item);
	      adapter.insertCalendar(item, to);
	      listView.invalidateViews();
    }

	@Override
	public void onTodoServiceConnected(TodoService todoService) {
		
	}

	@Override
	public void onMessageReceived(String action, Intent args) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppTools.getRegularTypeface(this);
		setContentView(R.layout.activity_calendars);
		initViews();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			}
		
		return true;
	}

	
	@Override
	protected void onPause() {
		// Saving before super.onPause keeps the new order whenever the user leaves, including
		// through the home button.
		adapter.saveOrder();
		super.onPause();
	}
	
}
