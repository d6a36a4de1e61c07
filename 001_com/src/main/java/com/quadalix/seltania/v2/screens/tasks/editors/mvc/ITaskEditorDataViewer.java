package com.quadalix.seltania.v2.screens.tasks.editors.mvc;

import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;

import java.util.List;

/**
 * A part of the task editor that shows (and may edit) the task. The editor fragment hands every
 * part the task and its changes through these calls; each part implements the ones it needs, the
 * others do nothing.
 */
public interface ITaskEditorDataViewer {

	/** Binds the task; readOnly/animate as the part reads it. */
	default void setTask(Task task, boolean readOnly) {}

	default void showTask(Task task, boolean reloadData) {}

	default void displayTask(Task task, boolean fromAdapter) {}

	default void loadTask(Task task, boolean fullBind) {}

	default void loadFromTask(Task task, boolean forNewTask) {}

	/** Writes the part's edited values into the task before it is saved. */
	default void saveToTask(Task task) {}

	default void applyChanges(Task task) {}

	default void onTaskSaving(Task task) {}

	default void onTaskChanged(Task task) {}

	default void onTaskChanged(Task task, List<Integer> changedFields, AbstractEventTaskType.EventTaskUpdateScope scope) {}

	/** The task's fields listed (field codes; 22 = everything) changed. */
	default void onTaskUpdated(Task task, List<Integer> changedFields, AbstractEventTaskType.EventTaskUpdateScope scope) {}

	default void onTaskTypeSelected(int taskType) {}

	default void onPrioritySelected(int priority, boolean starred) {}

	default void resetData() {}

	default boolean resetToInitialState(boolean canReset) { return false; }

	/** Returns true when the part lets the editor close. */
	default boolean onCloseRequested(boolean forNewTask) { return true; }

	/** Returns true when the part consumed the back press. */
	default boolean handleBackPressed(boolean escape) { return false; }

	/** Returns true when a swiped-open row was closed. */
	default boolean closeRevealIfOpen(boolean animate) { return false; }

	default boolean onVisibilityChangeRequested(boolean visible) { return false; }

	default void refreshLayout() {}

	default void onShow() {}

	default void onHide() {}

	default void onViewerShown() {}

	default void onViewerHidden() {}

	default void onViewerDestroyed() {}

	default void onDismissed() {}

	default void onEditorPaused() {}

	default void onEditorResumed() {}
}
