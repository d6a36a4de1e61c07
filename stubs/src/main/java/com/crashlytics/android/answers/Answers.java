/* Stand-in for Crashlytics Answers (not served; an analytics service is not rebuilt): events are
 * only written to logcat under the tag "Answers", nothing is sent anywhere. */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
