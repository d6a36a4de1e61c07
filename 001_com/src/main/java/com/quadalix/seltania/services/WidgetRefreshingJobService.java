/*
 * Refreshes the home-screen widgets from JobScheduler jobs and schedules those jobs.
 * scheduleWidgetRefreshJob cancels both job ids, then registers a persisted job just after
 * midnight and, for a positive delay, a one-off job. When a job fires, onStartJob pushes its
 * JobParameters into a serialized RxJava subject. The subject refreshes the widgets on the
 * computation scheduler and finishes the job on the io scheduler. pendingJobs tracks jobs in
 * flight; the subscription is disposed when it empties and rebuilt by the next job. The static
 * lock serializes widget refreshes with scheduling.
 */
package com.quadalix.seltania.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.WidgetTools;

import hugo.weaving.DebugLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WidgetRefreshingJobService extends JobService {

  public static final int JOB_ID_MIDNIGHT   = 10;
  public static final int JOB_ID_EVENT      = 9;

  /**
   * Marker value compared against the delay argument of scheduleWidgetRefreshJob.
   */
  private static final int ONGOING_REFRESH_ONLY_DELAY = 191919;
  /**
   * Added after the start of tomorrow, and also the smallest latency the midnight job is given.
   */
  private static final int MIDNIGHT_REFRESH_PADDING_MILLIS = 2000;

  static final Object lock = new Object();

  /**
   * True only while onStartJob is running; finishJob calls jobFinished only when it is false.
   */
  private boolean jobRunning;

  private Subject<JobParameters> jobQueue;
  private CompositeDisposable jobDisposables;
  private final Set<JobParameters> pendingJobs = new HashSet<>();

  /**
   * Reuses the queue while its subscriptions are live. The delay(0, scheduler) steps only move
   * work to another thread: the refresh runs on computation and finishJob on io. An error clears
   * every pending job and calls finishJob(null), which disposes the queue.
   */
  private void setupQueue() {
    if (jobDisposables != null && !jobDisposables.isDisposed()) {
      return;
    }
    Log.debug("Widget Refresher", "Setting up Reactive Queue");
    jobQueue = PublishSubject.<JobParameters>create().toSerialized();
    jobDisposables = new CompositeDisposable();
    jobDisposables.add(jobQueue.delay(0L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map(this::refreshWidgets)
            .delay(0L, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribe(this::finishJob, (e) -> {
              Log.error("Widget Refresher", "Error registering alarms in queue: " + e);
              synchronized (pendingJobs) {
                pendingJobs.clear();
              }
              finishJob(null);
            }));
  }

  /**
   * params is null when called from onStopJob or the error path, so jobFinished is skipped and
   * only the pending set is updated. Jobs it does finish are not asked to be rescheduled.
   */
  private void finishJob(JobParameters params) {
    if (params != null && !jobRunning) {
      try {
        jobFinished(params, false);
      } catch (Exception e) {}
    }
    else {
      Log.debug("Widget Refresher", "Job seems to have stopped while we were still processing");
    }
    // The subscriptions are disposed once no job is pending; the next onStartJob builds a new queue.
    synchronized (pendingJobs) {
      pendingJobs.remove(params);
      if (pendingJobs.isEmpty()) {
        jobDisposables.dispose();
      }
    }
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    Log.debug("Widget Refresher", "Rescheduled Job Started");

    jobRunning = true;
    synchronized (pendingJobs) {
      pendingJobs.add(params);
      setupQueue();
    }

    // Emitted outside the pendingJobs lock; the serialized subject lets several onStartJob calls
    // emit safely.
    jobQueue.onNext(params);

    jobRunning = false;
    
    // Returning true tells the system the work goes on asynchronously until jobFinished is called.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    Log.debug("Widget Refresher", "Rescheduling Job Stopped");
    synchronized (pendingJobs) {
      pendingJobs.remove(params);
    }
    finishJob(null);
    // Returning true asks JobScheduler to reschedule the stopped job.
    return true;
  }


  @DebugLog
  public JobParameters refreshWidgets(JobParameters jobParameters) {
    synchronized (lock) {
      try {
        WidgetTools.refreshAllWidgets();
      } catch (Exception be) {
        Log.error("Widget Refresher", "Error refreshing all: " + be.toString());
      }
    }

    return jobParameters;
  }

  /**
   *
   * @param delayMillis
   *            If equal to ONGOING_REFRESH_ONLY_DELAY, will just refresh the ONGOING
   *            reminder, will not reschedule anything
   *            otherwise a refresh is scheduled for midnight, and
   *            if > 0 > another refresh in (delayMillis) milliseconds
   */
  @DebugLog
  public static void scheduleWidgetRefreshJob(int delayMillis) {

    synchronized (lock) {

      Log.info("Widget Refresher", "scheduleWidgetRefreshJob(" + (delayMillis == ONGOING_REFRESH_ONLY_DELAY ? "Ongoing Only" :
              (delayMillis <= 0 ? "At Midnight" : "After: "
                      + (delayMillis / 1000)
                      + " seconds")) + ")");

      if (delayMillis != ONGOING_REFRESH_ONLY_DELAY) {

        JobScheduler scheduler = (JobScheduler) A2DOApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName componentName = new ComponentName("com.quadalix.seltania", WidgetRefreshingJobService.class.getName());

        // For example, if tomorrowStartMillis() is 1 000 ms ahead of nowMillis(), the latency is 3
        // 000 ms. Anything below 2 000 ms is raised to 2 000.
        long midnightMillis =
                TimeUtils.tomorrowStartMillis() + MIDNIGHT_REFRESH_PADDING_MILLIS
                        - TimeUtils.nowMillis();

        if (midnightMillis < MIDNIGHT_REFRESH_PADDING_MILLIS) {
          midnightMillis = MIDNIGHT_REFRESH_PADDING_MILLIS;
        }

        // Cancelling both ids first means repeated calls replace the pending jobs instead of
        // adding to them.
        scheduler.cancel(JOB_ID_MIDNIGHT);
        scheduler.cancel(JOB_ID_EVENT);

        if (delayMillis > 0) {
          // The event job must run within 1 s after its minimum latency; the midnight job gets a
          // 120 s window.
          JobInfo scheduleEventJob = new JobInfo.Builder(JOB_ID_EVENT, componentName).setMinimumLatency(delayMillis).setOverrideDeadline(delayMillis + 1000).setRequiresDeviceIdle(false)
                  .setPersisted(true).build();
          try {
            int result = scheduler.schedule(scheduleEventJob);
            // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a value
            // above zero means the job was accepted.
            if (result > 0) {
              Log.debug("Widget Refresher", "... job to fire in a few seconds has been scheduled with Job ID: " + result);
            }
            else {
              Log.error("Widget Refresher", "... job to fire in a few seconds FAILED to schedule: " + result);
            }
          }
          catch (Exception e) {
            Log.error("Widget Refresher", "... job to fire in a few seconds FAILED to schedule: " + e.toString());
          }
        }

        JobInfo midnightJob = new JobInfo.Builder(JOB_ID_MIDNIGHT, componentName).setMinimumLatency(midnightMillis).setOverrideDeadline(midnightMillis + 120 * 1000).setRequiresDeviceIdle(false)
                .setPersisted(true).build();

        try {
          int result = scheduler.schedule(midnightJob);
          if (result > 0) {
            Log.debug("Widget Refresher", "... midnight job has been scheduled: " + result);
          }
          else {
            Log.error("Widget Refresher", "... midnight job FAILED to schedule: " + result);
          }
        }
        catch (Exception e) {
          Log.error("Widget Refresher", "... job to fire in a few seconds FAILED to schedule: " + e.toString());
        }
        return;
      }

      // Reached only for the marker delay: it refreshes the ongoing notification and leaves the
      // scheduled jobs as they are.
      try {
        AlertNotificationsHandler.refreshOngoingNotification();
      }
      catch (Exception e) {
        Log.error("Widget Refresher", "Error with ongoing: " + e.toString());
        e.printStackTrace();
      }
    }
  }
}
