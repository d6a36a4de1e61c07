/*
 * Drives the add/edit location screen: a name field plus a map, where a point can come from a map
 * tap, the search picker, a geocoded contact address or the device's last known position. Picked
 * points from search and contacts go through latLngSubject, which drops nulls and applies each
 * point on the main thread by storing it, placing the marker and centring the camera. onCreateView
 * injects arguments and restored state, then setupListeners posts initMap; the map reports back
 * through onMapInitialized, which redraws markers, and onResume repeats that setup if it was
 * missed while paused. Saving checks that the cleaned title is not held by another live location,
 * then persists and broadcasts the change in the background.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations.editors;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.android.airmapview.AirGoogleMapOptions;
import com.airbnb.android.airmapview.AirMapInterface;
import com.airbnb.android.airmapview.AirMapMarker;
import com.airbnb.android.airmapview.AirMapView;
import com.airbnb.android.airmapview.DefaultAirMapViewBuilder;
import com.airbnb.android.airmapview.NativeAirMapViewBuilder;
import com.airbnb.android.airmapview.WebAirMapViewBuilder;
import com.airbnb.android.airmapview.listeners.OnMapInitializedListener;
import com.fastaccess.permission.base.PermissionHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.LocationsManager;
import com.quadalix.seltania.v2.screens.sidepanel.locations.editors.pickers.LocationSearchActivity;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.jakewharton.rxbinding3.widget.RxTextView;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;
import in.workarounds.bundler.parceler.ParcelerSerializer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;

@RequireBundler
public class LocationAddEditFragment extends Fragment implements OnMapInitializedListener
{
    /**
     * Zoom applied the first time the camera centres on a marker.
     */
    private static final int ZOOM_LEVEL = 12;

    /**
     * The three request codes are matched in onActivityResult to route each returned result.
     */
    public static final int REQUEST_CONTACT_ADDRESS = 0xde;
    public static final int REQUEST_SEARCH_LOCATION = 0x14d;
    public static final int REQUEST_READ_CONTACTS = 0x1bc;

    @BindView(R.id.location_dialog_toolbar)
    Toolbar toolbar;

    @BindView(R.id.location_map_view)
    AirMapView mapView;

    @BindView(R.id.location_dialog_btn_save)
    Button    saveButton;

    @BindView(R.id.location_text_field_card)
    LinearLayout textFieldCard;

    @BindView(R.id.location_name)
    EditText txtLocationName;

    @Arg(serializer = ParcelerSerializer.class)
    @Required(false)
    @State
    Location location;

    /**
     * -1 means the camera has not been centred yet. The first moveToMarker replaces it with the
     * map's zoom at that moment.
     */
    private int                 initialZoom = -1;

    private String              duplicateTitle;

    /**
     * The last point delivered through latLngSubject. onMapInitialized re-adds a marker for it,
     * and while it is set, the device position does not move the marker.
     */
    private   LatLng selectedLatLng;

    /**
     * Recreated in onCreateView and again for each device fix in centerOnDeviceLocation.
     */
    private   LatLngBounds.Builder boundsBuilder;

    /**
     * Single entry point for points from the search and contact pickers; the subscription in
     * setupListeners consumes it.
     */
    private PublishSubject<LatLng> latLngSubject = PublishSubject.create();

    private CompositeDisposable disposables;
    private Unbinder unbinder;
    private AirMapMarker         marker;

    private Handler                   handler;
    private FusedLocationProviderClient locationClient;

    private Callback callback;

    /**
     * Set once onMapInitialized has run, so onResume does not run the setup a second time.
     */
    private boolean mapSetUp;

    private void onLatLngPicked(@NonNull Intent data)
    {
        // Emits only when the picker returned the LAT_LNG extra. A null parcelable is still
        // emitted here and dropped by the subscriber's filter.
        if (data.getExtras().containsKey("LAT_LNG")) {
            latLngSubject.onNext(data.getExtras().getParcelable("LAT_LNG"));
        }
    }


    private void setMarker(LatLng aLatLng)
    {
        // The old marker can only be removed from an initialized map. Before that, the new marker
        // is just stored.
        if (mapView.isInitialized()) {
            if (marker != null) { mapView.removeMarker(marker); }
        }

        marker = new AirMapMarker.Builder<>().position(aLatLng).build();
        if (mapView.isInitialized()) {
            mapView.addMarker(marker);
        }
        // Marker presence is half of the save condition, so the button is re-evaluated after every
        // change.
        updateSaveButton();
    }

    /**
     * Does nothing until the map is initialized and a marker exists. For example, on the first
     * call with the map at zoom 4, the camera centres at 12 and initialZoom becomes 4; later calls
     * keep whatever zoom the map currently has.
     */
    private void moveToMarker(boolean animate)
    {
        if (mapView.isInitialized())
        {
            if (marker != null) {
                int zoom = mapView.getZoom();

                if (initialZoom == -1) {
                    zoom = ZOOM_LEVEL;
                    initialZoom = mapView.getZoom();
                }

                if (animate)
                    mapView.animateCenterZoom(marker.getLatLng(), zoom);
                else
                    mapView.setCenterZoom(marker.getLatLng(), zoom);
            }
        }
    }

    private void initMap()
    {
        // Flushes pending transactions on the activity's fragment manager before the map view is
        // initialized through that same manager.
        getActivity().getSupportFragmentManager().executePendingTransactions();

        AirMapInterface mapInterface  = null;
        FragmentActivity activity = getActivity();

        new DefaultAirMapViewBuilder(activity);

        boolean usesNative = false;

        try {
            // The native map is chosen only when Play Services reports SUCCESS; an exception from
            // the check leaves the web map in use.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS)
            {
                usesNative = true;
            }
        } catch (Exception e) {
            // We have no google play????
        }

        if (usesNative)
        {
            Log.debug("LOCATIONS", "Trying to use native");

            try {
                GoogleMapOptions googleMapOptions = new GoogleMapOptions()
                        .scrollGesturesEnabled(true)
                        .zoomGesturesEnabled(true)
                        .compassEnabled(true)
                        .rotateGesturesEnabled(true)
                        .tiltGesturesEnabled(true);

                mapInterface = new NativeAirMapViewBuilder()
                        .withOptions(new AirGoogleMapOptions(googleMapOptions))
                        .build();
            }catch (Exception e)
            {
                Log.debug("LOCATIONS", "Not supported, falling back on Web: " + e.toString());

                mapInterface = new WebAirMapViewBuilder().build();
                mapView.setEnabled(true);
                mapView.setFocusable(false);
            }
        }
        else
        {
            Log.debug("LOCATIONS", "Play services unavailable, using Web");

            mapInterface = new WebAirMapViewBuilder().build();
            mapView.setEnabled(true);
            mapView.setFocusable(false);
        }

        mapView.setOnMapInitializedListener(this);

        if (mapInterface != null)
            mapView.initialize(getActivity().getSupportFragmentManager(), mapInterface);
    }

    private void setupListeners()
    {
        // Posting defers map creation until after onCreateView has returned the view.
        handler.post(this::initMap);

        // Hint and initial text depend on whether an existing location is being edited. A new
        // location gets focus in the empty field instead.
        txtLocationName.setHint ( (location != null ? R.string.edit_location : R.string.give_location_name ));
        if (location != null) {
            txtLocationName.setText(location.getTitle());
        } else {
            txtLocationName.requestFocus();
        }

        setupToolbar();

        disposables = new CompositeDisposable();

        // Null points are dropped. setMarker stores the new marker first, then the camera centres
        // on it.
        disposables.add(latLngSubject.filter(latLng -> latLng != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(latLng -> {
                    selectedLatLng = latLng;
                    setMarker(latLng);
                    moveToMarker(true);
                }, Throwable::printStackTrace));

        // Every edit of the name re-checks whether saving is allowed.
        disposables.add(RxTextView.textChangeEvents(txtLocationName)
                .subscribe(textViewTextChangeEvent -> updateSaveButton(), Throwable::printStackTrace));
    }

    private boolean isGoogleMapsInstalled()
    {
        boolean gmapsInstalled = false;
        try
        {
            getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            gmapsInstalled = true;

        } catch (PackageManager.NameNotFoundException e)
        {
            gmapsInstalled = false;
        }
        return gmapsInstalled;
    }


    private void setupToolbar() {

        // Hides the activity's action bar so the fragment's own toolbar is the only header.
        if ( ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        toolbar.setTitle(location != null ? R.string.edit_location : R.string.v2_new_location);
        toolbar.setNavigationIcon(R.drawable.vector_navicon_clear);
        // Closing from the toolbar finishes without setting a result, so the activity's default
        // cancelled result stands.
        toolbar.setNavigationOnClickListener(v -> {
            ViewUtils.hideSoftKeyboard(getActivity(), txtLocationName);
            getActivity().finish();
        });
        updateSaveButton();
    }

    private void updateSaveButton() {
        // Saving needs both a non-empty name and a marker. For example, the name "Home" with no
        // marker gives a disabled button at alpha 0.3.
        boolean isComplete = !TextUtils.isEmpty(txtLocationName.getText()) && marker != null;

        saveButton.setText(location != null ? R.string.save : R.string.create);
        saveButton.setEnabled(isComplete);
        saveButton.setAlpha(isComplete ? 1.0f : 0.3f);
        saveButton.setOnClickListener(v -> saveLocation());
    }

    @Override
    public void onMapInitialized()
    {
        // Guards against the callback arriving after the views were unbound.
        if (mapView == null) return;
        mapSetUp = true;

        AirMapInterface mapInterface = mapView.getMapInterface();

        // Optional map features are attempted one by one, and a failure in any of them is ignored
        // so the rest of the setup still runs.
        if (mapInterface != null)
            try {
                mapInterface.setMapToolbarEnabled(true);
            } catch (Exception e) { }

        if (mapInterface != null)
            try {
                mapInterface.setZoomControlsEnabled(true);
            } catch (Exception e) { }

        try {
            mapView.setMyLocationEnabled(true);
        } catch (Exception e) { }

        // When editing, the stored coordinates become the marker. A point picked earlier then
        // replaces the marker reference.
        if (location != null)
        {
            LatLng latLng = new LatLng(location.getLat(), location.getLon());
            boundsBuilder.include(latLng).build();
            marker = new AirMapMarker.Builder<>().title(location.getTitle())
                    .position(latLng).build();

            mapView.addMarker(marker);
        }

        if (selectedLatLng != null)
        {
            marker = new AirMapMarker.Builder<>().position(selectedLatLng).build();
            mapView.addMarker(marker);
        }

        // Map taps place the marker directly through setMarker without updating selectedLatLng.
        mapView.setOnMapClickListener(this::setMarker);
        moveToMarker(true);

        if (A2DOApplication.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION))
            locationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
                if (location != null)
                {
                    LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    LocationsManager.instance.setCurrentLocation(currentLatLng);
                    if (marker == null) {
                        marker = new AirMapMarker.Builder<>().position(currentLatLng).build();
                        mapView.addMarker(marker);
                    }
                    centerOnDeviceLocation(location);
                }
            });
    }

    public Callback getCallback() {
        return callback;
    }

    public void saveLocation()
    {
        // The name is trimmed and cleaned of special characters before the duplicate lookup. The
        // same title is then stored.
        final String title = LocationsUtil.stripSpecialChars(txtLocationName
                .getText()
                .toString()
                .trim());

        Location existingLocation = A2DOApplication.getTodoDAO().getLocationByTitle(title, false);
        boolean canRename = false;

        // Renaming is allowed when the title found belongs to the entity being edited. For
        // example, saving id 7 "Home" unchanged finds id 7 and passes, while creating "Home" when
        // a live "Home" exists shows the toast.
        if (existingLocation != null)
            if (location != null)
                if (location.getId().equals(existingLocation.getId()))
                    canRename = true;

        // A title held only by a deleted location counts as free.
        if ( (existingLocation == null) || (existingLocation.isDeleted()) || (canRename)) {
            AppTools.runInBackgroundWithProgress(getActivity(), new AppTools.BackgroundUIOPeration() {
                @Override
                public String getMessage() {
                    return getString(R.string.loading_dots);
                }

                @Override
                public String getTitle() {
                    return getString(R.string.saving_location, title);
                }

                @Override
                public Object run() throws Throwable {
                    // Edit path: the coordinates come from the current marker, and the entity is
                    // written only if it reports changes. Tasks are then renamed from the old
                    // title to the new one, and listeners are notified.
                    if (location != null) {
                        String oldName = location.getTitle();

                        location.setTitle(title);
                        location.setLat(marker.getLatLng().latitude);
                        location.setLon(marker.getLatLng().longitude);

                        if (location.isDirty()) {
                            location.save(A2DOApplication.getTodoDAO().getEntityManager());
                            A2DOApplication.getTodoDAO().renameLocationInTasks(oldName, location.getTitle());
                            BroadcastManager.notifyLocationUpdated(Arrays.asList(location));
                        }
                    } else {
                        // Create path: a new entity is saved and broadcast, and only this path
                        // notifies the callback, which sets the activity's OK result.
                        Location aLoc = new Location();
                        aLoc.setTitle(LocationsUtil.stripSpecialChars(title));
                        aLoc.setLat(marker.getLatLng().latitude);
                        aLoc.setLon(marker.getLatLng().longitude);

                        aLoc.save(A2DOApplication.getTodoDAO().getEntityManager());
                        BroadcastManager.notifyLocationAdded(aLoc);
                        if (callback != null)
                            callback.onLocationSaved(aLoc);
                    }

                    return null;
                }

                @Override
                public void onSuccess(Object o) {
                    // Whichever path ran, a successful save hides the keyboard and closes the host
                    // activity.
                    ViewUtils.hideSoftKeyboard(getActivity(), txtLocationName);
                    getActivity().finish();
                }

                @Override
                public void onError(Throwable t) {
                    AppTools.showErrorDialog(getActivity(), t.getMessage());
                }
            });
        } else {
            duplicateTitle = existingLocation.getTitle();

            Toast.makeText(getActivity(), R.string.location_exists, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored. Each handled result is posted to a new
        // Handler, so it runs after result delivery has returned.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case    REQUEST_SEARCH_LOCATION:
                    new Handler().post( () -> onLatLngPicked(data));
                    break;
                case REQUEST_CONTACT_ADDRESS:
                    new Handler().post( () -> handleContactAddress(data));
                    break;
                case REQUEST_READ_CONTACTS:
                    // After the permission activity returns OK, the contact pick is attempted
                    // again.
                    new Handler().post(this::onLocationFromContacts);
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.v2_fragment_location_add_edit_main, container, false );
        unbinder = ButterKnife.bind(this, view);
        // Arguments are injected first, and saved state is restored afterwards, so a restored
        // location overrides the one passed in.
        Bundler.inject(this, getArguments());
        Bundler.restoreState(this, savedInstanceState);

        // The client, bounds builder and handler must exist before setupListeners, because the
        // posted initMap and the later map callback use them.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        boundsBuilder = new LatLngBounds.Builder();

        handler = new Handler(Looper.getMainLooper());
        setupListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Ends the picker and text subscriptions before the bound views are released.
        disposables.dispose();
        try { unbinder.unbind(); } catch (Exception ignored) {}
    }

    @OnClick(R.id.location_address_from_contacts)
    public void onLocationFromContacts()
    {
        // If the contacts permission is declined, a permission activity is launched instead, and
        // its result comes back as REQUEST_READ_CONTACTS.
        if (PermissionHelper.isPermissionDeclined(getActivity(), Manifest.permission.READ_CONTACTS)) {

            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_CONTACTS);

            startActivityForResult(
                    Bundler.permissionObtainerActivity(permissions)
                            .createIntent(getActivity()),
                    REQUEST_READ_CONTACTS);
        } else {
            // First asks for a postal-address pick. If launching that intent throws, it falls back
            // to a plain contact pick with the same request code.
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE);
                startActivityForResult(intent, REQUEST_CONTACT_ADDRESS);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CONTACT_ADDRESS);
            }
        }
    }

    @OnClick(R.id.location_address_from_search)
    public void onLocationSearch()
    {
        startActivityForResult(new Intent(getActivity(), LocationSearchActivity.class), REQUEST_SEARCH_LOCATION);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Detaching while paused means an initialization that finishes now is handled in onResume
        // instead.
        mapView.setOnMapInitializedListener(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mapView.setOnMapInitializedListener(this);
        // Catches a map that finished initializing while no listener was attached.
        if (mapView.isInitialized() && !mapSetUp) {
            onMapInitialized();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundler.saveState(this, outState);
    }

    private void centerOnDeviceLocation(@NonNull android.location.Location lastLocation)
    {
        boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));

        // The device position becomes the marker only for a new location with no picked point. If
        // editing, or if a point was already chosen, only the bounds are reset.
        if ( (location == null) && (selectedLatLng == null)) {
            setMarker(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            moveToMarker(true);
        }
    }

    private void handleContactAddress(@NonNull Intent result) {
        Uri contactData = result.getData();
        Cursor c =  getActivity().getContentResolver().query(contactData, null, null, null, null);
        String address = null;

        if (c != null && c.moveToFirst()) {
            // Reads the address text from the first row only. getColumnIndexOrThrow throws if the
            // returned row lacks that column.
            address = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.DATA1));
        }
        if (c != null) {
            c.close();
        }

        // An empty or missing address shows invalid_address without any geocoding.
        if (!TextUtils.isEmpty(address)) {
            String finalAddress = address;
            AppTools.runInBackgroundWithProgress(getActivity(), new AppTools.BackgroundUIOPeration() {
                @Override
                public String getMessage() {
                    return getString(R.string.please_wait_dots);
                }

                @Override
                public String getTitle() {
                    return getString(R.string.resolving_address);
                }

                @Override
                public Object run() throws Throwable {
                    // Geocoding runs inside the background operation. The result is checked in
                    // onSuccess.
                    return LocationsManager.geocodeAddress(finalAddress);
                }

                @Override
                public void onSuccess(Object o) {
                    // Only a LatLng result is pushed into latLngSubject; a null or any other type
                    // counts as an unresolved address.
                    if ( (o != null) && (o instanceof LatLng) )
                        latLngSubject.onNext((LatLng) o);
                    else {
                        Log.error("Location", "No location found");
                        Toast.makeText(getActivity(), getString(R.string.could_not_resolve_address), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    Log.error("Location", t.toString());
                    // Debuggable builds show the raw error in a dialog; other builds show a short
                    // generic toast.
                    if (AppTools.isAppDebuggable())
                        AppTools.showErrorDialog(getActivity(), t.getMessage());
                    else
                        Toast.makeText(getActivity(), getString(R.string.could_not_resolve_address), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.invalid_address), Toast.LENGTH_SHORT).show();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by LocationAddEditActivity, which receives each newly created location.
     */
    public interface Callback {
        void onLocationSaved(Location aLocation);
    }
}
