package com.quadalix.seltania.view.calendars;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.calendar.CalendarTab;
import com.quadalix.seltania.widgets.color.ColorSelectionButton;
import com.quadalix.seltania.widgets.color.ColorWideSelectionButton;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectionActivity extends Abstract2DoActivity implements
		View.OnClickListener {

	/**
	 * Carries the starting colour in, is sent on to the custom picker, and carries the chosen
	 * colour out in the result.
	 */
	public static final String EXTRA_COLOR_CODE = "color.CODE";

	/**
	 * Optional calendar id. When present, that stored calendar is previewed and updated on save;
	 * the result always carries the id, as "" when none was given.
	 */
	public static final String EXTRA_COLOR_CALENDAR = "color.CALENDAR";

	/**
	 * Request code CalendarEditorActivity starts this picker with and matches its result on.
	 */
	public static final int REQUEST_PICK_COLOR = 904;

	private ColorWideSelectionButton customColorButton;

	/**
	 * bindViews replaces this with the intent's colour, or green if absent; preset clicks and the
	 * custom result change it afterwards.
	 */
	private int selectedColor = Color.GREEN;

	/**
	 * "" means no stored calendar; restoreSelection fills it from the intent.
	 */
	private String calendarId = "";

	/**
	 * Starts as an unsaved sample calendar from bindViews, which restoreSelection may swap for the
	 * stored one.
	 */
	private Calendar calendar;

	private List<ColorSelectionButton> colorButtons = new ArrayList<ColorSelectionButton>();

	private List<Integer> colors = new ArrayList<Integer>();

	private CalendarTab calendarTab;

	@Override
	public void refreshUi() {
	}

	/**
	 * Selection and preview wait for the service, since restoreSelection reads the data store.
	 */
	@Override
	public void onTodoServiceConnected(TodoService todoService) {
		restoreSelection();
		applyColorToCalendar();
	}

	@Override
	public void onMessageReceived(String message, Intent extras) {
	}

	/**
	 * Exactly one preset ends up selected and the custom button is cleared, so only the clicked
	 * choice is highlighted.
	 */
	private void selectColor(ColorSelectionButton cb) {
		customColorButton.setSelected(false);
		for (ColorSelectionButton button : colorButtons)
			button.setSelected(button == cb);

		selectedColor = cb.getColor();
		calendarTab.setCalendarColor(selectedColor);
		applyColorToCalendar();
	}

	/**
	 * Presets are cleared one by one until one matches the selected colour; that one is
	 * selected, the loop stops, and later buttons keep their state. The custom button is then
	 * always set to the selected colour and selected too.
	 */
	private void restoreSelection() {

		if (getIntent().hasExtra(EXTRA_COLOR_CALENDAR)) {
			calendar = A2DOApplication.getDataStore().getCalendar(
					getIntent().getStringExtra(EXTRA_COLOR_CALENDAR));
			if (calendar != null)
				calendarId = calendar.getId();
		}

		if (calendar != null) {
			int i = 0;
			for (ColorSelectionButton btn : colorButtons) {
				btn.setSelected(false);
				if (btn.getColor() == selectedColor) {
					btn.setSelected(true);
					break;
				}
				i++;
			}

			customColorButton.setColor(selectedColor);
			customColorButton.setSelected(true);
		} else {
			// Reached only when the data store returned no calendar for the id, since bindViews
			// always sets a sample calendar.
			colorButtons.get(0).setSelected(true);
		}
	}

	/**
	 * Changes only the in-memory calendar; nothing reaches the data store until saveAndFinish. The
	 * tab shows the colour with a notification count of zero. Does nothing when the stored
	 * calendar was not found.
	 */
	private void applyColorToCalendar() {
		if (calendar == null)
			return;
		calendar.setRedColor(Color.red(selectedColor));
		calendar.setGreenColor(Color.green(selectedColor));
		calendar.setBlueColor(Color.blue(selectedColor));

		calendarTab.setCalendar(calendar);
		calendarTab.setCalendarColor(selectedColor);
		calendarTab.setNotificationsCount(0);
	}

	private void bindViews() {
		calendarTab = (CalendarTab) findViewById(R.id.calendar_tab);

		// CalendarEditorActivity passes its colour button's current colour here.
		selectedColor = getIntent().getIntExtra(EXTRA_COLOR_CODE,
				Color.GREEN);

		calendar = new Calendar();
		calendar.setTitle(getString(R.string.color_picker_example));

		// preset palette, one colour per button below
		colors.add(new Integer(Color.rgb(183, 183, 183)));
		colors.add(new Integer(Color.rgb(147, 147, 147)));
		colors.add(new Integer(Color.rgb(102, 102, 102)));
		colors.add(new Integer(Color.rgb(66, 66, 66)));

		colors.add(new Integer(Color.rgb(99, 72, 51)));
		colors.add(new Integer(Color.rgb(136, 108, 43)));
		colors.add(new Integer(Color.rgb(214, 177, 29)));
		colors.add(new Integer(Color.rgb(197, 131, 26)));

		colors.add(new Integer(Color.rgb(192, 98, 51)));
		colors.add(new Integer(Color.rgb(177, 68, 68)));
		colors.add(new Integer(Color.rgb(174, 74, 95)));
		colors.add(new Integer(Color.rgb(190, 92, 144)));

		colors.add(new Integer(Color.rgb(167, 104, 173)));
		colors.add(new Integer(Color.rgb(124, 104, 182)));
		colors.add(new Integer(Color.rgb(97, 126, 201)));
		colors.add(new Integer(Color.rgb(65, 138, 187)));

		colors.add(new Integer(Color.rgb(64, 170, 188)));
		colors.add(new Integer(Color.rgb(46, 144, 118)));
		colors.add(new Integer(Color.rgb(62, 149, 50)));
		colors.add(new Integer(Color.rgb(104, 141, 40)));

		colors.add(new Integer(Color.rgb(134, 142, 56)));
		colors.add(new Integer(Color.rgb(152, 158, 114)));
		colors.add(new Integer(Color.rgb(139, 158, 114)));
		colors.add(new Integer(Color.rgb(118, 158, 114)));

		colors.add(new Integer(Color.rgb(117, 154, 156)));
		colors.add(new Integer(Color.rgb(116, 139, 156)));
		colors.add(new Integer(Color.rgb(115, 120, 156)));
		colors.add(new Integer(Color.rgb(124, 111, 156)));

		colors.add(new Integer(Color.rgb(140, 110, 156)));
		colors.add(new Integer(Color.rgb(153, 110, 156)));
		colors.add(new Integer(Color.rgb(154, 111, 134)));
		colors.add(new Integer(Color.rgb(153, 112, 114)));
		colors.add(new Integer(Color.rgb(154, 127, 114)));
		colors.add(new Integer(Color.rgb(155, 145, 114)));

		// There are 34 buttons for the 34 palette colours, paired by index. color_pick4 is not
		// looked up.
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick0));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick1));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick2));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick3));

		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick5));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick6));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick7));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick8));

		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick9));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick10));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick11));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick12));

		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick13));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick14));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick15));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick16));

		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick17));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick18));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick19));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick20));

		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick21));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick22));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick23));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick24));

		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick25));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick26));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick27));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick28));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick29));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick30));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick31));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick32));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick33));
		colorButtons.add((ColorSelectionButton) findViewById(R.id.color_pick34));

		// Walks colors and indexes colorButtons, so colors must never be longer than colorButtons
		// or get throws. Surplus buttons would get no colour or listener.
		int i = 0;
		for (Integer color : colors) {
			ColorSelectionButton color_pick = colorButtons.get(i);
			color_pick.setColor(color);
			color_pick.setOnClickListener(this);
			i++;
		}

		customColorButton = (ColorWideSelectionButton) findViewById(R.id.color_custom_button);
		customColorButton.setOnClickListener(this);
	}

	/**
	 * Reached from the save menu item, from clicks on unrecognised views and after the custom
	 * picker returns.
	 */
	private void saveAndFinish() {
		setResult(
				Activity.RESULT_OK,
				new Intent().putExtra(EXTRA_COLOR_CALENDAR, calendarId)
						.putExtra(EXTRA_COLOR_CODE, selectedColor));

		// The store is updated only when the caller named a calendar: a fresh copy is loaded and
		// just its red, green and blue are set. CalendarEditorActivity names none, so it receives
		// the colour and stores it itself when it saves.
		if (getIntent().hasExtra(EXTRA_COLOR_CALENDAR)) {
			Calendar cal = A2DOApplication.getDataStore().getCalendar(
					getIntent().getStringExtra(EXTRA_COLOR_CALENDAR));
			if (cal != null) {
				cal.setRedColor(Color.red(selectedColor));
				cal.setGreenColor(Color.green(selectedColor));
				cal.setBlueColor(Color.blue(selectedColor));

				A2DOApplication.getDataStore().updateCalendar(cal, true);
			}
		}

		finish();

		overridePendingTransition(R.anim.slide_in_from_top,
				R.anim.slide_out_to_top);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 905 is the custom picker request from onClick. Its result ends this screen too: the
		// custom colour, black if missing, goes straight to saveAndFinish, and a null id becomes
		// "".
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 905) {
			selectedColor = data.getIntExtra(EXTRA_COLOR_CODE, Color.BLACK);
			calendarId = data.getStringExtra(EXTRA_COLOR_CALENDAR);
			if (calendarId == null)
				calendarId = "";
			saveAndFinish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_top,
				R.anim.slide_out_to_top);
	}

	@Override
	public void onClick(View v) {
		// The preset test comes first, so any ColorSelectionButton is handled as a preset.
		if (v instanceof ColorSelectionButton)
			selectColor((ColorSelectionButton) v);
		else if (v == customColorButton)
			startActivityForResult(
					new Intent(this, CustomColorSelectionActivity.class)
							.putExtra(EXTRA_COLOR_CODE,
									customColorButton.getColor()).putExtra(
									EXTRA_COLOR_CALENDAR, calendarId),
					905);
		else
			saveAndFinish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				|| newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The layout is reinflated and bindViews runs again on emptied lists; the picked
			// colour and the stored calendar are kept and the selection is shown again.
			int color = selectedColor;
			colors.clear();
			colorButtons.clear();
			setContentView(R.layout.nca_color_pick);
			bindViews();
			selectedColor = color;
			restoreSelection();
			applyColorToCalendar();
			AppTools.applyActionBarBackground(this);
			this.getSupportActionBar().show();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nca_color_pick);
		AppTools.applyActionBarBackground(this);
		// Backing out without saving reports a cancel; only saveAndFinish sets RESULT_OK.
		setResult(Activity.RESULT_CANCELED);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		this.getSupportMenuInflater().inflate(
				R.menu.com_quadalix_a2do_menu_calendars_colorpick, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.context_colorpick_save:
			saveAndFinish();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}
}
