/*
 * Shows the user's saved locations in a side panel list that supports drag and drop, with an
 * optional bottom map that shows one marker per displayed location and a nearby-range circle
 * around the device position. setupContentViews binds the views, subscribes to bus events and to
 * the visibility subject, and asks for the last known position before setupViews builds the
 * adapter stack and the toolbar handlers. Refreshes go through requestRefresh and performRefresh,
 * which keep the needsRefresh flag and ask the adapter to reload. The adapter reports back through
 * onReloadFinished, which runs refreshList unless refreshes are postponed. The map is built when
 * the map setting is on and removed when it is hidden or the panel becomes invisible, and
 * continuous location updates start once the map reports it is initialized.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ScrollingView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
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
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.IRestorableState;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.LocationsManager;
import com.quadalix.seltania.svc.broadcastevents.EventPermissionsRequestResult;
import com.quadalix.seltania.svc.broadcastevents.location.AbstractEventLocationType;
import com.quadalix.seltania.svc.broadcastevents.location.EventLocationsPanelOpened;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.uievents.locations.EventCreateNewLocation;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.AbstractEventProjectView;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventSearchTextChanged;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTaskListDidReload;
import com.quadalix.seltania.sync.SyncResult;
import com.quadalix.seltania.v2.components.recyclerview.StoppableLinearLayoutManager;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.screens.sidepanel.AbstractSidePanelRelativeLayout;
import com.quadalix.seltania.v2.screens.sidepanel.locations.adapters.LocationsRecyclerAdapter;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultConsumer;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultProvider;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.jakewharton.rxbinding3.widget.RxSeekBar;

import hugo.weaving.DebugLog;

import in.workarounds.bundler.Bundler;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Acts as the adapter's listener, as the scrollable list for the slider frame, as the drag-event
 * listener and as the map-initialized callback, so most entry points are callbacks rather than
 * direct calls.
 */
public class LocationsPanelRelativeLayout extends AbstractSidePanelRelativeLayout
  implements IRestorableState, ITaskResultConsumer,
             LocationsRecyclerAdapter.LocationRecyclerAdapterListener,
             MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider,
             RecyclerViewDragDropManager.OnItemDragEventListener,
             OnMapInitializedListener {

  /**
   * Supplies the hosting activity. That activity launches the permission screen, and its support
   * fragment manager hosts the map, so createMapView needs it to be an AppCompatActivity.
   */
  public interface ILocationsPanelListener {
    FragmentActivity getPanelActivity();
  }

  /**
   * Runs one deferred scroll on the next full data change, then resets the position to -1 so later
   * changes do not scroll again.
   */
  private class DataObserver extends RecyclerView.AdapterDataObserver {
    @Override
    public void onChanged() {
      if (pendingScrollPosition >= 0) {
        layoutManager.scrollToPosition(pendingScrollPosition);
        pendingScrollPosition = -1;
      }
    }
  }

  private static final int REFRESH_DELAY_MS = 2000;
  /**
   * Used for the first jump to the device position, for animated re-centering and for jumping to a
   * tapped location.
   */
  private static final int MAP_ZOOM_LEVEL = 14;
  /**
   * The seek bar works in progress units that start at zero, so this offset is added on read and
   * subtracted on write: a 500 m radius is stored as progress 350.
   */
  private static final int NEARBY_RANGE_OFFSET = 150; // 150m

  /**
   * The views below are bound by ButterKnife in setupContentViews and released by unbind on
   * detach.
   */
  @BindView(R.id.rootView)
  View           rootView;
  @BindView(R.id.locationsRecyclerView)
  RecyclerView   locationsRecyclerView;
  @BindView(R.id.locationPanelHint)
  TextView       locationPanelHint;
  @BindView(R.id.loadingProgressView)
  ProgressBar    loadingProgressView;

  @BindView(R.id.locationsBottomToolbar)
  FrameLayout           bottomToolbar;
  @BindView(R.id.locationsBottomToolbarVisibility)
  AppCompatImageView    imgVisibility;
  @BindView(R.id.locationsBottomToolbarMap)
  AppCompatImageView imgMap;

  @BindView(R.id.nearbyRangeSeekbar)
  SeekBar                      nearbyRangeSeekBar;
  @BindView(R.id.nearbyRange)
  TextView                     txtNearbyRangeSeek;

  @BindView(R.id.emptyViewRoot)
  View                 emptyPlaceholderRoot;
  @BindView(R.id.emptyViewIcon)
  ImageView            imgEmptyPlaceholderIcon;
  @BindView(R.id.emptyViewTitle)
  TextView           emptyPlaceholderTitleTextView;
  @BindView(R.id.emptyViewSubtitle)
  TextView           emptyPlaceholderSubtitleTextView;

  @BindView(R.id.bottomMapArea)
  ViewGroup bottomMapArea;
  @BindView(R.id.bottomMapContainer)
  FrameLayout bottomMapContainer;

  @BindView(R.id.appBarLayoutForFilterBar)
  ViewGroup appBarLayoutForFilterBar;

  /**
   * Stays null until setLocationsPanelListener is called; permission requests do nothing while it
   * is null.
   */
  ILocationsPanelListener       panelListener;

  /**
   * Holds a RecyclerView position for DataObserver; -1 (NO_POSITION) means no scroll is pending.
   */
  private int                           pendingScrollPosition = RecyclerView.NO_POSITION;
  /**
   * Starts true. When false, performRefresh only marks the panel dirty, and refreshMapState
   * removes the map.
   */
  private boolean                       panelVisible          = true;
  /**
   * Dirty flag set by events and toggles. Only performRefresh clears it, right before it asks the
   * adapter to reload.
   */
  private boolean                       needsRefresh          = false;
  private StoppableLinearLayoutManager  layoutManager;
  private LocationsRecyclerAdapter      adapter;
  private RecyclerViewDragDropManager   dragDropManager;
  private GeneralItemAnimator           itemAnimator;
  private RecyclerView.Adapter          wrappedAdapter;
  private RecyclerViewTouchActionGuardManager touchGuardManager;
  private AirMapView airMapView;
  private LocationCallback       locationCallback;
  /**
   * Null until the first position fix arrives; centerMap does nothing until then.
   */
  private LatLng                 currentLocation    = null;
  private FusedLocationProviderClient locationClient;
  /**
   * True once the current map instance has been centered on the device; removeMapView resets it so
   * a new map centers again.
   */
  private boolean mapCentered;
  /**
   * Chooses between jumping and animating: the first centering after the map area is shown jumps,
   * and later ones animate. hideMapArea resets it.
   */
  private boolean mapPositioned;
  /**
   * Records whether the search filter selected any location, so clearSelection runs only when
   * there is something to clear.
   */
  private boolean locationsSelected;

  private Unbinder                      unbinder;
  /**
   * Snapshot taken on detach; once it is set, getRestorableState returns it instead of reading the
   * layout manager, which is null by then.
   */
  private Bundle                        savedState;
  /**
   * Set last in setupViews. Until then the visibility pipeline keeps retrying instead of
   * refreshing.
   */
  private boolean      initialized;
  /**
   * Marks a reload that finished while refreshes were postponed; setPostponeRefreshes(false)
   * replays it.
   */
  public boolean       refreshPending    = false;
  private boolean      refreshPostponed  = false;

  /**
   * Carries panel visibility, but it is also pushed with the current value simply to trigger the
   * refresh pipeline in setupContentViews.
   */
  private Subject<Boolean> visibilitySubject;
  private CompositeDisposable disposables;
  /**
   * Holds the 100 ms retry timer of the visibility pipeline, so only one retry is pending at a
   * time and detach can cancel it.
   */
  private Disposable refreshDisposable;

  public LocationsPanelRelativeLayout(Context context) {
    this(context, null);
  }

  /**
   * Mirrors the two toolbar settings in the icons. When there are no locations at all, the
   * visibility toggle is dimmed to alpha 64 of 255 and disabled. Requires the adapter to exist.
   */
  private void updateToolbarIcons() {
    if (A2DOApplication.getSettings()
                       .isLocationsMapVisible()) {
      imgMap.setImageResource(R.drawable.locations_nearby_selected);
    }
    else {
      imgMap.setImageResource(R.drawable.locations_nearby_normal);
    }

    if (A2DOApplication.getSettings()
                       .isLocationsShowInUseOnly()) {
      imgVisibility.setImageResource(R.drawable.vector_toolbarvisibility_selected);
    }
    else {
      imgVisibility.setImageResource(R.drawable.vector_toolbarvisibility_normal);
    }

    if (adapter.getAllLocations()
               .size()==0) {
      imgVisibility.setImageAlpha(64);
      imgVisibility.setEnabled(false);
    }
    else {
      imgVisibility.setImageAlpha(255);
      imgVisibility.setEnabled(true);
    }
  }

  /**
   * Centers only once per map instance and only after both a position and an initialized map
   * exist. The first centering after showing the map jumps and later ones animate. Overlays are
   * redrawn on every call that has a position and a ready map.
   */
  private void centerMap() {
    if (!mapCentered && currentLocation!=null) {
      if (airMapView!=null && airMapView.isInitialized()) {
        mapCentered = true;
        if (!mapPositioned) {
          mapPositioned = true;
          airMapView.setCenterZoom(currentLocation,
                         MAP_ZOOM_LEVEL);
        }
        else {
          airMapView.animateCenterZoom(currentLocation,
                            MAP_ZOOM_LEVEL);
        }
      }
    }
    if (currentLocation!=null) {
      if (airMapView!=null && airMapView.isInitialized()) {
        drawMapOverlays();
      }
    }
  }

  /**
   * setMapVisible(false) here means no animation: with the map setting on, the map is created at
   * once; with it off, the area is hidden at once. A hidden panel drops the map and its location
   * updates.
   */
  private void refreshMapState() {
    if (panelVisible) {
      if (airMapView==null) {
        setMapVisible(false);
      }
    }
    else {
      removeMapView();
    }
  }

  /**
   * Asks only if either location permission is marked declined, and requests fine location alone,
   * with request code 0. The panel later reacts to EventPermissionsRequestResult bus events in
   * onPermissionsResult.
   */
  private void requestLocationPermission() {
    if (panelListener==null)
      return;
    if (PermissionHelper.isPermissionDeclined(A2DOApplication.getContext(),
                           Manifest.permission.ACCESS_FINE_LOCATION) ||
        PermissionHelper.isPermissionDeclined(A2DOApplication.getContext(),
                             Manifest.permission.ACCESS_COARSE_LOCATION))
    {
      ArrayList<String> perms = new ArrayList<>();
      perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
      panelListener.getPanelActivity()
                   .startActivityForResult(Bundler.permissionObtainerActivity(perms)
                                                  .createIntent(getContext()),
                                             0);
    }
  }

  /**
   * Does nothing until the view is attached. Any existing map view is removed first, so the
   * container holds at most one map from this method.
   */
  @DebugLog
  private void createMapView() {
    if (!isAttachedToWindow())
      return;
    if (airMapView != null) {
      bottomMapContainer.removeView(airMapView);
    }

    airMapView = new AirMapView(getContext());
    airMapView.setId(View.generateViewId());

    AirMapInterface mapInterface     = null;
    new DefaultAirMapViewBuilder(getContext());

    boolean           nativeSupported = false;
    // Any exception while querying Play services leaves nativeSupported false, so the web map is
    // used.
    try {
      // A SUCCESS status from Play services means native maps can be used; any failure while checking
      // falls back to the web map.
      nativeSupported = (GoogleApiAvailability.getInstance()
                                              .isGooglePlayServicesAvailable(getContext()) ==
                         ConnectionResult.SUCCESS);
    }
    catch (Exception ignored) {
    }

    if (nativeSupported) {
      Log.info("LOCATIONS", "Trying to use native");
      try {
        GoogleMapOptions googleMapOptions =
          new GoogleMapOptions().scrollGesturesEnabled(true)
                                .zoomGesturesEnabled(true)
                                .compassEnabled(true)
                                .rotateGesturesEnabled(true)
                                .tiltGesturesEnabled(true);
        // If building the native map interface throws, the catch below falls back to the web
        // builder.
        mapInterface = new NativeAirMapViewBuilder()
          .withOptions(new AirGoogleMapOptions(googleMapOptions))
          .build();
      }
      catch (Exception ex) {
        Log.info("LOCATIONS",
                            "Not supported, falling back on Web: " +
                            ex.toString());
        mapInterface = new WebAirMapViewBuilder().build();
        // The web map view is enabled but not focusable.
        airMapView.setEnabled(true);
        airMapView.setFocusable(false);
      }
    }
    else {
      Log.info("LOCATIONS",
                          "Play services unavailable, using Web");
      mapInterface = new WebAirMapViewBuilder().build();
      airMapView.setEnabled(true);
      airMapView.setFocusable(false);
    }

    if (bottomMapContainer!=null)
      bottomMapContainer.addView(airMapView);

    // Registered before initialize so that the initialization callback reaches onMapInitialized.
    airMapView.setOnMapInitializedListener(this);

    if (mapInterface != null) {
      try {
        // A failure here is only logged; the map view stays in the container without an
        // initialized interface, so centerMap and overlay drawing skip it.
        airMapView.initialize(((AppCompatActivity) panelListener.getPanelActivity()).getSupportFragmentManager(),
                                    mapInterface);
      }
      catch (Exception ex) {
        Log.error("BOTTOM MAP", ex.getMessage());
      }
    }

    // Refreshes the radius label whenever a map is created.
    updateRangeText();
  }

  /**
   * Builds the recycler stack in order: touch guard, drag-drop manager, base adapter, wrapped
   * adapter, then layout manager and animator. The recycler gets the wrapped adapter, and the
   * guard is attached before the drag-drop manager.
   */
  private void setupViews() {
    emptyPlaceholderTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.v2_locationslist_empty_placeholder_title));
    emptyPlaceholderSubtitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.v2_locationslist_empty_placeholder_subtitle));

    touchGuardManager = new RecyclerViewTouchActionGuardManager();
    touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
    touchGuardManager.setEnabled(true);

    dragDropManager = new RecyclerViewDragDropManager();
    dragDropManager.setCheckCanDropEnabled(true);
    dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(),
                                                                      R.drawable.v2_material_shadow_z3));
    dragDropManager.setOnItemDragEventListener(this);

    DataObserver observer = new DataObserver();
    adapter = new LocationsRecyclerAdapter(getContext());
    // Stable ids let the wrapped adapter and the item animator track rows across data changes.
    adapter.setHasStableIds(true);
    adapter.registerAdapterDataObserver(observer);
    adapter.setListener(this);

    wrappedAdapter = dragDropManager.createWrappedAdapter(adapter);
    layoutManager = new StoppableLinearLayoutManager(getContext());
    itemAnimator = new RefactoredDefaultItemAnimator();

    // Must run after the adapter exists, because it reads the adapter's locations.
    updateHintVisibility();

    locationsRecyclerView.setLayoutManager(layoutManager);
    locationsRecyclerView.setAdapter(wrappedAdapter);
    locationsRecyclerView.setItemAnimator(itemAnimator);
    locationsRecyclerView.setHasFixedSize(true);

    appBarLayoutForFilterBar.setElevation(0);
    locationPanelHint.setElevation(0);
    touchGuardManager.attachRecyclerView(locationsRecyclerView);
    dragDropManager.attachRecyclerView(locationsRecyclerView);

    // Flips the map setting and then calls setMapVisible(true), which animates the map in or out
    // according to the new setting value.
    imgMap.setOnClickListener(view -> {
      A2DOApplication.getSettings().setLocationsMapVisible(!A2DOApplication.getSettings().isLocationsMapVisible());
      updateToolbarIcons();
      setMapVisible(true);
      requestRefresh();
    });

    // Flips the in-use-only setting; the refresh then reloads the list with the new filter.
    imgVisibility.setOnClickListener(view -> {
      A2DOApplication.getSettings().setLocationsShowInUseOnly(!A2DOApplication.getSettings().isLocationsShowInUseOnly());
      updateToolbarIcons();
      requestRefresh();
    });

    // With the 150 m offset, progress 0 to 1850 maps to a radius of 150 m to 2000 m. A stored
    // radius of 1000 m puts the thumb at 850.
    nearbyRangeSeekBar.setMax(1850);
    nearbyRangeSeekBar.setProgress((int) (A2DOApplication.getSettings().getGeofencingRadius() - NEARBY_RANGE_OFFSET));

    // RxSeekBar.changes also emits the current progress on subscription, so about 100 ms after
    // setup the stored radius is written back once. Each debounced change is converted back to
    // metres on the main thread.
    disposables.add(RxSeekBar.changes(nearbyRangeSeekBar)
                          .debounce(100, TimeUnit.MILLISECONDS)
                          .toFlowable(BackpressureStrategy.LATEST)
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(progress -> setNearbyRange(progress + NEARBY_RANGE_OFFSET),
                                      Throwable::printStackTrace));

    updateToolbarIcons();
    // Places the map area for the current setting without animation.
    setMapVisible(false);

    // This event also passes the debounced task-event filter in setupContentViews, so about 1.5 s
    // later requestRefresh runs.
    RxBus.instance.post(new EventLocationsPanelOpened());

    // Returns at once if panelListener is still null; setLocationsPanelListener asks again later.
    requestLocationPermission();

    // Set last, so the visibility pipeline cannot run initViews against a half-built adapter
    // stack.
    initialized = true;
  }

  /**
   * Turns a "locations:" search into row selection. Every location is deselected first, then each
   * location whose lowercase title equals a tag is selected. Requires the adapter's task result
   * provider to be set; a null search metadata is treated as an empty query.
   */
  private void applySearchFilter() {
    SearchMetaData metaData = adapter.getTaskResultProvider().getSearchMetaData();
    ArrayList <String> tags = new ArrayList<>();
    final String filterText = TaskList.extractSearchQueryForTagOrLocation("locations:",
                                                                          metaData == null ? "" : metaData.getSearchString(),
                                                                          tags,
                                                                          null);
    if (!TextUtils.isEmpty(filterText) && filterText.toLowerCase().startsWith("locations:")) {
      String replTest = Pattern.quote("locations:");
      String finalTag = filterText.replaceAll("(?i)" + replTest, "").trim();
      ArrayList <Location> itemsToNotify = new ArrayList<>();
      ArrayList <Location> itemsToDeselect = new ArrayList<>();

      // Rows that were selected before are collected so they can be redrawn after deselection.
      for (Location item : adapter.getAllLocations().getAllFetchedItems()) {
        if (item.isSelected())
          itemsToNotify.add(item);

        item.setSelected(false);
      }

      locationsSelected = false;

      boolean foundLocation = false;

      for (String tag : tags) {
        tag = tag.toLowerCase();
        Location selectedLocation = null;

        for (Location location : adapter.getAllLocations().getAllFetchedItems()) {
          if (location.getTitleLower().compareTo(tag) == 0) {
            selectedLocation = location;
            break;
          }
        }

        // A row that was selected before and is selected again ends up unchanged, so it is dropped
        // from the redraw list. With A selected before and tags matching A and B, only B is
        // notified; a previously selected C that no tag matches stays in the list and is notified.
        if (selectedLocation != null) {
          if (!itemsToNotify.contains(selectedLocation))
            itemsToNotify.add(selectedLocation);
          else
            itemsToNotify.remove(selectedLocation);

          selectedLocation.setSelected(true);
          locationsSelected = true;
          foundLocation = true;
        }
      }

      // Rows are redrawn only when the query is "?" or "~" or at least one tag matched a title.
      final boolean useMatchingOnly =
        (finalTag.trim().compareTo("?") == 0 || finalTag.trim().compareTo("~") == 0) || foundLocation;

      getUiHandler().post(() -> {
        if (useMatchingOnly) {
          notifyLocationsChanged(itemsToNotify);
        }

      });
    }
    else {
      // Without a locations query, any earlier selection is cleared on the UI handler.
      getUiHandler().post(() -> {

        if (locationsSelected)
          clearSelection();
      });
    }

  }

  /**
   * Clears and re-adds one marker per displayed location, skipping markers while the adapter is
   * reloading. It then draws the geofencing-radius circle and a filled 25 m dot at the device
   * position. Any exception from circle drawing is swallowed, so the markers stay.
   */
  @DebugLog
  private void drawMapOverlays() {
    if (airMapView!=null) {
      airMapView.clearMarkers();
      if (adapter.getDisplayedLocations().size() != 0 && !adapter.isReloading()) {
        for (Location location : adapter.getDisplayedLocations()) {
          airMapView.addMarker(new AirMapMarker.Builder().title(location.getTitle())
                                                 .position(new LatLng(location.getLat(),
                                                               location.getLon()))
                                                 .build());
        }
      }

      AirMapInterface mapInterface = airMapView.getMapInterface();
      if (mapInterface != null) {
        try {
          mapInterface.drawCircle(currentLocation,
                                         (int) A2DOApplication.getSettings()
                                                              .getGeofencingRadius(),
                                         getResources().getColor(R.color.v2_locationslist_nearby_stroke_alpha),
                                         getResources().getDimensionPixelSize(R.dimen.bottom_map_stroke),
                                         getResources().getColor(R.color.v2_locationslist_nearby_bg_alpha));
          mapInterface.drawCircle(currentLocation,
                                         25,
                                         getResources().getColor(R.color.v2_locationslist_nearby_stroke_alpha),
                                         getResources().getDimensionPixelSize(R.dimen.bottom_map_stroke),
                                         getResources().getColor(R.color.v2_locationslist_nearby_stroke_alpha));
        }
        catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Formats the radius with the default locale's grouping, so 1500 reads "1,500m" in an English
   * locale.
   */
  private void updateRangeText() {
    if (txtNearbyRangeSeek!=null) {
      txtNearbyRangeSeek.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(A2DOApplication.getSettings().getGeofencingRadius()) + "m");
    }
  }

  /**
   * Also stops location updates and clears mapCentered, so the next map created starts centering
   * from scratch.
   */
  private void removeMapView() {
    if(airMapView!=null) {
        airMapView.setOnMapInitializedListener(null);
        bottomMapContainer.removeView(airMapView);
        airMapView = null;
        mapCentered = false;
        if(locationCallback!=null)
          locationClient.removeLocationUpdates(locationCallback);
      }
  }

  /**
   * Switches between three states: loading spinner, animated empty placeholder, and normal list.
   * The placeholder branch needs the location-permission-declined flag to be off, an adapter, and
   * either no displayed locations or a reload in progress.
   */
  private void updateEmptyPlaceholder() {
    // The declined flag is stored as an int; only the value 1 counts as declined.
    boolean locationPermissionDenied = AppSettings.getIntSettingOrDefault(getContext(), R.string.v2_prefs_locations_permission_declined, 0)==1;

    if (!locationPermissionDenied && ((adapter != null) && ((adapter.getDisplayedLocations()
                                                                   .size() == 0) || (adapter.isReloading())))) {
      // While loading, scrolling is locked. The placeholder is shown only when nothing is
      // displayed and in-use-only filtering is on, and the method returns before any text or
      // animation changes.
      if (adapter.isReloading() || needsRefresh) {
        loadingProgressView.setIndeterminate(true);
        loadingProgressView.setVisibility(View.VISIBLE);
        layoutManager.setScrollEnabled(false);


        if (adapter.getDisplayedLocations().getAllFetchedSectionItems().size() == 0 && A2DOApplication.getSettings().isLocationsShowInUseOnly())
          emptyPlaceholderRoot.setVisibility(View.VISIBLE);
        else
          emptyPlaceholderRoot.setVisibility(View.INVISIBLE);

        if (adapter.getDisplayedLocations().getAllFetchedSectionItems().size() == 0)
          locationPanelHint.setVisibility(View.GONE);

        return;
      }

      boolean emptyRootAlreadyVisible = (emptyPlaceholderRoot.getVisibility()==View.VISIBLE);
      locationPanelHint.setVisibility(View.GONE);


      Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.vector_emptyplaceholderbackground);
      DrawableCompat.setTint(backgroundDrawable, ContextCompat.getColor(getContext(), R.color.v2_locationslist_badge_bg));
      imgEmptyPlaceholderIcon.setBackground(backgroundDrawable);

      if (A2DOApplication.getSettings().isLocationsMapVisible())
        imgEmptyPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_emptyplaceholdernearby));
      else
        imgEmptyPlaceholderIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vector_emptyplaceholderlocation));

      // If locations exist but none are displayed, the in-use-only filter hid them, so the "none
      // in use" texts are shown.
      if (adapter.getAllLocations().size()!=0) {
        emptyPlaceholderTitleTextView.setText(R.string.v2_no_locations_in_use_title);
        emptyPlaceholderSubtitleTextView.setText(R.string.v2_no_locations_in_use_subtitle);
      }
      else if (locationPermissionDenied) {
        emptyPlaceholderTitleTextView.setText(R.string.v2_no_locations_permission_title);
        emptyPlaceholderSubtitleTextView.setText(R.string.v2_no_locations_permission_subtitle);
      }
      else {
        if (A2DOApplication.getSettings().isLocationsMapVisible())
          emptyPlaceholderTitleTextView.setText(R.string.v2_nothing_nearby_title);
        else
          emptyPlaceholderTitleTextView.setText(R.string.v2_empty_locations_title);
        emptyPlaceholderSubtitleTextView.setText(R.string.v2_empty_location_subtitle);
      }

      layoutManager.setScrollEnabled(true);

      loadingProgressView.setIndeterminate(false);
      loadingProgressView.setVisibility(View.GONE);
      emptyPlaceholderRoot.setVisibility(View.VISIBLE);

      // Plays the scale, fade and overshoot entrance only when the placeholder was not already
      // visible, so repeated calls do not restart it.
      if (!emptyRootAlreadyVisible) {
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(imgEmptyPlaceholderIcon, "scaleX", 0.85f, 1f);
        animScaleX.setDuration(550);

        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(imgEmptyPlaceholderIcon, "scaleY", 0.85f, 1f);
        animScaleY.setDuration(550);

        ObjectAnimator animFadeY = ObjectAnimator.ofFloat(imgEmptyPlaceholderIcon, "alpha", 0.3f, 1f);
        animFadeY.setDuration(550);


        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(animScaleX).with(animScaleY).with(animFadeY);
        scaleDown.setInterpolator(new OvershootInterpolator(0.9f));
        scaleDown.start();

        ObjectAnimator animFadeInTitle = ObjectAnimator.ofFloat(emptyPlaceholderTitleTextView, "alpha", 0, 1f);
        ObjectAnimator animFadeInSubtitle = ObjectAnimator.ofFloat(emptyPlaceholderSubtitleTextView, "alpha", 0, 1f);
        animFadeInTitle.setDuration(400);
        animFadeInSubtitle.setDuration(400);
        AnimatorSet fadeIn = new AnimatorSet();
        fadeIn.play(animFadeInTitle).with(animFadeInSubtitle);
        fadeIn.start();

      }

      if (Log.debugEnabled) {
        Log.debug("LOCATIONS PANEL",
                            "Empty Placeholder will show");
      }
    }
    else {
      // Normal list state: spinner off, placeholder hidden, hint shown according to
      // updateHintVisibility.
      layoutManager.setScrollEnabled(true);
      loadingProgressView.setIndeterminate(false);
      loadingProgressView.setVisibility(View.GONE);
      emptyPlaceholderRoot.setVisibility(View.INVISIBLE);
      updateHintVisibility();

      if (Log.debugEnabled) {
        Log.debug("LOCATIONS PANEL",
                            "Empty Placeholder will hide");
      }
    }

  }

  /**
   * In list mode only, writes each row's index in the first section as its display order. Only
   * rows whose order differs or that are dirty are saved and broadcast. For rows X (order 2) and Y
   * (order 1), X becomes 0 and Y becomes 1, and both are saved.
   */
  private void saveDisplayOrder() {
    if (!A2DOApplication.getSettings().isLocationsMapVisible()) {
      FetchedResultList<Location> locationDataList = adapter.getDisplayedLocations();

      if (locationDataList.getAllFetchedItems().size() > 0) {
        List<Location> itemsToNotify = new ArrayList<>();
        List<FetchedSectionItems<Location>> locations = locationDataList.getAllFetchedSectionItems();
        List<Location> items = locations.get(0).getFetchedItems();
        int index = 0;

        for (Location location : items) {
          if (location.getDisplayOrder() != index || location.isDirty()) {
            location.setDisplayOrder(index);
            location.save(A2DOApplication.getTodoDAO().getEntityManager());
            itemsToNotify.add(location);
          }

          index++;
        }

        if (itemsToNotify.size() > 0)
          BroadcastManager.notifyLocationUpdated(itemsToNotify);
      }
    }
  }


  /**
   * Returns if the map was removed before initialization finished. Toolbar, zoom controls and
   * my-location are enabled in separate try blocks, so one failure does not skip the rest.
   */
  @Override public void onMapInitialized() {
    if (airMapView == null)
      return;
    AirMapInterface mapInterface = airMapView.getMapInterface();
    if (mapInterface != null) {
      try {
        mapInterface.setMapToolbarEnabled(true);
      }
      catch (Exception ignored) {
      }
    }
    if (mapInterface != null) {
      try {
        mapInterface.setZoomControlsEnabled(true);
      }
      catch (Exception ignored) {
      }
    }

    try {
      airMapView.setMyLocationEnabled(true);
    }
    catch (Exception ignored) {}

    centerMap();
    // Balanced-accuracy updates every 5 s, delivered on the main looper, are requested only when
    // fine location is granted.
    if (A2DOApplication.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
      LocationRequest locationRequest =
                                           LocationRequest.create()
                                                          .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                                                          .setInterval(5000L);
       // The field is replaced on every map initialization; removeMapView and detach unregister
       // whichever callback is current.
       locationCallback =
        new LocationCallback() {
          @Override
          public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null) {
              android.location.Location location = locationResult.getLastLocation();
              if (location != null) {
                // In map mode a changed position triggers a full refresh; otherwise the map is
                // only centered if it has not been yet.
                boolean needsRefresh = false;
                if (A2DOApplication.getSettings().isLocationsMapVisible()) {
                  if (currentLocation == null || currentLocation.latitude !=
                                                   location.getLatitude() || currentLocation.longitude !=
                                                                               location.getLongitude())
                    needsRefresh = true;
                }
                currentLocation = new LatLng(location.getLatitude(),
                  location.getLongitude());
                // Publishes the position to the shared LocationsManager as well as keeping it
                // locally.
                LocationsManager.instance.setCurrentLocation(
                  currentLocation
                );
                if (needsRefresh) {
                  requestRefresh();
                }
                else {
                  if (!mapCentered)
                    centerMap();
                }
              }
            }
          }
        };

      locationClient.requestLocationUpdates(locationRequest,
                        locationCallback, Looper.getMainLooper());
    }
  }

  /**
   * Null before the first fix.
   */
  @Override
  public LatLng getCurrentLocation() {
    return currentLocation;
  }

  /**
   * Jumps the map, without animation, to the tapped location; in list mode the tap changes nothing
   * here.
   */
  @Override
  public void onLocationSelected(Location location) {
    if (A2DOApplication.getSettings().isLocationsMapVisible()) {
      if (airMapView != null) {
        airMapView.setCenterZoom(new LatLng(location.getLat(),
          location.getLon()),
          MAP_ZOOM_LEVEL);
      }
    }
  }


  /**
   * Posts to the UI handler and redraws only locations that are currently displayed; the others
   * resolve to NO_POSITION and are skipped.
   */
  public void notifyLocationsChanged(ArrayList<Location> locations) {
    getUiHandler().post(() -> {
      if (adapter != null) {
        for (Location location : locations) {
          int position = adapter.getDisplayedLocations()
                                .getPositionForFetchedItem(location);
          if (position != RecyclerView.NO_POSITION)
            adapter.notifyItemChanged(position);
        }
      }
    });

  }

  @Override
  public ScrollingView getChildScrollViewToAdjust() {
    return locationsRecyclerView;
  }

  @Override
  protected int getContentView() {
    return R.layout.v2_view_location_panel_fragment;
  }

  /**
   * The includeListPositions argument is not consulted. After detach, the saved snapshot is
   * returned as is.
   */
  @Override
  public Bundle getRestorableState(boolean includeListPositions) {
    if (savedState!=null)
      return savedState;

    Bundle bundle = new Bundle();

    if (layoutManager != null) {
      bundle.putParcelable("LOCATIONS_RECYCLER_VIEW",
                             layoutManager.onSaveInstanceState());
    }

    return bundle;
  }

  /**
   * Ignored when detached. While refreshes are postponed the result is only marked pending, so the
   * list is not rebuilt underneath an ongoing interaction.
   */
  @DebugLog
  @Override
  public void onReloadFinished(LocationsRecyclerAdapter.LocationListRefreshReason reason) {
    if (isAttachedToWindow()) {
      if (refreshPostponed) {
        if (Log.debugEnabled) {
          Log.debug("LOCATIONS PANEL",
                              "Refresh POSTPONED.... ");
        }
        refreshPending = true;
      }
      else {
        if (Log.debugEnabled) {
          Log.debug("LOCATIONS PANEL",
                              "Refreshing Locations List Now...");
        }
        refreshList();
      }
    }
  }

  @DebugLog
  @Override
  public void onLocationsRefreshed(LocationsRecyclerAdapter.LocationListRefreshReason reason) {

  }

  @Override
  public void onItemDragStarted(int position) {
  }

  @Override
  public void onItemDragPositionChanged(int from, int to) {
  }

  @Override
  public void onItemDragFinished(int from, int to, boolean result) {
  }

  @Override
  public void onItemDragMoveDistanceUpdated(int from, int to) {
  }

  /**
   * Creates the disposables container before setupViews, because setupViews adds the seek bar
   * subscription to it. The location client is created here, before the last-location query below.
   */
  @Override
  protected void setupContentViews() {
    unbinder = ButterKnife.bind(this, getMainRootView());
    visibilitySubject = PublishSubject.create();
    locationClient = LocationServices.getFusedLocationProviderClient(getContext());
    
    disposables = new CompositeDisposable();
    // Both handlers below are observed on the main thread, because they launch activities or push
    // to the visibility subject.
    disposables.add(RxBus.instance.asObservable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(event -> {
                                  if (event instanceof EventCreateNewLocation) {
                                    onEventNewLocationWanted((EventCreateNewLocation) event);
                                  }
                                }, error -> {
                                    Log.error("BUS", "Locations New Error: " + error);
                                  })
    );

    disposables.add(RxBus.instance.asObservable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(event -> {
                                  if (event instanceof EventPermissionsRequestResult) {
                                    onPermissionsResult((EventPermissionsRequestResult) event);
                                  }


                                }, error -> Log.error("BUS", "Task Editor Permission Error: " + error))
    );

    // These handlers run on the io scheduler; each one either only sets flags or posts its UI work
    // to the UI handler.
    disposables.add(RxBus.instance.asObservable()
                                .observeOn(Schedulers.io())
                                .subscribe(event -> {
                                  if (event instanceof EventSearchTextChanged) {
                                    onEventSearchTextChanged((EventSearchTextChanged) event);
                                  }
                                  else if (event instanceof AbstractEventLocationType) {
                                    onEventLocationChanged((AbstractEventLocationType) event);

                                  } else if (event instanceof EventSyncType) {
                                    onEventSyncStatusChanged((EventSyncType) event);
                                  }

                                }, error -> Log.error("BUS", "Locations Panel Error: " + error))
    );


      // Collapses bursts of task and panel events into one requestRefresh 1.5 s after the last
      // one. Task updates count only if they are TASKS_UPDATED events whose changed fields include
      // 12 or 22.
      disposables.add(RxBus.instance.asObservable()
                                .observeOn(Schedulers.io())
                                .filter(event ->  (event instanceof EventTaskListDidReload ||
                                  (event instanceof EventLocationsPanelOpened) ||
                                  (event instanceof AbstractEventProjectView) ||
                                  ((event instanceof AbstractEventTaskType) &&
                                   ((StringUtils.containsIgnoreCase(((AbstractEventTaskType) event).getEventType(),
                                                                                  new String[]{"TASKS_UPDATED"})) &&
                                    (((AbstractEventTaskType) event).getChangedFields().contains(12) || ((AbstractEventTaskType) event).getChangedFields().contains(22))))))
                                .debounce(1500, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(e -> requestRefresh())
      );

    // Visibility emissions pass only while a refresh is needed or the map is on. If setup has not
    // finished or the adapter is reloading, the current visibility is re-emitted after 100 ms and
    // goes through the filter and debounce again. Otherwise the panel refreshes and the map is
    // shown or removed.
    disposables.add(visibilitySubject.filter(visible -> needsRefresh || A2DOApplication.getSettings().isLocationsMapVisible())
                                  .debounce(100, TimeUnit.MILLISECONDS)
                                  .observeOn(AndroidSchedulers.mainThread())
                                  .subscribe(visible -> {
                                    if (!initialized || adapter.isReloading()) {
                                      if (refreshDisposable != null)
                                        refreshDisposable.dispose();
                                      refreshDisposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                                                                    .subscribe(t -> visibilitySubject.onNext(panelVisible));
                                    }
                                    else if (initialized) {
                                  initViews();
                                  refreshMapState();
                                }
                              }));

    // Seeds the position from the last known fix, using the same refresh-or-center logic as the
    // update callback. The success listener is tied to the context, which must be an Activity.
    if (A2DOApplication.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
      locationClient.getLastLocation()
                               .addOnSuccessListener((Activity) getContext(), location -> {
                                 if (location != null) {
                                   boolean needsRefresh = false;
                                   if (A2DOApplication.getSettings().isLocationsMapVisible()) {
                                     if (currentLocation == null || currentLocation.latitude != location.getLatitude() ||
                                          currentLocation.longitude != location.getLongitude())
                                       needsRefresh = true;
                                   }
                                   currentLocation = new LatLng(location.getLatitude(),
                                     location.getLongitude());
                                   LocationsManager.instance.setCurrentLocation(
                                     currentLocation
                                   );

                                if (needsRefresh) {
                                  requestRefresh();
                                }
                                else {
                                  if (!mapCentered)
                                    centerMap();
                                }
                              }
                            });
    }

    setupViews();
  }

  public LocationsPanelRelativeLayout(Context context,
                                      AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LocationsPanelRelativeLayout(Context context,
                                      AttributeSet attrs,
                                      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Reports manual-sort mode as pending work, because the order is saved only on leaving manual
   * sort or before creating a location.
   */
  public boolean hasPendingUpdates() {
    if (adapter!=null)
      return adapter.isManualSortEnabled();
    else
      return false;
  }

  /**
   * Runs only when the panel is dirty; any exception is swallowed, and needsRefresh then stays as
   * it was.
   */
  public void initViews() {
      if (needsRefresh) {
        try {
          updateEmptyPlaceholder();
          performRefresh();
        }
        catch (Exception ignored) { }
      }
  }

  /**
   * The range arrives in metres (progress + offset). It is saved, the label and circle are
   * updated, and other components are notified.
   */
  private void setNearbyRange(int range) {
    A2DOApplication.getSettings().setGeofencingRadius(range);
    updateRangeText();
    drawMapOverlays();
    BroadcastManager.notifyNearbyRangeChanged();
  }

  /**
   * The argument means "animate", not visibility; the stored map setting decides whether the area
   * is shown or hidden.
   */
  @DebugLog
  private void setMapVisible(boolean visible) {
    if (A2DOApplication.getSettings().isLocationsMapVisible()) {
      showMapArea(visible);
    }
    else {
      hideMapArea(visible);
    }
  }

  /**
   * Runs on the io scheduler. Added or removed locations mark the panel dirty and trigger the
   * refresh pipeline at once; plain updates only mark it dirty for the next trigger.
   */
  @DebugLog
  public void onEventLocationChanged(
    AbstractEventLocationType event) {
    if (StringUtils.containsIgnoreCase(event.getEventType(),
      new String[]{"MESSAGE_LOCATION_UPDATED",
      "MESSAGE_LOCATION_ADDED",
      "MESSAGE_LOCATION_REMOVED"})) {
      BroadcastManager.recordChangeTime();

      if (StringUtils.containsIgnoreCase(event.getEventType(),
        new String[]{"MESSAGE_LOCATION_ADDED",
        "MESSAGE_LOCATION_REMOVED"})) {
        needsRefresh = true;
        visibilitySubject.onNext(panelVisible);
      }
      else {
        needsRefresh = true;
      }
    }
  }

  /**
   * Saves any manual ordering before the editor opens.
   */
  public void onEventNewLocationWanted(
    EventCreateNewLocation event) {
    if ((adapter != null) && (adapter.isManualSortEnabled())) {
      saveDisplayOrder();
    }
    getContext().startActivity(Bundler.locationAddEditActivity().toIntent(getContext()));
  }


  public void onEventSearchTextChanged(
    EventSearchTextChanged event) {
    // The event arrives on the io scheduler, so filtering is moved to the UI handler.
    getUiHandler().post(() -> {
      if (adapter != null)
        applySearchFilter();
    });
  }

  /**
   * After an incremental sync that only added lists, added items or changed locations, the list is
   * marked dirty and, unless manual sort is on, the refresh pipeline is triggered. Any other sync
   * with a full sync or additions only marks it dirty. Example: listsAdded 1 with nothing moved or
   * deleted triggers a refresh, while the same with remoteMoved 1 only sets the flag.
   */
  public void onEventSyncStatusChanged(EventSyncType event) {
    if (StringUtils.containsIgnoreCase(event.getEventType(),
      new String[]{"SYNC_END"})) {
      SyncResult syncResult = event.getSyncResult();
      if (!syncResult.fullSync && ((syncResult.listsAdded>0) || (syncResult.localAdded > 0) || (syncResult.locationsChanged>0)) && syncResult.listsMoved==0 && syncResult.remoteMoved==0 && syncResult.localDeleted==0) {
        if (adapter.isManualSortEnabled()) {
          needsRefresh = true;
        }
        else {
          needsRefresh = true; // force panel refresh
          visibilitySubject.onNext(panelVisible);
        }
      }
      else if (syncResult.fullSync || (syncResult.localAdded > 0) ||
               (syncResult.locationsChanged>0) || (syncResult.listsAdded>0)) {
        needsRefresh = true;
      }
    }
  }

  /**
   * Teardown order matters: the state snapshot is taken while the layout manager still exists, and
   * timers, location updates and bus subscriptions stop before the recycler helpers are released
   * and the views unbound.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    savedState = getRestorableState(true);

    if (refreshDisposable!=null)
      refreshDisposable.dispose();

    if (locationCallback!=null && locationClient!=null)
      locationClient.removeLocationUpdates(locationCallback);

    // clear disposes the current subscriptions; setupContentViews creates a new container anyway.
    disposables.clear();

    if (dragDropManager != null) {
      try {
        dragDropManager.release();
        dragDropManager = null;
      }
      catch (Exception ignored) {}
    }
    if (touchGuardManager != null) {
      try {
        touchGuardManager.release();
        touchGuardManager = null;
      }
      catch (Exception ignored) {}
    }
    if (locationsRecyclerView != null) {
      locationsRecyclerView.setItemAnimator(null);
      locationsRecyclerView.setAdapter(null);
      locationsRecyclerView.setLayoutManager(null);
      locationsRecyclerView = null;
    }
    // Releases the whole wrapper chain around the base adapter created by the drag-drop manager.
    if (wrappedAdapter != null) {
      WrapperAdapterUtils.releaseAll(wrappedAdapter);
      wrappedAdapter = null;
    }
    if (adapter!=null) {
      adapter.setListener(null);
    }

    adapter = null;
    layoutManager = null;

    unbinder.unbind();
  }

  /**
   * Does nothing for a null bundle or before setupViews has created the layout manager.
   */
  @Override
  public void restoreRestorableState(Bundle bundle) {
    if (bundle!=null && layoutManager!=null) {
      Parcelable parcelable =
                               bundle.getParcelable("LOCATIONS_RECYCLER_VIEW");

      if (parcelable!=null)
        layoutManager.onRestoreInstanceState(parcelable);
    }
  }

  public void setLocationsPanelListener(ILocationsPanelListener listener) {
    this.panelListener = listener;

    // The earlier request in setupViews returns early while the listener is null, so the
    // permission check is repeated here.
    requestLocationPermission();
  }

  /**
   * Reapplies search selections, then stops any fling and locks scrolling around
   * notifyDataSetChanged before updating the placeholder, icons and map.
   */
  @DebugLog
  public void refreshList() {
    refreshPending = false;
    applySearchFilter();
    locationsRecyclerView.stopScroll();
    layoutManager.setScrollEnabled(false);
    try {
      adapter.notifyDataSetChanged();
    }
    catch (Exception ignored) {
    }
    layoutManager.setScrollEnabled(true);
    updateEmptyPlaceholder();
    updateToolbarIcons();
    centerMap();
  }

  /**
   * Fast path: when the panel is visible, has locations, is not dirty and is not reloading, only
   * usage is updated and no reload happens. Every other case marks the panel dirty and goes to
   * performRefresh.
   */
  public void requestRefresh() {
    if (panelVisible) {
      if (adapter != null && adapter.getAllLocations().size() != 0 && !needsRefresh && !adapter.isReloading()) {
        adapter.updateUsage(true, null);
        return;
      }
    }
    needsRefresh = true;
    performRefresh();
  }


  /**
   * Reloads only when the panel is visible and already dirty; otherwise it only sets the dirty
   * flag, and a later call or visibility emission does the work. Any exception leaves the panel
   * dirty.
   */
  @DebugLog
  public void performRefresh() {
    if (Log.debugEnabled) {
      Log.debug("LOCATIONS PANEL",
                          "Location Panel Visible [" + panelVisible + "] Needs To Refresh [" + needsRefresh + "]");
    }

    try {
      if (!panelVisible || !needsRefresh) {
        needsRefresh = true;
      }
      else {
        getUiHandler().post(() -> {
           try {
                updateEmptyPlaceholder();
             } catch (Exception e) {
                e.printStackTrace();
             }
        });
        // While the adapter is still reloading, it retries every 500 ms and keeps needsRefresh
        // true.
        if (adapter.isReloading()) {
          if (Log.debugEnabled) {
            Log.debug("LOCATIONS PANEL",
                                ".... busy loading, will try again in a bit");
          }
          getUiHandler().postDelayed(() -> {
            try {
               performRefresh();
            } catch (Exception e) {
            e.printStackTrace();
            }
          }, 500);
        }
        else {
          // Cleared before the reload starts, so events that arrive during it can mark the panel
          // dirty again.
          needsRefresh = false;
          adapter.reloadLocations(LocationsRecyclerAdapter.LocationListRefreshReason.DATA_CHANGED);
        }
      }
    }
    catch (Exception error) {
      needsRefresh = true;
    }
  }

  /**
   * Emits only on a real change; the visibility pipeline then refreshes and shows or removes the
   * map.
   */
  @DebugLog
  public void setPanelIsVisible(boolean visible) {
    if (this.panelVisible!=visible) {
      this.panelVisible = visible;
      visibilitySubject.onNext(visible);
    }
  }

  /**
   * When postponing ends and a reload finished in the meantime, the list is rebuilt on the UI
   * handler and errors are swallowed.
   */
  public void setPostponeRefreshes(boolean postpone) {
    if (this.refreshPostponed != postpone) {
      refreshPostponed = postpone;
      if ((!postpone) && (refreshPending)) {
        getUiHandler().post(() -> {
          try {
           refreshList();
          }
          catch (Exception ignored) {
          }
        });
      }
    }
  }

  /**
   * Any permission result marks the panel dirty and triggers the refresh pipeline, whether or not
   * access was granted.
   */
  private void onPermissionsResult(EventPermissionsRequestResult e) {
    needsRefresh = true;
    visibilitySubject.onNext(panelVisible);
  }

  /**
   * Requires setupViews to have created the adapter.
   */
  @Override
  public void setTaskResultProvider(ITaskResultProvider provider) {
    adapter.setTaskResultProvider(provider);
  }

  /**
   * Entering manual sort hides the hint; leaving it restores the hint and saves the new order.
   */
  public boolean toggleManualSort() {
    boolean result = adapter.toggleManualSort();

    if (result)
      locationPanelHint.setVisibility(View.GONE);
    else {
      updateHintVisibility();
      saveDisplayOrder();
    }

    return result;
  }

  private void doNothing() {
  }

  /**
   * Slides the area down by the map height plus 1 dp, so it ends fully off its bottom edge, and
   * drops the map when the slide ends. Duration 0 hides it instantly.
   */
  private void hideMapArea(boolean animated) {
      mapPositioned = false;
    int translateTo = (int) getResources().getDimension(R.dimen.bottom_map_height) + AppTools.dpToPx(getContext(), 1.0F);
    int duration = animated ? 250 : 0;

    getUiHandler().post(() -> {

      if (bottomMapArea!=null) {
        bottomMapArea.animate()
                     .translationY(translateTo)
                     .setDuration(duration)
                     .withEndAction(() -> removeMapView())
                     .start();
      }
    });
  }

  /**
   * Creates a new map first, then slides the area back to its resting position.
   */
  @DebugLog
  private void showMapArea(boolean animated) {
    int duration = animated ? 250 : 0;
    getUiHandler().post(() -> {
      createMapView();
      if (bottomMapArea!=null) {
        bottomMapArea.animate()
                     .translationY(0)
                     .setDuration(duration)
                     .start();
      }
    });
  }


  /**
   * Posted to the UI handler. Only rows that are displayed are redrawn; hidden selected items are
   * just deselected.
   */
  public void clearSelection() {
    getUiHandler().post(() -> {
      for (Location item : adapter.getAllLocations().getAllFetchedItems()) {
        if (item.isSelected()) {
          item.setSelected(false);
          int position = adapter.getDisplayedLocations().getPositionForFetchedItem(item);
          if (position != RecyclerView.NO_POSITION)
            adapter.notifyItemChanged(position);
        }
      }

      locationsSelected = false;
    });
  }

  /**
   * The hint stays visible until the user has tapped a location once, and only while at least one
   * location exists.
   */
  public void updateHintVisibility() {
    if ((!A2DOApplication.getSettings().isTappedLocationOnce()) &&
        ((adapter.getAllLocations() != null) && (adapter.getAllLocations().size() != 0))) {

      locationPanelHint.setVisibility(View.VISIBLE);
    }
    else {
      locationPanelHint.setVisibility(View.GONE);
    }

  }
}
