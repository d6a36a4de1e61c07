package com.quadalix.seltania.v2.screens.sidepanel.locations.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.permissions.PermissionObtainerActivity;
import com.quadalix.seltania.v2.screens.lists.editors.lists.ListEditorsJobsTest;
import com.quadalix.seltania.v2.screens.sidepanel.locations.editors.pickers.LocationSearchActivity;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderState;

import in.workarounds.bundler.Bundler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The location job, started as the user starts it: the side panel's "+" on its locations page
 * opens the editor, a location's "Edit" opens the editor with it, the search button of the editor finds the
 * place, and the panel's range bar sets the radius its alerts use.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationEditorJobsTest {
    /**
     * Builds the activities for each test; the main activity and every editor or picker screen
     * here come from it.
     */
    @Rule
    public final StartedActivities activities = new StartedActivities();

    private MainAppActivity main;
    private TodoDAO dao;

    @Before
    public void start() {
        // Fine location is granted before the main activity is built, so its setup runs with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = activities.buildActivity(MainAppActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Launch work must be settled before anything is read or clicked.
        ListEditorsJobsTest.settle();
        dao = A2DOApplication.getTodoDAO();
        // Clears the activities recorded during launch, so the next getNextStartedActivity()
        // returns the one the test's own action starts.
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * Precondition: the intent must be non-null and name LocationAddEditActivity, so a wrong or
     * missing launch fails here instead of later.
     */
    private LocationAddEditActivity startEditor(Intent intent) {
        assertNotNull("the location editor was started", intent);
        assertEquals(LocationAddEditActivity.class.getName(), intent.getComponent().getClassName());
        LocationAddEditActivity editor = activities.buildActivity(LocationAddEditActivity.class, intent).setup().get();
        ListEditorsJobsTest.settle();
        return editor;
    }

    /** The editor's search button, a place typed into the search screen, and its result back. */
    private void search(LocationAddEditActivity editor, String place) {
        // The button is expected to start the search screen for a result. That request is read
        // back next and must target LocationSearchActivity.
        editor.findViewById(R.id.location_address_from_search).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LocationSearchActivity.class.getName(), request.intent.getComponent().getClassName());
        LocationSearchActivity search = activities.buildActivity(LocationSearchActivity.class, request.intent).setup().get();
        EditText query = (EditText) search.findViewById(R.id.txtFilter);
        query.setText(place);
        // Sends the IME search action instead of clicking anything. The test expects the search
        // screen to resolve the typed text and finish on its own.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListEditorsJobsTest.settle();
        // A finishing search screen means it has set its result. Without that, the result code and
        // intent below would be empty.
        assertTrue(search.isFinishing());
        // Passing the original request intent lets the editor match the result to the request it
        // made.
        shadowOf(editor).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        ListEditorsJobsTest.settle();
    }

    /**
     * Types the name, then saves. The save button must be enabled once a name is set, and the
     * editor must be finishing afterwards.
     */
    private static void nameAndSave(LocationAddEditActivity editor, String name) {
        ((EditText) editor.findViewById(R.id.location_name)).setText(name);
        assertTrue(editor.findViewById(R.id.location_dialog_btn_save).isEnabled());
        editor.findViewById(R.id.location_dialog_btn_save).performClick();
        ListEditorsJobsTest.settle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aLocationIsCreatedAndEditedAndItsRadiusSet() {
        // the side panel slides in, its switcher shows the locations, and its "+" is tapped
        ((MainSliderFrameLayout) main.findViewById(R.id.v2_main_slider)).setSliderState(SliderState.PHONE_SHOWING_END, true);
        Spinner pages = (Spinner) main.findViewById(R.id.v2_sidepanel_spinner);
        // Calls the spinner's listener directly with position 1, which selects the page whose "+"
        // the next step taps.
        pages.getOnItemSelectedListener().onItemSelected(pages, null, 1, 1);
        ListEditorsJobsTest.settle();
        ((Toolbar) main.findViewById(R.id.v2_sidepanel_toolbar)).getMenu().performIdentifierAction(R.id.v2_action_new_tag_or_location, 0);
        ListEditorsJobsTest.settle();
        LocationAddEditActivity editor = startEditor(shadowOf(main).getNextStartedActivity());
        // Coordinates typed as "lat, lon" text. The checks below expect the stored location to
        // carry exactly these values, to within 1e-6 degrees.
        search(editor, "48.8566, 2.3522");
        nameAndSave(editor, "Office");
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The stored location is looked up by title, so the name typed in nameAndSave() is the key
        // for this check.
        Location office = dao.getLocationByTitle("Office", false);
        assertNotNull("the location is stored", office);
        assertEquals(48.8566, office.getLat(), 1e-6);
        assertEquals(2.3522, office.getLon(), 1e-6);

        // the location's long-tap "Edit" in the locations panel
        View row = ListEditorsJobsTest.rowShowing((RecyclerView) main.findViewById(R.id.locationsRecyclerView), R.id.locationTitle, "Office");
        // Builds a real context menu from the row, and invokes item 0, which the test relies on
        // being "Edit".
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        row.findViewById(R.id.groupContainer).createContextMenu(menu);
        ((MenuItemImpl) menu.getItem(0)).invoke();
        editor = startEditor(shadowOf(main).getNextStartedActivity());
        // The editor opened on the existing location, shown by the name field being prefilled.
        assertEquals("Office", ((EditText) editor.findViewById(R.id.location_name)).getText().toString());
        search(editor, "40.7128, -74.0060");
        nameAndSave(editor, "Head office");

        Location moved = dao.getLocationByTitle("Head office", false);
        // The edit updates the same record, keeping its id, instead of adding a new one. The old
        // title no longer resolves afterwards.
        assertEquals(office.getId(), moved.getId());
        assertEquals(40.7128, moved.getLat(), 1e-6);
        assertEquals(-74.0060, moved.getLon(), 1e-6);
        assertNull(dao.getLocationByTitle("Office", false));

        // the radius of the location alerts, from the locations panel's range bar
        SeekBar range = (SeekBar) main.findViewById(R.id.nearbyRangeSeekbar);
        // Progress 350 on the range bar is expected to be stored as a 500 geofencing radius,
        // checked within 0.1.
        range.setProgress(350);
        ListEditorsJobsTest.settle();
        assertEquals(500f, A2DOApplication.getSettings().getGeofencingRadius(), 0.1f);
    }

    @Test
    public void anAddressFromTheContactsFirstAsksForThePermission() {
        // Opens the editor from a Bundler intent with no location set, without going through the
        // side panel.
        LocationAddEditActivity editor = startEditor(Bundler.locationAddEditActivity().toIntent(main));
        editor.findViewById(R.id.location_address_from_contacts).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(editor).getNextStartedActivityForResult();
        // With contacts permission not granted in this test, the contacts button must first launch
        // the permission screen for a result.
        assertEquals(PermissionObtainerActivity.class.getName(), ask.intent.getComponent().getClassName());

        PermissionObtainerActivity permissions = activities.buildActivity(PermissionObtainerActivity.class, ask.intent).setup().get();
        ListEditorsJobsTest.settle();
        permissions.findViewById(com.fastaccess.permission.R.id.request).performClick(); // the screen's "allow" button
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // Robolectric only records the request, so the grant and the callback are delivered by
        // hand, grant first so any recheck passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ListEditorsJobsTest.settle();
        // After a grant, the permission screen must finish with RESULT_OK, or the editor would not
        // go on to the picker.
        assertTrue(permissions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());

        shadowOf(editor).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(permissions).getResultIntent());
        ListEditorsJobsTest.settle();
        // Once it gets the OK result, the editor starts its next activity for a result. That
        // activity must be the ACTION_PICK contact picker.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction()); // the contact picker
    }
}
