/*
 * Shows one image file in a zoomable view and holds the screen's enter transition until the image
 * has loaded or failed. onCreate sets the layout, postpones the transition, binds the view and
 * applies Bundler state. It then reads the file path from the intent extra "task_picture_test".
 * onSaveInstanceState hands state back to Bundler so that restoreState can read it after
 * recreation.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.attachment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.base.activity.AbstractBase2DoAppCompatActivity;
import com.quadalix.seltania.v2.components.zoom.ZoomableImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import hugo.weaving.DebugLog;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.RequireBundler;

import java.io.File;

@RequireBundler
public class ImageViewerActivity extends AbstractBase2DoAppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before binding.
     */
    @BindView(R.id.image_viewer)    ZoomableImageView image;

    @Override
    public void onBackPressed() {
        // Plays the shared-element transition in reverse while the activity finishes, instead of
        // closing at once.
        supportFinishAfterTransition();
        super.onBackPressed();
    }

    @DebugLog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_photoviewer);
        // Postponed before any image load, so the enter transition does not run over an empty
        // view; every path below must start it again.
        this.postponeEnterTransition();
        // Must follow setContentView, because binding searches the already inflated layout for
        // R.id.image_viewer.
        ButterKnife.bind(this);

        Bundler.inject(this);
        Bundler.restoreState(this, savedInstanceState);

        String imageFileName = getIntent().getStringExtra("task_picture_test");

        // A null or empty path loads nothing, so the transition is resumed here; otherwise the
        // screen would stay in its postponed state.
        if (TextUtils.isEmpty(imageFileName)) {
            this.startPostponedEnterTransition();
            return;
        }

        // The image is loaded from the local file at that path.
        PicassoInstance.get(this).load(new File(imageFileName)).into(image, new Callback() {
            @Override
            public void onSuccess() {
                // The image is in the view, so the transition can now animate with its final
                // content.
                startPostponedEnterTransition();
            }

            // On a load error the postponed transition is started anyway.
            @Override
            public void onError(Exception e) {
                startPostponedEnterTransition();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the super call and writes Bundler's state into the same outState that
        // restoreState reads in onCreate.
        Bundler.saveState(this, outState);
    }

}
