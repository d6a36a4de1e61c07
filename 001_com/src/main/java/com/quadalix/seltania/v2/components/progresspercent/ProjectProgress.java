/*
 * Draws a project's subtask progress as a horizontal bar with a percentage label beside it.
 * updateProgress sorts the task's subtasks into completed and overdue, turns both counts into
 * percentages and hands them to the inner indicator, either at once or through a decelerating
 * animation. The indicator stores the two values, repaints and calls back into the outer view,
 * which invalidates the label so it redraws from the indicator's current progress. The layout
 * direction, read when the view is attached, decides which edge each segment starts from.
 */
package com.quadalix.seltania.v2.components.progresspercent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.Collection;

public class ProjectProgress extends LinearLayout implements OnProgressChangedListener {
  private ProgressIndicator progressIndicator;
  private FrameLayout       progressContainer;
  private PercentsLabel     percentsLabel;

  /**
   * Set only in onAttachedToWindow, so it stays false until the view is attached.
   */
  private boolean isRtl;

  public ProjectProgress(Context context) {
    this(context, null);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    isRtl = ViewUtils.isRtl(this);
  }

  public ProjectProgress(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initViews(Context context) {
    this.setBackgroundColor(ContextCompat.getColor(context, R.color.md_blue_grey_100));

    progressContainer = new FrameLayout(context);
    // Width 0 with weights 9 and 1 splits the row: the bar gets nine tenths of the width and the
    // label one tenth.
    progressContainer.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 9));
    progressContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.v2_bg_project_progress_bar));
    int dimension = (int) getResources().getDimension(R.dimen.project_progress_bg_shadow_padding);
    progressContainer.setPaddingRelative(0, 0, dimension, 0);
    addView(progressContainer);

    percentsLabel = new PercentsLabel(context);
    percentsLabel.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    addView(percentsLabel);

    progressIndicator = new ProgressIndicator(context);
    // This callback keeps the label in step, because every setProgress call, animated or not, ends
    // in onProgressChanged.
    progressIndicator.setOnProgressChangedListener(this);
    progressContainer.addView(progressIndicator);
  }

  /**
   * The shorter constructors chain here, so initViews runs exactly once whichever constructor is
   * used.
   */
  public ProjectProgress(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  /**
   * A null task resets both segments to zero without animation. The subtask lookup runs on the
   * calling thread; if it throws, subtasks stays null and the bar shows 0 with no overdue part.
   */
  public void updateProgress(Task task, boolean animate) {
    if (task != null) {
      Collection<Task> subtasks = null;
      try {
        subtasks = A2DOApplication.getTodoDAO().getSubTasks(task.getId());
      }
      catch (Exception e) {
      }

      int totalCount     = 0;
      int completedCount = 0;
      int overdueCount   = 0;

      if (subtasks != null) {
        for (Task subtask : subtasks) {
          totalCount++;
          // A completed subtask is never counted as overdue, so the two shares are disjoint and
          // together stay at or below 100.
          if (subtask.isCompleted())
            completedCount++;
          else if (!subtask.isCompleted() && subtask.isDynTaskOverdue(false))
            overdueCount++;
        }
      }

      // Example: 10 subtasks with 3 completed and 2 overdue give 30 and 20. The zero checks also
      // keep an empty list (totalCount 0) from dividing by zero.
      float progressValue          = (completedCount == 0 ? 0 : ((float) completedCount / totalCount) * 100);
      float secondaryProgressValue = (overdueCount == 0 ? 0 : ((float) overdueCount / totalCount) * 100);

      if (animate) {
        // The animation is started on this outer view but only drives the indicator; each frame
        // goes through setProgress, which also refreshes the label.
        Animation animation = new SmoothAnimation(progressIndicator, progressValue, secondaryProgressValue);

        animation.setInterpolator(new DecelerateInterpolator());
        startAnimation(animation);
      }
      else
        progressIndicator.setProgress(progressValue, secondaryProgressValue);
    }
    else
      progressIndicator.setProgress(0, 0);
  }

  @Override
  public void onProgressChanged(float progress, float secondaryProgress) {
    // The label reads the progress straight from the indicator in onDraw, so invalidating it is
    // enough.
    percentsLabel.invalidate();
  }

  /**
   * Centered white text showing only the primary progress, rounded to a whole percent; the overdue
   * share is not shown.
   */
  private class PercentsLabel extends View {
    Paint paint = new Paint();

    public PercentsLabel(Context context) {
      this(context, null);
    }

    public PercentsLabel(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public PercentsLabel(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      paint.setAntiAlias(true);
      paint.setColor(Color.WHITE);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTextSize(getResources().getDimension(R.dimen.projectProgressBarTextSize));
      final int x  = canvas.getWidth() / 2;
      // Ascent is negative, so this moves the baseline down to center the glyphs: height 40,
      // ascent -14 and descent 4 give 20 - (-10 / 2) = 25.
      final int y  = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

      // Math.round turns 99.5 and above into 100, so the check-mark glyph can appear before the
      // bar itself counts as complete.
      final int percent = Math.round(progressIndicator.getProgress());
      if (percent == 100) {
        canvas.drawText("\u2713", x, y, paint);
      }
      else {
        canvas.drawText(String.format("%1$s%%", percent), x, y, paint);
      }
    }
  }

  private class ProgressIndicator extends View {
    Paint paint = new Paint();
    Path  path  = new Path();
    RectF rect  = new RectF();

    /**
     * Percentages from 0 to 100: progress fills from the start edge and secondaryProgress fills
     * from the end edge.
     */
    float progress;
    float secondaryProgress;

    private int blueColor;
    private int redColor;
    private int greenColor;

    private OnProgressChangedListener listener;

    public ProgressIndicator(Context context) {
      this(context, null);
    }

    private void initColors(Context context) {
      blueColor  = ContextCompat.getColor(context, R.color.md_blue_300);
      redColor   = ContextCompat.getColor(context, R.color.md_red_300);
      greenColor = ContextCompat.getColor(context, R.color.md_green_300);
    }

    public float getProgress() {
      return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Example: a 200 px wide view with progress 30 gives a 60 px completed segment.
      float width  = getWidth() * (progress / 100);
      float secondaryWidth = getWidth() * (secondaryProgress / 100);
      // Example: a 34 px high bar gives a corner radius of 20 px.
      float radius = getHeight() / 1.7f;

      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);

      // Exact float comparison: the bar turns green only when progress is exactly 100.
      if (progress == 100) {
        paint.setColor(greenColor);
      }
      else {
        paint.setColor(blueColor);
      }

      // both parts fill the whole bar: the completed part gets square corners
      if ((secondaryProgress != 0) && ((progress + secondaryProgress) == 100)) {
        if (isRtl) {
          canvas.drawPath(createRoundedPath(getWidth() - width, 0, getWidth(), getHeight(), 0, 0, 0, 0), paint);
        }
        else {
          canvas.drawPath(createRoundedPath(0, 0, width, getHeight(), 0, 0, 0, 0), paint);
        }

        paint.setColor(redColor);

        if (isRtl) {
          // In right-to-left layout the overdue part sits at the left edge, so it rounds its left
          // corners instead.
          canvas.drawPath(createRoundedPath(0, 0, secondaryWidth, getHeight(), radius, 0, 0, radius), paint);
        }
        else {
          canvas.drawPath(createRoundedPath(getWidth() - secondaryWidth, 0, getWidth(), getHeight(), 0, radius, radius, 0), paint);
        }
      }
      else {
        // Otherwise the completed segment rounds only its inner end, and the overdue segment is
        // drawn as a separate shape rounded on all four corners.
        if (isRtl) {
          canvas.drawPath(createRoundedPath(getWidth() - width, 0, getWidth(), getHeight(), radius, 0, 0, radius), paint);
        }
        else {
          canvas.drawPath(createRoundedPath(0, 0, width, getHeight(), 0, radius, radius, 0), paint);
        }

        // An overdue share of 1 or less is painted transparent, so it is still drawn but cannot be
        // seen.
        if (secondaryProgress > 1) {
          paint.setColor(redColor);
        }
        else {
          paint.setColor(Color.TRANSPARENT);
        }

        if (isRtl) {
          canvas.drawPath(createRoundedPath(0, 0, secondaryWidth, getHeight(), radius, radius, radius, radius), paint);
        }
        else {
          canvas.drawPath(createRoundedPath(getWidth() - secondaryWidth, 0, getWidth(), getHeight(), radius, radius, radius, radius), paint);
        }
      }
    }

    public ProgressIndicator(Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public ProgressIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initColors(context);
    }

    /**
     * Repaints and then notifies the listener with the values just stored; the listener is the
     * outer view.
     */
    public void setProgress(float progress, float secondaryProgress) {
      this.progress          = progress;
      this.secondaryProgress = secondaryProgress;
      invalidate();
      if (listener != null)
        listener.onProgressChanged(progress, secondaryProgress);
    }

    /**
     * Reuses the single rect and path fields, so each call overwrites the shape the previous call
     * returned; onDraw draws each path before building the next. Each corner is a quadratic curve
     * whose control point is the rect's corner, and a radius of 0 collapses it into a square
     * corner.
     */
    private Path createRoundedPath(float left, float top, float right, float bottom, float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
      this.rect.set(left, top, right, bottom);
      this.path.reset();

      path.moveTo(rect.left + topLeftRadius, rect.top);
      path.lineTo(rect.right - topRightRadius, rect.top);
      path.quadTo(rect.right, rect.top, rect.right, rect.top + topRightRadius);
      path.lineTo(rect.right, rect.bottom - bottomRightRadius);
      path.quadTo(rect.right, rect.bottom, rect.right - bottomRightRadius, rect.bottom);
      path.lineTo(rect.left + bottomLeftRadius, rect.bottom);
      path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - bottomLeftRadius);
      path.lineTo(rect.left, rect.top + topLeftRadius);
      path.quadTo(rect.left, rect.top, rect.left + topLeftRadius, rect.top);
      path.close();
      return path;
    }


    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
      this.listener = listener;
    }

    public float getSecondaryProgress() {
      return secondaryProgress;
    }
  }

  private class SmoothAnimation extends Animation {
    private ProgressIndicator indicator               = null;
    private float             targetProgress          = 0;
    private float             targetSecondaryProgress = 0;

    SmoothAnimation(ProgressIndicator indicator, float progress, float secondaryProgress) {
      this.indicator               = indicator;
      this.targetProgress          = progress;
      this.targetSecondaryProgress = secondaryProgress;
      // Each progress change animates over 500 ms.
      setDuration(500);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
      super.applyTransformation(interpolatedTime, transformation);
      // Each frame starts from the indicator's current value, not the value at animation start, so
      // the bar closes in on the target faster than the interpolator alone. At interpolatedTime 1
      // the whole remaining distance is added.
      float progress          = indicator.getProgress() + (targetProgress - (indicator.getProgress())) * interpolatedTime;
      float secondaryProgress = indicator.getSecondaryProgress() + (targetSecondaryProgress - (indicator.getSecondaryProgress())) * interpolatedTime;
      indicator.setProgress(progress, secondaryProgress);
    }
  }

}
