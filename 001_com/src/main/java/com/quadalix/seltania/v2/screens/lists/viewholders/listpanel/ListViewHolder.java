/*
 * Renders a user list row in the list panel. After the base bind, bind sets the title and colors
 * the marker strip and selection ribbon with the list color. It shapes the strip and bottom
 * separator from the base's panelOffset and translationBase, and it picks one status icon for the
 * title by a fixed priority. On phones only, applySwipePosition slides the color marker, icon and
 * title by up to half the thick marker width, easing back to zero as the swipe moves past the
 * slide threshold. Marker widths are read from resources once in the constructor.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.listpanel;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.components.RoundedColorStripView;
import com.quadalix.seltania.v2.utils.AuthManager;

public class ListViewHolder extends AbstractListViewHolder {

    private static final int SINGLE_COUNT = 1;

    public RoundedColorStripView colorMarker;
    public View bottomSeparator;

    /**
     * Reused when measuring the title in bind, so no Rect is allocated per bind.
     */
    private Rect textBounds = new Rect();

    private final int thinMarkerWidth;
    private final int thickMarkerWidth;

    public ListViewHolder(ViewGroup parent, int pos, ListViewHolderClickListener l) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_list_tab, parent, false), l);


        colorMarker = (RoundedColorStripView) itemView.findViewById(R.id.listColorMarker);
        bottomSeparator = itemView.findViewById(R.id.listBottomSeparator);


        thinMarkerWidth = (int) context.getResources().getDimension(R.dimen.v2_listtab_colormarker_thin_width);
        thickMarkerWidth = (int) context.getResources().getDimension(R.dimen.v2_listtab_colormarker_thick_width);
    }

    /**
     * Strip shape: panelOffset of 1 rounds both ends, translationBase 0 rounds the
     * top, translationBase equal to panelOffset - 1 rounds the bottom, anything else
     * stays square.
     */
    private RoundedColorStripView.State colorStripState() {
        if ((panelOffset == 1)) {
            return RoundedColorStripView.State.ROUNDED_TOP_BOTTOM;
        }
        else if (translationBase == 0)
            return RoundedColorStripView.State.ROUNDED_TOP;
        else if (translationBase == (panelOffset - 1)) return RoundedColorStripView.State.ROUNDED_BOTTOM;
        else return RoundedColorStripView.State.SQUARE;
    }

    /**
     * Separator shows unless translationBase equals panelOffset - 1. The final check
     * hides it when panelOffset is 1, overriding the first branch.
     */
    private void updateBottomSeparator() {
        if ((translationBase == 0))
            bottomSeparator.setVisibility(View.VISIBLE);
        else if (translationBase == (panelOffset - 1))
            bottomSeparator.setVisibility(View.GONE);
        else bottomSeparator.setVisibility(View.VISIBLE);

        if (panelOffset == 1) {
            bottomSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public void applySwipePosition(int dx, int dy, int[] offsets, int state) {
        super.applySwipePosition(dx, dy, offsets, state);

        // Shifts are negative (leftward) in LTR and positive in RTL.
        int sign = isRtl ? 1 : -1;

        boolean isTablet = context.getResources().getBoolean(R.bool.isTabletVersion);

        // Tablets keep whatever the base class applied, with no extra shifting here.
        if (!isTablet) {
            if (isSwiped) {
                int panelOffset = this.panelWidth;
                int dragDistance = this.dragDistance;
                int slideThreshold = this.slideThreshold;
                int calculatedTranslation = 0;

                // Uses the same progress ratio as the system rows but over (int)(panelWidth ×
                // 0.466). With panelWidth 600, thresh is 279, and dragDistance 340 with
                // slideThreshold 200 gives 140 × 100 / 279 ≈ 50.2.
                float currentDistance = dragDistance - slideThreshold;
                float currentRatio = currentDistance * 100f;
                float thresh = (int) (panelOffset * 0.466f);
                currentRatio = currentRatio / thresh;

                // In RTL, progress is measured from dragOffset instead, over the same thresh.
                if (isRtl) {
                    currentDistance = (panelOffset - slideThreshold - dragOffset);
                    currentRatio = (currentDistance * 100f) / thresh;
                }

                // At a ratio of 100 or more the elements sit at their natural position.
                if (currentRatio >= 100) {
                    calculatedTranslation = 0;
                } else {
                    // Below 100 the shift scales down from half the thick width, which is
                    // integer-divided first, so thickMarkerWidth 9 gives a base of 4. At ratio
                    // 50.2 in LTR: 4 × 49.8 / 100 × −1 = −1.99, truncated to −1.
                    float val = thickMarkerWidth / 2;
                    calculatedTranslation = (int) (val * (100f - currentRatio) / 100f * sign);
                }

                colorMarker.setTranslationX(calculatedTranslation);

                if (currentRatio >= 100) {
                    calculatedTranslation = 0;
                } else {
                    float val = thickMarkerWidth / 2;
                    calculatedTranslation = (int) (val * (100f - currentRatio) / 100f * sign);
                }

                // Icon and title move by the same amount as the marker, so the row shifts as one
                // block.
                titleIconView.setTranslationX(calculatedTranslation);
                titleView.setTranslationX(calculatedTranslation);
            } else {
                // When not swiped, all three rest at the full half-width shift, e.g. 8 × −1 / 2 =
                // −4 px in LTR.
                colorMarker.setTranslationX(thickMarkerWidth * sign / 2);
                titleIconView.setTranslationX(thickMarkerWidth * sign / 2);
                titleView.setTranslationX(sign * thickMarkerWidth / 2);
            }
        }
    }

    @Override
    public boolean bind(TaskList list) {
        boolean theSame =  super.bind(list);
        // taskList is the field the base bind sets; if it is null nothing here is updated, but the
        // base result is still returned.
        if (taskList != null) {
            titleView.setText(taskList.getTitle());
            // Measures the title's pixel bounds into the reused textBounds.
            titleView.getPaint().getTextBounds(titleView.getText().toString(), 0, titleView.getText().length(), textBounds);

            // Clears any compound drawables a recycled row left on the title.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            // Strip rounding and separator visibility both depend on the base's translationBase
            // and panelOffset, and both are refreshed on each bind.
            colorMarker.setState(colorStripState());
            colorMarker.setBackgroundColor(taskList.getColor());
            selectedRibbon.setBackgroundColor(taskList.getColor());

            // Icon priority runs smart list, then not shown in All, then secured while the app
            // lock is on (unlocked or locked), then shared or family-shared (editable or
            // read-only), else none. Each case has its own tag from 10 to 16, and the drawable is
            // only reset when the held tag is not that key.
            if (taskList.isSmartList()) {
                if (titleIconView.getTag() != Integer.valueOf(10)) {
                    titleIconView.setTag(10);
                    titleIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vector_tablistsmartlisticon_normal, 0, 0, 0);
                }
            }
            else if (!taskList.isAppearInAll()) {
                if (titleIconView.getTag() != Integer.valueOf(11)) {
                    titleIconView.setTag(11);
                    titleIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vector_tablistinvisiblelisticon_normal, 0, 0, 0);
                }
            }
            else if (taskList.isSecured() && AuthManager.isLockEnabled()) {
                // A secured list shows the unlocked icon only while AuthManager reports that list
                // unlocked.
                if (AuthManager.INSTANCE.isListUnlocked(taskList)) {

                    if (titleIconView.getTag() != Integer.valueOf(12)) {
                        titleIconView.setTag(12);
                        titleIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vector_tablistunlocked_normal, 0, 0, 0);
                    }
                }
                else {
                    if (titleIconView.getTag() != Integer.valueOf(13)) {
                        titleIconView.setTag(13);
                        titleIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vector_tablistlocked_normal, 0, 0, 0);
                    }
                }
            }
            else if (taskList.isCaldavIsShared() || taskList.isCaldavIsFamilyShared()){

                // Shared lists show different icons for editable and read-only.
                if (taskList.isEditable()) {
                    if (titleIconView.getTag() != Integer.valueOf(14)) {
                        titleIconView.setTag(14);
                        titleIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vector_tablistsharedicon_normal, 0, 0, 0);
                    }
                }
                else {
                    if (titleIconView.getTag() != Integer.valueOf(15)) {
                        titleIconView.setTag(15);
                        titleIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vector_tablistsharedicon_readonly, 0, 0, 0);
                    }
                }
            }
            else {
                // Tag 16 marks the no-icon state, so a recycled row drops an earlier icon.
                if (titleIconView.getTag() != Integer.valueOf(16)) {
                    titleIconView.setTag(16);
                    titleIconView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
            }

            updateBottomSeparator();
        }
        return theSame;
    }
}
