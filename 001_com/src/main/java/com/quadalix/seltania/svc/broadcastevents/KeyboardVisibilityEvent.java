/*
 * Installs a global-layout listener on the activity's decor view. On each layout pass it measures
 * the visible window frame of the view the listener chooses, and calls back only when the open or
 * closed state flips. The caller keeps the returned listener and hands it to
 * unregisterEventListener to stop the callbacks.
 */
package com.quadalix.seltania.svc.broadcastevents;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes, judged from the visible part of the
 * listener's root view: the keyboard counts as open while it hides more than 15% of the view.
 */
public final class KeyboardVisibilityEvent {

    public interface KeyboardVisibilityEventListener {
        void onVisibilityChanged(boolean isOpen);

        View getRootView(Activity activity);
    }

    private KeyboardVisibilityEvent() {
    }

    public static ViewTreeObserver.OnGlobalLayoutListener registerEventListener(final Activity activity,
                                                                               final KeyboardVisibilityEventListener listener) {
        final View root = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean wasOpen;

            @Override
            public void onGlobalLayout() {
                View view = listener.getRootView(activity);
                // A listener that returns no view is measured against the decor view instead.
                if (view == null)
                    view = root;
                view.getWindowVisibleDisplayFrame(visible);
                int height = view.getRootView().getHeight();
                // For a root height of 2000 px, a visible height of 1200 hides 800, which is more
                // than 300, so it reads as open. A visible height of 1800 hides 200, so it reads
                // as closed. A zero height always reads as closed.
                boolean isOpen = height > 0 && (height - visible.height()) > height * 0.15;
                // wasOpen starts false, so a keyboard that is closed at first produces no callback
                // until it opens.
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void unregisterEventListener(View view, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        // A null view is ignored, so the call does nothing.
        if (view != null)
            view.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
