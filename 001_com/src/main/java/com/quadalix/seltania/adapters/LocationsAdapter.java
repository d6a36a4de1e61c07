/*
 * Shows saved locations in a list loaded from a DAO, with an optional name filter, and tracks
 * which ones are selected. Locations are matched by lower-cased name in two maps: one for the
 * locations currently loaded, and one for the selection, which survives reloads and filter
 * changes. In edit mode each row shows a delete button and a reorder handle. removeLocation and
 * insertLocation rearrange the in-memory list, and that order is written back as vertical indexes
 * whenever setEditMode is called. Deleting asks for confirmation first, then removes the location
 * from memory and from the DAO.
 */
package com.quadalix.seltania.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationsAdapter extends BaseAdapter implements View.OnClickListener {

    public class TagViewHolder {
        public ImageView uncheckedIcon;
        public ImageView selectedIcon;
        public ImageView checkIcon;
        public ImageView deleteButton;
        public ImageView reorderHandle;
        public TextView nameLabel;
        public TextView addressLabel;
    }

    private TodoDAO dao = null;
    private Context context = null;

    private List<Location> locations = new ArrayList<Location>();
    // Both maps are keyed by the lower-cased location name
    private Map<String, Location> locationsByName = new HashMap<String, Location>();
    /**
     * Not cleared by reload, so a selected location stays selected even while the filter hides it.
     */
    private Map<String, Location> selectedByName = new HashMap<String, Location>();

    private String filter = null;
    private boolean editMode = false;

    public LocationsAdapter(Context context, TodoDAO dao) {
        this.context = context;
        this.dao = dao;
        reload();
    }

    public Location addLocation(String name, String address, double longitude, double latitude) {
        Location result = null;
        // Names are unique ignoring case: with "Home" loaded, adding "home" returns the existing
        // Home and makes no DAO call. The check only sees locations loaded under the current
        // filter.
        if (!locationsByName.containsKey(name.toLowerCase())) {
            result = dao.createLocation(name, address, longitude, latitude);
            locations.add(result);
            locationsByName.put(result.getName().toLowerCase(), result);
            // A newly created location starts out selected.
            selectedByName.put(result.getName().toLowerCase(), result);
            notifyDataSetChanged();
        } else
            result = locationsByName.get(name.toLowerCase());
        return result;
    }

    public void reload() {

        if (dao != null) {

            locations.clear();
            locationsByName.clear();

            // A null or empty filter loads every location; otherwise only the DAO's matches are
            // loaded.
            locations.addAll(TextUtils.isEmpty(filter) ? dao.getLocations() : dao.getLocationsMatching(filter));

            for (Location l : locations) {
                locationsByName.put(l.getName().toLowerCase(), l);
            }

        }

        notifyDataSetChanged();
    }

    public void removeLocation(Location location) {
        // Only the list changes; the maps, the selection and the view stay as they are. The new
        // order reaches storage at the next setEditMode.
        locations.remove(location);
    }

    public void insertLocation(Location location, int index) {
        locations.add(index, location);
    }

    public void setFilter(String newFilter) {
        this.filter = newFilter;
        reload();
    }

    public void setSelectedLocations(List<Location> locations) {
        selectedByName.clear();
        for (Location location : locations) {
            this.selectedByName.put(location.getName().toLowerCase(), location);
        }

        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        // Runs on every call, whether entering or leaving edit mode, and saves the order currently
        // in the list.
        persistOrder();
        this.editMode = editMode;
        notifyDataSetChanged();

    }

    public void deleteLocation(Location location) {
        // Map keys are lower-cased names, matching how they were stored.
        this.selectedByName.remove(location.getName().toLowerCase());
        this.locationsByName.remove(location.getName().toLowerCase());
        this.locations.remove(location);
        dao.deleteLocation(location, true, false);
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void clearSelection() {
        selectedByName.clear();
        notifyDataSetChanged();
    }

    public void toggleSelection(Location location) {
        // A location not loaded under the current filter is ignored, so its selection cannot be
        // toggled.
        if (locationsByName.containsKey(location.getName().toLowerCase())) {
            if (selectedByName.containsKey(location.getName().toLowerCase()))
                selectedByName.remove(location.getName().toLowerCase());
            else
                selectedByName.put(location.getName().toLowerCase(), location);
            notifyDataSetChanged();
        }
    }

    public void clearFilter() {
        this.filter = null;
        this.reload();
    }

    public Collection<Location> getSelectedLocations() {
        // Returns the map's live values view, which reflects later selection changes and has no
        // set order.
        return selectedByName.values();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int i) {
        return locations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are row positions, so an id changes when rows are reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        TagViewHolder holder = null;

        if (view == null) {
            // The context must be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.list_location, null);
            holder = new TagViewHolder();
            holder.selectedIcon = (ImageView) view.findViewById(R.id.IVTagSelected);
            holder.checkIcon = (ImageView) view.findViewById(R.id.IVTagCheck);
            holder.uncheckedIcon = (ImageView) view.findViewById(R.id.IVTagUnchecked);
            holder.nameLabel = (TextView) view.findViewById(R.id.TVTagName);
            holder.addressLabel = (TextView) view.findViewById(R.id.TVTagAddress);
            holder.deleteButton = (ImageView) view.findViewById(R.id.IVTagDelete);
            holder.reorderHandle = (ImageView) view.findViewById(R.id.DLVGrip);
            holder.deleteButton.setOnClickListener(this);
            view.setTag(holder);
        }

        holder = (TagViewHolder) view.getTag();

        Location data = (Location) getItem(i);
        // The delete button carries its row's location, so the shared onClick knows which one to
        // delete.
        holder.deleteButton.setTag(data);

        holder.nameLabel.setText(data.getName());

        if (TextUtils.isEmpty(data.getAddress()))
            holder.addressLabel.setVisibility(View.GONE);
        else {
            holder.addressLabel.setVisibility(View.VISIBLE);
            holder.addressLabel.setText(data.getAddress());
        }

        // Selected rows show the check and selected icons. Unselected rows show only the unchecked
        // icon, and INVISIBLE keeps the selected icon's space.
        holder.checkIcon.setVisibility(selectedByName.containsKey(data.getName().toLowerCase()) ? View.VISIBLE : View.GONE);
        holder.selectedIcon.setVisibility(selectedByName.containsKey(data.getName().toLowerCase()) ? View.VISIBLE : View.INVISIBLE);
        holder.uncheckedIcon.setVisibility(selectedByName.containsKey(data.getName().toLowerCase()) ? View.GONE : View.VISIBLE);
        holder.deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.reorderHandle.setVisibility(editMode ? View.VISIBLE : View.GONE);

        return view;
    }

    private void persistOrder() {
        try {
            int index = 0;
            for (Location tag : locations) {
                // Indexes start at 0 and follow list position. While a filter is active, only the
                // loaded locations are renumbered.
                tag.setVerticalIndex(index);
                dao.saveLocation(tag);
                index++;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.IVTagDelete) {
            // The tagged location's name is formatted into the confirmation text. Deletion runs
            // only when the user answers yes; answering no does nothing.
            AppTools.showYesNoMessageDialog(context, context.getString(R.string.confirm),
                    context.getString(R.string.delete_confirmation, ((Location) v.getTag()).getName()),
                    new AppTools.YesNoMessageDialogResult() {
                        @Override
                        public void onYes() {
                            deleteLocation((Location) v.getTag());
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onNo() {

                        }
                    });
        }
    }
}
