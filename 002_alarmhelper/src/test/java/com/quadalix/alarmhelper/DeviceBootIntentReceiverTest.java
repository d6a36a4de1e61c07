/*
 * Runs under Robolectric to check that a boot-completed broadcast reaches DeviceBootIntentReceiver
 * and is relayed as HelperIntents.DEVICE_BOOT, but only after background work finishes. The first
 * test reaches the receiver through the manifest and polls the sent broadcasts. The second
 * registers its own instance so it can inspect the PendingResult that keeps the broadcast open
 * until the relay goes out.
 */
package com.quadalix.alarmhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceBootIntentReceiverTest {

    /**
     * Lists the action of every intent the application has broadcast so far, including the boot
     * intents the tests send themselves, so callers look for the relay action by containment.
     */
    private static List<String> sentActions(Application app) {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void bootCompletedIsRelayedAsHelperBoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the receiver is reached through the manifest, as the system reaches it after boot
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0).size());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the queued broadcast, so onReceive has already run by
        // the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("onReceive returns before the relay", !sentActions(app).contains(HelperIntents.DEVICE_BOOT));

        // the worker waits for storage (at most 15 s, or 30 s more once mounted) before relaying
        long deadline = System.currentTimeMillis() + 60_000;
        while (!sentActions(app).contains(HelperIntents.DEVICE_BOOT) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(sentActions(app).contains(HelperIntents.DEVICE_BOOT));
    }

    @Test
    public void bootBroadcastStaysOpenUntilTheRelayIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceBootIntentReceiver receiver = new DeviceBootIntentReceiver();
        // Registering this instance directly, rather than through the manifest, lets the shadow
        // report on this exact receiver object.
        app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // the broadcast stays open while the worker waits, so the process is kept for the relay
        assertTrue(shadowOf(receiver).wentAsync());
        // The original PendingResult's future completes only once finish is called on it, so an
        // unfinished future means the broadcast is still being held.
        BroadcastReceiver.PendingResult held = shadowOf(receiver).getOriginalPendingResult();
        assertFalse(shadowOf(held).getFuture().isDone());

        long deadline = System.currentTimeMillis() + 60_000;
        while (!shadowOf(held).getFuture().isDone() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both checks must hold after the loop: the held result has finished and the relay has
        // been broadcast.
        assertTrue(shadowOf(held).getFuture().isDone());
        assertTrue(sentActions(app).contains(HelperIntents.DEVICE_BOOT));
    }
}
