/*
 * View holder for one location row. It shows the name, a tint and a check mark for the selection,
 * and a swipe-out delete action. The holder never changes selection itself: taps and deletes go to
 * the ItemEventsListener passed to bind, which the adapter supplies as itself.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.location;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class LocationsPageListItem extends RecyclerView.ViewHolder {
    public interface ItemEventsListener {
        void onItemClicked(LocationsPageListItem item);
        void onItemDeleted(LocationsPageListItem item);
    }

    @BindView(R.id.swipeLayout)
    SwipeLayout swiper;
    @BindView(R.id.locationsListItemName)
    TextView locationName;
    @BindView(R.id.swipeOutDeleteAction)
    TextView btnDelete;
    @BindView(R.id.locationsListItemIcon)
    ImageView locationIcon;
    @BindView(R.id.locationsListItemCheckbox)
    ImageView locationCheckbox;

    private Location location;
    private ItemEventsListener listener;
    /**
     * Copy of location.isSelected() taken at bind; it changes only when the row is bound again.
     */
    public boolean selected;

    public LocationsPageListItem(ViewGroup parent) {
        // Without the flag, swiping is enabled.
        this(parent, true);
    }

    public LocationsPageListItem(ViewGroup parent, boolean swipeEnabled) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_locationslist_item_location, parent, false));
        ButterKnife.bind(this, this.itemView);
        // A tap on the row surface closes an open swipe.
        swiper.setClickToClose(true);
        swiper.setSwipeEnabled(swipeEnabled);
    }

    public void bind(Location location, ItemEventsListener listener) {
        this.location = location;
        this.listener = listener;
        this.selected = location.isSelected();


        // Holders are reused, so a row left swiped open for one location is closed before it shows
        // another.
        if (swiper.getOpenStatus() != SwipeLayout.Status.Close)
            swiper.close(true);

        locationIcon.setImageTintList(ViewUtils.getColorStateList(locationIcon.getContext(), isSelected() ? R.color.v2_editorbar_pages_alerts_locationslistitemicon_active : R.color.v2_editorbar_pages_alerts_locationslistitemicon_inactive));
        // INVISIBLE keeps the check mark's space reserved in both states.
        locationCheckbox.setVisibility(isSelected() ? View.VISIBLE : View.INVISIBLE);
        locationName.setText(location.getTitle());
    }

    public Location getLocation() {
        return location;
    }

    public boolean isSelected() {
        return selected;
    }

    @OnClick(R.id.locationsListItemOpenClickWrapper)
    public void onClick() {
        // Ignored until bind has set a listener; the same holds for onDelete.
        if (this.listener != null)
            listener.onItemClicked(this);
    }

    @OnClick(R.id.swipeOutDeleteAction)
    public void onDelete() {
        if (this.listener != null)
            listener.onItemDeleted(this);
    }
}
