/*
 * Shows one task's picture with pinch zoom and lets the user delete it. onCreate builds the zoom
 * pieces before loadTaskImage, which fills the view and resets the zoom control. Touches that no
 * view consumes reach onTouchEvent, which passes them to the gesture detector and then to the
 * two-finger listener. When TASK_MAIN_EXTRA is present, exits use the slide transition and a
 * delete returns RESULT_OK carrying the task id. Without TASK_ID_EXTRA the activity finishes
 * straight away.
 */
package com.quadalix.seltania.view.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.quadalix.seltania.widgets.zoom.ImageZoomView;
import com.quadalix.seltania.widgets.zoom.ZoomControl;
import com.quadalix.seltania.widgets.zoom.ZoomTwoFingerListener;

public class PictureViewActivity extends Abstract2DoActivity {
    public static final String TASK_ID_EXTRA = "task.ID";
    public static final String TASK_MAIN_EXTRA = "task.Main";
    public static final int REQUEST_CODE = 924;
    private static final int ZOOM_STEP = 110;
    private static final int FLING_MAX_Y_DISTANCE = 400;
    private static final int FLING_MIN_VELOCITY = 195;

    /**
     * Set only by loadTaskImage; the delete menu item reads it.
     */
    private Task task;

    ImageZoomView imageView;

    private ZoomControl zoomControl;

    ZoomTwoFingerListener twoFingerListener;
    GestureDetector gestureDetector;

    private View.OnTouchListener touchListener;
    /**
     * True only when the intent carries TASK_MAIN_EXTRA, whatever its value.
     */
    private boolean isMainTask;

    /**
     * Reads the task and its picture from the service by the id extra and shows the task title in
     * the action bar. The zoom is reset after the image is set, so the new image starts from the
     * control's reset state.
     */
    private void loadTaskImage() {
        if (getIntent().hasExtra(TASK_ID_EXTRA)) {
            task = A2DOApplication.getService().getTask(getIntent().getStringExtra(TASK_ID_EXTRA));
            getSupportActionBar().setTitle(task.getTitle());
            imageView.setImage(A2DOApplication.getService().getTaskPicture(task.getId()));
            zoomControl.reset();
            isMainTask = false;
            if (getIntent().hasExtra(TASK_MAIN_EXTRA))
                isMainTask = true;
        } else {
            finish();
            isMainTask = getIntent().hasExtra(TASK_MAIN_EXTRA);
            if (isMainTask)
                overridePendingTransition(R.anim.a2do_slide_in_from_bottom, R.anim.a2do_slide_out_to_top);
        }
    }

    private void setupZoom() {
        // Needs setContentView to have run, so onCreate calls this afterwards.
        imageView = (ImageZoomView) findViewById(R.id.picture);

        zoomControl = new ZoomControl();
        // create a listener for touch that implements pinch and zoom with two fingers
        twoFingerListener = new ZoomTwoFingerListener(zoomControl, this);
        // apply that state to the view
        imageView.setZoomState(zoomControl.getZoomState());
        // pass the view's aspect quotient to the control
        zoomControl.setAspectQuotient(imageView.getAspectQuotient());
        zoomControl.reset();
        // detects fling gestures on the view
        gestureDetector = new GestureDetector(new PictureViewActivity$MyGestureDetector(this));

        // react to touch events: the gesture detector gets them first,
        // the two finger listener gets those it did not consume
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event) ||

                twoFingerListener.onTouch(imageView, event);
            }
        };
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onTodoServiceConnected(TodoService svc) {
        Log.debug("METHOD", "Todo Service Connected: Edit View");
    }

    @Override
    public void onMessageReceived(String message, Intent extra) {
    }

    /**
     * super finishes the activity with the cancelled result set in onCreate; the slide is added
     * only for the main task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isMainTask)
            overridePendingTransition(R.anim.a2do_slide_in_from_bottom, R.anim.a2do_slide_out_to_top);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug("METHOD", "onCreate EditView");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view);
        AppTools.applyActionBarBackground(this);
        setResult(Activity.RESULT_CANCELED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupZoom();
        // Must follow setupZoom, since it uses imageView and zoomControl.
        loadTaskImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_picture_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Deletes the picture through the service. Only for the main task is RESULT_OK
            // returned, with the task id; otherwise the result stays cancelled.
            case R.id.menu_delete:
                A2DOApplication.getService().deleteTaskPicture(task);
                if (isMainTask) {
                    setResult(RESULT_OK);
                    try {
                        setResult(Activity.RESULT_OK, new Intent().putExtra(TASK_ID_EXTRA, task.getId()));
                    } catch (Exception e) {
                        // ignore
                    }
                }
                finish();
                if (isMainTask)
                    overridePendingTransition(R.anim.a2do_slide_in_from_bottom, R.anim.a2do_slide_out_to_top);
                break;
            case android.R.id.home:
                finish();
                if (isMainTask)
                    overridePendingTransition(R.anim.a2do_slide_in_from_bottom, R.anim.a2do_slide_out_to_top);
                break;
        }

        return true;
    }

    /**
     * Touches reaching the activity are handed to the shared listener with imageView as the target
     * view, so the zoom acts on the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchListener.onTouch(imageView, event);
    }


}
