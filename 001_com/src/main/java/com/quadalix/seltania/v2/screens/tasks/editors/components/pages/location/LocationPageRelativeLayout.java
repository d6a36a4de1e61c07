/*
 * Task editor page where the user picks which saved locations a task uses; the picks are reported
 * upward as a formatted string. The page owns a LocationsListAdapter, which loads locations in a
 * background task and calls back here after each load, toggle, removal or update. Each callback
 * either refreshes the trial label, the empty hint or the clear menu item, or forwards the change
 * to the ILocationPageListener. Loads start from bindTask or loadAllLocations, and initViews must
 * have run first because it creates the adapter. The clear menu item belongs to the listener; this
 * page only enables it and sets itself as its click handler.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.location;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.preferences.upgrade.UpgradeActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.AbstractTaskPropertyPageRelativeLayout;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;

import java.util.Arrays;
import java.util.List;

public class LocationPageRelativeLayout extends AbstractTaskPropertyPageRelativeLayout implements LocationsListAdapter.Callback, MenuItem.OnMenuItemClickListener {
    /**
     * Task being edited, or null when the page lists locations without one. It decides whether
     * clearing is offered and which locations load as selected.
     */
    Task task;

    /**
     * Receiver of the page's results; it also supplies the clear menu item through the inherited
     * provider interface.
     */
    public interface ILocationPageListener extends TaskPropertiesViewPager.ITaskEditorClearMenuItemProvider {
        void onLocationsChanged(String locations);
        void onLocationChanged(Location location);

        void onAddLocationRequested();
    }

    @BindView(R.id.locationsList)
    LocationsRecyclerView locationsRecyclerView;

    @BindView(R.id.newLocationTxt)
    TextView newLocationTxt;

    @BindView(R.id.noLocationsHint)
    TextView noLocationsHint;

    @BindView(R.id.lblTrial)
    TextView lblTrial;


    LocationsListAdapter adapter;

    /**
     * Set through setLocationsPageListener. Several callbacks do nothing while it is null, so a
     * page without a listener still shows locations but reports no changes.
     */
    ILocationPageListener listener;
    /**
     * Set by loadAllLocations and reset by bindTask. It lets a load with no task count as real
     * content for the empty hint.
     */
    private boolean loadedWithoutTask;

    /**
     * Brings the trial label, the empty hint and the clear menu item in line with current state;
     * it runs after every adapter load.
     */
    private void refreshState() {
        if (A2DOApplication.getInstance().isFullVersion()) {
            lblTrial.setVisibility(GONE);
        } else {
            lblTrial.setVisibility(VISIBLE);
            // Expiry is checked before the day count. Otherwise 1 day shows the ends-today text, 0
            // or fewer the pro-feature text, and 3 days the plural text built with the count 3.
            if (A2DOApplication.getInstance().isTrialExpired()) {
                lblTrial.setText(R.string.v2_locations_alerts_pro_feature);
            } else if (A2DOApplication.getInstance().getTrialDaysRemaining() == 1) {
                lblTrial.setText(R.string.v2_trial_ends_today);
            } else if (A2DOApplication.getInstance().getTrialDaysRemaining() < 1) {
                lblTrial.setText(R.string.v2_locations_alerts_pro_feature);
            } else {
                lblTrial.setText(getResources().getQuantityString(R.plurals.v2_trial_alert_ends, A2DOApplication.getInstance().getTrialDaysRemaining(), A2DOApplication.getInstance().getTrialDaysRemaining()));
            }
        }

        // Before any task or task-less load the hint is always shown. After a load it depends on
        // whether the DAO returns any locations at all, not on how many are selected.
        if ((task == null) && !loadedWithoutTask) {
            noLocationsHint.setVisibility(View.VISIBLE);
        } else {
            if (A2DOApplication.getTodoDAO().getLocations(false).size() == 0)
                noLocationsHint.setVisibility(View.VISIBLE);
            else
                noLocationsHint.setVisibility(View.GONE);
        }

        // The clear item depends on the task and the selection, and either may have just changed.
        updateClearMenuItem(false);
    }

    @Override
    public void onLocationRemoved(Location location) {
        if (listener != null)
            listener.onLocationChanged(location);
    }

    @Override
    public void onLocationsLoaded() {
        refreshState();
    }

    public LocationPageRelativeLayout(Context context) {
        this(context, null);
    }

    public LocationPageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationPageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_view_task_propertypage_location;
    }

    @Override
    protected void initViews() {
        Log.debug("DEBUG", "LOCATIONS EDITOR CREATED");
        // Fills the @BindView fields and wires newLocationTxt to onAddLocation; the views are
        // usable only after this line.
        ButterKnife.bind(this);
        // Tapping the label opens the upgrade screen whatever the trial state.
        lblTrial.setOnClickListener((v) -> {
            getContext().startActivity(new Intent(getContext(), UpgradeActivity.class));
        });
        // The adapter exists only from here on, so bindTaskChanges and setLocation skip their work
        // if called before this point.
        adapter = new LocationsListAdapter(this);
        locationsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean bindTask(Task task) {
        this.task = task;
        // Resetting the task-less flag makes the empty hint depend on the task again; loading then
        // reuses the change path with the task's selections.
        loadedWithoutTask = false;
        bindTaskChanges(task, Arrays.asList(TaskPropertyType.EMPTY),AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR );

        return true;
    }

    /**
     * Loads every location with no task. Selection flags are left as the DAO returns them, rows
     * are created with swiping disabled, and hasSelectionChanged compares against an empty key.
     */
    public void loadAllLocations() {
        loadedWithoutTask = true;
        adapter.loadLocations(null);
    }

    /**
     * Returns null when the selection matches the task's stored locations, so a caller can tell
     * "no change" from an empty selection. If the user unticks every location of a task that had
     * some, this returns an empty list.
     */
    public List<Location> getBatchLocations() {
        if (adapter.hasSelectionChanged())
            return adapter.getSelectedLocations();
        else return null;
    }

    @Override
    public boolean bindTaskChanges(Task task, List<Integer> updated, AbstractEventTaskType.EventTaskUpdateScope scope) {
        // The task is stored even when nothing loads, so refreshState and the clear item still see
        // it.
        this.task = task;

        if ((adapter != null) & (this.task != null))
            adapter.loadLocations(this.task);
        return false;
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (this.listener != null) {
            // Reloads the list with the current task's selections, but only while a listener is
            // attached.
            adapter.loadLocations(this.task);
        }
    }

    @Override
    public void onSelectionChanged() {
        if (listener != null) {
            // Reports only when the selection differs from the task's stored key; toggling back to
            // the original selection sends nothing, though the clear item is still updated.
            if (adapter.hasSelectionChanged())
                listener.onLocationsChanged(LocationsUtil.formatLocations(adapter.getSelectedLocations()));

            updateClearMenuItem(false);
        }
    }

    /**
     * A location just added from the editor joins the list, checked.
     */
    public void setLocation(Location location) {
        if (adapter != null) {
            adapter.addLocation(location);
            // Adding marks the location selected, so this reports the new selection and refreshes
            // the clear item.
            onSelectionChanged();
        }
    }

    @OnClick(R.id.newLocationTxt)
    public void onAddLocation() {
        // Adding is left entirely to the listener; nothing happens without one.
        if (listener != null)
            listener.onAddLocationRequested();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Asks for confirmation before clearing; the menu click is consumed whatever the user
        // answers.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .content(R.string.v2_clear_locations)
                .positiveText(R.string.remove)
                .negativeText(R.string.cancel)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        // On confirm, and only while a listener is attached, the listener first
                        // gets an empty location string. Then every row is unticked and the clear
                        // item is disabled, since no selection remains.
                        if (listener != null) {
                            listener.onLocationsChanged("");
                            adapter.deselectAll();
                            updateClearMenuItem(false);
                        }
                    }
                });

        builder.show();

        return true;
    }

    public void setLocationsPageListener(ILocationPageListener locationsPageListener) {
        // When the listener is removed, the old listener's clear item is detached from this page
        // first, because the old listener can't be reached after the assignment.
        if (locationsPageListener == null) {
            if (listener != null) {
                MenuItem mi = listener.getClearMenuItem(true);
                if (mi != null)
                    mi.setOnMenuItemClickListener(null);
            }
        }
        listener = locationsPageListener;
        if (listener != null) {
            // A new listener's clear item gets this page as its handler at once;
            // updateClearMenuItem later decides whether it stays.
            MenuItem mi = listener.getClearMenuItem(true);
            if (mi != null)
                mi.setOnMenuItemClickListener(this);
        }
    }

    private void updateClearMenuItem(boolean liveUpdate) {
        if (listener != null) {
            MenuItem mi = listener.getClearMenuItem(liveUpdate);
            if (mi != null) {
                // Clearing is only offered for an editable task that has selected locations
                boolean enable = (task != null) && (adapter != null) && (adapter.getSelectedLocations().size() > 0);
                // A read-only task disables clearing even when locations are selected.
                if ((task != null) && (!task.isEditable()))
                    enable = false;

                mi.setEnabled(enable);
                // A disabled icon is drawn at 64 of 255 alpha, about a quarter opacity.
                mi.getIcon().setAlpha(enable ? 255 : 64);
                // Removing the handler while disabled keeps a click from reaching the confirmation
                // dialog.
                mi.setOnMenuItemClickListener(enable ? this : null);
            }
        }
    }
}
