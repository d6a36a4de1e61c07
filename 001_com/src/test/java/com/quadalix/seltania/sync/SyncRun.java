package com.quadalix.seltania.sync;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.services.TaskSyncService;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncType;
import com.quadalix.seltania.v2.utils.RxBus;

import org.robolectric.Robolectric;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * One sync as the system runs it: TaskSyncService is started and its sync thread is waited for;
 * the sync events it posts are kept (the last one says how it ended).
 */
public final class SyncRun {

    public final List<EventSyncType> events = new CopyOnWriteArrayList<>();

    public static SyncRun run() throws InterruptedException {
        SyncRun run = new SyncRun();
        Disposable subscription = RxBus.instance.asObservable().subscribe(event -> {
            if (event instanceof EventSyncType)
                run.events.add((EventSyncType) event);
        });
        // syncs less than 10 s apart are refused; a test runs several in a row
        A2DOApplication.getSettings().setLastSyncTime(0L);
        Robolectric.buildService(TaskSyncService.class, new Intent()).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((A2DOApplication.getInstance().isSyncing() || syncThreadRuns()) && System.currentTimeMillis() < end);
        // what the sync thread handed to the main thread last (the error, the clean-up)
        shadowOf(Looper.getMainLooper()).idle();
        subscription.dispose();
        return run;
    }

    /** The helpers clear the syncing flag before they post the last event, so the thread is waited for too. */
    private static boolean syncThreadRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.isAlive() && "SyncThread".equals(thread.getName()))
                return true;
        return false;
    }

    public EventSyncType last() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public SyncResult result() {
        EventSyncType last = last();
        if (last == null || !"SYNC_END".equals(last.getEventType()))
            throw new AssertionError("sync did not end well: " + (last == null ? "no event"
                    : last.getEventType() + " " + last.getErrorType() + " " + last.getErrorMessage() + " " + last.getErrorTrace()));
        return last.getSyncResult();
    }
}
