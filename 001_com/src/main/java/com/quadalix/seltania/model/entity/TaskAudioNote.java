/*
 * Records an audio note for a task in the TASK_AUDIO_NOTES table and locates its .m4a file on
 * disk. A note is either a draft, whose audio may sit at a temporary path, or a saved note whose
 * file is named from its task id and note id inside the attachments directory. onCreate, marked
 * @PreCreate, gives the note a random id when its id is empty or it is a draft. draft and
 * draftPath are transient, so Java serialization skips them, while the parcel wrapper carries
 * them.
 */
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.storage.AttachmentsFileManager;

import java.io.File;
import java.io.Serializable;

import org.parceler.Parcel;

@Entity(table = TaskAudioNote.TABLE_NAME, inheritance = true)
@Parcel(Parcel.Serialization.BEAN)
public class TaskAudioNote extends AbstractSyncableObject implements Serializable {
	private static final transient long serialVersionUID = 1L;

	public static final String TABLE_NAME = "TASK_AUDIO_NOTES";

	public static final String KEY_PK = "PK";
	public static final String KEY_TASK_ID = "TASK_ID";
	public static final String KEY_ID = "AUDIO_ID";
	public static final String KEY_DURATION = "AUDIO_DURATION";
	public static final String KEY_FILE_SIZE = "AUDIO_FILE_SIZE";
	public static final String KEY_CALDAV_MANAGED_ID = "CALDAV_MANAGED_ID";

	@Column(name = KEY_PK)
	@Id
	private long pk;

	/**
	 * Starts as "" so the non-null, unique column has a value before an id is assigned.
	 */
	@Column(name = KEY_ID, defaultValue = "", isUnique = true, isNullable = false)
	String id = "";

	/**
	 * This task id index is declared unique.
	 */
	@Column(name = KEY_TASK_ID, isNullable = false)
	@Index(name = "IDX_TSK_ID", unique = true)
	private String taskId = null;

	/**
	 * Starts as "" to satisfy the non-null rule with a "" default.
	 */
	@Column(name = KEY_CALDAV_MANAGED_ID, defaultValue = "", isUnique = false, isNullable = false)
	String caldavManagedId = "";

	@Column(name = KEY_DURATION)
	long duration = 0;

	@Column(name = KEY_FILE_SIZE)
	long fileSize = 0;

	/**
	 * Draft state is transient, so Java serialization drops it and a deserialized note is not a
	 * draft.
	 */
	private transient boolean draft;

	private transient String draftPath;

	public TaskAudioNote () {
		super();
	}

	/**
	 * getAudioFile always builds a File here, so the result comes down to whether that path exists
	 * on disk.
	 */
	public boolean audioFileExists() {
		File audioFile = getAudioFile();
		if (audioFile != null)
			return (audioFile.exists());
		else
			return false;
	}

	/**
	 * A draft with a path points at its temporary file path. Any other note uses a lowercased
	 * "<taskId>-<id>.m4a" name; for example, task "T1" and id "A9" give "t1-a9.m4a".
	 */
	public File getAudioFile() {
		if (isDraft() && getDraftPath() != null)
			return new File(getDraftPath());

		return new File(AttachmentsFileManager.getAttachmentsDir(), String.format("%s-%s.m4a", getTaskId(), getId()).toLowerCase());
	}

	public String getCaldavManagedId() {
		return caldavManagedId == null ? "" : caldavManagedId;
	}

	public String getDraftPath() {
		return draftPath;
	}

	public long getDuration() {
		return duration;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getId() {
		return id == null ? "" : id;
	}

	public long getPk() {
		return pk;
	}

	public String getTaskId() {
		return taskId == null ? "" : taskId;
	}

	public boolean isDraft() {
		return draft;
	}
	
	@PreCreate
	public void onCreate(TaskAudioNote task) {
		task.setInitializing(true);
		task.setSkipTrackingDeltaChanges(true);
		if (TextUtils.isEmpty(task.getId()) || isDraft())
			task.setId(StringUtils.randomId());
		task.setInitializing(false);
		task.setSkipTrackingDeltaChanges(false);
	}

	public void setCaldavManagedId(String caldavManagedId) {
		this.caldavManagedId = caldavManagedId;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	public void setDraftPath(String draftPath) {
		this.draftPath = draftPath;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPk(long pk) {
		this.pk = pk;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * A note on a temporary task starts as a draft with no draft path. getAudioFile() then
	 * resolves it in the attachments directory.
	 */
	public TaskAudioNote(Task task) {
		this.taskId = task.getId();
		setDraft(task.isTemporary());
	}

	/**
	 * With a draft path set, getAudioFile returns the temp file's absolute path until the note
	 * stops being a draft.
	 */
	public TaskAudioNote(Task task, @NonNull File tempMediaFile) {
		this.taskId = task.getId();
		setDraft(true);
		setDraftPath(tempMediaFile.getAbsolutePath());
	}

	@Override
	public NSMutableDictionary getSyncableProperties() {
		return null;
	}

	@Override
	public void setFromSyncableProperties(NSMutableDictionary properties, TodoDAO dao) {

	}

	@Override
	public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String op, TodoDAO dao) {
		return null;
	}

	@Override
	public void setValuesFromSyncableProperties(WebDAVFileContents remoteFile, TodoDAO dao) {

	}
}
