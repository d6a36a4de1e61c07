/*
 * Describes one preset row for FastAdapter. Each row holds a minute offset, a ticked flag and a
 * click callback, and it renders the formatted offset plus a tick icon into a shared holder type.
 * On bind, the holder records the item it now shows, so a tap on the row reaches that item's
 * callback, which in PresetsAdapter is the adapter itself.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.AlertPresetUtils;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;
import java.util.UUID;

public class PresetListItem extends AbstractItem<PresetListItem, PresetListItem.ViewHolder> {
    /**
     * One factory serves all rows, because a holder depends only on the inflated row view.
     */
    private static final ViewHolderFactory<? extends PresetListItem.ViewHolder> factory = new PresetListItem.ItemFactory();
    int offset;
    Callback callback;
    /**
     * Set by PresetsAdapter and read only in bindView, so a change shows once the row is rebound.
     */
    boolean checked;

    @Override
    public ViewHolderFactory<? extends PresetListItem.ViewHolder> getFactory() {
        return factory;
    }

    public int getOffset() {
        return offset;
    }

    public PresetListItem(int offset, Callback callback) {
        super();
        this.offset = offset;
        this.callback = callback;
        // Each item gets a random 64-bit identifier. It stays fixed for the item's lifetime and
        // serves as the stable id that the adapter turns on.
        withIdentifier(UUID.randomUUID().getMostSignificantBits());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void bindView(PresetListItem.ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        viewHolder.presetName.setText(AlertPresetUtils.formatAlertPreset(viewHolder.itemView.getContext(), offset));
        // INVISIBLE rather than GONE keeps the icon's space in the row whether or not the row is
        // ticked.
        viewHolder.presetIcon.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        viewHolder.item = this;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v2_view_alarmpresetslist_item_preset;
    }

    @Override
    public int getType() {
        return R.id.v2_id_alertslist_itemtype_alarmpreset;
    }

    protected static class ItemFactory implements ViewHolderFactory<PresetListItem.ViewHolder> {
        @Override
        public PresetListItem.ViewHolder create(View view) {
            return new ViewHolder(view);
        }
    }


    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.presetListItemName)
        TextView presetName;

        @BindView(R.id.presetListItemCheckbox)
        ImageView presetIcon;

        PresetListItem item;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.presetListItemOpenClickWrapper)
        public void onClick() {
            // item is null until the holder's first bind, and callback may be unset, so a tap in
            // either case does nothing.
            if ((item != null) && (item.callback != null)) {
                item.callback.onPresetClick(item);
            }
        }
    }

    public interface Callback {
        void onPresetClick(PresetListItem presetListItem);
    }
}
