/*
 * Represents one repeat-preset row in the FastAdapter list. It carries the row's preset type and a
 * selected flag that bindView turns into a visible check mark and a bold title. Clicks on the
 * row's wrapper view go through the view holder back to the item's callback.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.repeat;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.R;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;
import java.util.UUID;

public class RepeatPresetListItem extends AbstractItem<RepeatPresetListItem, RepeatPresetListItem.ViewHolder> {
	Callback callback;
	public RepeatPresetType presetType;
	public boolean selected;


	public RepeatPresetListItem(RepeatPresetType presetType, @NonNull Callback callback) {
		this.callback = callback;
		this.presetType = presetType;
		// Each instance gets a random 64-bit identifier, so items are treated as distinct even
		// when they share a preset.
		withIdentifier(UUID.randomUUID().getMostSignificantBits());
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void bindView(ViewHolder ui, List payloads) {
		super.bindView(ui, payloads);
     ui.titleView.setText(presetType.getLabel(ui.itemView.getContext()));
     // INVISIBLE rather than GONE keeps the check mark's space reserved in unselected rows.
     ui.checkBox.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
     ui.titleView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
     // The holder records which item it currently shows, because recycled holders are rebound to
     // other items and the click listener reads this field.
     ui.item = this;
	}


	@Override
	public int getLayoutRes() {
		return R.layout.v2_view_repeatpresetslist_item_preset;
	}

	@Override
	public int getType() {
		return R.id.v2_id_alertslist_itemtype_repeatpreset;
	}

	protected static class ViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		ImageView checkBox;
		RepeatPresetListItem item;

		public ViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.presetListItemName);
			checkBox = itemView.findViewById(R.id.presetListItemCheckbox);

			View openWrapperView = itemView.findViewById(R.id.presetListItemOpenClickWrapper);
			openWrapperView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RepeatPresetListItem item = ViewHolder.this.item;
					// A click before the first bind, or on an item without a callback, is ignored.
					if ((item != null) && (item.callback != null)) item.callback.onItemClicked(item);
				}
			});
		}
	}

	interface Callback {
		void onItemClicked(RepeatPresetListItem item);
	}

}
