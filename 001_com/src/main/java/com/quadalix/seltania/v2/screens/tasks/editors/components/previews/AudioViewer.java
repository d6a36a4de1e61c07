/*
 * A row for the task's audio note that shows the recording's duration and its last-modified time.
 * It hides itself when there is no task, the audio property has no value, there is no audio note
 * or the audio file does not exist. Delete clears the audio through saveTaskAudio and then tells
 * the listener.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.previews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskAudioNote;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.audio.AudioFileUtils;

import java.util.List;

public class AudioViewer extends AbstractPropertyViewer
  implements ITaskEditorDataViewer {

  public AudioViewer(Context context) {
    this(context, null);
  }

  public AudioViewer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AudioViewer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onTaskChanged(Task task) {

  }

  @Override
  public int getPropertyIcon() {
    return R.drawable.vector_taskaddeditaudioiconsmall;
  }

  @Override
  public int getPropertyViewerType() {
    return TaskPropertyType.AUDIO;
  }

  @Override
  public void onTaskUpdated(Task task, List<Integer> updatedProperties, AbstractEventTaskType.EventTaskUpdateScope scope) {
    super.onTaskUpdated(task, updatedProperties, scope);

    // The display is rebuilt only for EMPTY, as sent by setTask, or for AUDIO updates.
    if ((updatedProperties.contains(TaskPropertyType.EMPTY)) ||
      (updatedProperties.contains(TaskPropertyType.AUDIO))) {

      TaskAudioNote audioNote = null;

      // By this point super has assigned this.task from the parameter, so this.task and task refer
      // to the same object.
      if (this.task != null) {
        audioNote = this.task.getTaskAudio();
      }

      if ((task == null)
        || (!task.doesHaveValueForProperty(getPropertyViewerType()))
        || (audioNote == null)
        || (!audioNote.audioFileExists())) {
        setVisibility(View.GONE);
        return;
      }

      setVisibility(View.VISIBLE);

      primaryLabel.setText(AudioFileUtils.formatFileDuration(audioNote.getAudioFile()));
      // The date pattern uses HH:mm:ss when the 24-hour setting is on, and h:mm:ss with an AM/PM
      // marker otherwise. 'at' is quoted so it appears as literal text.
      secondaryLabel.setText(TimeUtils.formatDate(audioNote.getLastModified(), "EEE, d MMM yyyy 'at' " + (A2DOApplication.is24HourFormat() ? "HH:mm:ss" : "h:mm:ss a")));
    }
  }

  @Override
  public void onDeleteActionClicked() {
    super.onDeleteActionClicked();

    if (task != null) {
      // Passing null with the editor scope clears the audio. The listener below is told even when
      // the task is null.
      task.saveTaskAudio(null, true, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
    }

    if (clickListener != null)
      clickListener.onPropertyCleared(getPropertyViewerType());
  }

}
