package com.quadalix.seltania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadalix.seltania.v2.preferences.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The CalDAV trial and the store: the trial counts its days from its own start, it gives access
 * only while it runs, and the store lists nothing to buy here, so nothing becomes paid.
 */
@RunWith(RobolectricTestRunner.class)
public class CaldavTrialRulesTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void caldavTrialRunsFourteenDaysFromItsStartAndNothingIsPaid() {
        A2DOApplication app = (A2DOApplication) RuntimeEnvironment.getApplication();
        AppSettings settings = A2DOApplication.getSettings();

        // not started: no access, no days
        assertFalse(app.isCaldavTrialActive());
        assertFalse(app.hasCaldavAccess());
        assertEquals(0L, app.getCaldavLastChecked());

        settings.setCaldavTrialDate(System.currentTimeMillis() - 13 * DAY - 60000);
        assertEquals(1, app.getCaldavStatus());
        assertTrue(app.isCaldavTrialActive());
        assertTrue(app.hasCaldavAccess());

        settings.setCaldavTrialDate(System.currentTimeMillis() - 14 * DAY - 60000);
        assertEquals(0, app.getCaldavStatus());
        assertFalse(app.isCaldavTrialActive());
        assertFalse(app.hasCaldavAccess());

        // the store is asked and lists no products: nothing to buy, nothing bought
        app.refreshCaldavStatus(true, 0);
        app.purchaseCaldav(null);
        assertNull(app.getiAppItem("2do_premium_caldav"));
        assertNull(app.getPromotedItem());
        assertFalse(app.isCalDAVPurchased());
        assertFalse(app.isFullVersion());
    }
}
