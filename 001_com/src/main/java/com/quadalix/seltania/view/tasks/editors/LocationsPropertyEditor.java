/*
 * Shows a task's locations as bubbles in a flow layout. fillLayout parses the task's location
 * string with LocationsUtil, clears the given layout and adds one TagItemBubbleView per location.
 * refreshView passes it the create-mode or edit-mode layout. In create mode an empty location
 * string shows the empty label instead. Any tap on the row or the button calls notifyReady().
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.LocationsUtil;
import com.quadalix.seltania.widgets.layout.FlowLayout;
import com.quadalix.seltania.widgets.task.TagItemBubbleView;

import java.util.List;

public class LocationsPropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    /**
     * Kept for the dp-to-pixel conversions in fillLayout.
     */
    private Context context;
    private FlowLayout createModeLocationsLayout;
    private FlowLayout viewModeLocationsLayout;

    private View emptyText;
    private View editButton;

    public LocationsPropertyEditor(Context context) {
        super(context);
        this.context = context;
    }

    private void fillLayout(FlowLayout layout) {
        List<Location> locations = LocationsUtil.parseLocations(getTask().getLocations());
        // Clearing first makes each refresh rebuild the bubbles rather than append a second copy.
        layout.removeAllViews();
        for (Location tag : locations) {
            TagItemBubbleView viewTagBubble = new TagItemBubbleView(getContext(), tag);
            // The 2 and 3 dp spacings are converted to pixels, so the gaps scale with screen
            // density.
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(AppTools.dpToPx(context, 2.0F), AppTools.dpToPx(context, 3.0F));
            viewTagBubble.setLayoutParams(lp);
            layout.addView(viewTagBubble);
        }
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            // Emptiness is judged on the raw string, not on the parsed list.
            if (TextUtils.isEmpty(getTask().getLocations())) {
                emptyText.setVisibility(View.VISIBLE);
                createModeLocationsLayout.setVisibility(View.GONE);
            }
            else {
                emptyText.setVisibility(View.GONE);
                createModeLocationsLayout.setVisibility(View.VISIBLE);
                fillLayout(createModeLocationsLayout);
            }
        }
        else {
            // Edit mode has no empty label; the layout is rebuilt on every refresh.
            fillLayout(viewModeLocationsLayout);
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_locations_edit_mode);
        viewModeLocationsLayout = (FlowLayout) findViewById(R.id.detailAsEditColumn1);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.layout_edit_locations_create_mode);
        createModeLocationsLayout = (FlowLayout) findViewById(R.id.detailAsEditColumn1);
        emptyText = findViewById(R.id.detailAsEditColumn0);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        notifyReady();
    }

}
