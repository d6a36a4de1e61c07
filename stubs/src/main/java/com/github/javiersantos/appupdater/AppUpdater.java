/* Stand-in for AppUpdater (not served). Looking up the store's latest version needs the store
 * (a service that is not rebuilt, and no network here): start() always finds no update, so no
 * dialog is shown and the reaction listener is never called. The settings are kept. */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    private final Context context;
    private int iconRes;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private Display display = Display.DIALOG;
    private String title;
    private int contentRes;
    private int updateButtonRes;
    private int dismissButtonRes;
    private UpdateReactionListener reactionListener;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        this.title = title;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(int contentRes) {
        this.contentRes = contentRes;
        return this;
    }

    public AppUpdater setButtonUpdate(int textRes) {
        this.updateButtonRes = textRes;
        return this;
    }

    public AppUpdater setButtonDismiss(int textRes) {
        this.dismissButtonRes = textRes;
        return this;
    }

    public AppUpdater setUpdateReactionListener(UpdateReactionListener listener) {
        this.reactionListener = listener;
        return this;
    }

    public void start() {
        Log.i("AppUpdater", "No update found for " + context.getPackageName() + " (" + updateFrom + ")");
    }

    public void stop() {
    }
}
