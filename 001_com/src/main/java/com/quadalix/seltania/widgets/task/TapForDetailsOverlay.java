/*
 * Places a full-size overlay over either an activity's window content or a fragment's root view,
 * keeps it hidden at first, and lets the caller fade it in and out. Both constructors inflate the
 * same layout, attach it, hide it and then wire clicks. show and hide check the current
 * visibility, so a repeated call does nothing. Any tap on the overlay dismisses it, and a tap on
 * its details button first notifies the registered listener.
 */
package com.quadalix.seltania.widgets.task;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;

public class TapForDetailsOverlay implements View.OnClickListener {

    /**
     * Called for a tap on the details button, before the overlay hides itself.
     */
    public interface TapForDetailsOverlayEventListener {
        public void onDetailsTapped();
    }

    private Activity activity;
    private View overlayView;
    private View detailsButton;
    private TapForDetailsOverlayEventListener eventListener;

    public TapForDetailsOverlay(Activity activity) {
        this.activity = activity;
        // Inflated without a parent; the layout params built below copy their width and height
        // from the window's attributes.
        overlayView = this.activity.getLayoutInflater().inflate(R.layout.tap_for_details_overlay, null);
        this.activity.getWindow().addContentView(overlayView,
                new ViewGroup.LayoutParams(
                        this.activity.getWindow().getAttributes()));
        // Starts hidden, so the first show() passes its visibility check and plays the fade-in.
        overlayView.setVisibility(View.GONE);
        bindViews();
    }

    /**
     * The fragment's view must already exist and be a ViewGroup, or the cast below fails.
     */
    public TapForDetailsOverlay(SherlockFragment fragment) {
        this.activity = fragment.getSherlockActivity();
        overlayView = this.activity.getLayoutInflater().inflate(R.layout.tap_for_details_overlay, null);
        ((ViewGroup) fragment.getView()).addView(overlayView,
                new ViewGroup.LayoutParams(
                        fragment.getSherlockActivity().getWindow().getAttributes()));
        overlayView.setVisibility(View.GONE);
        bindViews();
    }

    /**
     * The overlay itself also listens, so a tap anywhere on it reaches onClick and hides it.
     */
    private void bindViews() {
        detailsButton = overlayView.findViewById(R.id.detailsButton);
        detailsButton.setOnClickListener(this);
        overlayView.setOnClickListener(this);
    }

    public void show() {
        // Calling show while the overlay is visible neither restarts the fade nor changes state.
        if (overlayView.getVisibility() != View.VISIBLE) {
            overlayView.setVisibility(View.VISIBLE);
            Animation showAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            overlayView.startAnimation(showAnimation);
        }
    }

    public void setEventListener(TapForDetailsOverlayEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void hide() {
        if (overlayView.getVisibility() == View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
            Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            overlayView.startAnimation(hideAnimation);
        }
    }

    public boolean isShowing() {
        return overlayView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Only the details button notifies the listener, which may be null; every tap, matched or
        // not, then falls through to hide().
        if (detailsButton == v) {
            if (eventListener != null)
                eventListener.onDetailsTapped();
        }
        hide();
    }
}
