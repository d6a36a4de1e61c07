/* Stand-in for swipebacklayout (not served): window helpers. */
package me.imid.swipebacklayout.lib;

import android.app.Activity;

public class Utils {

    /* Lets the activity below show through while this one slides away. */
    public static void convertActivityToTranslucent(Activity activity) {
        activity.setTranslucent(true);
    }
}
