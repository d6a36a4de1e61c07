/*
 * Demo screen for the draggable clock widget. It sets a starting time, keeps an AM and a PM toggle
 * in step with the clock's day state, and shows a live time label only while a hand is being
 * dragged. The toggles are synced once before the listeners are attached, so they are correct
 * before any change event arrives.
 */
package com.quadalix.seltania.view.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quadalix.seltania.R;
import com.quadalix.seltania.widgets.clock.DraggableAnalogClock;

public class ClockTestActivity extends Activity {
    DraggableAnalogClock clock;
    TextView timeLabel;

    private ToggleButton amButton;
    private ToggleButton pmButton;

    /**
     * Any state other than AM, not just PM, checks the PM toggle, so exactly one of the two
     * toggles ends up checked.
     */
    final void updateDayToggles() {
        if (clock.getDayState() == DraggableAnalogClock.DayState.AM) {
            amButton.setChecked(true);
            pmButton.setChecked(false);
        }
        else {
            amButton.setChecked(false);
            pmButton.setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        amButton = (ToggleButton) findViewById(R.id.amButton);
        pmButton = (ToggleButton) findViewById(R.id.pmButton);
        timeLabel = (TextView) findViewById(R.id.timeLabel);
        clock = (DraggableAnalogClock) findViewById(R.id.draggableAnalogClock);
        // Passes 13 and 25 as the starting hour and minutes before the first toggle sync.
        clock.setTime(13.0F, 25.0F);
        updateDayToggles();
        clock.setTimeChangeListener(new DraggableAnalogClock.TimeChangeListener() {
            @Override
            public void onTimeChanged() {
                updateDayToggles();
            }
        });

        clock.setHandMoveListener(new DraggableAnalogClock.HandMoveListener() {
            @Override
            public void onHandMoved() {
                timeLabel.setVisibility(View.VISIBLE);
                // The text is built with %s, so each number appears exactly as the getter's value
                // converts to a string.
                timeLabel.setText(String.format("%s:%s", clock.getHour(), clock.getMinutes()));
            }
        });

        clock.setTouchUpListener(new DraggableAnalogClock.TouchUpListener() {
            @Override
            public void onTouchUp() {
                // GONE rather than INVISIBLE, so the label gives up its layout space between
                // drags.
                timeLabel.setVisibility(View.GONE);
            }
        });
    }
}
