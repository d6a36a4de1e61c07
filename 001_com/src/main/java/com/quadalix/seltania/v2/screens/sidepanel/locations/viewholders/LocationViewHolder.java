/*
 * Shows one location in a draggable list row and turns taps into callbacks. bindLocation stores
 * the location and the edit and distance flags, then sets the title, icon, badge, distance line
 * and button visibility from them. In normal mode a tap flips the location's selected flag,
 * reports it through the actions object and rebinds the row. In edit mode a tap opens a context
 * menu whose Edit and Delete items, told apart by their order, call onEdit or onDelete. The click
 * handlers read the fields stored by the last bindLocation, so a row must be bound before it
 * reacts to taps.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations.viewholders;

import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The holder itself is the click listener for both context menu items, so onMenuItemClick has to
 * tell them apart.
 */
public class LocationViewHolder extends AbstractDraggableItemViewHolder implements MenuItem.OnMenuItemClickListener {
	public View                           groupContainer;
	public AppCompatImageView             dragHandle;

	private TextView               titleView;
	private TextView               subTitleView;
	private TextView               badgeView;
	private AppCompatImageView     deleteButton;
	private AppCompatImageView     iconView;

	// region Member Variables

	private Location                      location;
	/**
	 * Set by bindLocation. When true, taps open the context menu, the delete button shows and the
	 * badge is hidden.
	 */
	private boolean                       editMode;
	private boolean                       showDistance;
	private ILocationViewHolderActions    actions;

	public LocationViewHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_locations_location, parent, false));

		groupContainer = itemView.findViewById(R.id.groupContainer);
		titleView      = itemView.findViewById(R.id.locationTitle);
		subTitleView   = itemView.findViewById(R.id.locationSubTitle);
		badgeView      = itemView.findViewById(R.id.locationBadge);
		dragHandle     = itemView.findViewById(R.id.locationDragHandle);
		deleteButton   = itemView.findViewById(R.id.locationDeleteButton);
		iconView       = itemView.findViewById(R.id.locationIcon);

		groupContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap with no bound location does nothing in either mode.
				if ((location != null) && (!editMode)) {
					location.setSelected(!location.isSelected());
					if (getActions() != null) {
						getActions().onLocationClick(location);
					}
					// Rebinding with the stored flags refreshes the icon so it matches the new
					// selected state.
					bindLocation(location, editMode, showDistance);
				} else if ((location!=null) && (editMode)) {
					// Opening the menu runs the OnCreateContextMenuListener below, which builds
					// the Edit and Delete items.
					groupContainer.showContextMenu();
				}
			}
		});

		groupContainer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(location.getTitle());
				// Both items use id 0, so onMenuItemClick uses the order instead: order 0 is Edit
				// and order 1 is Delete.
				menu.add(0, 0, 0, R.string.edit).setOnMenuItemClickListener(LocationViewHolder.this);
				menu.add(0, 0, 1, R.string.delete).setOnMenuItemClickListener(LocationViewHolder.this);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button only acts in edit mode and only when an actions object is set.
				if ((location != null) && (editMode) && (getActions()!=null)) {
					getActions().onDelete(location);
				}
			}
		});

	}

	public ILocationViewHolderActions getActions() {
		return actions;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getOrder() == 0) {
			if (getActions() != null) {
				getActions().onEdit(location);
			}
		} else if (item.getOrder() == 1) {
			if (getActions() != null) {
				getActions().onDelete(location);
			}
		}
		// Returns true for every item, which marks the click as handled.
		return true;
	}

	public void bindLocation(Location location, boolean editMode, boolean showDistance) {
		this.location = location;
		this.editMode = editMode;
		this.showDistance = showDistance;

		// With a null location the title is cleared, and the icon and badge keep whatever the row
		// showed before.
		if (this.location != null) {
			this.titleView.setText(location.getTitle());
		} else {
			this.titleView.setText("");
		}

		if (this.location != null) {
			int newIconId = -1;

			// the tag remembers which icon is shown so it is only set when it changes
			if (this.location.isSelected()) {
				// Integer.valueOf caches small values, so this reference comparison matches a tag
				// stored earlier with the same value. For example, if a selected row already has
				// tag 3, newIconId stays -1 and the image is not set again.
				if (iconView.getTag() != Integer.valueOf(3)) {
					iconView.setTag(Integer.valueOf(3));
					newIconId = R.drawable.vector_locationsviewlocationicon_selected;
				}
			} else {
				if (iconView.getTag() != Integer.valueOf(2)) {
					iconView.setTag(Integer.valueOf(2));
					newIconId = R.drawable.vector_locationsviewlocationicon_normal;
				}
			}


			// -1 means the icon already matches, so no drawable is loaded.
			if (newIconId!=-1) {
				iconView.setImageResource(newIconId);
			}

			// A zero count leaves the old badge text in place. In normal mode the badge is then
			// hidden below.
			if (this.location.getLocationUsedCount() != 0) {
				badgeView.setText(String.valueOf(this.location.getLocationUsedCount()));
			}
		}

		if (showDistance) {
			titleView.setGravity(Gravity.BOTTOM|Gravity.START);
			subTitleView.setVisibility(View.VISIBLE);
			// Float.MAX_VALUE is shown as "-- km" instead of a number.
			if (location.getDistanceFromUser() != Float.MAX_VALUE) {

				// Distances up to 0.09 show the at_location text instead of a number.
				if (location.getDistanceFromUser() <= 0.09) {
					subTitleView.setText(R.string.at_location);
				} else {
					float distanceToShow = location.getDistanceFromUser();
					// Truncates to one decimal rather than rounding. For example, 2.37 gives cut
					// 23 and then 2.3, which is formatted in the default locale (for example "2,3"
					// in a German locale) and followed by " km".
					int cut = (int)(distanceToShow * 10);
					distanceToShow = cut / 10f;
					subTitleView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(distanceToShow) + " km");
				}
			} else {
				subTitleView.setText("-- " + "km");
			}
		} else {
		    titleView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
			subTitleView.setVisibility(View.GONE);
		}

		// In edit mode the drag handle only shows when distances are hidden, so a list showing
		// distances cannot be reordered by dragging.
		if (editMode) {
			deleteButton.setVisibility(View.VISIBLE);
			badgeView.setVisibility(View.GONE);
			if (showDistance)
				dragHandle.setVisibility(View.GONE);
			else
				dragHandle.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
			// A zero count uses INVISIBLE, which keeps the badge's space in the layout. A null
			// location shows the badge with whatever text it already has.
			if ((location != null) && (location.getLocationUsedCount() == 0)) {
				badgeView.setVisibility(View.INVISIBLE);
			} else {
				badgeView.setVisibility(View.VISIBLE);
			}
			dragHandle.setVisibility(View.GONE);
		}
	}

	/**
	 * actions may stay null, because every caller of getActions checks for null first.
	 */
	public void setActions(ILocationViewHolderActions actions) {
		this.actions = actions;
	}


	// endregion
}
