/*
 * Holds the page's location rows. It loads them from the DAO in a background task and marks each
 * one as selected or not for the given task. Selection is stored on the Location objects
 * themselves; rows toggle it, and the adapter reports toggles, deletions and finished loads
 * through Callback. The task's stored locations string is kept so the current selection can be
 * compared with it.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.location;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.utils.LocationsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocationsListAdapter extends RecyclerView.Adapter<LocationsPageListItem> implements LocationsPageListItem.ItemEventsListener {

    public interface Callback {
        void onSelectionChanged();

        void onLocationUpdated(Location location);

        void onLocationRemoved(Location location);

        void onLocationsLoaded();
    }

    private Callback callback;
    private List<Location> locations = new ArrayList<>();
    /**
     * Stored locations string of the last loaded task, set at the start of each loadLocations
     * call; hasSelectionChanged compares the formatted selection with it.
     */
    private String taskLocationsKey;
    /**
     * Whether the last load had a task. New rows allow swipe-to-delete only when it is true.
     */
    private boolean hasTask;

    LocationsListAdapter(Callback callback) {
        // Ids come from each location's pk, so pks must differ between rows for RecyclerView to
        // match rows across full refreshes.
        setHasStableIds(true);
        this.callback = callback;
    }

    public void addLocation(Location location) {
        location.setSelected(true);
        locations.add(location);
        // The new row goes last: with 3 rows it lands at position 3, which is getItemCount() - 1
        // after the add.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public long getItemId(int position) {
        return locations.get(position).getPk();
    }

    public void deselectAll() {
        for (Location loc : getSelectedLocations())
            loc.setSelected(false);
        // Only selected rows change, but the full refresh rebinds every row.
        notifyDataSetChanged();
    }

    public List<Location> getSelectedLocations() {
        // Builds a new list in row order on each call; the list is empty, not null, when nothing
        // is selected.
        List<Location> result = new ArrayList<>();
        if (locations.size() > 0) {
            for (Location loc : locations)
                if (loc.isSelected())
                    result.add(loc);
        }
        return result;
    }

    public boolean hasSelectionChanged() {
        return !taskLocationsKey.equals(LocationsUtil.formatLocations(getSelectedLocations()));
    }

    public void loadLocations(@Nullable Task task) {
        // The key and swipe flag are set before the load starts, so they already reflect the new
        // task while the old rows are still shown.
        hasTask = task != null;
        taskLocationsKey = task == null ? "" : task.getLocations();
        // Locations are read in the background, then the list is replaced on completion
        new RTAsyncTask() {
            Collection<Location> loaded = null;
            @Override
            protected void doInBackground() throws Throwable {
                loaded = A2DOApplication.getTodoDAO().getLocations(false);

                // With no task, selection flags are left as the DAO returns them.
                if (task != null) {
                    for (Location loc : loaded)
                        loc.setSelected(task.doesUseLocation(loc));
                }
            }

            @Override
            protected void onSuccess() {
                // The whole list is replaced before the callback, so the page refreshes its hint
                // and clear item against the new rows.
                locations.clear();
                if (loaded != null)
                    locations.addAll(loaded);
                notifyDataSetChanged();
                if (callback != null)
                    callback.onLocationsLoaded();
            }
        }.execute();
    }

    @Override
    public void onItemDeleted(LocationsPageListItem item) {
        // A holder that has no adapter position is ignored. Otherwise the location is removed from
        // this adapter's list and the callback is told.
        if (item.getAdapterPosition() != RecyclerView.NO_POSITION) {
            locations.remove(item.getLocation());
            notifyItemRemoved(item.getAdapterPosition());
            if (callback != null)
                callback.onLocationRemoved(item.getLocation());
        }
    }

    @Override
    public LocationsPageListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // hasTask is read when a holder is created, so it applies to rows inflated after the load
        // that set it.
        return new LocationsPageListItem(parent, hasTask);
    }

    @Override
    public void onBindViewHolder(LocationsPageListItem holder, int position) {
        holder.bind(locations.get(holder.getAdapterPosition()), this);
    }

    @Override
    public void onItemClicked(LocationsPageListItem item) {
        // The holder's value from its last bind decides the new state, and notifyItemChanged
        // rebinds the row so that value follows. For example, a row bound as selected becomes
        // unselected.
        item.getLocation().setSelected(!item.isSelected());

        notifyItemChanged(item.getAdapterPosition());

        if (callback != null)
            callback.onSelectionChanged();
    }
}
