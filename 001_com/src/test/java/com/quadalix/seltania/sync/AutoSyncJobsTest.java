/*
 * Checks automatic sync scheduling with the Toodledo sync method selected in setUp. The test
 * changes the interval and synced-once settings, calls scheduleAutoSync, and looks in the platform
 * JobScheduler for the pending jobs 12 and 13. It then runs job 12 through JobRunner and reads the
 * service that the job started from Robolectric's record.
 */
package com.quadalix.seltania.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.services.AutoSyncSchedulingJobService;
import com.quadalix.seltania.services.JobRunner;
import com.quadalix.seltania.services.TaskSyncService;
import com.quadalix.seltania.sync.toodledo.ToodledoSyncHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Automatic sync: once an account has synced, the interval setting schedules the sync job,
 * "never" cancels it, and the job starts the sync service for an automatic sync.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncJobsTest {

    private JobScheduler scheduler;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        // The scheduler is used only to read which jobs are pending.
        scheduler = (JobScheduler) A2DOApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        A2DOApplication.getSettings().setSyncMethod(ToodledoSyncHelper.class.getCanonicalName());
    }

    /**
     * Scans all pending jobs for the id and returns null when none matches.
     */
    private JobInfo pending(int id) {
        for (JobInfo job : scheduler.getAllPendingJobs())
            if (job.getId() == id)
                return job;
        return null;
    }

    @Test
    public void theIntervalSchedulesTheJobAndTheJobStartsAnAutomaticSync() {
        A2DOApplication.getSettings().setSyncAutomaticallyInterval("3");
        AutoSyncSchedulingJobService.scheduleAutoSync(-1);
        // Before the synced-once flag is set, interval "3" still leaves both jobs unscheduled.
        assertTrue("nothing before the first sync", pending(12) == null && pending(13) == null);

        A2DOApplication.getSettings().setSyncedOnce(true);
        AutoSyncSchedulingJobService.scheduleAutoSync(-1);
        // With interval "3", job 12 waits at least one hour: 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, pending(12).getMinLatencyMillis());
        assertNotNull(pending(13));

        // Clears the started-services record, so the next started service is the one the job
        // started.
        shadowOf(A2DOApplication.getInstance()).clearStartedServices();
        JobRunner.run(AutoSyncSchedulingJobService.class, 12);
        Intent started = shadowOf(A2DOApplication.getInstance()).getNextStartedService();
        assertEquals(TaskSyncService.class.getName(), started.getComponent().getClassName());
        assertEquals(TaskSyncService.AUTO_SYNC_ACTION, started.getAction());

        // Interval "0" cancels both jobs.
        A2DOApplication.getSettings().setSyncAutomaticallyInterval("0");
        AutoSyncSchedulingJobService.scheduleAutoSync(-1);
        assertTrue(pending(12) == null && pending(13) == null);
    }
}
