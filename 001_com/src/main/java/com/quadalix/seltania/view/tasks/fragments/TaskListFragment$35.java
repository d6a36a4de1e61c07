/*
 * Background operation that stores a picture file on the fragment's current task. It loads and
 * shrinks the image, saves it as the task's picture, records the file against the updated task and
 * then tells listeners that the picture changed. The title and message shown during the work come
 * from string resources, and failures are only logged.
 */
package com.quadalix.seltania.view.tasks.fragments;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.svc.MessageParameter;
import com.quadalix.seltania.util.AppTools$BackgroundUIOPeration;
import com.quadalix.seltania.util.ImageUtils;
import com.quadalix.seltania.util.Log;

import java.io.File;

class TaskListFragment$35 implements AppTools$BackgroundUIOPeration {
    final TaskListFragment fragment;
    final File file;

    TaskListFragment$35(TaskListFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public Object runInBackground() {
        // The task is looked up again by the fragment's current id. If it is not found, nothing is
        // saved, but true is still returned.
        Task task = A2DOApplication.getDataStore().getTask(this.fragment.currentTaskId);
        if (task != null) {
            // The loaded image is resized with a size argument of 100 before being set on the
            // task.
            task.setImage(ImageUtils.resizeImage(ImageUtils.loadImage(this.file.getAbsolutePath()), 100));
            Task newTask = A2DOApplication.getDataStore().updateTask(task, TaskPropertyType.PICTURE, false);
            // The file is recorded under the id of the task returned by updateTask, not the one
            // passed in.
            A2DOApplication.getDataStore().setTaskImageFile(newTask.getId(), this.file);
        }

        return true;
    }

    @Override
    public void onSuccess(Object result) {
        // Carries the task id and the PICTURE property name, so receivers can tell which task and
        // which field changed.
        this.fragment.sendMessage("TASKS_UPDATED", new MessageParameter[]{new MessageParameter("MESSAGE_ID", this.fragment.currentTaskId), new MessageParameter("TASK_PROPERTY_UPDATED", TaskPropertyType.PICTURE.name())});
    }

    @Override
    public void onFailure(Throwable error) {
        Log.error("METHOD", "doFinalzieImageSelectionFromCamera FAILED: " + error.toString());
        error.printStackTrace();
    }

    @Override
    public String getTitle() {
        return this.fragment.getString(2131492949);
    }

    @Override
    public String getMessage() {
        return this.fragment.getString(2131492952);
    }
}
