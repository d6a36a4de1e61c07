/*
 * A swipeable row in the task editor that shows one property of a task. It inflates its own layout
 * into itself, tints the property icon onto the primary label and sends taps on the row, its clear
 * button and the swipe-out delete action through onClick. Subclasses choose the property by
 * overriding the icon, color, type and layout getters, and they extend onTaskUpdated and
 * onDeleteActionClicked. The task field is shared with subclasses and is set by setTask or
 * onTaskUpdated. Taps go to an optional EditorPropertyViewerClickListener.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractPropertyViewer extends SwipeRevealLayout implements
  ITaskEditorDataViewer,
  View.OnClickListener
{
  /**
   * Both callbacks receive the value of getPropertyViewerType(), so a single listener can serve
   * rows for several properties.
   */
  public interface EditorPropertyViewerClickListener {
    public void onPropertyClicked(int propertyType);
    public void onPropertyCleared(int propertyType);
  }

  /**
   * Holds the result of inflate(..., this, true). With attachToRoot set to true, LayoutInflater
   * returns the root, so this field refers to this view itself.
   */
  SwipeRevealLayout       swipeLayout;
  View                    editorContainer;
  ViewGroup               topDescriptionContainer;
  TextView                primaryLabel;
  TextView                secondaryLabel;
  AppCompatImageView      propertyIcon;
  AppCompatImageView      clearButton;
  EditorPropertyViewerClickListener clickListener;
  /**
   * Stays null until setTask or onTaskUpdated runs. A null task makes the row show its empty state
   * and lets every tap through to the listener.
   */
  Task                    task = null;

  public AbstractPropertyViewer(Context context) {
    this(context, null);
  }


  public AbstractPropertyViewer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * initViews runs inside the constructor, so the overridable getters it calls run before a
   * subclass's field initializers. For example, AlertViewer's hasActiveAlarms still holds its
   * default false at that point.
   */
  public AbstractPropertyViewer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  /**
   * The second call replaces the first, so only one edge is set once configuration is done.
   */
  private void configureDragEdge() {
    // use the mirrored drag edge in RTL layouts
    swipeLayout.setDragEdge(2);
    if (ViewUtils.isRtl(this)) {
      swipeLayout.setDragEdge(1);
    }
  }

  @Override
  public void setTask(Task task, boolean animate) {
    // Passing EMPTY as the updated property makes subclasses treat this as a full refresh. The
    // animate flag is not used.
    this.task = task;
    onTaskUpdated(task, Arrays.asList(TaskPropertyType.EMPTY), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
  }

  @Override
  public void onTaskChanged(Task task) {

  }

  public EditorPropertyViewerClickListener getEditorPropertyViewerClickListener() {
    return clickListener;
  }

  protected void initViews() {
    // Every lookup below relies on this inflation having placed the layout's views inside this
    // view.
    swipeLayout = (SwipeRevealLayout) LayoutInflater.from(getContext()).inflate(getLayoutToLoad(), this, true);
    editorContainer = findViewById(R.id.editorViewContainer);
    topDescriptionContainer = (ViewGroup) findViewById(R.id.topPrimaryDescriptionContainer);

    primaryLabel = (TextView) findViewById(R.id.primaryLabel);
    secondaryLabel = (TextView) findViewById(R.id.secondaryLabel);
    propertyIcon = (AppCompatImageView) findViewById(R.id.propertyIcon);

    // This has to run after the lookups above, because it uses swipeLayout and primaryLabel.
    configureDragEdge();
    applyPropertyIcon();

    findViewById(R.id.swipeOutDeleteAction).setOnClickListener(this);
    clearButton = (AppCompatImageView) findViewById(R.id.propertyClearButton);
    clearButton.setOnClickListener(this);
    editorContainer.setOnClickListener(this);
  }

  public void onEditorContainerClicked() {
    // While the row is swiped open, a tap only closes it and the listener is not told.
    if (swipeLayout.isOpened())
      swipeLayout.close(true);
    else {
      // On a task that cannot be edited, a tap does nothing unless a subclass returns true from
      // isEditableWhenLocked.
      if ((task != null)
        && (!task.isEditable()) && (!isEditableWhenLocked()))
        return;
      if (clickListener != null)
        clickListener.onPropertyClicked(getPropertyViewerType());
    }
  }

  /**
   * The base class does nothing here. Subclasses remove the value and notify the listener.
   */
  public void onDeleteActionClicked() {

  }

  /**
   * Closes the row when it is swiped open and opens it otherwise. Removing the property's value
   * happens only in onDeleteActionClicked.
   */
  public void onClearButtonClicked() {
    if (swipeLayout.isOpened())
      swipeLayout.close(true);
    else
      swipeLayout.open(true);
  }

  protected void applyPropertyIcon() {
    // mutate() gives this row its own drawable state, so the tint does not reach other users of
    // the same resource.
    Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), getPropertyIcon())).mutate();
    DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), getPropertyIconColor()));

    ViewUtils.setStartDrawable(primaryLabel, drawable);
  }

  public @DrawableRes int getPropertyIcon() {
    return R.drawable.vector_taskaddeditdueiconsmall;
  }

  public @ColorRes int getPropertyIconColor() {
    return R.color.v2_editor_icon_color;
  }

  /**
   * By default the row uses the DUE icon, color and type. Subclasses override all three.
   */
  public int getPropertyViewerType() {
    return TaskPropertyType.DUE;
  }

  /**
   * The layout resource id to use to inflate the view.
   * @return The layout resource id.
   */
  public int getLayoutToLoad() {
    return R.layout.v2_view_task_properties_viewer_generic;
  }

  @Override
  public void onClick(View view) {
    // Clicks on views whose ids are not listed here are ignored.
    switch (view.getId()) {
      case R.id.propertyClearButton: {
        onClearButtonClicked();
      }
      break;

      case R.id.swipeOutDeleteAction: {
        onDeleteActionClicked();
      }
      break;

      case R.id.editorViewContainer: {
        onEditorContainerClicked();
      }
      break;
    }
  }

  @Override
  public void onTaskUpdated(Task task, List<Integer> updatedProperties, AbstractEventTaskType.EventTaskUpdateScope scope) {
    // Every update, including the one from setTask, starts by closing the row.
    swipeLayout.close(true);
    this.task = task;

    // Example: an editable task with a value gets dragging unlocked, a visible and enabled clear
    // button, the description shown and the icon gone. If the task cannot be edited, dragging is
    // locked and the clear button is hidden, though INVISIBLE keeps its space.
    if ((task != null) && (task.doesHaveValueForProperty(getPropertyViewerType()))) {
      swipeLayout.setLockDrag(!task.isEditable());

      if (!task.isEditable()) {
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setEnabled(false);
      } else {
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setEnabled(true);
      }
      topDescriptionContainer.setVisibility(View.VISIBLE);
      propertyIcon.setVisibility(View.GONE);
    } else {
      // With no task or no value, the row cannot be swiped and shows only the icon.
      swipeLayout.setLockDrag(true);
      topDescriptionContainer.setVisibility(View.GONE);
      secondaryLabel.setVisibility(View.GONE);
      propertyIcon.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onShow() {

  }

  @Override
  public void onHide() {

  }

  @Override
  public boolean closeRevealIfOpen(boolean allowAnimations) {
    // This returns true only when the row was open and has been closed.
    if (swipeLayout.isOpened()) {
      swipeLayout.close(true);
      return true;
    }
    return false;
  }

  /**
   * Subclasses return true to keep forwarding taps when the task cannot be edited.
   */
  public boolean isEditableWhenLocked() { return false; }

  public void setEditorPropertyViewerClickListener(EditorPropertyViewerClickListener clickListener) {
    this.clickListener = clickListener;
  }
}
