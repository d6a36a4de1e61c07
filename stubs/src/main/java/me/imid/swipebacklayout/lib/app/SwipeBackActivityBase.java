/* Stand-in for swipebacklayout (not served): what an activity with swipe-back offers. */
package me.imid.swipebacklayout.lib.app;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /* Slides the activity's content out and finishes the activity. */
    void scrollToFinishActivity();
}
