package com.quadalix.seltania.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;

import hugo.weaving.DebugLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

/**
 * Job deciding whether an automatic backup starts. Job 21 is the periodic run set by the
 * backup-days setting; job 22 is a one-off delayed retry.
 */
public class AutoBackupSchedulingJobService extends JobService {
	private static final boolean DEBUG_ENABLED = false;
	private static final String LOG_TAG = "Auto Backup Scheduler";
	/**
	 * Debuggable builds drop the battery-not-low constraint so the job can run during testing.
	 */
	private static final boolean SKIP_BATTERY_NOT_LOW = AppTools.isAppDebuggable();

	private CompositeDisposable disposables;

	private Subject<JobParameters> jobParamsSubject;
	private boolean jobRunning;

	private void setUpReactiveQueue() {
		Log.debug(LOG_TAG, "Setting up Reactive Queue");

		jobParamsSubject = PublishSubject.<JobParameters>create().toSerialized();

		disposables = new CompositeDisposable();
		disposables.add(jobParamsSubject
				.delay(0, TimeUnit.MILLISECONDS, Schedulers.computation())
				.map(this::runBackupCheck)
				.delay(0, TimeUnit.MILLISECONDS, Schedulers.io())
				.subscribe(this::finishJob, e -> {
					Log.error(LOG_TAG, "Error registering alarms in queue: " + e);
					finishJob(null);
				})
		);
	}

	private void finishJob(JobParameters jobParameters) {
		// jobRunning is true only while onStartJob is still emitting; finishing is skipped then.
		// onStopJob passes null, so nothing is reported back to the scheduler.
		if ((jobParameters != null) &&(!jobRunning)) {
			try {
				jobFinished(jobParameters, false);
			} catch (Exception ignored) {
			}
		} else {
			Log.info(LOG_TAG, "Job seems to have stopped while we were still processings");
		}
		// Ends this queue; onStartJob builds a fresh one each time.
		disposables.dispose();
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		Log.debug(LOG_TAG, "Rescheduled Job Started");
		jobRunning = true;
		setUpReactiveQueue();
		jobParamsSubject.onNext(jobParameters);
		jobRunning = false;

		// True tells the scheduler the work continues asynchronously until jobFinished.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		Log.debug(LOG_TAG, "Rescheduling Job Stopped");
		finishJob(null);
		// True asks the scheduler to reschedule the stopped job.
		return true;
	}

	@DebugLog
	public JobParameters runBackupCheck(JobParameters jobParameters) {
		if ((A2DOApplication.getInstance().isSyncing()) || (A2DOApplication.getInstance().isSyncBlockingOperationRunning())) {
			Log.info(LOG_TAG, "Skipping auto backup - app is currently syncing data or doing some sync blocking operation, try again in a few minutes");
			// Retries after 3 minutes (180000 ms) through one-off job 22, leaving periodic job 21
			// untouched.
			scheduleAutoBackup(180000L);
			return jobParameters;
		}

		// A failed last sync blocks backup without a retry. The next periodic run decides again.
		if ((A2DOApplication.getTodoDAO().getSyncProfile() != null) && (!TextUtils.isEmpty(A2DOApplication.getTodoDAO().getSyncProfile().lastSyncError))){
			Log.info(LOG_TAG, "Skip auto backup - last sync was failed");
			return jobParameters;
		}

        if (TaskBackupService.canPerformBackup()) {
            Log.info(LOG_TAG, "Will auto-backup now...");
            // From Android O, starting a service from the background needs startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				A2DOApplication.getInstance().startForegroundService(new Intent(A2DOApplication.getInstance(), TaskBackupService.class).setAction("IS_AUTO_BACKUP"));
            } else
				A2DOApplication.getInstance().startService(new Intent(A2DOApplication.getInstance(), TaskBackupService.class).setAction("IS_AUTO_BACKUP"));
        }
		return jobParameters;
	}

	public static void scheduleAutoBackup(long afterMillis) {
		scheduleAutoBackupJob(afterMillis, false);
	}

	public static void scheduleAutoBackupJob(long afterMillis, boolean refreshJob) {
		JobScheduler jobScheduler = (JobScheduler) A2DOApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);

		int days = A2DOApplication.getSettings().getAutoBackupsInterval();
		if (afterMillis == -1)
			Log.debug(LOG_TAG, "scheduleAutoBackupSchedulingJob( After " + days + " days )");
		else
			Log.debug(LOG_TAG, "scheduleAutoBackupSchedulingJob( After " + (afterMillis / 1000) + " seconds )");

		// Only negative (periodic) requests are cancelled when backups are off or the trial is
		// over. Positive delays still schedule job 22.
		if ((afterMillis<0) && ((days == 0) || A2DOApplication.getInstance().isTrialExpired())) {
			if (A2DOApplication.getInstance().isTrialExpired()) {
				Log.debug(LOG_TAG, "... ignored automatic backups, trial is over");
			} else
				Log.debug(LOG_TAG, "... ignored automatic backups is OFF");
			if (jobScheduler != null) {
				jobScheduler.cancel(21);
			}
			return;
		}

		// Example: 7 days gives 604800000 ms. An afterMillis of 0 counts as periodic and uses job
		// 21 with this interval.
		long interval = TimeUtils.MILLIS_PER_DAY * days;
		int jobId = afterMillis>0 ? 22 : 21;
		long deferInterval = afterMillis>0 ? afterMillis : interval;
		// The deadline is five minutes past the minimum latency. For example, a 180000 ms retry
		// must run by 480000 ms even if the device is not idle.
		long deferIntervalMax = TimeUtils.MILLIS_PER_MINUTE * 5;
		ComponentName cn_backup = new ComponentName("com.quadalix.seltania", "com.quadalix.seltania.services.AutoBackupSchedulingJobService");
		if (jobScheduler != null) {

			// only the periodic job (21) is kept when it is already pending
			boolean  shouldSchedule = refreshJob || jobId != 21;
			// If the pending-job lookup throws, the job is scheduled anyway rather than risk
			// having none.
			if (!refreshJob) {
				if (jobId == 21) {
					try {

						boolean foundJob = false;
						for(JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
							if (jobInfo.getId() == jobId) {
								foundJob = true;
								break;
							}
						}
						if (!foundJob) {
							shouldSchedule = true;
						}
					} catch (Exception ignored) {
						shouldSchedule = true;
					}
				}
			}

			if (shouldSchedule) {
				if (jobId == 21)
					Log.debug(LOG_TAG, "... cancelling backup job...");

				// Cancelling first makes the new JobInfo replace any pending job with the same id.
				jobScheduler.cancel(jobId);
			} else {
				Log.debug(LOG_TAG, "... found existing backup job, skipping...");
			}

			if (shouldSchedule) {

				JobInfo.Builder builder = new JobInfo.Builder(jobId, cn_backup)
						.setMinimumLatency(deferInterval)
						.setRequiresDeviceIdle(true)
						.setPersisted(true)
						.setOverrideDeadline(deferIntervalMax + deferInterval);

				if (!SKIP_BATTERY_NOT_LOW) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						builder.setRequiresBatteryNotLow(true);
				}
				JobInfo ji = builder.build();
				try {
					int res = jobScheduler.schedule(ji);
					if (res > 0) {
						Log.debug(LOG_TAG, "... scheduling job with job id: " + res + ", to fire after: " + deferInterval);
					} else {
						Log.error(LOG_TAG, "... scheduling job FAILED to schedule: " + res);
					}
				} catch (Exception e) {
					Log.error(LOG_TAG, "... refresh scheduling job FAILED to schedule: " + e.toString());
				}
			}
		}
	}
}
