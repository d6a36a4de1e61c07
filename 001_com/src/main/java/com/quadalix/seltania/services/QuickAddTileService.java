/*
 * Quick Settings tile that opens the quick-add activity when tapped.
 */
package com.quadalix.seltania.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.service.quicksettings.TileService;

import com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd.QuickAddActivity;

@TargetApi(24)
public class QuickAddTileService extends TileService {
    @Override
    public void onClick() {
        super.onClick();
        // unlockAndRun first asks the user to unlock a locked device; startActivityAndCollapse
        // then opens the activity and closes the shade.
        unlockAndRun(new Runnable() {
            @Override
            public void run() {
                startActivityAndCollapse(new Intent(QuickAddTileService.this, QuickAddActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
