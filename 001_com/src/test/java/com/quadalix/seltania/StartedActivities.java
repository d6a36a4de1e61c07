package com.quadalix.seltania;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities a test builds, taken down (pause, stop, destroy as far as each got) after the
 * test, the last one first. RxBus is one for the whole run: an activity left alive would take
 * later tests' events.
 */
public class StartedActivities extends ExternalResource {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Robolectric.buildActivity, kept for the take-down. */
    public <T extends Activity> ActivityController<T> buildActivity(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller;
    }

    public <T extends Activity> ActivityController<T> buildActivity(Class<T> type) {
        return buildActivity(type, null);
    }

    @Override
    protected void after() {
        for (int i = controllers.size() - 1; i >= 0; i--)
            controllers.get(i).close();
        controllers.clear();
    }
}
