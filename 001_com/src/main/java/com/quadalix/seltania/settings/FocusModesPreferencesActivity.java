/*
 * Lists the focus modes and lets the user toggle each one by tapping it. Toggled modes are kept as
 * a string list of row positions under setting_focus_hidden_view_modes. After each change the
 * FocusModesListAdapter is told to redraw.
 */
package com.quadalix.seltania.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.FocusModesListAdapter;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.view.Abstract2DoActivity;

import java.util.List;

public class FocusModesPreferencesActivity extends Abstract2DoActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private FocusModesListAdapter adapter;
	
	private void initViews() {
		listView=(ListView)findViewById(R.id.listViewCals);
		listView.setDividerHeight(3);
		listView.setDivider(getResources().getDrawable(R.drawable.seperator_line));
		adapter=new FocusModesListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void refreshUi() {
		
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
		setContentView(R.layout.layout_focus_modes);
		this.getSupportActionBar().setTitle(R.string.menu_focus_modes);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
	}

	/**
	 * Positions are stored as strings, so "" + position makes remove choose List.remove(Object)
	 * and drop the matching entry rather than the element at that index. E.g. with [1, 3] stored,
	 * tapping row 3 leaves [1], and tapping row 0 then gives [1, 0]. The whole list is written
	 * back each time. Entries are keyed by row position, so reordering the adapter's rows would
	 * change which mode each entry refers to.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggle whether the clicked mode is stored in the hidden list
		List<String> focusModes = AppSettings.getStringList(this, R.string.setting_focus_hidden_view_modes);
		if (focusModes.contains("" + position))
			focusModes.remove("" + position);
		else
			focusModes.add("" + position);
		
		AppSettings.setStringList(this, R.string.setting_focus_hidden_view_modes, focusModes);
		adapter.notifyDataSetChanged();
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
		super.onPause();
	}
	
}
