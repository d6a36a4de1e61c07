/*
 * Turns a press-and-hold into repeated clicks. On touch down it clicks once and schedules a
 * runnable after initialDelay. That runnable then clicks again every repeatInterval until the
 * touch ends or is cancelled. For example, a delay of 400 and an interval of 100 give clicks at 0,
 * 400, 500, 600 ms and so on.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
	private final int repeatInterval;
	private final View.OnClickListener clickListener;
	private View pressedView;

	/**
	 * Built without a looper argument, so it posts to the looper of the thread that creates this
	 * listener.
	 */
	private Handler handler = new Handler();
	private int initialDelay;

	private Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			// The next run is scheduled before the click, so repetition keeps going while the
			// finger stays down.
			handler.postDelayed(this, repeatInterval);
			clickListener.onClick(pressedView);
		}
	};

	public RepeatTouchListener(int initialDelay, int repeatIntervalMillis, View.OnClickListener clickListener) {
		if (clickListener == null) {
			throw new IllegalArgumentException("null runnable");
		}
		// Zero is accepted for both values; a zero interval reposts immediately after each click.
		if (initialDelay < 0 || repeatIntervalMillis < 0) {
			throw new IllegalArgumentException("negative interval");
		}

		this.initialDelay = initialDelay;
		this.repeatInterval = repeatIntervalMillis;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Any pending repeat is removed first, so a new press never stacks a second repeat
				// chain.
				handler.removeCallbacks(repeatRunnable);
				handler.postDelayed(repeatRunnable, initialDelay);
				pressedView = view;
				pressedView.setPressed(true);
				clickListener.onClick(view);
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeatRunnable);
				pressedView.setPressed(false);
				pressedView = null;
				return true;
		}

		// Other actions, such as moves, are not consumed.
		return false;
	}
}
