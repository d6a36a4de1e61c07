/*
 * Lets the user reorder task properties and switch their visibility, working on a local list
 * filled from the application DAO. Reorders through removeProperty and insertProperty, and
 * checkbox clicks, only change the in-memory objects and set a dirty flag. Nothing reaches storage
 * until saveOrder, which writes every property with a new vertical index inside one transaction.
 * reload throws away unsaved edits and clears the flag.
 */
package com.quadalix.seltania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskProperty;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PropertiesRearrangeListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context = null;
    private List<TaskProperty> properties = new ArrayList<TaskProperty>();
    /**
     * True once the order or any visibility flag has changed since the last load or successful
     * save.
     */
    private boolean dirty = false;

    public PropertiesRearrangeListAdapter(Context context) {
        this.context = context;
        reload();
    }

    public void refresh() {
        reload();
        notifyDataSetChanged();

    }

    public void removeProperty(TaskProperty property) {
        // Removing a property and inserting it at another index moves it. Both calls mark the list
        // dirty but do not notify the view.
        properties.remove(property);
        dirty = true;
    }

    public void insertProperty(TaskProperty property, int index) {
        properties.add(index, property);
        dirty = true;
    }

    public void reload() {
        this.properties.clear();

        // Entries are added to this adapter's own list, so reordering here leaves the list the DAO
        // returned unchanged.
        List<TaskProperty> properties = A2DOApplication.getDAO().getTaskProperties(false);

        for (TaskProperty property : properties) {
            this.properties.add(property);
        }

        dirty = false;

        notifyDataSetChanged();
    }

    public void saveOrder() {

        // A list with no changes skips the database entirely.
        if (dirty) {
            try {
                A2DOApplication.getDAO().beginTransaction();
                // Indexes start at 1000 and rise by one in list order, so the third property gets
                // 1002.
                int index = 1000;
                for (TaskProperty property : properties) {
                    property.setVerticalIndex(index);
                    A2DOApplication.getDAO().saveTaskProperty(property);
                    index++;
                }
                A2DOApplication.getDAO().commitTransaction();
                dirty = false;
            } catch (Throwable t) {
                // On any failure the transaction is rolled back and dirty stays true, so a later
                // saveOrder writes the whole list again.
                A2DOApplication.getDAO().rollbackTransaction();
                t.printStackTrace();
                Log.e("ERROR", t.toString());
            }
        }
    }

    private String getLabel(TaskProperty property) {

        String result = null;

        switch (property.getPropertyType()) {
            case TYPE:
                result = context.getString(R.string.label_type);
                break;
            case ACTION:
                result = context.getString(R.string.label_action);
                break;
            case ALARM:
                result = context.getString(R.string.label_alarms);
                break;
            case AUDIO:
                result = context.getString(R.string.label_audio);
                break;
            case CALENDAR:
                result = context.getString(R.string.label_calendar);
                break;
            case DUE:
                result = context.getString(R.string.label_due);
                break;
            case LOCATIONS:
                result = context.getString(R.string.label_locations);
                break;
            case NOTE:
                result = context.getString(R.string.label_notes);
                break;
            case PICTURE:
                result = context.getString(R.string.label_picture);
                break;
            case PRIORITY:
                result = context.getString(R.string.label_priority);
                break;
            case REPEAT:
                result = context.getString(R.string.label_repeat);
                break;
            case TIME:
                result = context.getString(R.string.label_time);
                break;
            case START:
                result = context.getString(R.string.label_start);
                break;
            case URL:
                result = context.getString(R.string.label_url);
                break;
            case TAGS:
                result = context.getString(R.string.label_tags);
                break;
            default:
                // Types with no label here fall back to the enum constant's name.
                result = property.getPropertyType().name();
                break;
        }

        return result;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public int getCount() {
        return properties.size();
    }

    @Override
    public Object getItem(int i) {
        return properties.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the property's primary key, so an id follows its property and not its row position.
        return properties.get(i).getPk();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.list_properties_rearrange, null);
            // The listener is attached only when a row is inflated. The tag set on every bind
            // below tells onClick which property a recycled checkbox now shows.
            view.findViewById(R.id.TVPropertyName).setOnClickListener(this);
        }

        TaskProperty property = (TaskProperty) properties.get(i);

        // The calendar property is always shown and cannot be toggled
        ((CheckBox) view.findViewById(R.id.TVPropertyName)).setChecked(property.getPropertyType() == TaskPropertyType.CALENDAR || property.isVisible());
        ((CheckBox) view.findViewById(R.id.TVPropertyName)).setText(getLabel(property));
        view.findViewById(R.id.TVPropertyName).setTag(property);
        // Disabled so the calendar property can never be unticked.
        view.findViewById(R.id.TVPropertyName).setEnabled(property.getPropertyType() != TaskPropertyType.CALENDAR);
        return view;
    }

    @Override
    public void onClick(View v) {
        TaskProperty property = (TaskProperty) v.getTag();
        if (property != null) {
            // A CheckBox toggles itself before click listeners run, so isChecked already holds the
            // new state.
            property.setVisible(((CheckBox) v).isChecked());
            dirty = true;
        }
    }
}
