/*
 * Filters flings for the picture viewer. Whatever onFling returns becomes
 * GestureDetector.onTouchEvent's result, so returning false lets the touch listener pass the event
 * on to the two-finger zoom listener.
 */
package com.quadalix.seltania.view.tasks;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PictureViewActivity$MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
  final PictureViewActivity activity;
  
  PictureViewActivity$MyGestureDetector(PictureViewActivity activity) {
      super();
      this.activity = activity;
  }
  
  // consumes every fling except a long vertical one with a high horizontal velocity
  @Override
  public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
      return !(Math.abs(start.getY() - end.getY()) > 400.0F) || !(Math.abs(velocityX) > 195.0F);
  }
}
