/*
 * Lets the user pick a custom color and returns it to the caller along with a calendar id that is
 * passed through unchanged. Picks on the color map go through onColorSelected to the intensity
 * view, and intensity changes go through onIntensityChanged to a preview tab that shows a
 * placeholder calendar. onCreate builds the views before it reads the intent, because reading the
 * intent already drives the preview and the intensity view. Confirming rebuilds the color from the
 * preview tab's calendar and returns it with RESULT_OK.
 */
package com.quadalix.seltania.view.calendars;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.calendar.CalendarTab;
import com.quadalix.seltania.widgets.color.ColorIntensityView;
import com.quadalix.seltania.widgets.color.ColorIntensityView.IntensityValueListener;
import com.quadalix.seltania.widgets.color.ColorMapView;
import com.quadalix.seltania.widgets.color.ColorMapView.ColorMapSelectionListener;

public class CustomColorSelectionActivity extends Abstract2DoActivity implements View.OnClickListener, IntensityValueListener, ColorMapSelectionListener {
    /**
     * Intent extra holding the starting color; the result carries the chosen color under the same
     * key.
     */
    public static final String extraCode = "color.CODE";
    /**
     * Calendar id that is read from the intent and returned unchanged, so the caller knows which
     * calendar the color is for.
     */
    public static final String extraCalendar = "color.CALENDAR";
    public static final int requestCode = 905;

    ColorMapView colorMapView;
    ColorIntensityView colorIntensityView;

    private CalendarTab calendarTab;
    private Calendar calendar;
    private String calendarId;
    /**
     * Shown by the preview only until readIntentExtras replaces it with the color from the intent,
     * or black if there is none.
     */
    private int color = Color.GREEN;

    private void readIntentExtras() {
        int colorInt = getIntent().getIntExtra(extraCode, Color.BLACK);
        calendarId = getIntent().getStringExtra(extraCalendar);
        // Turns a missing id into an empty string, so the result intent never carries a null id.
        if (calendarId == null) calendarId = "";
        calendarTab.setCalendarColor(colorInt);
        color = colorInt;
        // Passes the starting color to the intensity view, the same way a pick on the color map
        // would.
        onColorSelected(color);
    }

    private void setupViews()
    {
        // Placeholder entity for the preview tab, titled with the caption string; it is never
        // saved here.
        calendar = new Calendar();
        calendar.setTitle(getString(R.string.caption_custom_color_info));
        calendarTab = (CalendarTab)findViewById(R.id.vtSelectedColor);
        colorMapView = (ColorMapView)findViewById(R.id.vtColor);
        colorIntensityView = (ColorIntensityView)findViewById(R.id.vtIntesity);

        calendarTab.setCalendar(calendar);
        calendarTab.setCalendarColor(color);
        calendarTab.setNotificationsCount(0);

        colorMapView.setColorMapSelectionListener(this);
        // Registers this activity to receive the intensity view's callbacks, which arrive in
        // onIntensityChanged.
        colorIntensityView.setColorMapSelectionListener(this);
    }

    @Override
    public void refreshUi() {

    }

    @Override
    public void onColorSelected(int color) {
        colorIntensityView.setColor(color);
    }

    @Override
    public void onTodoServiceConnected(TodoService todoSrv) {

    }

    @Override
    public void onMessageReceived(String message, Intent data) {

    }

    @Override
    public void onIntensityChanged(int value) {
        // The adjusted color goes only to the preview; the color field is recomputed when the user
        // confirms.
        calendarTab.setCalendarColor(value);
    }

    @Override
    public void onClick(View v) {
        // Builds the result from the red, green and blue values of the preview tab's calendar, not
        // from the color field. The view argument is never used, which is why the menu handler can
        // pass null.
        color = Color.rgb(calendarTab.getCalendar().getRedColor(), calendarTab.getCalendar().getGreenColor(), calendarTab.getCalendar().getBlueColor());

        setResult(Activity.RESULT_OK, new Intent().putExtra(extraCode, color).putExtra(extraCalendar, calendarId));
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppTools.applyActionBarBackground(this);
            getSupportActionBar().show();
        }


        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_color_selection);
        AppTools.applyActionBarBackground(this);
        // Set first so that leaving through back or up reports a cancel.
        setResult(Activity.RESULT_CANCELED);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        setupViews();
        // Must run after setupViews, because it uses the preview tab and the intensity view that
        // setupViews looks up.
        readIntentExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.custom_color_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_ccs_done:
                onClick(null);
                break;
        }
        // Reports every item as handled, including ids that match no case.
        return true;
    }

}
