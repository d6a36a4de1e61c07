/*
 * Checks two kinds of sync bookkeeping through the DAO. The first test stores state for two
 * backends, resets one of them, and checks that the other is untouched and that the reset kept the
 * account name. The second test saves one Location three times, reading it back each time. First
 * it is new, then it is saved while the Application is flagged as syncing, then it is saved as a
 * plain local edit. Each read shows the sync status that save left.
 */
package com.quadalix.seltania.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.svc.TodoDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bookkeeping the sync jobs rest on: a backend's stored sync state, and the sync status a
 * local edit gives a location.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncStateRulesTest {
    private TodoDAO dao;

    @Before
    public void setUp() {
        // Called only so the Application exists before the DAO is read from it.
        RuntimeEnvironment.getApplication();
        dao = A2DOApplication.getTodoDAO();
    }

    @Test
    public void syncStateIsKeptPerBackendAndAFullResetKeepsTheAccount() {
        // Each setter returns the record, so the chain ends with update, which stores it.
        dao.getLastSyncState(SyncType.DROPBOX).setDropboxDelta("cursor-7").setHasSyncedOnce(true).update();
        dao.getLastSyncState(SyncType.CALDAV).setUsername("anna").setHasSyncedOnce(true).update();

        LastSyncStateData dropbox = dao.getLastSyncState(SyncType.DROPBOX);
        assertEquals("cursor-7", dropbox.getDropboxDelta());
        assertTrue(dropbox.hasSyncedOnce());

        // reset(false) clears the synced-once flag but keeps the username. The record is fetched
        // again to check what was stored.
        dao.getLastSyncState(SyncType.CALDAV).reset(false).update();
        LastSyncStateData caldav = dao.getLastSyncState(SyncType.CALDAV);
        assertFalse(caldav.hasSyncedOnce());
        assertEquals("anna", caldav.getUsername());
        assertTrue(dao.getLastSyncState(SyncType.DROPBOX).hasSyncedOnce());
    }

    @Test
    public void localEditOfASyncedLocationMarksItModifiedButASyncDoesNot() {
        // A new location saved outside a sync comes back as ADDED.
        Location home = new Location(true);
        home.setTitle("Home");
        home.save(dao.getEntityManager());
        assertEquals(SyncStatus.ADDED, dao.getLocationByTitle("Home", false).getSyncStatus());

        Location synced = dao.getLocationByTitle("Home", false);
        // While the syncing flag is on, the SYNCED status set here survives the save together with
        // the address edit.
        A2DOApplication.getInstance().setSyncing(true);
        synced.setSyncStatus(SyncStatus.SYNCED);
        synced.setAddress("1 Main St");
        synced.save(dao.getEntityManager());
        A2DOApplication.getInstance().setSyncing(false);
        assertEquals(SyncStatus.SYNCED, dao.getLocationByTitle("Home", false).getSyncStatus());

        Location edited = dao.getLocationByTitle("Home", false);
        // A save with syncing off turns SYNCED into MODIFIED. The address from the synced save is
        // kept next to the new latitude.
        edited.setLat(48.2);
        edited.save(dao.getEntityManager());
        Location back = dao.getLocationByTitle("Home", false);
        assertEquals(SyncStatus.MODIFIED, back.getSyncStatus());
        assertEquals("1 Main St", back.getAddress());
        assertEquals(48.2, back.getLat(), 0.0);
    }
}
