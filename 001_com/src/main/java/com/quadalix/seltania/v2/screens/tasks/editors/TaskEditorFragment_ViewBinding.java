/*
 * Looks up each view the task editor fragment needs in a source view tree by resource id and
 * stores it in the fragment's fields. It also wires the list ribbon's click and the action
 * ribbon's click and long click to fragment methods. A lookup throws if the view is missing or has
 * the wrong class, so the layout must contain every id used here. unbind() reverses all of it: it
 * clears the fragment's fields and detaches the listeners. unbind() may run once per binding, and
 * a second call throws.
 */
package com.quadalix.seltania.v2.screens.tasks.editors;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.FlexibleAppBarLayout;
import com.quadalix.seltania.v2.components.SpringingNestedScrollView;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;
import com.quadalix.seltania.v2.screens.tasks.editors.components.bottombar.ExpandableTaskPropertiesBottomNavigationBar;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.AlertViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.AudioViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.DueDateViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.DurationViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.LocationsViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.NotesViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.RepeatViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.StartDateViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.TagsViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.TimeZoneViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.URLViewer;
import com.quadalix.seltania.v2.screens.tasks.editors.components.ribbons.TaskActionRibbonView;
import com.quadalix.seltania.v2.screens.tasks.editors.components.ribbons.TaskListSelectorRibbonView;
import com.quadalix.seltania.v2.screens.tasks.editors.components.titlebar.TopTitleContainerFrameLayout;

public class TaskEditorFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. It stays non-null until unbind(), and null then marks the binding as
   * already cleared.
   */
  private TaskEditorFragment target;

  /**
   * Keeps the list ribbon view outside the fragment, because unbind() nulls the fragment's field
   * before it removes this view's click listener.
   */
  private View taskListRibbon;

  /**
   * Keeps the action ribbon view for the same reason: unbind() needs it to remove both the click
   * and the long-click listener.
   */
  private View taskActionRibbon;

  /**
   * Must run on the UI thread. The source is the fragment's inflated root view, and each lookup
   * searches within it. The quoted strings name the fields and methods, and they appear only in
   * the error thrown when a view is missing or mistyped.
   */
  @UiThread
  public TaskEditorFragment_ViewBinding(final TaskEditorFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.editorRootLayout, "field 'rootView'", RelativeLayout.class);
    target.flexibleAppBarLayout = Utils.findRequiredViewAsType(source, R.id.editorAppBarLayout, "field 'flexibleAppBarLayout'", FlexibleAppBarLayout.class);
    target.scrollViewRoot = Utils.findRequiredViewAsType(source, R.id.editorContentScrollView, "field 'scrollViewRoot'", NestedScrollView.class);
    target.lblNoticeTop = Utils.findRequiredViewAsType(source, R.id.lblTopNotice, "field 'lblNoticeTop'", TextView.class);
    target.topTitleAreaContainer = Utils.findRequiredViewAsType(source, R.id.topTitleAreaContainer, "field 'topTitleAreaContainer'", RelativeLayout.class);
    // Plain View lookup with no cast, so any view class is accepted for this id.
    target.topTitleContainerShadowBelow = Utils.findRequiredView(source, R.id.topTitleContainerShadowBelow, "field 'topTitleContainerShadowBelow'");
    target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.editorRowScrollView, "field 'scrollViewContainer'", SpringingNestedScrollView.class);
    target.editorCenterContainer = Utils.findRequiredViewAsType(source, R.id.editorCenterContainer, "field 'editorCenterContainer'", LinearLayout.class);
    target.taskPropertiesEditor = Utils.findRequiredViewAsType(source, R.id.propertiesEditor, "field 'taskPropertiesEditor'", TaskPropertiesViewPager.class);
    target.titleAndPriorityBarFrameLayout = Utils.findRequiredViewAsType(source, R.id.titleAndTypeEditorLayout, "field 'titleAndPriorityBarFrameLayout'", TopTitleContainerFrameLayout.class);
    // The view is fetched once as a plain View, because it serves both as the fragment field and
    // as the listener host; its description names both uses.
    View view = Utils.findRequiredView(source, R.id.taskListRibbonView, "field 'listSelectorRibbonView' and method 'onTaskListRibbonClicked'");
    // Checks that the view found under this id is a TaskListSelectorRibbonView before storing it,
    // and throws otherwise.
    target.listSelectorRibbonView = Utils.castView(view, R.id.taskListRibbonView, "field 'listSelectorRibbonView'", TaskListSelectorRibbonView.class);
    taskListRibbon = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so rapid taps
    // do not call the fragment handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Casts the clicked view to the handler's parameter type; the listener sits on the ribbon
        // itself, so v is that same ribbon.
        target.onTaskListRibbonClicked(Utils.castParam(v, "doClick", 0, "onTaskListRibbonClicked", 0, TaskListSelectorRibbonView.class));
      }
    });
    // Reuses the local variable for the second ribbon, whose description names the field and both
    // handlers.
    view = Utils.findRequiredView(source, R.id.taskActionRibbonView, "field 'actionRibbonView', method 'onTaskActionRibbonClicked', and method 'onTaskActionRibbonLongClicked'");
    target.actionRibbonView = Utils.castView(view, R.id.taskActionRibbonView, "field 'actionRibbonView'", TaskActionRibbonView.class);
    taskActionRibbon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTaskActionRibbonClicked(Utils.castParam(v, "doClick", 0, "onTaskActionRibbonClicked", 0, TaskActionRibbonView.class));
      }
    });
    // Long clicks are not debounced. The handler's boolean result is returned as is, and true
    // marks the event as consumed, so no click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onTaskActionRibbonLongClicked(Utils.castParam(v, "onLongClick", 0, "onTaskActionRibbonLongClicked", 0, TaskActionRibbonView.class));
      }
    });
    // The remaining lookups have no listeners. They only fill fragment fields, and a missing id
    // stops binding with an exception at that point.
    target.bottomNavigationBar = Utils.findRequiredViewAsType(source, R.id.editorBottomNavBar, "field 'bottomNavigationBar'", ExpandableTaskPropertiesBottomNavigationBar.class);
    target.editorBottomBarTopShadow = Utils.findRequiredView(source, R.id.editorBottomBarTopShadow, "field 'editorBottomBarTopShadow'");
    target.dimmableOverlay = Utils.findRequiredViewAsType(source, R.id.dimmableOverlay, "field 'dimmableOverlay'", FrameLayout.class);
    target.editorPagerTopShadow = Utils.findRequiredView(source, R.id.editorPagerTopShadow, "field 'editorPagerTopShadow'");
    target.notesViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerNotes, "field 'notesViewer'", NotesViewer.class);
    target.tagsViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerTags, "field 'tagsViewer'", TagsViewer.class);
    target.dueDateViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerDueDate, "field 'dueDateViewer'", DueDateViewer.class);
    target.startDateViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerStartDate, "field 'startDateViewer'", StartDateViewer.class);
    target.timeZoneViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerTimeZone, "field 'timeZoneViewer'", TimeZoneViewer.class);
    target.durationViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerDuration, "field 'durationViewer'", DurationViewer.class);
    target.alertViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerAlers, "field 'alertViewer'", AlertViewer.class);
    target.repeatViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerRepeat, "field 'repeatViewer'", RepeatViewer.class);
    target.locationsViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerLocations, "field 'locationsViewer'", LocationsViewer.class);
    target.audioViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerAudio, "field 'audioViewer'", AudioViewer.class);
    target.urlViewer = Utils.findRequiredViewAsType(source, R.id.miniViewerURL, "field 'urlViewer'", URLViewer.class);
    target.editorFooterView = Utils.findRequiredViewAsType(source, R.id.editorDatesFooter, "field 'editorFooterView'", LinearLayout.class);
    target.taskCreationDate = Utils.findRequiredViewAsType(source, R.id.taskCreationDate, "field 'taskCreationDate'", AppCompatTextView.class);
    target.taskModificationDate = Utils.findRequiredViewAsType(source, R.id.taskModificationDate, "field 'taskModificationDate'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads into a local so the fragment's fields can still be cleared after the binding's own
    // reference is nulled.
    TaskEditorFragment target = this.target;
    // A second call, or a call after a failed clear, throws instead of acting on a null fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the destroyed view tree, and
    // later access to them sees null.
    target.rootView = null;
    target.flexibleAppBarLayout = null;
    target.scrollViewRoot = null;
    target.lblNoticeTop = null;
    target.topTitleAreaContainer = null;
    target.topTitleContainerShadowBelow = null;
    target.scrollViewContainer = null;
    target.editorCenterContainer = null;
    target.taskPropertiesEditor = null;
    target.titleAndPriorityBarFrameLayout = null;
    target.listSelectorRibbonView = null;
    target.actionRibbonView = null;
    target.bottomNavigationBar = null;
    target.editorBottomBarTopShadow = null;
    target.dimmableOverlay = null;
    target.editorPagerTopShadow = null;
    target.notesViewer = null;
    target.tagsViewer = null;
    target.dueDateViewer = null;
    target.startDateViewer = null;
    target.timeZoneViewer = null;
    target.durationViewer = null;
    target.alertViewer = null;
    target.repeatViewer = null;
    target.locationsViewer = null;
    target.audioViewer = null;
    target.urlViewer = null;
    target.editorFooterView = null;
    target.taskCreationDate = null;
    target.taskModificationDate = null;

    // Listeners are removed through the views held here, since the fragment's fields above are
    // already null.
    taskListRibbon.setOnClickListener(null);
    taskListRibbon = null;
    taskActionRibbon.setOnClickListener(null);
    taskActionRibbon.setOnLongClickListener(null);
    taskActionRibbon = null;
  }
}
