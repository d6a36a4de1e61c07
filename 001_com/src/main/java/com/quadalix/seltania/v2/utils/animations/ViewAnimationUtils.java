package com.quadalix.seltania.v2.utils.animations;

import android.app.Activity;
import android.view.View;

/**
 * Circular reveals of a toolbar view that grow from the toolbar item that opened it.
 */
public class ViewAnimationUtils {

    /**
     * The reveal starts at the centre of the menu item's view (or the view's end edge when the
     * item has no view on screen) and grows until it covers the whole view.
     */
    public static SupportAnimator createCircularRevealFromMenuItem(View view, int menuItemId, Activity activity) {
        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);

        int centerX = view.getWidth();
        int centerY = view.getHeight() / 2;
        View itemView = activity.findViewById(menuItemId);
        if (itemView != null) {
            int[] itemLocation = new int[2];
            itemView.getLocationInWindow(itemLocation);
            centerX = itemLocation[0] - viewLocation[0] + itemView.getWidth() / 2;
        }

        float radius = (float) Math.hypot(Math.max(centerX, view.getWidth() - centerX), view.getHeight());
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0, radius));
    }
}
