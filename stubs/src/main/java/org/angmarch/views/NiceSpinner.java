/* Stand-in for nice-spinner (not served): a TextView showing the selected item of its adapter;
 * a tap opens a drop-down list, and picking an item selects it and tells the listener. Selecting
 * by code does not call the listener. */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

public class NiceSpinner extends AppCompatTextView {

    private ListAdapter adapter;
    private AdapterView.OnItemSelectedListener listener;
    private int selectedIndex;
    private final ListPopupWindow popup;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            select(position);
            popup.dismiss();
            if (listener != null)
                listener.onItemSelected(parent, view, position, id);
        });
        setOnClickListener(v -> {
            if (adapter != null && adapter.getCount() > 0)
                popup.show();
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
        select(0);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndexWithoutCallingListener(int index) {
        select(index);
    }

    private void select(int index) {
        selectedIndex = index;
        if (adapter != null && index >= 0 && index < adapter.getCount())
            setText(String.valueOf(adapter.getItem(index)));
    }
}
