/*
 * Edits one task: loadTask takes a new task passed in as an argument, or reads a stored one by id,
 * and setTask pushes it into the title bar, both ribbons, the bottom bar, the property pages and
 * every row viewer. Edits arrive through listener callbacks: the title bar, the rows, the dates
 * viewer, and PagesListener for the pages. Each edit changes the shared task field and then calls
 * onFieldChanged or refreshViewers, which send the list of changed fields to every view. Editors
 * opened with startActivityForResult report back through onActivityResult, keyed by request code.
 * Task events from RxBus either refresh the views or close the activity, and a new task is stored
 * by saveNewTask only when the editor hides or its activity finishes.
 */
package com.quadalix.seltania.v2.screens.tasks.editors;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import com.quadalix.seltania.v2.utils.Log;
import androidx.core.content.FileProvider;
import com.fastaccess.permission.base.PermissionHelper;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import com.jalvoto.android.commontools.share.RTShareTool;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskAudioNote;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskPicture;
import com.quadalix.seltania.model.types.ActionType;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType.EventTaskUpdateScope;
import com.quadalix.seltania.svc.broadcastevents.task.EventTasksDeleted;
import com.quadalix.seltania.v2.base.fragment.AbstractBase2DoFragment;
import com.quadalix.seltania.v2.components.FlexibleAppBarLayout;
import com.quadalix.seltania.v2.components.SpringingNestedScrollView;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivity;
import com.quadalix.seltania.v2.screens.sidepanel.locations.editors.LocationAddEditActivity;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker.TagPickerActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager.TaskEditorPropertyType;
import com.quadalix.seltania.v2.screens.tasks.editors.components.bottombar.ExpandableTaskPropertiesBottomNavigationBar;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors.AlertEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.NotesEditorActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.components.previews.AbstractPropertyViewer;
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
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.screens.timezones.TimeZonePickerActivity;
import com.quadalix.seltania.v2.utils.ContactUtils;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.storage.AttachmentsFileManager;

import org.parceler.Parcels;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;
import in.workarounds.bundler.parceler.ParcelerSerializer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The task editor: title bar with type and priority, list and action ribbons, one row per
 * property, the property pages behind the bottom bar, and the editors it opens (notes, alerts,
 * time zone, list, tags, locations, contacts, pictures).
 * <p>
 * An existing task is saved as each property changes. A new task (temporary) keeps its changes in
 * memory and is saved when the editor closes, unless its title is empty: a task without a title
 * is not created.
 */
@RequireBundler(requireAll = false)
public class TaskEditorFragment extends AbstractBase2DoFragment implements
		TopTitleContainerFrameLayout.TaskTopTitleBarEventListener,
		AbstractPropertyViewer.EditorPropertyViewerClickListener,
		DueDateViewer.DatesViewerListener,
		TaskPropertiesViewPager.TaskPropertiesViewPagerExpansionListener {

	/**
	 * Request codes for the activities started here; onActivityResult tells results apart by these
	 * values, so each code must stay distinct.
	 */
	static final int REQUEST_NOTES = 4001;
	static final int REQUEST_ALERT = 4002;
	static final int REQUEST_TIME_ZONE = 4003;
	static final int REQUEST_LIST = 4004;
	static final int REQUEST_TAGS = 4005;
	static final int REQUEST_LOCATION = 4006;
	static final int REQUEST_CONTACT = 4007;
	static final int REQUEST_PICTURE = 4008;
	static final int REQUEST_PHOTO = 4009;
	static final int REQUEST_LOCATION_PERMISSION = 4010;

	/**
	 * Every save and broadcast made from the editor carries this scope, and onTaskEvent compares
	 * against it to skip re-reading a task for the editor's own changes.
	 */
	private static final EventTaskUpdateScope SCOPE = EventTaskUpdateScope.UPDATED_FROM_EDITOR;
	/**
	 * Bundle key for a whole temporary task with its unsaved edits; onCreate reads it back into
	 * taskToAdd, so loadTask resumes the edit instead of starting over.
	 */
	private static final String STATE_EDITED_TASK = "editedTask";

	/**
	 * A new task to edit, passed through Parceler; when set, loadTask uses it ahead of
	 * taskToEditId.
	 */
	@Arg(serializer = ParcelerSerializer.class)
	@Required(false)
	Task taskToAdd;
	/**
	 * Id of a stored task for loadTask to read from the DAO; saveNewTask sets it once a new task
	 * is created.
	 */
	@Arg
	@Required(false)
	String taskToEditId;
	/**
	 * An image to attach when the editor opens; taskPictureUpdated makes it attach once, even when
	 * the fragment is recreated.
	 */
	@Arg
	@Required(false)
	Uri sharedImageUri;

	/**
	 * Only read by shouldAnimateClose and shouldAnimateSideExit, and both return its negation.
	 */
	@State
	boolean ignoreOverridingPendingTransition;
	@State
	boolean pendingPickFromGalleryAfterPermissionRequest;
	/**
	 * The property page that is open, reopened by loadTask after recreation; onSaveInstanceState
	 * sets it to null when the pages are collapsed.
	 */
	@State
	TaskEditorPropertyType currentTab;
	@State
	HashMap<Object, Object> lastActivityForResultMetaData;
	@State
	String cameraPickingPath;
	@State
	boolean appBarPreviewWasExpanded;
	/**
	 * Set after any picture is attached; because it is kept in saved state, loadTask does not
	 * attach sharedImageUri a second time.
	 */
	@State
	boolean taskPictureUpdated;

	/**
	 * Views bound by ButterKnife in onCreateView and released in onDestroyView; the null checks on
	 * them elsewhere cover calls that arrive while no view is bound.
	 */
	RelativeLayout rootView;
	FlexibleAppBarLayout flexibleAppBarLayout;
	NestedScrollView scrollViewRoot;
	TextView lblNoticeTop;
	RelativeLayout topTitleAreaContainer;
	View topTitleContainerShadowBelow;
	SpringingNestedScrollView scrollViewContainer;
	LinearLayout editorCenterContainer;
	TaskPropertiesViewPager taskPropertiesEditor;
	TopTitleContainerFrameLayout titleAndPriorityBarFrameLayout;
	TaskListSelectorRibbonView listSelectorRibbonView;
	TaskActionRibbonView actionRibbonView;
	ExpandableTaskPropertiesBottomNavigationBar bottomNavigationBar;
	View editorBottomBarTopShadow;
	FrameLayout dimmableOverlay;
	View editorPagerTopShadow;
	NotesViewer notesViewer;
	TagsViewer tagsViewer;
	DueDateViewer dueDateViewer;
	StartDateViewer startDateViewer;
	TimeZoneViewer timeZoneViewer;
	DurationViewer durationViewer;
	AlertViewer alertViewer;
	RepeatViewer repeatViewer;
	LocationsViewer locationsViewer;
	AudioViewer audioViewer;
	URLViewer urlViewer;
	LinearLayout editorFooterView;
	AppCompatTextView taskCreationDate;
	AppCompatTextView taskModificationDate;

	/**
	 * Set by ButterKnife.bind, then unbound and set to null in onDestroyView, so a second unbind
	 * cannot happen.
	 */
	private Unbinder unbinder;
	/**
	 * Holds the RxBus subscription; it is cleared in onDestroyView so that no task event reaches
	 * the views after they are gone.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	private final PagesListener pagesListener = new PagesListener();
	/** The editor toolbar's clear item: the open page enables, dims and handles it. */
	private MenuItem clearMenuItem;
	/**
	 * The one task that all views show and all callbacks change; a temporary task is kept in
	 * memory only. discardChanges sets it to null, after which saveNewTask and the callbacks
	 * guarded on null do nothing.
	 */
	private Task task;
	/**
	 * Set by onActivityFinishing, so a delete event that arrives while the activity finishes does
	 * not call finish a second time.
	 */
	private boolean finishing;
	/** The action type a contact is being picked for. */
	private int pickingActionType = -1;
	/** The configuration the editor was last laid out with. */
	private Configuration lastConfiguration;

	/*
	 * Lifecycle
	 */

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: arguments are injected first, then restoreState overwrites the @State
		// fields, then a saved temporary task replaces the taskToAdd argument.
		Bundler.inject(this, getArguments());
		Bundler.restoreState(this, savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_EDITED_TASK))
			taskToAdd = Parcels.unwrap(savedInstanceState.getParcelable(STATE_EDITED_TASK));
		// A copy is kept, because onConfigurationChanged needs the previous configuration to pass
		// along next to the new one.
		lastConfiguration = new Configuration(getResources().getConfiguration());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_fragment_taskeditor, container, false);
		// Fills all the view fields above; onDestroyView releases them through the returned
		// Unbinder.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The menu is inflated before the clear item is looked up; otherwise findItem would find
		// nothing.
		flexibleAppBarLayout.getToolbar().inflateMenu(R.menu.v2_taskeditor);
		clearMenuItem = flexibleAppBarLayout.getToolbar().getMenu().findItem(R.id.v2_clear_button);
		titleAndPriorityBarFrameLayout.setTaskTopTitleBarEventListener(this);
		// Tab selections on the bottom bar go straight to the pager, which opens the matching
		// page.
		bottomNavigationBar.setOnTabSelectedListener(taskPropertiesEditor);
		taskPropertiesEditor.setTopShadowView(editorPagerTopShadow);
		taskPropertiesEditor.setTaskEditorViewPagerExpansionListener(this);
		taskPropertiesEditor.setTaskMiniEditorEventsListener(pagesListener);
		// Taps on each of the eight rows returned by propertyViewers reach onPropertyClicked; the
		// tags, locations and notes rows use their own listeners, set below.
		for (AbstractPropertyViewer viewer : propertyViewers())
			viewer.setEditorPropertyViewerClickListener(this);
		dueDateViewer.setDatesViewerListener(this);
		notesViewer.setNotesViewerListener(this::openNotesEditor);
		tagsViewer.setTagsViewerListener(this::openTagPicker);
		locationsViewer.setLocationsViewerListener(() -> showProperty(TaskEditorPropertyType.Location));
		// Tapping the dimmed area behind the open pages collapses them.
		dimmableOverlay.setOnClickListener(v -> collapseProperties());
		// The time zone row shows only a zone other than the user's; a long press on the date rows
		// picks one.
		for (AbstractPropertyViewer dateRow : Arrays.asList(dueDateViewer, startDateViewer))
			dateRow.findViewById(R.id.editorViewContainer).setOnLongClickListener(v -> {
				openTimeZonePicker();
				return true;
			});

		// Only task events get through; they are handed over on the main thread because
		// onTaskEvent touches views, and errors are printed rather than ending the app.
		disposables.add(RxBus.instance.asObservable()
				.filter(event -> event instanceof AbstractEventTaskType)
				.map(event -> (AbstractEventTaskType) event)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onTaskEvent, Throwable::printStackTrace));

		// Runs last, after all listeners are set, so that every part of the editor receives the
		// task.
		loadTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (titleAndPriorityBarFrameLayout != null)
			titleAndPriorityBarFrameLayout.onEditorResumed();
	}

	@Override
	public void onPause() {
		if (titleAndPriorityBarFrameLayout != null)
			titleAndPriorityBarFrameLayout.onEditorPaused();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page is remembered only when the pages are expanded; null means no page is reopened
		// after recreation.
		currentTab = (taskPropertiesEditor != null && taskPropertiesEditor.isExpanded()) ? taskPropertiesEditor.getCurrentPage() : null;
		Bundler.saveState(this, outState);
		// Only a temporary task is saved whole; a stored task is read again by its id.
		if (task != null && task.isTemporary())
			outState.putParcelable(STATE_EDITED_TASK, Parcels.wrap(task));
	}

	@Override
	public void onDestroyView() {
		// The subscription is cleared before unbinding, so an event arriving now cannot reach
		// views that are being released.
		disposables.clear();
		for (ITaskEditorDataViewer viewer : dataViewers())
			if (viewer != null)
				viewer.onViewerDestroyed();
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
		super.onDestroyView();
	}

	/*
	 * Loading and showing the task
	 */

	private void loadTask() {
		// taskToAdd wins over taskToEditId; with neither of them, or with an id the DAO does not
		// find, the user sees a toast and the activity finishes.
		Task loaded = null;
		if (taskToAdd != null)
			loaded = taskToAdd;
		else if (!TextUtils.isEmpty(taskToEditId))
			loaded = getDAO().getTaskById(taskToEditId);

		if (loaded == null) {
			Toast.makeText(getActivity(), R.string.no_task_for_editing, Toast.LENGTH_SHORT).show();
			if (getActivity() != null)
				getActivity().finish();
			return;
		}
		setTask(loaded, false);

		// A shared image is copied in once and attached; setTask has already run, so task is not
		// null here.
		if (sharedImageUri != null && !taskPictureUpdated) {
			taskPictureUpdated = true;
			attachPicture(sharedImageUri);
		}
		// Reopens the page that was open before recreation.
		if (currentTab != null)
			showProperty(currentTab);
	}

	/**
	 * Shows the task in every part of the editor.
	 */
	public void setTask(Task newTask, boolean animate) {
		// The field is set even when no views are bound yet, so onViewCreated's loadTask and the
		// callbacks work on the latest task.
		this.task = newTask;
		if (newTask == null || titleAndPriorityBarFrameLayout == null)
			return;
		// A task that is not editable is shown read-only in every row, and updateNotice adds the
		// notice at the top.
		boolean readOnly = !newTask.isEditable();

		titleAndPriorityBarFrameLayout.displayTask(newTask, false);
		listSelectorRibbonView.loadFromTask(newTask, newTask.isTemporary());
		actionRibbonView.loadFromTask(newTask, newTask.isTemporary());
		bottomNavigationBar.loadTask(newTask, true);
		taskPropertiesEditor.showTask(newTask, true);
		for (ITaskEditorDataViewer viewer : rowViewers())
			viewer.setTask(newTask, readOnly);
		updateFooter();
		updateNotice();
	}

	/** Tells every part of the editor which fields of the task changed. */
	private void refreshViewers(List<Integer> fields, EventTaskUpdateScope scope) {
		if (task == null || titleAndPriorityBarFrameLayout == null)
			return;
		// A change of only the title skips the title bar: in this file that change comes only from
		// onTitleSaved, the title bar's own callback.
		if (!fields.equals(Collections.singletonList(TaskPropertyType.TITLE)))
			titleAndPriorityBarFrameLayout.onTaskUpdated(task, fields, scope);
		listSelectorRibbonView.onTaskUpdated(task, fields, scope);
		actionRibbonView.onTaskUpdated(task, fields, scope);
		bottomNavigationBar.onTaskChanged(task, fields, scope);
		taskPropertiesEditor.onTaskUpdated(task, fields, scope);
		for (ITaskEditorDataViewer viewer : rowViewers())
			viewer.onTaskUpdated(task, fields, scope);
		updateFooter();
	}

	private void refreshAll() {
		// Used after outside events, where the changed fields are not known; the viewers receive
		// the single entry EMPTY.
		refreshViewers(Collections.singletonList(TaskPropertyType.EMPTY), SCOPE);
	}

	/**
	 * A field of the task was changed here: an existing task is saved and the change broadcast;
	 * then the editor shows it.
	 */
	private void onFieldChanged(int field) {
		if (task == null)
			return;
		// A temporary task is not saved or broadcast here; it is kept in memory until saveNewTask
		// runs.
		if (!task.isTemporary()) {
			task.save(getDAO().getEntityManager());
			BroadcastManager.notifyTaskUpdated(task, field, SCOPE);
		}
		refreshViewers(Collections.singletonList(field), SCOPE);
	}

	/**
	 * Changes made elsewhere (the viewers save their own edits, the list, sync, alarms) are shown
	 * again; an existing task is re-read when another part of the app changed it.
	 */
	private void onTaskEvent(AbstractEventTaskType event) {
		// Events that do not name this task's id are ignored, and so is every event when there is
		// no task.
		if (task == null || event.getTaskIds() == null || !event.getTaskIds().contains(task.getId()))
			return;
		if (event instanceof EventTasksDeleted) {
			if (getActivity() != null && !finishing)
				getActivity().finish();
			return;
		}
		// A stored task changed by another scope (sync, the list, alarms) is read again; the
		// editor's own changes are already in memory. If the read returns null, the current copy
		// stays.
		if (!task.isTemporary() && event.getUpdateScope() != SCOPE) {
			Task reloaded = getDAO().getTaskById(task.getId());
			if (reloaded != null)
				task = reloaded;
		}
		refreshAll();
	}

	private void updateFooter() {
		if (task == null || taskCreationDate == null)
			return;
		// A temporary task has no creation or modification dates, so the footer is hidden.
		if (task.isTemporary()) {
			editorFooterView.setVisibility(View.GONE);
			return;
		}
		editorFooterView.setVisibility(View.VISIBLE);
		taskCreationDate.setText(TimeUtils.formatDateTime(task.getCreationDate()));
		// The modification date stays blank when it is unset or not positive; for example, 0 shows
		// an empty text.
		taskModificationDate.setText(TimeUtils.isUnset(task.getLastModified()) || task.getLastModified() <= 0 ? "" : TimeUtils.formatDateTime(task.getLastModified()));
	}

	private void updateNotice() {
		if (task != null && !task.isEditable()) {
			lblNoticeTop.setText(R.string.cannot_modify_readonly_task);
			lblNoticeTop.setVisibility(View.VISIBLE);
		} else {
			lblNoticeTop.setVisibility(View.GONE);
		}
	}

	private List<AbstractPropertyViewer> propertyViewers() {
		// The eight rows that open a page or an editor through onPropertyClicked.
		return Arrays.asList(dueDateViewer, startDateViewer, timeZoneViewer, durationViewer, alertViewer, repeatViewer, audioViewer, urlViewer);
	}

	private List<ITaskEditorDataViewer> rowViewers() {
		// Those eight rows plus tags, locations and notes: eleven rows that all receive setTask
		// and onTaskUpdated.
		List<ITaskEditorDataViewer> viewers = new ArrayList<>(propertyViewers());
		viewers.add(tagsViewer);
		viewers.add(locationsViewer);
		viewers.add(notesViewer);
		return viewers;
	}

	private List<ITaskEditorDataViewer> dataViewers() {
		// The four top parts are always included; the rows are added only when dueDateViewer is
		// bound, which stands in for all bound rows.
		List<ITaskEditorDataViewer> viewers = new ArrayList<>(Arrays.asList(titleAndPriorityBarFrameLayout, listSelectorRibbonView, actionRibbonView, bottomNavigationBar));
		if (dueDateViewer != null)
			viewers.addAll(rowViewers());
		return viewers;
	}

	private static TodoDAO getDAO() {
		return A2DOApplication.getTodoDAO();
	}

	/*
	 * Calls from the activity and the tablet's right panel
	 */

	public boolean isEditing() {
		// True only while a new task is being written and is not yet stored.
		return task != null && task.isTemporary();
	}

	public void discardChanges() {
		// Dropping the temporary task makes a later saveNewTask do nothing, so the new task is
		// never created.
		if (task != null && task.isTemporary())
			task = null;
	}

	public void refreshEditor() {
		// Only a stored task can be read again; a temporary one exists only here.
		if (task != null && !task.isTemporary()) {
			Task reloaded = getDAO().getTaskById(task.getId());
			if (reloaded != null)
				setTask(reloaded, false);
		}
	}

	public void onEditorShowing() {
	}

	public void onEditorShown() {
		if (titleAndPriorityBarFrameLayout != null)
			titleAndPriorityBarFrameLayout.onEditorResumed();
	}

	public void onEditorHiding() {
		if (titleAndPriorityBarFrameLayout != null)
			titleAndPriorityBarFrameLayout.onEditorPaused();
		// Hiding the editor (the tablet's right panel) stores a new task that has a title.
		saveNewTask();
	}

	public void onEditorHidden() {
		collapseProperties();
	}

	public void onActivityAttachedToWindow() {
	}

	/** The host activity is finishing: a new task with a title is created now. */
	public void onActivityFinishing() {
		finishing = true;
		// The title bar gets the task before saveNewTask checks its title.
		if (titleAndPriorityBarFrameLayout != null && task != null)
			titleAndPriorityBarFrameLayout.onTaskSaving(task);
		saveNewTask();
	}

	public boolean shouldAnimateClose() {
		return !ignoreOverridingPendingTransition;
	}

	public boolean shouldAnimateSideExit() {
		return !ignoreOverridingPendingTransition;
	}

	public void onKeyboardVisibilityChanged(boolean isOpen) {
		if (isOpen)
			collapseProperties();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// The old configuration is taken before lastConfiguration is overwritten; before the first
		// change it falls back to the current resources.
		Configuration old = lastConfiguration != null ? lastConfiguration : new Configuration(getResources().getConfiguration());
		lastConfiguration = new Configuration(newConfig);
		super.onConfigurationChanged(newConfig);
		if (taskPropertiesEditor != null)
			taskPropertiesEditor.onConfigurationChanged(old, newConfig);
	}

	/**
	 * Back closes, in order: a swiped-open row, the title's type and priority panel, the open
	 * property page. Returns false when the editor itself may close.
	 */
	public boolean handleBackPressed() {
		if (task == null)
			return false;
		// The first row that closes its revealed state consumes Back; the other steps are not
		// tried.
		for (ITaskEditorDataViewer viewer : rowViewers())
			if (viewer.closeRevealIfOpen(true))
				return true;
		if (titleAndPriorityBarFrameLayout.handleBackPressed(true))
			return true;
		if (taskPropertiesEditor.isExpanded()) {
			collapseProperties();
			return true;
		}
		return false;
	}

	/**
	 * Saves a new task. A new task whose title is empty is not created.
	 */
	private void saveNewTask() {
		if (task == null || !task.isTemporary())
			return;
		// The title is trimmed first, so a title of only spaces, such as "   ", counts as empty
		// and no task is created.
		if (TextUtils.isEmpty(task.getTitle() == null ? null : task.getTitle().trim()))
			return;
		// saveTask returns the stored task, which replaces the temporary one, so later edits go to
		// the stored task and onFieldChanged saves them.
		task = getDAO().saveTask(task, true);
		A2DOApplication.getSettings().setLastUsedListUid(task.getTaskListID());
		// With taskToAdd cleared and the id set, a recreated fragment loads the stored task
		// instead of creating it again.
		taskToAdd = null;
		taskToEditId = task.getId();
	}

	/*
	 * Title bar
	 */

	@Override
	public void onTitleSaved(String title, boolean tapped) {
		if (task == null)
			return;
		// onFieldChanged runs only when setTitle returns true; otherwise nothing is saved.
		if (task.setTitle(title))
			onFieldChanged(TaskPropertyType.TITLE);
	}

	@Override
	public void onTaskCompleted() {
		// Completion refreshes status, due and start in every view; this method itself neither
		// saves nor broadcasts.
		refreshViewers(Arrays.asList(TaskPropertyType.STATUS, TaskPropertyType.DUE, TaskPropertyType.START), SCOPE);
	}

	@Override
	public void onTaskReopened() {
		refreshViewers(Collections.singletonList(TaskPropertyType.STATUS), SCOPE);
	}

	@Override
	public void onPrioritySelected(int priority, boolean starred) {
		if (task == null)
			return;
		task.setPriority(priority);
		task.setStarred(starred);
		onFieldChanged(TaskPropertyType.PRIORITY);
	}

	@Override
	public void onTaskTypeSelected(int taskType) {
		if (task == null)
			return;
		// The second argument is true only for a stored task.
		task.setTaskType(taskType, !task.isTemporary());
		onFieldChanged(TaskPropertyType.TYPE);
	}

	/*
	 * Rows
	 */

	@Override
	public void onPropertyClicked(int propertyType) {
		// Due and time share a page, as do action and URL, and audio and picture; time zone, notes
		// and tags open their own activities, and any other type does nothing.
		switch (propertyType) {
			case TaskPropertyType.DUE:
			case TaskPropertyType.TIME:
				showProperty(TaskEditorPropertyType.DueDate);
				break;
			case TaskPropertyType.START:
				showProperty(TaskEditorPropertyType.StartDate);
				break;
			case TaskPropertyType.DURATION:
				showProperty(TaskEditorPropertyType.Duration);
				break;
			case TaskPropertyType.ALARM:
				showProperty(TaskEditorPropertyType.Alerts);
				break;
			case TaskPropertyType.REPEAT:
				showProperty(TaskEditorPropertyType.Repeat);
				break;
			case TaskPropertyType.ACTION:
			case TaskPropertyType.URL:
				showProperty(TaskEditorPropertyType.Action);
				break;
			case TaskPropertyType.LOCATIONS:
				showProperty(TaskEditorPropertyType.Location);
				break;
			case TaskPropertyType.AUDIO:
			case TaskPropertyType.PICTURE:
				showProperty(TaskEditorPropertyType.Attachment);
				break;
			case TaskPropertyType.TIME_ZONE:
				openTimeZonePicker();
				break;
			case TaskPropertyType.NOTE:
				openNotesEditor();
				break;
			case TaskPropertyType.TAGS:
				openTagPicker();
				break;
		}
	}

	@Override
	public void onPropertyCleared(int propertyType) {
		// Only the views are refreshed; nothing is saved in this method.
		refreshViewers(Collections.singletonList(propertyType), SCOPE);
	}

	@Override
	public void onDatePickRequested(int dateType) {
		// Any date type other than START opens the due date page.
		showProperty(dateType == TaskPropertyType.START ? TaskEditorPropertyType.StartDate : TaskEditorPropertyType.DueDate);
	}

	@Override
	public void onTimePickRequested(int dateType) {
		// Any date type opens the due date and time page.
		showProperty(TaskEditorPropertyType.DueDateTime);
	}

	/** Opens the property page of the type, as its bottom bar item does. */
	public void showProperty(TaskEditorPropertyType propertyType) {
		if (bottomNavigationBar == null)
			return;
		// The bar item is selected and the pager is told as well, both animated; the item is
		// looked up by page type on each call.
		bottomNavigationBar.selectTab(bottomNavigationBar.getItemByType(propertyType), true);
		taskPropertiesEditor.onTabSelected(bottomNavigationBar.getItemByType(propertyType), true);
	}

	private void collapseProperties() {
		if (taskPropertiesEditor != null && taskPropertiesEditor.isExpanded()) {
			// The pager and the bottom bar collapse together; onCollapsed then hides the overlay
			// and the clear item.
			taskPropertiesEditor.setExpanded(false, true);
			bottomNavigationBar.collapse(true);
		}
	}

	@Override
	public void onExpanded() {
		dimmableOverlay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCollapsed() {
		dimmableOverlay.setVisibility(View.GONE);
		// Hides the clear item that a page made visible through getClearMenuItem.
		clearMenuItem.setVisible(false);
	}

	@Override
	public void onCollapseStart() {
	}

	@Override
	public void onExpandStart() {
	}

	/*
	 * Ribbons
	 */

	void onTaskListRibbonClicked(TaskListSelectorRibbonView ribbon) {
		// The picker is opened only for an editable task; it receives the current list, the parent
		// project and the task id, and its result reaches onActivityResult under REQUEST_LIST.
		if (task == null || !task.isEditable())
			return;
		startActivityForResult(Bundler.moveToListPickerActivity()
				.setSelectedListUid(task.getTaskListID())
				.setSelectedProjectUid(task.getParentTaskID())
				.setTaskUid(task.getId())
				.toIntent(requireContext()), REQUEST_LIST);
	}

	void onTaskActionRibbonClicked(TaskActionRibbonView ribbon) {
		// A task whose action type is NONE has nothing to run, so the tap does nothing.
		if (task == null || task.getActionType() == ActionType.NONE)
			return;
		Intent intent = createActionIntent(task.getActionType(), task.getActionValue(), task.getTitle());
		// With no value to run, the Action page opens so that the user can fill it in; a missing
		// app shows its error as a toast.
		if (intent == null) {
			showProperty(TaskEditorPropertyType.Action);
			return;
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	boolean onTaskActionRibbonLongClicked(TaskActionRibbonView ribbon) {
		showProperty(TaskEditorPropertyType.Action);
		return true;
	}

	/**
	 * The intent that runs the action: call, SMS, e-mail, a map of the address, the web page or a
	 * web search. The page's default option stores "-": the number, recipient or address is left
	 * to the app that runs it, the mail gets the title as its subject, and the map, the web page
	 * and the search look for the title. Null when the action has no value to run yet.
	 */
	static Intent createActionIntent(int actionType, String actionValue, String title) {
		// An empty value yields null, which makes onTaskActionRibbonClicked open the Action page.
		if (TextUtils.isEmpty(actionValue))
			return null;
		// Example: EMAIL with "-" sends a mail to an empty recipient with the task title as
		// subject, while EMAIL with an address sends to it with an empty subject.
		boolean byDefault = "-".equals(actionValue);
		switch (actionType) {
			case ActionType.CALL:
			case ActionType.ENTERED_CALL:
				return RTShareTool.createCallIntent(byDefault ? "" : actionValue);
			case ActionType.SMS:
			case ActionType.ENTERED_SMS:
				return RTShareTool.createSmsIntent(byDefault ? "" : actionValue);
			case ActionType.EMAIL:
			case ActionType.ENTERED_MAIL:
				return RTShareTool.createEmailIntent(byDefault ? "" : actionValue, byDefault ? title : "", "");
			case ActionType.VISIT:
			case ActionType.ENTERED_VISIT:
				return RTShareTool.createAddressIntent(byDefault ? title : actionValue);
			case ActionType.WWW:
			case ActionType.ENTERED_WWW:
				// WWW with a real value opens that value; with "-" control falls through to the
				// search case.
				if (!byDefault)
					return RTShareTool.createWebIntent(actionValue);
				// a web page left to decide: a search for the title, as below
			case ActionType.GOOGLE:
				// The search text is URI-encoded, so a title such as "buy milk" becomes
				// "buy%20milk" in the query.
				return RTShareTool.createWebIntent("https://" + StringUtils.getGoogleDomain() + "/search?q=" + Uri.encode(byDefault ? title : actionValue));
			default:
				return null;
		}
	}

	/*
	 * Editors opened from here
	 */

	private void openNotesEditor() {
		if (task == null)
			return;
		// The editor receives the notes, and the task id only for a stored task; a temporary task
		// passes null.
		startActivityForResult(Bundler.notesEditorActivity()
				.setNotes(task.getNotes(true))
				.setTaskId(task.isTemporary() ? null : task.getId())
				.toIntent(requireContext()), REQUEST_NOTES);
	}

	private void openTimeZonePicker() {
		if (task == null || !task.isEditable())
			return;
		// A read-only task cannot change its time zone, so nothing opens.
		startActivityForResult(Bundler.timeZonePickerActivity().intent(requireContext()), REQUEST_TIME_ZONE);
	}

	private void openTagPicker() {
		if (task == null || !task.isEditable())
			return;
		startActivityForResult(Bundler.tagPickerActivity()
				.withSelectedTags(task.getTags())
				.buildIntent(requireContext()), REQUEST_TAGS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo and permission results are handled before the checks below, because the camera
		// returns no data and the permission result does not need the task.
		if (requestCode == REQUEST_PHOTO) {
			// the camera writes into the draft file and returns no data
			attachPhotoDraft(resultCode == Activity.RESULT_OK);
			return;
		}
		if (requestCode == REQUEST_LOCATION_PERMISSION) {
			if (resultCode == Activity.RESULT_OK && A2DOApplication.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION))
				openLocationEditor();
			return;
		}
		// Cancelled results, results without data, or results arriving with no task are ignored.
		if (task == null || resultCode != Activity.RESULT_OK || data == null)
			return;
		switch (requestCode) {
			case REQUEST_NOTES:
				task.setNotes(NotesEditorActivity.getDataExtra(data));
				onFieldChanged(TaskPropertyType.NOTE);
				break;
			case REQUEST_TIME_ZONE:
				// The time zone is set through the DAO with the editor's scope; only the views are
				// refreshed here, without onFieldChanged.
				getDAO().setTimeZone(task, TimeZonePickerActivity.getDataExtra(data), SCOPE, true);
				refreshViewers(Collections.singletonList(TaskPropertyType.TIME_ZONE), SCOPE);
				break;
			case REQUEST_ALERT: {
				Alarm alarm = Parcels.unwrap(data.getParcelableExtra(AlertEditorActivity.EXTRA_DATA));
				// The editor says whether the alarm is new; a null alarm is dropped.
				if (alarm != null)
					saveAlarm(alarm, data.getBooleanExtra(AlertEditorActivity.EXTRA_IS_NEW, false));
				break;
			}
			case REQUEST_LIST: {
				String id = MoveToListPickerActivity.getDataExtra(data);
				// For a project, the project's own list becomes the task's list and the project
				// becomes its parent; otherwise the returned id is a list id.
				if (MoveToListPickerActivity.isProjectResult(data)) {
					Task project = getDAO().getTaskById(id);
					if (project != null)
						moveTo(getDAO().getTaskListById(project.getTaskListID()), project);
				} else {
					moveTo(getDAO().getTaskListById(id), null);
				}
				break;
			}
			case REQUEST_TAGS:
				task.setTags(TagPickerActivity.getSelectedTags(data));
				onFieldChanged(TaskPropertyType.TAGS);
				break;
			case REQUEST_LOCATION: {
				Location location = LocationsUtil.fillLocation(new Location(), LocationAddEditActivity.getDataExtra(data));
				// The location passes through addMissingLocations; when that returns an empty
				// list, the unsaved location goes to the pages instead.
				List<Location> saved = getDAO().addMissingLocations(Collections.singletonList(location), true, true);
				taskPropertiesEditor.setLocation(saved.isEmpty() ? location : saved.get(0));
				break;
			}
			case REQUEST_CONTACT: {
				// The contact goes to the pages together with the action type that pickContact
				// stored before the picker opened.
				ContactUtils.PhoneContact contact = ContactUtils.loadContact(requireContext(), data.getData());
				if (contact != null)
					taskPropertiesEditor.setPhoneContact(contact, pickingActionType);
				break;
			}
			case REQUEST_PICTURE:
				if (data.getData() != null)
					attachPicture(data.getData());
				break;
		}
	}

	/**
	 * A new location needs the fine-location permission: the permission screen is shown first and
	 * its result comes back here.
	 */
	private void openLocationEditor() {
		// While the permission is declined, the permission screen opens first, and its result
		// (REQUEST_LOCATION_PERMISSION) calls this method again once the permission is granted.
		if (PermissionHelper.isPermissionDeclined(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
			ArrayList<String> required = new ArrayList<>();
			required.add(Manifest.permission.ACCESS_FINE_LOCATION);
			HashMap<String, Object> params = new HashMap<>();
			params.put("Context", "onShowNewLocationChooser");
			startActivityForResult(Bundler.permissionObtainerActivity(required).setExtraMetaData(params)
					.createIntent(requireContext()), REQUEST_LOCATION_PERMISSION);
		} else
			startActivityForResult(Bundler.locationAddEditActivity().toIntent(requireContext()), REQUEST_LOCATION);
	}

	private void moveTo(TaskList list, Task project) {
		if (list == null)
			return;
		// A temporary task changes only in memory; a stored task is moved by the DAO, which
		// returns the moved task that replaces the field.
		if (task.isTemporary()) {
			task.setTaskList(list);
			task.setParentTask(project);
		} else {
			task = getDAO().moveTask(task, list, project, SCOPE, true);
		}
		refreshViewers(Collections.singletonList(TaskPropertyType.LIST), SCOPE);
	}

	private void saveAlarm(Alarm alarm, boolean isNew) {
		// The alarm is tied to the task's id first; a new alarm is added, a stored task updates
		// the alarm through the entity manager, and a temporary task replaces the list entry whose
		// id matches.
		alarm.setTaskId(task.getId());
		if (isNew) {
			task.addAlarm(alarm);
		} else if (!task.isTemporary()) {
			task.updateAlarm(alarm, getDAO().getEntityManager());
		} else {
			List<Alarm> alarms = task.getAlarmsAsArray();
			for (int i = 0; i < alarms.size(); i++)
				if (TextUtils.equals(alarms.get(i).getId(), alarm.getId()))
					alarms.set(i, alarm);
		}
		// onFieldChanged saves a stored task and refreshes the rows; refreshAlerts then updates
		// the alerts page.
		onFieldChanged(TaskPropertyType.ALARM);
		taskPropertiesEditor.refreshAlerts();
	}

	private static File photoDraft() {
		// The same path serves as the camera's output in onTakePhoto and as the file read back in
		// attachPhotoDraft.
		return new File(AttachmentsFileManager.getAttachmentsDir(), AttachmentsFileManager.draftFileName);
	}

	/**
	 * A photo the camera took into the draft file is compressed into the attachments folder and
	 * attached; the draft is removed either way.
	 */
	private void attachPhotoDraft(boolean taken) {
		File draft = photoDraft();
		try {
			// A cancelled capture, a missing task, or a missing or empty draft attaches nothing;
			// the finally block still deletes the draft.
			if (!taken || task == null || !draft.exists() || draft.length() == 0)
				return;
			Bitmap bitmap = BitmapFactory.decodeFile(draft.getPath());
			File file = new File(AttachmentsFileManager.getAttachmentsDir(), "picture-" + StringUtils.randomId() + ".jpg");
			// If decoding or compressing fails, nothing is attached.
			if (bitmap == null || !AttachmentsFileManager.compressBitmapToFile(bitmap, -1, file))
				return;
			task.saveTaskPicture(new TaskPicture(task, file), true, SCOPE);
			taskPictureUpdated = true;
			refreshViewers(Collections.singletonList(TaskPropertyType.PICTURE), SCOPE);
		} finally {
			draft.delete();
		}
	}

	/**
	 * Copies the picture into the attachments folder and attaches it to the task.
	 */
	private void attachPicture(Uri uri) {
		// A new randomly named file is used for each picture, so earlier attachments are not
		// overwritten.
		File file = new File(AttachmentsFileManager.getAttachmentsDir(), "picture-" + StringUtils.randomId() + ".jpg");
		try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
		     OutputStream out = new FileOutputStream(file)) {
			if (in == null)
				return;
			// The copy runs in 8 KB chunks until read returns no bytes.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// The picture is saved through the task with the editor's scope, and only then is the
		// picture row refreshed.
		task.saveTaskPicture(new TaskPicture(task, file), true, SCOPE);
		taskPictureUpdated = true;
		refreshViewers(Collections.singletonList(TaskPropertyType.PICTURE), SCOPE);
	}

	/**
	 * The property pages report here; Fragment.getActivity() is final, so they talk to this
	 * object instead of the fragment.
	 */
	private class PagesListener implements TaskPropertiesViewPager.ITaskMiniEditorEventsListener {

		@Override
		public MenuItem getClearMenuItem(boolean visible) {
			// asked for by the page being shown; hidden again when the pages collapse
			clearMenuItem.setVisible(true);
			return clearMenuItem;
		}

		@Override
		public AppCompatActivity getActivity() {
			// May return null while the fragment is detached, whereas getHostActivity throws in
			// that case.
			return (AppCompatActivity) TaskEditorFragment.this.getActivity();
		}

		@NonNull
		@Override
		public AppCompatActivity getHostActivity() {
			return (AppCompatActivity) requireActivity();
		}

		@Override
		public void onPropertySelected(TaskEditorPropertyType propertyType) {
			// Keeps currentTab current, so onSaveInstanceState can remember the page.
			currentTab = propertyType;
		}

		/* dates */

		@Override
		public void onDueDateChanged(long newDueDate) {
			// The fourth argument is true only for a stored task; the third is false here for the
			// due date and true for the start date in onStartDateChanged.
			getDAO().updateTaskDate(task, newDueDate, false, !task.isTemporary(), false, false, SCOPE, false);
			onFieldChanged(TaskPropertyType.DUE);
		}

		@Override
		public void onStartDateChanged(long newStartDate) {
			getDAO().updateTaskDate(task, newStartDate, true, !task.isTemporary(), false, false, SCOPE, false);
			onFieldChanged(TaskPropertyType.START);
		}

		@Override
		public void onDurationChanged(int newDuration) {
			task.setTaskDuration(newDuration);
			onFieldChanged(TaskPropertyType.DURATION);
		}

		@Override
		public void onDueTimeChanged(int newDueTime) {
			task.setDueTime(newDueTime);
			onFieldChanged(TaskPropertyType.TIME);
		}

		/* alerts */

		@Override
		public void onClearAlarms() {
			task.removeAllAlarms();
			onFieldChanged(TaskPropertyType.ALARM);
			taskPropertiesEditor.refreshAlerts();
		}

		@Override
		public void onAlarmAdded(@Nullable Alarm alarm) {
			if (alarm == null)
				return;
			// The alert editor learns from alarm.isTemporary whether the alarm is new, and gets a
			// flag when the task is a subtask with getDynParentType() == 1; its result comes back
			// under REQUEST_ALERT.
			startActivityForResult(Bundler.alertEditorActivity()
					.setAlarm(alarm)
					.setIsNew(alarm.isTemporary())
					.setTaskSubtaskOfChecklist(task.isSubTask() && task.getDynParentType() == 1)
					.buildIntent(requireContext()), REQUEST_ALERT);
		}

		@Override
		public void onAlarmDeleted(@NonNull Alarm alarm) {
			// The alarm is deleted through the entity manager; onFieldChanged then saves and
			// refreshes, and refreshAlerts updates the page.
			task.deleteAlarm(alarm, getDAO().getEntityManager());
			onFieldChanged(TaskPropertyType.ALARM);
			taskPropertiesEditor.refreshAlerts();
		}

		/* repeat */

		@Override
		public void onRepeatSettingsChanged(boolean afterCompletion, int recurrenceType, int recurrenceValue, int recurrenceEnds, int recurrenceRepetitions, int recurrenceRepetitionsOrig, long recurrenceEndDate) {
			// afterCompletion stores 2, otherwise 1; all seven repeat fields are set before one
			// REPEAT change is reported.
			task.setRecurrenceFrom(afterCompletion ? 2 : 1);
			task.setRecurrenceType(recurrenceType);
			task.setRecurrenceValue(recurrenceValue);
			task.setRecurrenceEnds(recurrenceEnds);
			task.setRecurrenceRepetitions(recurrenceRepetitions);
			task.setRecurrenceRepetitionsOrig(recurrenceRepetitionsOrig);
			task.setRecurrenceEndDate(recurrenceEndDate);
			onFieldChanged(TaskPropertyType.REPEAT);
		}

		/* action */

		@Override
		public void onActionChanged(int actionType, String actionValue) {
			// Type and value are set together and reported as one ACTION change.
			task.setActionType(actionType);
			task.setActionValue(actionValue);
			onFieldChanged(TaskPropertyType.ACTION);
		}

		@Override
		public void onPickRequested(int actionType) {
			// Picking an action and asking to pick both open the contacts picker for that action
			// type.
			pickContact(actionType);
		}

		@Override
		public void onActionSelected(int actionType) {
			pickContact(actionType);
		}

		@Override
		public void onDetailsRequested(int actionType) {
			// Shows the contact only when the action has a value.
			if (!TextUtils.isEmpty(task.getActionValue()))
				ContactUtils.showContactUri(requireContext(), task.getActionValue());
		}

		private void pickContact(int actionType) {
			// Stored before the picker opens, because the REQUEST_CONTACT result carries no action
			// type.
			pickingActionType = actionType;
			try {
				startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getHostActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		/* locations */

		@Override
		public void onLocationsChanged(String locations) {
			// A change to the location list is saved through onFieldChanged; a change to a single
			// location in onLocationChanged only refreshes the views.
			task.setLocations(locations);
			onFieldChanged(TaskPropertyType.LOCATIONS);
		}

		@Override
		public void onLocationChanged(Location location) {
			refreshViewers(Collections.singletonList(TaskPropertyType.LOCATIONS), SCOPE);
		}

		@Override
		public void onAddLocationRequested() {
			openLocationEditor();
		}

		/* attachments */

		@Override
		public void onTakePhoto() {
			// The camera takes the photo into the draft file, shared through the app's file
			// provider. Without a camera app (or without the provider) a picture is picked instead.
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Used only when some app handles image capture; otherwise the code falls back to
			// picking an image.
			if (capture.resolveActivity(requireContext().getPackageManager()) != null) {
				try {
					File draft = photoDraft();
					// The old draft is removed first, so a leftover file is not taken for a new
					// photo.
					draft.delete();
					Uri output = FileProvider.getUriForFile(requireContext(), AttachmentsFileManager.fileProviderAuthority, draft);
					capture.putExtra(MediaStore.EXTRA_OUTPUT, output)
							.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivityForResult(capture, REQUEST_PHOTO);
					return;
				} catch (IllegalArgumentException | ActivityNotFoundException noProviderOrCamera) {
					Log.debug("TaskEditorFragment", "no camera capture: " + noProviderOrCamera.getMessage());
				}
			}
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
			try {
				startActivityForResult(pick, REQUEST_PICTURE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getHostActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onAudioRecorded(TaskAudioNote taskAudio) {
			// Audio and pictures are saved through the task with the editor's scope, not through
			// onFieldChanged; only the matching row is refreshed.
			task.saveTaskAudio(taskAudio, true, SCOPE);
			refreshViewers(Collections.singletonList(TaskPropertyType.AUDIO), SCOPE);
		}

		@Override
		public void onAudioCleared() {
			// Passing null to saveTaskAudio removes the audio; onPhotoCleared does the same for
			// the picture.
			task.saveTaskAudio(null, true, SCOPE);
			refreshViewers(Collections.singletonList(TaskPropertyType.AUDIO), SCOPE);
		}

		@Override
		public void onPhotoCleared() {
			task.saveTaskPicture(null, true, SCOPE);
			refreshViewers(Collections.singletonList(TaskPropertyType.PICTURE), SCOPE);
		}

		@Override
		public void onShareAudio() {
			TaskAudioNote note = task.getTaskAudio();
			// Shares only when a note exists and its file is on disk.
			if (note != null && note.audioFileExists())
				share(note.getAudioFile(), "audio/*");
		}

		@Override
		public void onSharePhoto() {
			TaskPicture picture = task.getTaskPicture();
			if (picture != null && picture.pictureFileExists())
				share(picture.getPictureFile(), "image/*");
		}

		private void share(File file, String type) {
			// The file goes out as a FileProvider URI with a read grant; the subject and the
			// chooser's title are the task title, and a missing app shows a toast.
			Intent intent = new Intent(Intent.ACTION_SEND)
					.setType(type)
					.putExtra(Intent.EXTRA_SUBJECT, task.getTitle())
					.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), AttachmentsFileManager.fileProviderAuthority, file))
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivity(Intent.createChooser(intent, task.getTitle()));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getHostActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
