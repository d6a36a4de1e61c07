/*
 * List view built on the drag-and-drop list that can refuse touch interception on demand and
 * reports trackball clicks. While shouldStopScrolling is true, onInterceptTouchEvent returns false
 * without asking the parent class, so the list does not take over its children's touches. A
 * trackball click counts only as a DOWN followed by an UP with no MOVE, CANCEL or other action in
 * between. That UP calls the registered listener with the selected view, position and id.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.quadalix.seltania.dnd.DragNDropListView;

public class StoppableListView extends DragNDropListView {

    private boolean shouldStopScrolling;
    private ListViewTrackballListener trackballListener;
    private boolean trackballPressed;

    public interface ListViewTrackballListener {
        public void onTrackball(AdapterView parent, View view,
                                int position, long id);
    }

    public StoppableListView(Context context) {
        // Casting null selects the super constructor that takes an AttributeSet.
        super(context, (AttributeSet) null);
    }

    public StoppableListView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }

    public StoppableListView(Context context,
                             AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public boolean getShouldStopScrolling() {
        return this.shouldStopScrolling;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every intercepted touch clears a pending trackball press, so a touch between DOWN and UP
        // cancels the click.
        this.trackballPressed = false;
        if (!this.shouldStopScrolling)
            return super.onInterceptTouchEvent(event);
        return false;
    }

    public boolean onTrackballEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Any action without its own case clears the pending press.
            default:
                this.trackballPressed = false;
                break;
            case MotionEvent.ACTION_UP:
                // A listener is called only if a DOWN preceded this UP. A bare UP, or one arriving
                // with no listener set, just resets the flag.
                if ((this.trackballPressed)
                        && (this.trackballListener != null)) {
                    this.trackballListener.onTrackball(this,
                            getSelectedView(), getSelectedItemPosition(),
                            getSelectedItemId());
                }
                this.trackballPressed = false;
                break;
            case MotionEvent.ACTION_DOWN:
                this.trackballPressed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                this.trackballPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                this.trackballPressed = false;
                break;
        }
        // Returns false without calling super, so nothing here marks the trackball event as
        // handled.
        return false;
    }

    public void setOnListViewTrackballListener(
            ListViewTrackballListener listener) {
        this.trackballListener = listener;
    }

    public void setShouldStopScrolling(boolean shouldStopScrolling) {
        this.shouldStopScrolling = shouldStopScrolling;
    }
}
