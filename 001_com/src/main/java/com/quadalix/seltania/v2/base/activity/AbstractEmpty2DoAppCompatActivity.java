/*
 * Base activity that offers toast and click-listener helpers and optional swipe-back support
 * through SwipeBackActivityHelper. The helper is created in onCreate only when
 * isSwipeBackEnabled() returns false, and it gets its final call in onPostCreate. Every swipe-back
 * method checks for a null helper, so with the default isSwipeBackEnabled() of true they all do
 * nothing.
 */
package com.quadalix.seltania.v2.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvoto.android.commontools.ui.RTListenersHelper;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class AbstractEmpty2DoAppCompatActivity extends AppCompatActivity implements SwipeBackActivityBase {

    /**
     * Stays null unless onCreate creates it; every use checks for null first.
     */
    private SwipeBackActivityHelper swipeBackHelper;

    public void showToast(@NonNull CharSequence message, boolean isDurationLong) {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(this.getApplicationContext(), message, (isDurationLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
    }

    @Nullable
    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper != null ? swipeBackHelper.getSwipeBackLayout() : null;
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The helper is asked only when the normal lookup finds nothing.
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    public void scrollToFinishActivity() {
        if (swipeBackHelper != null) {
            Utils.convertActivityToTranslucent(this);
            if (getSwipeBackLayout() != null) {
                getSwipeBackLayout().scrollToFinishActivity();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created only when this returns false, so subclasses must override it to
        // get one; left-edge tracking is set here.
        if (!isSwipeBackEnabled()) {
            swipeBackHelper = new SwipeBackActivityHelper(this);
            swipeBackHelper.onActivityCreate();
            swipeBackHelper.getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has decided whether the helper exists.
        if (swipeBackHelper != null)
            swipeBackHelper.onPostCreate();
    }

    public void showToastRes(int stringRes, boolean longDuration) {
        Toast.makeText(this.getApplicationContext(), stringRes , (longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
    }

    public void setClickListeners(View.OnClickListener listener, View... views) {
        // Attaches the same listener to every view given.
        RTListenersHelper.setOnClickListener(listener, views);
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        if (swipeBackHelper != null) {
            // Does nothing when the helper was never created.
            swipeBackHelper.getSwipeBackLayout().setEnableGesture(enable);
        }
    }
}
