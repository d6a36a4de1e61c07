/*
 * Lets the user reorder task properties by drag and drop in a DragNDropListView backed by a
 * PropertiesRearrangeListAdapter. The drag listener hides the dragged row and its grip handle
 * during the drag and restores them afterwards. onDrop moves the property from one adapter
 * position to another and redraws the list. The resulting order is handed to adapter.saveOrder in
 * onPause.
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
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.PropertiesRearrangeListAdapter;
import com.quadalix.seltania.dnd.DragListener;
import com.quadalix.seltania.dnd.DragNDropListView;
import com.quadalix.seltania.dnd.DropListener;
import com.quadalix.seltania.model.entity.TaskProperty;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.view.Abstract2DoActivity;

public class TaskPropertiesSetupActivity extends Abstract2DoActivity implements DropListener {

	private DragNDropListView listView;
	private PropertiesRearrangeListAdapter adapter;
	
	private void setupList() {
		listView = (DragNDropListView) findViewById(R.id.tasksLst);
		listView.setDividerHeight(3);
		listView.setDivider(getResources().getDrawable(R.drawable.line));

		adapter = new PropertiesRearrangeListAdapter(this);
		listView.setAdapter(adapter);
		listView.setDragListener( new DragListener() {

			// Remembered at drag start so that onStopDrag can restore the row's original
			// background.
			Drawable defaultBackground; 
			private int highlightColor = 0xe0103010;

			@Override
			public void onDrag(int x, int y, ListView listView) {
			}
					 	
			@Override
			public boolean canDrag(View itemView) {
				return true;
			}
					 
			@Override
			public void onStartDrag(View itemView) {
				// The row goes invisible and takes highlightColor as its background; onStopDrag
				// reverses both changes.
				itemView.setVisibility(View.INVISIBLE);
				defaultBackground = itemView.getBackground();
				itemView.setBackgroundDrawable(new ColorDrawable(highlightColor));
				// The grip is optional, so a row layout without rightHandle is simply skipped.
				ImageView grip = (ImageView) itemView.findViewById(R.id.rightHandle);
				if (grip != null) {
					grip.setVisibility(View.INVISIBLE);
				}
			}
					 
			@Override
			public void onStopDrag(View itemView) {
				itemView.setVisibility(View.VISIBLE);
				itemView.setBackgroundDrawable(defaultBackground);
				ImageView grip = (ImageView) itemView.findViewById(R.id.rightHandle);
				if (grip != null) {
					grip.setVisibility(View.VISIBLE);
				}	
			}
		});
		listView.setDropListener(this);
		adapter.refresh();
	}
	
	@Override
	public void refreshUi() {
	}

	@Override
	public void onDrop(int from, int to) {
		// The item is fetched before it is removed, because the removal shifts the positions that
		// follow. invalidateViews then redraws the rows in their new order.
		TaskProperty cursor = (TaskProperty) adapter.getItem(from);
		adapter.removeProperty(cursor);
		adapter.insertProperty(cursor, to);
		listView.invalidateViews();
	}

	@Override
	public void onTodoServiceConnected(TodoService todoService) {
	}

	@Override
	public void onMessageReceived(String action, Intent intent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppTools.applyActionBarBackground(TaskPropertiesSetupActivity.this);
		setContentView(R.layout.properties_setup);
		setupList();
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
		// Saving before super.onPause stores the order whenever the screen leaves the foreground,
		// including when the up button finishes it.
		adapter.saveOrder();
		super.onPause();
	}	
}
