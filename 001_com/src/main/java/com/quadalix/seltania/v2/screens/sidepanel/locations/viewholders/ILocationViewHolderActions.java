/*
 * Callbacks a location row uses to report delete, click and edit requests to its owner.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations.viewholders;

import com.quadalix.seltania.model.entity.Location;

public interface ILocationViewHolderActions {
	void onDelete(Location location);
	void onLocationClick(Location location);
	void onEdit(Location location);
}
