/*
 * Holds a fixed extra row in the list panel whose only content is an icon. The constructor sizes
 * two offsets from the display's shorter side and centers the icon within the collapsed offset,
 * mirrored for right-to-left layouts. It also wires a row click that reports the bound list's type
 * to the supplied listener. bind stores the list and picks the icon from its list type.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.listpanel;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public class ExtraListViewHolder extends AbstractExpandableItemViewHolder {

    private Context context;

    public interface ExtraViewHolderClickListener {
        void onItemClick(ExtraListViewHolder viewHolder, int listType);
    }

    public ImageView iconView;

    private int iconBigWidth;

    private ExtraViewHolderClickListener clickListener;

    private TaskList taskList;

    private int collapsedOffset;
    private int expandedOffset;

    /**
     * Fixed at construction from the parent's layout direction.
     */
    private final boolean isRtl;

    public ExtraListViewHolder(ViewGroup parent, ExtraViewHolderClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_list_tab_extra, parent, false));
        context = parent.getContext();
        isRtl = ViewUtils.isRtl(parent);

        iconView = (ImageView) itemView.findViewById(R.id.listExtraIcon);

        iconBigWidth = (int) context.getResources().getDimension(R.dimen.v2_listtab_iconbig_width);
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);

        // Takes 20% of the shorter screen side, capped at 80 dp; e.g. a 1080×1920 display at 3×
        // density gives min(216, 240) = 216 px. expandedOffset below uses 55% capped at 200 dp,
        // giving min(594, 600) = 594.
        collapsedOffset = Math.min((int)(Math.min(point.x, point.y) * 0.2), (int) ViewUtils.dpToPixels(context, 80.0F));
        expandedOffset = Math.min((int)(Math.min(point.x, point.y) * 0.55), (int) ViewUtils.dpToPixels(context, 200.0F));

        // Shifts the icon by half the space left beside it within the collapsed offset, e.g. (216
        // − 96) / 2 = 60 px, negated in RTL.
        iconView.setTranslationX(((collapsedOffset - iconBigWidth) / 2) * (isRtl ? -1 : 1));

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // taskList is only set by bind, so the row has to be bound before a click can
                // report its type.
                if (listener != null)
                    listener.onItemClick(ExtraListViewHolder.this, taskList.getListType());
            }
        });
    }

    public void bind (TaskList list) {
        this.taskList  = list;
        // Types 7, 8 and 9 map to the add, calendar and settings icons; any other type leaves
        // whatever image the recycled view already shows.
        if (taskList.getListType() == 7) {
            iconView.setImageResource(R.drawable.vector_addtabicon_normal);
        }
        else if (taskList.getListType() == 8) {
            iconView.setImageResource(R.drawable.vector_calendartabicon_normal);
        }
        else if (taskList.getListType() == 9) {
            iconView.setImageResource(R.drawable.vector_settingstabicon_normal);
        }
    }
}
