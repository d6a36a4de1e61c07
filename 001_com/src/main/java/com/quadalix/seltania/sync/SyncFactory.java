/*
 * Registry of the sync helpers, built once when the class loads. Each helper is kept in
 * registration order in a list and is indexed by its class's canonical name, both to the helper
 * and to its SyncType. Every lookup returns null when nothing matches.
 */
package com.quadalix.seltania.sync;

import androidx.annotation.Nullable;

import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.sync.caldav.CalDAVSyncHelper;
import com.quadalix.seltania.sync.dropbox.DropboxSyncHelper;
import com.quadalix.seltania.sync.toodledo.ToodledoSyncHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SyncFactory {

    private static ArrayList<SyncHelper> helpers = new ArrayList<SyncHelper>();
    private static Map<String, SyncHelper> helpersByClassName = new HashMap<>();
    private static Map<String, SyncType> syncTypesByClassName = new HashMap<>();

    static {
        // Registration order sets the order of getHelpers and decides which helper getHelperByType
        // finds first if two report the same type.
        registerHelper(new DropboxSyncHelper());
        registerHelper(new ToodledoSyncHelper());
        registerHelper(new CalDAVSyncHelper());
    }

    private static void registerHelper(SyncHelper syncHelper) {
        helpers.add(syncHelper);
        // A second helper of the same class would replace the first in both maps but still be
        // added to the list.
        helpersByClassName.put(syncHelper.getClass().getCanonicalName(), syncHelper);
        syncTypesByClassName.put(syncHelper.getClass().getCanonicalName(), syncHelper.getSyncType());
    }

    @Nullable
    public static SyncType getSyncTypeByClassName(String className) {
        if (syncTypesByClassName.containsKey(className))
            return syncTypesByClassName.get(className);

        return null;
    }

    @Nullable
    public static SyncHelper getHelperByClassName(String className) {
        if (helpersByClassName.containsKey(className))
            return helpersByClassName.get(className);

        return null;
    }

    @Nullable
    public static SyncHelper getHelperByType(SyncType type) {
        // Linear scan comparing enum identity; the first registered match wins.
        for (SyncHelper helper : helpers) {
            if (helper.getSyncType() == type)
                return helper;
        }
        return null;
    }

    /**
     * Returns the registry's own list, so a change made through it changes later lookups by type.
     */
    public static Collection<SyncHelper> getHelpers() {
        return helpers;
    }
}
