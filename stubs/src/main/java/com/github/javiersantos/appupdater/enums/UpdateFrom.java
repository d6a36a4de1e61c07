/* Stand-in for AppUpdater (not served): where updates would be looked up. */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
