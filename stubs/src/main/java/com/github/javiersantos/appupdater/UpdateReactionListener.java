/* Stand-in for AppUpdater (not served): the user's answer to the update dialog. */
package com.github.javiersantos.appupdater;

public interface UpdateReactionListener {

    void onDismiss();

    void onUpdate();
}
