package com.quadalix.seltania.widgets.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Handles touch and fling scrolling and reports it to a scrolling listener.
 */
public class WheelScroller {
	/**
     * Scrolling listener interface
	 */
	public interface ScrollingListener {
		/**
         * Callback method to be invoked when scrolling started.
		 */
		void onScrollStarted();
		
		/**
         * Callback method to be invoked when scrolling ended.
		 */
		void onScrollEnded();
		
		/**
         * Callback method to be invoked when wheel position changed.
		 */
		void onScroll(int delta);

        /**
         * Callback method to be invoked when scrolling is finished.
         */
        void onScrollFinished();
	}
	
    // Context
	private Context context;

    // Scrolling listener
	ScrollingListener listener;

	// Scrolling state
	private boolean scrolling;
	
	// Touch params
	private float lastTouchY;
	
	// Gesture detector
	private GestureDetector gestureDetector;

    // Scrolling animation duration
    private static final int DEFAULT_DURATION = 400;
    
	// Scrolling message
    private final int MESSAGE_SCROLL = 0;

    // End scrolling message
    public static final int MESSAGE_END = 1;

    /**
     * Shares the value 1 with MESSAGE_END. The handler only tells MESSAGE_SCROLL apart from every
     * other code.
     */
    private final int MESSAGE_STOP_SCROLL = 1;
	
	/**
     * Constructor
	 * @param context the current context
	 * @param listener the scrolling listener
	 */
	public WheelScroller(Context context, ScrollingListener listener) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// Turned off so holding a finger still never fires a long press during a drag.
		gestureDetector.setIsLongpressEnabled(false);
		
		scroller = new Scroller(context);
		
		this.listener = listener;
		this.context = context;
	}
	
	/**
     * Set the the specified scrolling interpolator
	 * @param interpolator the interpolator
     */
	public void setInterpolator(Interpolator interpolator) {
        // Ends the running animation before the old Scroller is replaced.
        scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}
	
	/**
     * Scroll the wheel
	 * @param distance the scrolling distance
	 * @param time the scrolling duration
	 */
	public void startScroll(int distance, int time) {
	    scroller.forceFinished(true);
		// Handler deltas are measured from lastScrollY, so it must match the new scroll's start of
		// 0.
		lastScrollY = 0;
		// A time of 0 means DEFAULT_DURATION, 400 ms.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : DEFAULT_DURATION);
        sendScrollMessage(MESSAGE_SCROLL);
		startScrolling();
	}
	
	/**
     * Stops scrolling
     */
	public void stopFling() {
	    scroller.forceFinished(true);
	}

    /**
     * Clears pending messages first, so only one handler loop is running.
     */
    private void sendScrollMessage(int message) {
        clearMessages();
        scrollHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        scrollHandler.removeMessages(MESSAGE_SCROLL);
        scrollHandler.removeMessages(MESSAGE_STOP_SCROLL);
    }

    /**
     * Filter touch event
     * @param event the motion event
     */
	public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // A press stops any fling and pending steps, so the wheel halts under the finger.
                scroller.forceFinished(true);
                clearMessages();
                break;

            case MotionEvent.ACTION_MOVE:
                // perform scrolling
                int distY = (int)(event.getY() - lastTouchY);
                // lastTouchY moves on only after at least a whole pixel, so slow sub-pixel moves
                // add up rather than being lost to the int cast.
                if (distY != 0) {
                    startScrolling();
                    listener.onScroll(distY);
                    lastTouchY = event.getY();
                }
                break;
		}

        // An up that starts a fling is driven by the fling's messages instead. Any other up, or a
        // cancel, finishes the scroll here.
        if (!gestureDetector.onTouchEvent(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                finishScrolling();
            }
        }

        // Always consumes the event, so the rest of the gesture keeps arriving.
        return true;
    }
    
    // Gesture listener
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Dragging is handled in the ACTION_MOVE branch of onTouchEvent.
            return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // Bounds at the int limits leave the fling unbounded. Velocity is negated so the
            // handler's deltas (last minus current) have the same sign as touch moves.
            final int maxY = 0x7FFFFFFF;
            final int minY = -maxY;
            scroller.fling(0, lastScrollY, 0, (int)-velocityY, 0, 0, minY, maxY);
            sendScrollMessage(MESSAGE_SCROLL);
            return true;
        }
    };

    // Starts scrolling if it is not started yet
    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            listener.onScrollStarted();
        }
    }
    
    // Finishes scrolling
    final void finishScrolling() {
        listener.onScrollFinished();
        // This clears a MESSAGE_SCROLL that onScrollFinished may post via startScroll. That
        // animation then runs on STOP messages and ends with onScrollEnded.
        sendScrollMessage(MESSAGE_STOP_SCROLL);
    }
    
    // Perform to notify completion of scrolling
    void stopScrolling() {
        // Guard so onScrollEnded fires once per scroll.
        if (scrolling) {
            listener.onScrollEnded();
        	scrolling = false;
        }
    }
    
    // Scrolling
    Scroller scroller;
    /**
     * Scroller Y seen at the last handler step.
     */
    int lastScrollY;
    
    // Handler
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // Previous minus current, so a Scroller moving toward negative Y reports positive
            // deltas.
            int delta = (lastScrollY - currY);
            lastScrollY = currY;
            if (delta != 0) {
            	listener.onScroll(delta);
            }

            // Within a pixel of the target, the scroll is forced to end so it does not spin on a
            // last fractional step.
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
            	scroller.getFinalY();
            	scroller.forceFinished(true);
            }
            
            // The same message is posted again until the Scroller is done. A finished
            // MESSAGE_SCROLL leads to finishScrolling; any other code leads to stopScrolling.
            if (!scroller.isFinished()) {
                scrollHandler.sendEmptyMessage(msg.what);
            } else if (msg.what == MESSAGE_SCROLL) {
                finishScrolling();
        	} else {
        		stopScrolling();
        	}
        }
    };
}
