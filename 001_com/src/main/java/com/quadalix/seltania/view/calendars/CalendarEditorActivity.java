/*
 * Edits one calendar. Opening with a calendar id loads that calendar from the data store, and
 * opening without one builds a new calendar with a random colour. The save menu item writes the
 * calendar back and finishes with a result intent. populateFields copies the calendar onto the
 * screen and readFieldsIntoCalendar copies the screen back, so the calendar field is the state
 * every step shares. onCreate binds and loads, onRestoreInstanceState may swap in a serialized
 * copy, and onResume then fills the fields. Colour and notes are edited in child activities whose
 * results onActivityResult merges back.
 */
package com.quadalix.seltania.view.calendars;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.SortingOrder;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.view.tasks.NoteEditorActivity;
import com.quadalix.seltania.widgets.color.ColorSelectionButton;

import java.util.Iterator;

public class CalendarEditorActivity extends Abstract2DoActivity implements TextWatcher,
        View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Bundle key under which onSaveInstanceState stores the serialized calendar, including unsaved
	 * field edits, and onRestoreInstanceState reads it back.
	 */
	public static final String STATE_CALENDAR = "nca.CALENDAR";

	public static final int REQUEST_CALENDAR_EDIT = 900;

	/**
	 * Used both ways: on launch it names the calendar to edit, with its absence meaning a new
	 * calendar, and in the OK result it carries the saved calendar's id.
	 */
	public static final String EXTRA_CALENDAR_ID = "calendar.ID";

	/**
	 * Result extra holding "CALS_ADDED" for a new calendar or "CALS_UPDATED" for an edited one.
	 */
	public static final String EXTRA_CALENDAR_CHANGE = "calendar.Change";

	private TextView headerLabel;

	private EditText titleField;

	private TextView notesView;

	private Calendar calendar;

	/**
	 * Set by loadCalendar. It chooses between addCalendar and updateCalendar, enables the
	 * duplicate-title check and picks the save item's label.
	 */
	private boolean isNewCalendar = true;

	private LinearLayout layoutAppearInAll;

	private LinearLayout layoutAppearInToday;

	private LinearLayout layoutAppearInDone;

	private LinearLayout layoutSecured;

	private ColorSelectionButton colorButton;

	private View dividerTop;

	private View dividerToday;

	private View dividerSecured;

	private View syncHint;

	private View dividerColor;

	private CheckBox checkAppearInAll;

	private CheckBox checkAppearInToday;

	private CheckBox checkAppearInDone;

	private CheckBox checkSyncEnabled;

	private CheckBox checkSecured;

	private ImageView syncIcon;

	@Override
	public void refreshUi() {

	}

	@Override
	public void onTodoServiceConnected(TodoService todoService) {

	}

	@Override
	public void onMessageReceived(String message, Intent extras) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs after onCreate and after any onRestoreInstanceState or onActivityResult, so
		// the fields show the calendar as it stands then. Typed text survives leaving the screen
		// only if it was first copied into the calendar, as onSaveInstanceState and the colour
		// result path do.
		populateFields();
		titleField.requestFocus();

		// Makes onPrepareOptionsMenu run again so the save item gets the add or edit label.
		this.invalidateOptionsMenu();
	}

	/**
	 * Reads only the options whose rows bindViews leaves visible, so hidden checkboxes never
	 * overwrite stored values. Does nothing when calendar is null.
	 */
	private void readFieldsIntoCalendar() {
		if (calendar != null) {
			calendar.setTitle(titleField.getText().toString().trim());
			calendar.setNotes(notesView.getText().toString());
			// Built-in and smart calendars keep this value, so they are never excluded from sync;
			// regular calendars get the checkbox value below.
			calendar.setSkipFromSync(false);

			// Visibility flags are written only for regular calendars, matching the rows bindViews
			// hides.
			if (!(SystemCalendarUtils.isBuiltInCalendar(calendar) || calendar
					.isSmartCalendar())) {
				calendar.setAppearInAll(checkAppearInAll.isChecked());
				calendar.setAppearInToday(checkAppearInToday.isChecked());
				calendar.setAppearInDone(checkAppearInDone.isChecked());
			}

			// Secured is written for any non-smart calendar except a built-in one that is not the
			// done calendar. A regular calendar and the built-in done calendar qualify; any other
			// built-in calendar does not.
			if (!(SystemCalendarUtils.isBuiltInCalendar(calendar) && !SystemCalendarUtils
					.isDoneCalendar(calendar))
					&& !calendar.isSmartCalendar()) {
				calendar.setSecured(checkSecured.isChecked());
			}

			if (!(SystemCalendarUtils.isBuiltInCalendar(calendar) || calendar
					.isSmartCalendar())) {
				// The checkbox means sync enabled and the calendar stores the opposite, so a
				// ticked box gives skipFromSync false.
				calendar.setSkipFromSync(!checkSyncEnabled.isChecked());
			}

			// The button's colour int is split into its red, green and blue channels; alpha is not
			// kept.
			calendar.setRedColor(Color.red(colorButton.getColor()));
			calendar.setGreenColor(Color.green(colorButton.getColor()));
			calendar.setBlueColor(Color.blue(colorButton.getColor()));

		}
	}

	private void loadCalendar() {
		if (getIntent().hasExtra(EXTRA_CALENDAR_ID)) {
			calendar = A2DOApplication.getDataStore().getCalendar(
					getIntent().getStringExtra(EXTRA_CALENDAR_ID));
			isNewCalendar = false;
		} else {
			calendar = new Calendar();
			calendar.setRandomNewColor(this);
			isNewCalendar = true;
		}
	}

	/**
	 * With a null calendar the text fields are emptied and every checkbox is cleared.
	 */
	private void populateFields() {
		titleField.setText(calendar == null ? "" : calendar.getTitle());
		notesView.setText(calendar == null ? "" : calendar.getNotes());

		checkAppearInAll.setChecked(calendar != null
				&& calendar.isAppearInAll());
		checkAppearInDone.setChecked(calendar != null
				&& calendar.isAppearInDone());
		checkAppearInToday.setChecked(calendar != null
				&& calendar.isAppearInToday());
		checkSyncEnabled.setChecked(calendar != null
				&& !calendar.isSkipFromSync());
		checkSecured.setChecked(calendar != null && calendar.isSecured());

		colorButton.setColor(calendar);
		refreshUi2();
	}

	private void refreshUi2() {

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	private void bindViews() {
		titleField = (EditText) findViewById(R.id.nca_edit_calendar_title);
		headerLabel = (TextView) findViewById(R.id.nca_header);
		notesView = (TextView) findViewById(R.id.nca_edit_notes_text);

		checkAppearInAll = (CheckBox) findViewById(R.id.nca_edit_appear_in_all_checkbox);
		checkAppearInToday = (CheckBox) findViewById(R.id.nca_edit_appear_in_today_checkbox);
		checkAppearInDone = (CheckBox) findViewById(R.id.nca_edit_appear_in_done_checkbox);

		checkSyncEnabled = (CheckBox) findViewById(R.id.nca_edit_calendar_sync_checkbox);
		syncIcon = (ImageView) findViewById(R.id.nca_edit_calendar_sync_logo);
		syncHint = (TextView) findViewById(R.id.nca_edit_calendar_sync_hint);

		checkSecured = (CheckBox) findViewById(R.id.nca_edit_appear_secured_checkbox);
		colorButton = (ColorSelectionButton) findViewById(R.id.nca_edit_calendar_color_button);

		layoutAppearInAll = (LinearLayout) findViewById(R.id.nca_edit_appear_inboth_fields);
		layoutAppearInToday = (LinearLayout) findViewById(R.id.nca_edit_appear_intoday_fields);
		layoutAppearInDone = (LinearLayout) findViewById(R.id.nca_edit_appear_indone_fields);
		dividerColor = findViewById(R.id.nca_edit_divider);
		layoutSecured = (LinearLayout) findViewById(R.id.nca_edit_secured_fields);
		dividerTop = findViewById(R.id.nca_edit_divider_top);
		dividerToday = findViewById(R.id.nca_edit_divider_today);
		dividerSecured = findViewById(R.id.nca_edit_divider_secured);

		colorButton.setOnClickListener(this);
		titleField.addTextChangedListener(this);
		notesView.setOnClickListener(this);
		titleField.setOnKeyListener(this);

		loadCalendar();

		// Every row is shown first, so the hiding below starts from a known state and depends only
		// on the calendar type.
		layoutAppearInAll.setVisibility(View.VISIBLE);
		layoutAppearInToday.setVisibility(View.VISIBLE);
		layoutAppearInDone.setVisibility(View.VISIBLE);
		layoutSecured.setVisibility(View.VISIBLE);
		dividerTop.setVisibility(View.VISIBLE);
		dividerToday.setVisibility(View.VISIBLE);
		dividerSecured.setVisibility(View.VISIBLE);
		checkSyncEnabled.setVisibility(View.VISIBLE);
		syncIcon.setVisibility(View.VISIBLE);
		syncHint.setVisibility(View.VISIBLE);
		dividerColor.setVisibility(View.VISIBLE);

		if (SystemCalendarUtils.isBuiltInCalendar(calendar)
				|| calendar.isSmartCalendar()) {
			layoutAppearInAll.setVisibility(View.GONE);
			dividerTop.setVisibility(View.GONE);
			layoutAppearInToday.setVisibility(View.GONE);
			dividerToday.setVisibility(View.GONE);
			layoutAppearInDone.setVisibility(View.GONE);
			dividerSecured.setVisibility(View.GONE);
			checkSyncEnabled.setVisibility(View.GONE);
			syncIcon.setVisibility(View.GONE);
			syncHint.setVisibility(View.GONE);
			dividerColor.setVisibility(View.GONE);
			// The secured row is kept only for the built-in done calendar that is not smart, the
			// one extra case readFieldsIntoCalendar writes secured for.
			if (!(SystemCalendarUtils.isDoneCalendar(calendar) && !calendar
					.isSmartCalendar()))
				layoutSecured.setVisibility(View.GONE);
		}

		checkAppearInAll.setOnCheckedChangeListener(this);
		checkAppearInToday.setOnCheckedChangeListener(this);
		checkAppearInDone.setOnCheckedChangeListener(this);
		checkSyncEnabled.setOnCheckedChangeListener(this);
	}

	/**
	 * Fields are copied in first so that the title check and the stored record both use what is on
	 * screen.
	 */
	private void saveCalendar() {
		boolean ok = true;
		readFieldsIntoCalendar();

		// a new calendar may not reuse an existing title
		if (isNewCalendar) {
			Iterator iterator = A2DOApplication.getDataStore().getCalendars(true, true).iterator();
			while (iterator.hasNext()) {
				// The comparison ignores case, so with "Work" stored a new "work" is refused.
				// Titles are trimmed when read, so " Work " is refused too.
				if (((Calendar) iterator.next()).getTitle().equalsIgnoreCase(calendar.getTitle())) {
					ok = false;
					break;
				}
			}
		}

		if (ok) {
			hideKeyboard(titleField);
			if (isNewCalendar) {
				calendar.setSortBy(SortBy.DUE);
				calendar.setSortOrder(SortingOrder.ASC);
				calendar = A2DOApplication.getDataStore().addCalendar(calendar, false);

				setResult(
						Activity.RESULT_OK,
						new Intent().putExtra(EXTRA_CALENDAR_ID,
								calendar.getId()).putExtra(
								EXTRA_CALENDAR_CHANGE,
								"CALS_ADDED"));
			} else {
				calendar = A2DOApplication.getDataStore().updateCalendar(calendar, false);
				setResult(
						Activity.RESULT_OK,
						new Intent().putExtra(EXTRA_CALENDAR_ID,
								calendar.getId()).putExtra(
								EXTRA_CALENDAR_CHANGE,
								"CALS_UPDATED"));
			}

			finish();
			overridePendingTransition(R.anim.slide_in_from_top,
					R.anim.slide_out_to_top);
		} else
			AppTools.showToast(this,
					getString(R.string.calendar_already_exists), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug("METHOD", "onActivityResult");
		// ColorSelectionActivity is started without a calendar id, so it only returns the picked
		// colour; blue is used if the extra is missing.
		if (requestCode == ColorSelectionActivity.REQUEST_PICK_COLOR
				&& resultCode == Activity.RESULT_OK) {
			colorButton.setColor(data.getIntExtra(
					ColorSelectionActivity.EXTRA_COLOR_CODE,
					Color.BLUE));
			// Edits and the new colour go into the calendar before populateFields refills every
			// field from it. In the other order, the button would fall back to the calendar's old
			// colour.
			readFieldsIntoCalendar();
			populateFields();
		}

		// 903 is the request code onClick uses for NoteEditorActivity, which returns the edited
		// text under "note.TEXT".
		if (requestCode == 903
				&& resultCode == Activity.RESULT_OK) {
			calendar.setNotes(data
					.getStringExtra("note.TEXT"));
			populateFields();
		}
	}

	@Override
	public void onBackPressed() {
		hideKeyboard(titleField);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_top,
				R.anim.slide_out_to_top);
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	}

	@Override
	public void onClick(View v) {

		if (colorButton == v) {
			startActivityForResult(
					new Intent(this, ColorSelectionActivity.class).putExtra(
							ColorSelectionActivity.EXTRA_COLOR_CODE,
							colorButton.getColor()),
					ColorSelectionActivity.REQUEST_PICK_COLOR);
			overridePendingTransition(R.anim.slide_in_from_bottom,
					R.anim.slide_in_from_top);
		}

		if (notesView == v) {
			Intent intent = new Intent(this, NoteEditorActivity.class);
			intent.putExtra("note.TEXT",
					calendar.getNotes());
			intent.putExtra("note.CalView", "1");
			startActivityForResult(intent,
					903);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the action bar is restyled and shown again for portrait or landscape; the layout is
		// kept.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				|| newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AppTools.applyActionBarBackground(this);
			this.getSupportActionBar().show();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.nca_edit);
		AppTools.applyActionBarBackground(this);
		// This default means leaving through back or up reports a cancel; only saveCalendar
		// replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		// Must follow setContentView, since it looks up views in R.layout.nca_edit and loads the
		// calendar that the rest of the lifecycle uses.
		bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		this.getSupportMenuInflater().inflate(
				R.menu.com_quadalix_a2do_menu_calendars_add, menu);
		return true;
	}

	@Override
	public boolean onKey(View v, int arg1, KeyEvent event) {
		// Enter in the title only hides the keyboard and is consumed, so no line break follows.
		// Other keys return false and reach the field.
		if (v == titleField) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (arg1) {
				case KeyEvent.KEYCODE_ENTER:
					hideKeyboard(titleField);
					return true;
				default:
					break;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.context_calendars_edit_save:
			saveCalendar();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		if (isNewCalendar)
			menu.getItem(0).setTitle(R.string.com_quadalix_menu_add_save);
		else
			menu.getItem(0).setTitle(R.string.com_quadalix_menu_edit_save);

		return true;
	}

	/**
	 * Runs after onCreate, so a saved calendar replaces the one bindViews loaded and onResume
	 * shows it. isNewCalendar still comes from the intent.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(CalendarEditorActivity.STATE_CALENDAR)) {
				calendar = (Calendar) savedInstanceState
						.getSerializable(CalendarEditorActivity.STATE_CALENDAR);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (calendar != null) {
			// Copies current edits in first, so the serialized calendar matches the screen rather
			// than the last load.
			readFieldsIntoCalendar();
			outState.putSerializable(CalendarEditorActivity.STATE_CALENDAR, calendar);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		refreshUi2();
	}
}
