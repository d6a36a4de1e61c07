/*
 * Checks the trial and operation bookkeeping kept by the Application. The tests move the stored
 * trial start back in time through the settings object and check the days left and the expired
 * flag. They also check how a purchase and a forced trial change the result, and that sync stays
 * blocked while any named operation is still open.
 */
package com.quadalix.seltania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadalix.seltania.v2.preferences.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStateTest {

    /**
     * One day in milliseconds, used to move the stored trial start back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void trialRunsFromTheFirstStartUntilAPurchase() {
        A2DOApplication app = (A2DOApplication) RuntimeEnvironment.getApplication();
        AppSettings settings = A2DOApplication.getSettings();

        assertEquals(A2DOApplication.TRIAL_DAYS, app.getTrialDaysRemaining());
        assertFalse(app.isTrialExpired());

        // The trial began TRIAL_DAYS - 1 days plus one minute ago, so exactly one day is left and
        // the trial is not expired.
        settings.setTrialDate(System.currentTimeMillis() - (A2DOApplication.TRIAL_DAYS - 1) * DAY - 60_000);
        assertEquals(1, app.getTrialDaysRemaining());
        assertFalse(app.isTrialExpired());

        // The trial began a full TRIAL_DAYS days plus one minute ago, so no days are left and the
        // trial counts as expired.
        settings.setTrialDate(System.currentTimeMillis() - A2DOApplication.TRIAL_DAYS * DAY - 60_000);
        assertEquals(0, app.getTrialDaysRemaining());
        assertTrue(app.isTrialExpired());

        settings.setPro(true);
        assertFalse(app.isTrialExpired());
        // a forced trial overrides a recorded purchase and starts the trial again
        settings.setForcedTrial(true);
        assertFalse(app.isFullVersion());
        assertEquals(A2DOApplication.TRIAL_DAYS, app.getTrialDaysRemaining());
    }

    @Test
    public void syncStaysBlockedWhileAnyOperationRuns() {
        A2DOApplication app = (A2DOApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.isSyncBlockingOperationRunning());

        app.beginOperation("Backup Task");
        app.beginOperation("Restoring");
        // The two operations overlap. Ending one of them leaves the other open, so sync stays
        // blocked until both have ended.
        app.endOperation("Backup Task");
        assertTrue(app.isSyncBlockingOperationRunning());

        app.endOperation("Restoring");
        assertFalse(app.isSyncBlockingOperationRunning());
    }
}
