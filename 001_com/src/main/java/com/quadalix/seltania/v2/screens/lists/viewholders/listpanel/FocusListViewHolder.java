/*
 * Renders a system list row: bind sets a per-type icon from SystemListUtils and a white title, and
 * for the today list it draws the current day of the month inside the icon. applySwipePosition
 * first lets the base class update its swipe fields (isSwiped, isPastThreshold, dragDistance,
 * dragOffset, panelWidth, slideThreshold). It then moves the icon and title horizontally from
 * those fields, mirroring each offset for right-to-left layouts. Icon width and both margins are
 * read once in the constructor, while the day formatter is built lazily.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.listpanel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FocusListViewHolder extends AbstractListViewHolder{


    private Context parentContext;
    /**
     * Created lazily by dayOfMonthFormat and reused across binds, so no formatter is built per
     * row.
     */
    private SimpleDateFormat dateFormat;
    private int iconWidth;
    private int marginLeft;
    private int marginRight;

    public FocusListViewHolder(ViewGroup parent, ListViewHolderClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_list_tab_system, parent, false), listener);
        parentContext = parent.getContext();

        iconWidth = (int) parentContext.getResources().getDimension(R.dimen.v2_listtab_iconbig_width);
        marginLeft = (int) parentContext.getResources().getDimension(R.dimen.v2_listtab_iconbig_margin_left);
        marginRight = (int) parentContext.getResources().getDimension(R.dimen.v2_listtab_iconbig_margin_right);

    }

    private String todayDayOfMonth() {
        return dayOfMonthFormat().format(TimeUtils.nowMillis());
    }

    /**
     * Pattern "d" yields the unpadded day of month, e.g. "7". The formatter is rebuilt when the
     * time zone it holds is not the same object TimeUtils returns, so the day follows the user's
     * zone.
     */
    private SimpleDateFormat dayOfMonthFormat() {
        if ((dateFormat == null)) {
            dateFormat = new SimpleDateFormat("d", Locale.getDefault());
            dateFormat.setTimeZone(TimeUtils.getUserTimeZone());
        }
        else if (dateFormat.getTimeZone() != TimeUtils.getUserTimeZone()) {
            dateFormat = new SimpleDateFormat("d", Locale.getDefault());
            dateFormat.setTimeZone(TimeUtils.getUserTimeZone());
        }
        return dateFormat;
    }


    @Override
    public boolean bind(TaskList list) {
        boolean theSame =  super.bind(list) ;

        // tag checks only if the res we are going to set is the same or not. Let's not even try to set it
        // then, to save performance.
        if (titleIconView.getTag() != Integer.valueOf(taskList.getListType())) {
            titleIconView.setTag(Integer.valueOf(taskList.getListType()));
            titleIconView.setBackgroundResource(SystemListUtils.getTabIconRes(taskList));
        }

        titleView.setText(taskList.getTitle());
        titleView.setTextColor(Color.argb(255, 255, 255, 255));

        titleIconView.setVisibility(View.VISIBLE);
        // Only the today list shows text in the icon; other system lists get an empty string, so a
        // recycled row drops a stale day number.
        titleIconView.setText(SystemListUtils.isTodayList(taskList) ? todayDayOfMonth() : "");

        return theSame;
    }

    @Override
    public void applySwipePosition(int dx, int dy, int[] offsets, int state) {
        super.applySwipePosition(dx, dy, offsets, state);

        int sign = isRtl ? -1 : 1;

        boolean isTablet = parentContext.getResources().getBoolean(R.bool.isTabletVersion);

        // Icon rest position is centered in the slide threshold, e.g. (200 − 80) / 2 = 60 px,
        // negated in RTL.
        int initOffset = (((this.slideThreshold - iconWidth) / 2) * sign);

        if (isSwiped) {
            int panelOffset = this.panelWidth;
            int dragDistance = this.dragDistance;
            int slideThreshold = this.slideThreshold;
            int calculatedTranslation = 0;

            if (isPastThreshold) {
                // Progress past the threshold is a percentage of about 46.66% of the panel width.
                // With panelWidth 600, thresh is (int) 279.96 = 279; dragDistance 340 and
                // slideThreshold 200 give 140 × 100 / 279 ≈ 50.2. The ratio is capped at 100 and
                // inverted, so the icon slides from initOffset toward zero as the drag grows. In
                // RTL the distance is measured from dragOffset instead.
                float currentDistance = (isRtl) ? panelOffset - slideThreshold - dragOffset : dragDistance - slideThreshold;
                float currentRatio = (currentDistance * 100f);
                float thresh = ((int) (panelOffset * 0.4666f));

                currentRatio = ((currentRatio / thresh));

                currentRatio = Math.min(currentRatio, 100f);
                currentRatio = 100 - currentRatio;

                // Continuing the example, 60 × 49.8 / 100 truncates to 29 px.
                calculatedTranslation = (int) (((initOffset * currentRatio) / 100f));

                // The icon never comes closer than marginLeft; once the scaled shift drops below
                // that, it is held at marginLeft.
                if (Math.abs(calculatedTranslation) < (marginLeft))
                    calculatedTranslation = (marginLeft) * sign;

                titleIconView.setTranslationX(calculatedTranslation);

            }
            else {
                // Swiped but not yet past the threshold, the icon rests at marginLeft.
                titleIconView.setTranslationX((marginLeft) * sign);
            }

            if (isPastThreshold && !isTablet) {
                // The title trails the drag by two thirds of the panel minus the drag plus both
                // margins, e.g. 399.6 − 340 + 16 + 8 = 83.6, truncated to 83. In RTL the distance
                // comes from dragOffset and is floored at zero before the margins are added.
                float curTitle = (panelOffset * 0.666f) - dragDistance + marginLeft + marginRight;

                float curTransValue = curTitle * sign;

                if (isRtl) {
                    float maxTitle = Math.max((panelOffset * 0.666f) - (panelOffset - dragOffset), 0);
                    maxTitle = maxTitle + marginLeft + marginRight;
                    curTransValue = maxTitle * sign;
                }

                calculatedTranslation = (int) (curTransValue);

                titleView.setTranslationX(calculatedTranslation);
            } else {
                // Tablets, and phones before the threshold, keep the title at the sum of both
                // margins.
                titleView.setTranslationX((marginRight + marginLeft) * sign);
            }
        }
        else {
            // When not swiped, the title is pushed a full panel width aside and the icon returns
            // to its rest position.
            titleView.setTranslationX((panelWidth * sign));
            titleIconView.setTranslationX(initOffset);
        }
    }
}
