/*
 * Edits the alarm list of one task. The launching intent supplies the task type, title, start and
 * due dates, an optional taskId and the serialized alarms, and each alarm is shown as an
 * AlarmListItem row in alarmsContainer. The message and sound buttons, and taps on a row, open
 * AlarmTimeEditorActivity. Its result is only stored in onActivityResult and is applied later in
 * onResume through handleResultFromActivity, which changes the shared alarms list and then
 * rebuilds every row. The list goes back to the caller under alarmsKey through finishWithAlarms,
 * and it survives recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package com.quadalix.seltania.view.tasks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.AlarmType;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.TimeUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.task.AlarmListItem;
import com.quadalix.seltania.widgets.task.AlarmListItem.AlarmItemEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public class AlarmsEditorActivity extends Abstract2DoActivity implements
		View.OnClickListener, AlarmItemEventListener {

	/**
	 * Extra keys shared with callers; alarmsKey carries the ArrayList of Alarm both into this
	 * screen and back out in the result.
	 */
	public static final String dueDateKey = "alr.DUE_DATE";
	public static final String startDateKey = "alr.START_DATE";
	public static final String typeKey = "alr.TYPE";
	public static final String titleKey = "alr.TITLE";
	public static final String taskIdKey  = "alr.TASKID";
	public static final String alarmsKey  = "alr.ALARMS";
	public static final String toBeforeAlarmKey  = "alr.TOBA";

	public static final int ALARM_RESULT_REQUEST = 916;
	
	/**
	 * Holds Alarm objects in display order, one row each. It is replaced as a whole when read from
	 * the intent or from saved state.
	 */
	private ArrayList alarms = new ArrayList();
	private TaskType taskType = TaskType.TODO;
	private String taskId;
	private long startDate;
	private long dueDate;
	
	private TextView dateLabel;
	private View messageAlarmButton;
	private View soundAlarmButton;
	private LinearLayout alarmsContainer;

	/**
	 * Set by onActivityResult and cleared by handleResultFromActivity, so each stored result is
	 * applied only once.
	 */
	private boolean hasPendingResult;
	/**
	 * resultCode2 receives the activity's result code, while resultCode receives the request code,
	 * so 917 is checked against resultCode.
	 */
	private int resultCode2;
	private int resultCode;
	private Intent resultIntent;

	/**
	 * Rows show alarm times relative to dueDate and startDate, so both must be loaded before any
	 * row is built.
	 */
	private View createAlarmView(Alarm alarm) {
		AlarmListItem ai = new AlarmListItem(this);
		ai.bind(alarm, dueDate, startDate);
		ai.setAlarmItemEventListener(this);
		return ai;
	}

	/**
	 * Any id other than the two buttons keeps SOUND. The new alarm has only its action set and is
	 * opened with newAlarm true.
	 */
	private void onAlarmTypeSelected(final int id) {
		AlarmType alarmType = AlarmType.SOUND;
		switch (id) {
		case R.id.message_alarm_button:
			alarmType = AlarmType.MESSAGE;
			break;
		case R.id.sound_alarm_button:
			alarmType = AlarmType.SOUND;
			break;
		}
		
		Alarm alarm = new Alarm();
		alarm.setAction(alarmType);		
		openAlarmTimeEditor(alarm, true);
	}

	/**
	 * Title and task type are forwarded from this activity's own intent. Request code 917 is the
	 * one handleResultFromActivity accepts.
	 */
	private void openAlarmTimeEditor(Alarm alarm, boolean newAlarm) {
		Log.debug("DEBUG", "New Alarm? " + newAlarm + "   ID: " + alarm.getId());
		Intent datePicker = new Intent(this, AlarmTimeEditorActivity.class);
		datePicker.putExtra("ate.DDATE", dueDate);
		datePicker.putExtra("ate.SDATE", startDate);
		datePicker.putExtra("ate.NEW", newAlarm);
		datePicker.putExtra("ate.TITLE", getIntent().getStringExtra(AlarmsEditorActivity.titleKey));
		datePicker.putExtra("ate.TYPE", getIntent().getSerializableExtra(AlarmsEditorActivity.typeKey));
		datePicker.putExtra("ate.ALARMTIME", alarm.getNextAlarmTime());
		datePicker.putExtra("ate.ALARMID", alarm.getId());
		datePicker.putExtra("ate.ALARMTYPE", alarm.getAction());
		
		startActivityForResult(datePicker, 917);		
	}	
	
	/**
	 * With loadFromIntent false, the intent is not read again except for taskId, and rows are
	 * rebuilt from the current alarms list and dates.
	 */
	private void loadAlarms(boolean loadFromIntent) {
		
		if (loadFromIntent) {
			if (getIntent().hasExtra(AlarmsEditorActivity.typeKey)) {
				try {
					taskType = (TaskType) getIntent().getSerializableExtra(AlarmsEditorActivity.typeKey);
				} catch (Exception e) {};
			}
			
			if (getIntent().hasExtra(AlarmsEditorActivity.titleKey)) 
				getSupportActionBar().setTitle(getIntent().getStringExtra(AlarmsEditorActivity.titleKey));
	
			// 6406192800000L is the far-future value used when no date is set
			if (getIntent().hasExtra(AlarmsEditorActivity.dueDateKey)) {
				dueDate = getIntent().getLongExtra(AlarmsEditorActivity.dueDateKey, 6406192800000L);
			}
			
			if (getIntent().hasExtra(AlarmsEditorActivity.startDateKey)) {
				startDate = getIntent().getLongExtra(AlarmsEditorActivity.startDateKey, 6406192800000L);
			}
	
			// Shows the no-date text when TimeUtils reports dueDate unset; otherwise it shows the
			// due date in the pattern weekday, day, month, year.
			dateLabel.setText(TimeUtils.isUnset(dueDate) ? getString(R.string.no_date_set) : getString(R.string.due_date_label, TimeUtils.formatMillis(dueDate, "EEE dd MMM, yyyy") ));
	
			if (getIntent().hasExtra(alarmsKey)) {
				try {
					// If the extra cannot be cast, the catch keeps the previous list. A null extra
					// is replaced with an empty list below.
					alarms = (ArrayList) getIntent().getSerializableExtra(alarmsKey);
				} catch (Exception e) {};				
			}
		}
		
		// Old rows are cleared first so that calling this after every change does not duplicate
		// rows.
		alarmsContainer.removeAllViews();
		
		if (alarms == null)
			alarms = new ArrayList();
		
		try {					
			Iterator i = alarms.iterator();
			while (i.hasNext()) {
				Alarm alarm = (Alarm) i.next();
				// A row that fails to build is skipped, and the remaining alarms are still shown.
				try {
					alarmsContainer.addView(createAlarmView(alarm));
				} catch (Exception e) {
					e.printStackTrace();
				};					
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}


		// taskId is read on every call, including loadAlarms(false), so a non-empty taskId always
		// reflects the current intent.
		if (getIntent().hasExtra(taskIdKey))
			taskId = getIntent().getStringExtra(taskIdKey);

	}

	@Override
	public void refreshUi() {
		
	};	

	@Override
	public void onItemClick(AlarmListItem view) {
		openAlarmTimeEditor(view.getAlarm(), false);
	}

	@Override
	public void onTodoServiceConnected(TodoService todoService) {

	}

	
	@Override
	public void onMessageReceived(String message, Intent data) {
		
	}

	@Override
	public void onItemDelete(AlarmListItem view) {
		// The view is removed right away, and the row list is then rebuilt by loadAlarms(false)
		// from the updated list.
		Alarm alarm = view.getAlarm();

		alarmsContainer.removeView(view);
		alarms.remove(alarm);
		
		// Only when a taskId was supplied is the alarm also deleted through the data manager;
		// otherwise the change lives only in the local list until it is returned.
		if (!TextUtils.isEmpty(taskId)) 
			A2DOApplication.getDataManager().deleteAlarm(alarm);
		
		loadAlarms(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug("METHOD", "onActivityResult Alarms");
		// The result is processed in onResume()
		this.resultCode = requestCode;
		this.resultCode2 = resultCode;
		resultIntent = data;		
		hasPendingResult = true;
	}	
	
	@Override
	public void onBackPressed() {
		// With a taskId, Back returns the alarms as RESULT_OK; without one, Back cancels and any
		// edits are dropped.
		if (taskId != null && taskId.length()!=0) {
			finishWithAlarms();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		if ((messageAlarmButton == view) || (soundAlarmButton == view)) {
			onAlarmTypeSelected(view.getId());
		}			
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if ( (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ||
			 (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			AppTools.applyActionBarBackground(this);
			getSupportActionBar().show();
		}
		super.onConfigurationChanged(newConfig);		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarms);
		
		AppTools.applyActionBarBackground(this);
		
		// The result starts as cancelled, so leaving without Done or a taskId reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		initViews(); 
			
	}

	private void initViews() {
		dateLabel = (TextView) findViewById(R.id.date_label);
		soundAlarmButton = findViewById(R.id.sound_alarm_button);
		messageAlarmButton = findViewById(R.id.message_alarm_button);	
		alarmsContainer = (LinearLayout) findViewById(R.id.alarms_container);
		
		messageAlarmButton.setOnClickListener(this);
		soundAlarmButton.setOnClickListener(this);

		// Views must be looked up before this call, because loadAlarms writes to dateLabel and
		// alarmsContainer.
		loadAlarms(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 getSupportMenuInflater().inflate(R.menu.alarms, menu);
		 return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent reads see the new extras, but rows are not reloaded here.
		setIntent(intent);	
		
	};	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_alarms_done:
			finishWithAlarms();
			break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The first menu item is hidden when a taskId exists, since Back already returns the
		// alarms in that case.
		if (taskId != null && taskId.length() != 0) {
			menu.getItem(0).setVisible(false);
		} else {
			menu.getItem(0).setVisible(true);
		}
		
		
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// State is restored only when the alarms key was saved. Missing dates fall back to 0,
			// and loadAlarms(false) rebuilds rows without reading the intent again.
			if (savedInstanceState.containsKey(alarmsKey)) {
				try {
					if (savedInstanceState.containsKey(alarmsKey))
						alarms = (ArrayList) savedInstanceState.getSerializable(alarmsKey);
					else
						alarms = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (alarms == null)
					alarms = new ArrayList();
				
				String title = null;				
				if (savedInstanceState.containsKey(AlarmsEditorActivity.titleKey)) 
					title = savedInstanceState.getString(AlarmsEditorActivity.titleKey);
				if (title != null) 
					getSupportActionBar().setTitle(title);
				else
					getSupportActionBar().setTitle("");
				

				try {
					taskType = (TaskType) savedInstanceState.getSerializable(AlarmsEditorActivity.typeKey);					
				} catch (Exception e) {};
								
				startDate = savedInstanceState.getLong(AlarmsEditorActivity.startDateKey, 0L);
				dueDate = savedInstanceState.getLong(AlarmsEditorActivity.dueDateKey, 0L);
				
				loadAlarms(false);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (hasPendingResult) {
			handleResultFromActivity();
		}
	}

	private void handleResultFromActivity() {
		Log.debug("METHOD", "handleResultFromActivity");
		hasPendingResult = false;
			
		// Results from other requests, or cancelled results, are ignored, but the flag has already
		// been cleared.
		if ((resultCode2 == RESULT_OK) && (resultCode == 917)) {

			long alarmTime = resultIntent.getLongExtra("ate.ALARMTIME", 0);
			Alarm alarm = null;
			
			// When the result says new, an alarm already in the list with the same id is reused,
			// otherwise a fresh Alarm is made. When it says not new, the data manager is searched
			// first, then the local list, then a fresh Alarm.
			if (resultIntent.hasExtra("ate.NEW")) {
				if (resultIntent.getExtras().getBoolean("ate.NEW", true)) {
					Iterator i = alarms.iterator();
					while (i.hasNext()) {
						Alarm a = (Alarm) i.next();
						if (a.getId() != null && 
								a.getId().equals(resultIntent.getExtras().getString("ate.ALARMID")) ) {
							alarm = a;
							Log.debug("DEBUG", "Found existing, will use");							
							break;
						}
					}						
					if (alarm == null) {
						alarm = new Alarm();
					}
				} else {
					alarm = A2DOApplication.getDataManager().findAlarmById(resultIntent.getExtras().getString("ate.ALARMID"));
					if (alarm == null) {
						Iterator i = alarms.iterator();
						while (i.hasNext()) {
							Alarm a = (Alarm) i.next();
							if (a.getId() != null && 
								a.getId().equals(resultIntent.getExtras().getString("ate.ALARMID")) ) {
								alarm = a;
								Log.debug("DEBUG", "Found existing, will use");
								break;
							}
						}				
						if (alarm == null) {
							Log.debug("DEBUG", "Found null alarm, will re-init");
							alarm = new Alarm();
						}
					}
				}
			}
			
			// If the returned type cannot be cast, the catch falls back to MESSAGE.
			try {
				alarm.setAction((AlarmType) resultIntent.getSerializableExtra("ate.ALARMTYPE"));
			} catch (Exception e) {
				alarm.setAction(AlarmType.MESSAGE);
			};			
			
			alarm.setNextAlarmTime(alarmTime);
			try {
				// Removing before adding keeps a single entry for an edited alarm and moves it to
				// the end of the list. For example, editing the first of three alarms makes it the
				// third row.
				alarms.remove(alarm);
				alarms.add(alarm);
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			loadAlarms(false);
		}
		
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Each value is saved in its own try, so a failure in one put, such as a null title, does
		// not stop the rest from being saved.
		try {
			outState.putSerializable(alarmsKey, alarms);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		try {
			outState.putLong(dueDateKey, dueDate);
		} catch (Exception e) {};
		try {
			outState.putLong(startDateKey, startDate);
		} catch (Exception e) {};		
		try {
			outState.putString(titleKey, getSupportActionBar().getTitle().toString());
		} catch (Exception e) {};		
		try {
			outState.putString(taskIdKey, taskId);
		} catch (Exception e) {};		
		try {
			outState.putSerializable(typeKey, taskType);
		} catch (Exception e) {};						
		
		super.onSaveInstanceState(outState);
	}
	
	private void finishWithAlarms() {
		
		// The current list, with all additions, edits and deletions, is returned under alarmsKey
		// for the caller to apply.
		Intent resultintent = new Intent().putExtra(AlarmsEditorActivity.alarmsKey, alarms);
		
		setResult(RESULT_OK, resultintent);
		finish();		
	}
	
}
