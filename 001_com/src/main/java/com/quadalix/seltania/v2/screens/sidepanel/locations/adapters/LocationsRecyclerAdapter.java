/*
 * Shows saved locations in a RecyclerView and lets the user tap, edit, delete and, with manual
 * sort on, drag them. reloadLocations reads locations from the DAO on a background task, then
 * applyLocations recounts how many open tasks use each one, can keep only in-use locations, and
 * can sort them by distance from the listener's position before writing the result into
 * displayedLocations. allLocations keeps the unfiltered list, so updateUsage can rebuild the
 * displayed rows later without another DAO read. Adapter positions index only the first section of
 * displayedLocations, and the listener hears when a reload ends and when data is refreshed.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations.adapters;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.google.android.gms.maps.model.LatLng;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.LocationGroupSection;
import com.quadalix.seltania.svc.broadcastevents.uievents.locations.EventLocationSelection;
import com.quadalix.seltania.v2.screens.sidepanel.locations.viewholders.ILocationViewHolderActions;
import com.quadalix.seltania.v2.screens.sidepanel.locations.viewholders.LocationViewHolder;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultProvider;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

import hugo.weaving.DebugLog;

import in.workarounds.bundler.Bundler;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements both the drag callbacks of the advrecyclerview library and the row actions that each
 * LocationViewHolder calls back into.
 */
public class LocationsRecyclerAdapter extends RecyclerView.Adapter<LocationViewHolder> implements DraggableItemAdapter<LocationViewHolder>, ILocationViewHolderActions {

    private static final String TAG = "LocationsPanelAdapter";
    /**
     * Unfiltered list from the last reload; updateUsage rebuilds the displayed rows from this list
     * rather than from displayedLocations.
     */
    private FetchedResultList<Location> allLocations = new FetchedResultList<>();
    /**
     * The rows on screen; applyLocations updates it through replaceWith, and only onError assigns
     * a new object to the field.
     */
    private FetchedResultList<Location> displayedLocations = new FetchedResultList<>();
    /**
     * Passed to every bound holder and required by onCheckCanStartDrag, so dragging works only
     * while it is true.
     */
    private boolean manualSortEnabled;
    private ITaskResultProvider taskResultProvider;
    private LocationRecyclerAdapterListener listener;
    /**
     * Set when reloadLocations starts and cleared by onDataLoaded, which is posted after the
     * background load succeeds or fails.
     */
    private boolean reloading;
    private final Context context;
    /**
     * Bound to the main looper so that publish can queue onDataLoaded on the UI thread.
     */
    private android.os.Handler mainHandler;

    public LocationsRecyclerAdapter(Context context) {
        this.context = context;
        this.mainHandler = new android.os.Handler(Looper.getMainLooper());

        // The context must also implement ITaskResultProvider; any other context makes this cast
        // throw ClassCastException.
        setTaskResultProvider((ITaskResultProvider) context);
    }

    @Override
    public int getItemCount() {
        return getDisplayedLocations().size();
    }

    @Override
    public long getItemId(int position) {
        Location l = getLocationAt(position);

        // A missing location gives id 0 instead of failing.
        if (l != null) {
            return l.getPk();
        }

        return 0;
    }

    public Location getLocationAt(int pos) {
        // Looks only at section item 0, so a list that has no section items fails on get(0) here.
        return getDisplayedLocations().getAllFetchedSectionItems().get(0).getFetchedItem(pos);
    }

    public FetchedResultList<Location> getDisplayedLocations() {
        return displayedLocations;
    }


    public FetchedResultList<Location> getAllLocations() {
        return allLocations;
    }

    public LocationRecyclerAdapterListener getListener() {
        return listener;
    }

    public ITaskResultProvider getTaskResultProvider() {
        return taskResultProvider;
    }

    public boolean isReloading() {
        return reloading;
    }

    public boolean isManualSortEnabled() {
        return manualSortEnabled;
    }

    public void setTaskResultProvider(ITaskResultProvider taskResultProvider) {
        this.taskResultProvider = taskResultProvider;
    }

    @DebugLog
    public void onDataLoaded() {
        // Runs on the main thread, either posted from publish or called directly by setLocations
        // when notify is true, and always reports DATA_CHANGED.
        reloading = false;
        if (listener != null) {
            listener.onLocationsRefreshed(LocationListRefreshReason.DATA_CHANGED);
        }
    }

    public boolean toggleManualSort() {
        manualSortEnabled = !manualSortEnabled;
        // Rebinds every row so that each holder receives the new manualSortEnabled value.
        notifyDataSetChanged();

        // beginOperation and endOperation alternate with the flag, so each time sorting is turned
        // on it is paired with a later end when it is turned off.
        if (manualSortEnabled) A2DOApplication.getInstance().beginOperation("Manually sorting Locations");
        else A2DOApplication.getInstance().endOperation("Manually sorting Locations");
        return manualSortEnabled;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(parent);
    }

    public enum LocationListRefreshReason {
        DATA_CHANGED
    }

    @DebugLog
    public void reloadLocations(final LocationListRefreshReason reason) {
        // Stays true until the posted onDataLoaded runs, whether the load succeeds or fails.
        reloading = true;
        // Loading runs off the main thread. setLocations runs in onSuccess on the main thread with
        // notify false, so the listener hears about it only through the mainHandler post in publish.
        new RTAsyncTask() {
            FetchedResultList<Location> result;

            @Override
            protected void onError(Throwable error) {
                Log.error(TAG, error.getMessage());
                // After an error the rows become an empty list and allLocations is emptied through
                // publish; notifyDataSetChanged is not called on this path.
                displayedLocations = new FetchedResultList<>();
                publish(new FetchedResultList<>());
            }

            @Override
            protected void doInBackground() throws Throwable {
                Log.info("LOCATIONS PANEL", "IN BG reloading locations...");
                // Loads every stored location into one LocationGroupSection, which is the only
                // section that applyLocations and getLocationAt read.
                Collection<Location> locations = A2DOApplication.getTodoDAO().getLocations(false);

                result = new FetchedResultList<>();
                result.getAllFetchedSections().add(new LocationGroupSection());
                FetchedSectionItems<Location> locationGroup = new FetchedSectionItems<>();

                for (Location l : locations) {
                    if (!result.contains(l))
                        locationGroup.addFetchedItem(l);
                }
                // The flat item list and the section's item list are both filled, because
                // applyLocations reads the section while contains and size may use the flat list.
                result.getAllFetchedItems().addAll(locationGroup.getFetchedItems());
                result.getAllFetchedSectionItems().add(locationGroup);

                // An empty result keeps no empty section.
                if (result.getAllFetchedItems().size() == 0 && result.getAllFetchedSections().size() == 1) {
                    result.getAllFetchedSections().clear();
                    result.getAllFetchedSectionItems().clear();
                }
            }

            @Override
            protected void onSuccess() {
                // updateUsage is true so the counts come from the task provider's current list,
                // and notify is false because publish informs the listener.
                setLocations(result, true, null, false);
                // Needed after setLocations because applyLocations changes displayedLocations
                // without telling the RecyclerView.
                notifyDataSetChanged();
                publish(result);
            }

            @Override
            protected void onFinished() {
                // Passes on the reason that reloadLocations was called with, whatever the outcome
                // of the load.
                if (listener != null)
                    listener.onReloadFinished(reason);
            }

            private void publish(FetchedResultList<Location> locations) {
                Log.info(TAG, "Replacing dataset");
                // allLocations and displayedLocations are both filled from the same result, so
                // both stay in step.
                allLocations = locations;
                // Posting delays onDataLoaded until the current main-thread work, including
                // notifyDataSetChanged, has finished.
                mainHandler.post(() -> onDataLoaded());
            }
        }.execute();
    }

    @Override
    public void onLocationClick(Location location) {
        // Records that the user has tapped a location at least once.
        A2DOApplication.getSettings().setTappedLocationOnce(true);
        // The event carries the location's selected flag as it stands now; the listener is told
        // after the event is posted.
        RxBus.instance.post(new EventLocationSelection(location, location.isSelected()));

        if (listener != null)
            listener.onLocationSelected(location);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Reorders only section 0 of displayedLocations; allLocations keeps its order, so the next
        // applyLocations rebuilds the rows in that order.
        getDisplayedLocations().moveFetchedItem(0, 0, fromPosition, toPosition);
    }

    @Override
    public void onEdit(Location location) {
        // Opens the add/edit screen with this location passed through the Bundler intent.
        context.startActivity(Bundler.locationAddEditActivity().setLocation(location).toIntent(context));
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        // Wires the row's tap, edit and delete callbacks back to this adapter before binding.
        holder.setActions(this);
        holder.bindLocation(getLocationAt(position), manualSortEnabled, A2DOApplication.getSettings().isLocationsMapVisible());

        // drag state bits: STATE_FLAG_IS_UPDATED marks an update, STATE_FLAG_IS_ACTIVE an active item
        int flags = holder.getDragStateFlags();
        // The background changes only when the drag state has been updated: the active, dragged
        // row gets the list color and the others become transparent.
        if ((flags & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
            int bgcolor = ((flags & Draggable.STATE_FLAG_IS_ACTIVE) != 0)
                    ? R.color.v2_locationslist_bg : R.color.color_transparent;

            holder.groupContainer.setBackgroundResource(bgcolor);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(LocationViewHolder holder, int position, int x, int y) {
        // Dragging needs the map hidden, manual sort on, a visible handle, and the touch point
        // inside the handle.
        return !A2DOApplication.getSettings().isLocationsMapVisible() && manualSortEnabled && holder.dragHandle.getVisibility() == View.VISIBLE && ViewUtils.containsPoint(holder.dragHandle, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(LocationViewHolder holder, int position) {
        return null;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop position is accepted, so an item can move anywhere within the list.
        return true;
    }

    /**
     * getCurrentLocation returning null turns off the distance sort in applyLocations.
     */
    public interface LocationRecyclerAdapterListener {
        void onReloadFinished(LocationListRefreshReason reason);

        void onLocationsRefreshed(LocationListRefreshReason reason);

        void onLocationSelected(Location location);

        LatLng getCurrentLocation();
    }

    public void setListener(LocationRecyclerAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Gives access to the library's drag-state constants through a short name.
     */
    private interface Draggable extends DraggableItemConstants {
    }

    /**
     * Counts open tasks that reference the location. Each task counts once for direct use, and a
     * task with a nonzero type also adds its dynamic child tasks that use it. A task that uses the
     * location directly and has two such children adds 3.
     */
    private int countTasksUsingLocation(Location location, FetchedResultList<Task> taskResultList) {
        int used = 0;

        for (Task task : taskResultList.getAllFetchedItems()) {
            // Completed tasks never add to the count, including their child tasks.
            if (task.isCompleted()) continue;

            if (task.getLocationsCount() > 0) {
                if (task.doesUseLocation(location))
                    used++;
            }

            if (task.getTaskType() != 0) {
                if (task.getDynChildTaskCount() > 0) {
                    used += task.getDynLocationsCountOfChildTasksUsingLocation(location);
                }
            }
        }

        return used;
    }

    /**
     * This recomputes usage on the current allLocations. The listener is told only when notify
     * is true.
     */
    public synchronized void updateUsage(final boolean notify,
                                         final FetchedResultList<Task> fetchedTasks) {
        // A null fetchedTasks makes applyLocations take the task list from the provider instead.
        setLocations(allLocations, true, fetchedTasks, notify);
    }

    @DebugLog
    public synchronized void setLocations(final FetchedResultList<Location> locations,
                                          final boolean updateUsage,
                                          final FetchedResultList<Task> fetchedTasksList,
                                          final boolean notify) {

        applyLocations(locations, updateUsage, fetchedTasksList);

        // With notify false the caller is responsible for informing the listener, as
        // reloadLocations does through publish.
        if (notify) onDataLoaded();
    }

    @DebugLog
    public synchronized void applyLocations(FetchedResultList<Location> locations,
                                            final boolean updateUsage,
                                            FetchedResultList<Task> fetchedTasksList) {
        // The setting is read again on every call, so turning it on or off takes effect at the
        // next setLocations or updateUsage.
        boolean showOnlyInUseLocations = A2DOApplication.getSettings().isLocationsShowInUseOnly();

        // Takes a snapshot of the provider's current task results, but only when usage is being
        // recounted and no list was passed in.
        if (fetchedTasksList == null && updateUsage && getTaskResultProvider() != null)
            fetchedTasksList = new FetchedResultList<>(getTaskResultProvider().getTaskResults());

        FetchedResultList<Location> filteredList;

        // A new single-section list is built only when filtering or recounting; otherwise the
        // input list itself is used.
        if (showOnlyInUseLocations || updateUsage) {
            filteredList = new FetchedResultList<>();
            filteredList.getAllFetchedSections().add(new LocationGroupSection());
            FetchedSectionItems<Location> locationGroup = new FetchedSectionItems<>();

            // Reads only the first section, so an input list with no section items gives an empty
            // result.
            if (locations.getAllFetchedSectionItems().size() > 0) {
                for (Location l : locations.getAllFetchedSectionItems().get(0).getFetchedItems()) {
                    if (updateUsage) {
                        if (fetchedTasksList != null) {
                            int usage = countTasksUsingLocation(l, fetchedTasksList);

                            if (usage != 0) {
                                l.setUsedByTaskList(true);
                                l.setLocationUsedCount(usage);
                            } else {
                                l.setUsedByTaskList(false);
                                l.setLocationUsedCount(0);
                            }
                        } else {
                            // Without any task list every location is marked unused, so counts
                            // from an earlier call do not carry over.
                            l.setUsedByTaskList(false);
                            l.setLocationUsedCount(0);
                        }
                    }
                    // With in-use filtering on, a location with usage 0 is dropped; with it off,
                    // every location is kept, subject to the contains check.
                    if ((!showOnlyInUseLocations || l.isUsedByTaskList()) && !filteredList.contains(l))
                        locationGroup.addFetchedItem(l);
                }
            }

            filteredList.getAllFetchedItems().addAll(locationGroup.getFetchedItems());
            filteredList.getAllFetchedSectionItems().add(locationGroup);
        } else filteredList = locations;


        // The distance sort runs only when the map is visible and the listener reports a position;
        // otherwise the rows keep the filtered order.
        if (A2DOApplication.getSettings().isLocationsMapVisible() && listener != null && listener.getCurrentLocation() != null) {
            LatLng center = listener.getCurrentLocation();

            // The new list copies the sections and metadata, but its flat item list keeps the
            // filtered order; only the per-section lists below are sorted.
            FetchedResultList<Location> sortedOnDistanceList = new FetchedResultList<>();
            sortedOnDistanceList.getAllFetchedItems().addAll(filteredList.getAllFetchedItems());
            sortedOnDistanceList.getAllFetchedSections().addAll(filteredList.getAllFetchedSections());
            sortedOnDistanceList.getExtraFetchedStorage().addAll(filteredList.getExtraFetchedStorage());
            sortedOnDistanceList.setTimeOfFetch(filteredList.getTimeOfFetch());
            sortedOnDistanceList.getExtraFetchedMetaData().putAll(filteredList.getExtraFetchedMetaData());

            for (FetchedSectionItems<Location> sectionItems : filteredList.getAllFetchedSectionItems()) {
                // The sort works on a copy of each section list, so the lists inside filteredList
                // are not reordered.
                FetchedSectionItems<Location> clonedSectionItems = new FetchedSectionItems<>();
                clonedSectionItems.getFetchedItems().addAll(sectionItems.getFetchedItems());

                // A lone item is never compared, so its distance is set here; in larger sections
                // the comparator sets each distance as it compares.
                if (clonedSectionItems.getFetchedItems().size() == 1) {
                    Location l = clonedSectionItems.getFetchedItem(0);
                    l.setDistanceFromUser(LocationsUtil.calculateDistance(l.getLat(), l.getLon(), center.latitude, center.longitude));
                } else {
                    Collections.sort(clonedSectionItems.getFetchedItems(), new Comparator<Location>() {
                        @Override
                        public int compare(Location location, Location location2) {
                            location.setDistanceFromUser(LocationsUtil.calculateDistance(location.getLat(), location.getLon(), center.latitude, center.longitude));
                            location2.setDistanceFromUser(LocationsUtil.calculateDistance(location2.getLat(), location2.getLon(), center.latitude, center.longitude));

                            // Sorts in ascending order, nearest first. For example, locations 5 km
                            // and 2 km away end up in the order 2 km then 5 km.
                            if (location.getDistanceFromUser() > location2.getDistanceFromUser()) return 1;
                            if (location.getDistanceFromUser() < location2.getDistanceFromUser()) return -1;
                            return 0;
                        }
                    });
                }

                sortedOnDistanceList.getAllFetchedSectionItems().add(clonedSectionItems);
            }
            // Rows read section 0, so the order shown comes from the sorted section copies.
            displayedLocations.replaceWith(sortedOnDistanceList);
        } else {
            displayedLocations.replaceWith(filteredList);
        }
    }

    @Override
    public void onDelete(final Location location) {
        // Asks for confirmation first, using the location's title in the message.
        new MaterialDialog.Builder(context)
                .content(R.string.v2_ask_delete_location, location.getTitle())
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        // Only the positive button deletes; the negative button and any other
                        // action do nothing.
                        if (action == DialogAction.POSITIVE) {
                            // The DAO delete runs in the background while a progress dialog is
                            // shown.
                            AppTools.runInBackgroundWithProgress(context, new AppTools.BackgroundUIOPeration() {
                                @Override
                                public String getMessage() {
                                    return context.getString(R.string.please_wait_dots);
                                }

                                @Override
                                public String getTitle() {
                                    return context.getString(R.string.deleting_location, location.getTitle());
                                }

                                @Override
                                public Object run() throws Throwable {
                                    A2DOApplication.getTodoDAO().deleteLocation(location, true, false, true);
                                    Thread.sleep(300);
                                    return null;
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // A failed delete shows the error message in a dialog.
                                    AppTools.showErrorDialog(context, t.getMessage());
                                }

                                @Override
                                public void onSuccess(Object o) {
                                }
                            });
                        } else if (action == DialogAction.NEGATIVE) {
                            // dismissed without deleting
                        }
                    }
                })
                .show();
    }
}
