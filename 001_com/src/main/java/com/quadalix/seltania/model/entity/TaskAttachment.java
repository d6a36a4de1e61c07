/*
 * Holds the record for one file attached to a task, mapped to the TASK_ATTACHMENT table by its
 * column and index annotations and carried between Android components by Parceler's bean mode.
 * Each annotated field is one column, named by a KEY_ constant. getFileName, getFileURL, getId and
 * getTaskId turn a null field into "", while the data and preview UID getters return the raw
 * value. Sync bookkeeping such as the dirty, temporary and sync-status values lives in
 * AbstractSyncableObject, and the parcel wrapper copies it along with these fields.
 */
package com.quadalix.seltania.model.entity;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;

import org.parceler.Parcel;

@Entity(table = TaskAttachment.TABLE_NAME, inheritance = true)
@Parcel(Parcel.Serialization.BEAN)
public class TaskAttachment extends AbstractSyncableObject implements Serializable {
	private static final transient long serialVersionUID = 1L;

	public static final String TABLE_NAME = "TASK_ATTACHMENT";

	public static final String KEY_PK = "PK";
	public static final String KEY_ID = "ATTACHMENT_ID";
	public static final String KEY_TASK_ID = "TASK_ID";
	public static final String KEY_FILE_NAME = "ATTACHMENT_FILE_NAME";
	public static final String KEY_ATTACHMENT_TYPE = "ATTACHMENT_TYPE";
	public static final String KEY_ATTACHMENT_SOURCE = "ATTACHMENT_SOURCE";
	public static final String KEY_ATTACHMENT_FILE_SIZE = "ATTACH_FILE_SIZE";
	public static final String KEY_ATTACHMENT_FILE_URL = "ATTACHMENT_FILE_URL";
	public static final String KEY_ATTACHMENT_DATA_UID = "ATTACHMENT_DATA_UID";
	public static final String KEY_ATTACHMENT_PREVIEW_UID = "ATTACHMENT_PREVIEW_UID";
	public static final String KEY_DURATION = "ATTACHMENT_DURATION";
	public static final String KEY_CREATION_DATE = "ATTACHMENT_CREATION_DATE";

	/**
	 * Default source and type codes, 0, that a new attachment holds until they are set.
	 */
	public static final int SOURCE_UNKNOWN          = 0x0;

	public static final int TYPE_UNKNOWN    = 0x0;

	@Column(name = KEY_PK)
	@Id
	private long pk;

	/**
	 * Starts as "" so the non-null, unique column has a value before setId is called; the
	 * IDX_ATTACH_ID index enforces uniqueness.
	 */
	@Column(name = KEY_ID, defaultValue = "", isUnique = true, isNullable = false)
	@Index(name = "IDX_ATTACH_ID", unique = true)
	String id = "";

	/**
	 * The index on task id is not unique, so one task can own many attachment rows.
	 */
	@Column(name = KEY_TASK_ID, isNullable = false)
	@Index(name = "IDX_TSK_ID", unique = false)
	private String taskId = null;

	@Column(name = KEY_FILE_NAME, isNullable = false)
	private String fileName = null;

	@Column(name = KEY_ATTACHMENT_FILE_URL)
	private String fileURL = null;

	@Column(name = KEY_ATTACHMENT_SOURCE)
	int sourceType          = SOURCE_UNKNOWN;

	@Column(name = KEY_ATTACHMENT_TYPE)
	int attachmentType      = TYPE_UNKNOWN;

	@Column(name = KEY_DURATION)
	long audioDuration      = 0;

	@Column(name = KEY_ATTACHMENT_FILE_SIZE)
	long fileSize           = 0;

	/**
	 * New attachments start with TimeUtils.NO_DATE_MILLIS rather than 0 as their creation date.
	 */
	@Column(name = KEY_CREATION_DATE)
	long creationDate       = TimeUtils.NO_DATE_MILLIS;

	/**
	 * The field name differs from its accessors: bean-mode parceling and callers reach it through
	 * getAttachmentDataUID and setAttachmentDataUID.
	 */
	@Column(name = KEY_ATTACHMENT_DATA_UID)
	String attachmentData = null;

	/**
	 * Reached through getAttachmentPreviewUID and setAttachmentPreviewUID rather than by its own
	 * name.
	 */
	@Column(name = KEY_ATTACHMENT_PREVIEW_UID)
	String attachmentPreview = null;

	/**
	 * The no-argument constructor is what bean serialization and the parcel reader use to create
	 * an empty instance before filling it.
	 */
	public TaskAttachment () {
		super();
	}

	/**
	 * @return the attachmentDataUID
	 */
	public String getAttachmentDataUID() {
		return attachmentData;
	}

	/**
	 * @return the attachmentPreviewUID
	 */
	public String getAttachmentPreviewUID() {
		return attachmentPreview;
	}

	/**
	 * @return the attachmentType
	 */
	public int getAttachmentType() {
		return attachmentType;
	}

	/**
	 * @return the audioDuration
	 */
	public long getAudioDuration() {
		return audioDuration;
	}

	/**
	 * @return the creationDate
	 */
	public long getCreationDate() {
		return creationDate;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		// A null file name reads as "", so callers and the parcel writer never see null here.
		return fileName == null ? "" : fileName;
	}

	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * @return the fileURL
	 */
	public String getFileURL() {
		// The URL column is not marked non-null, yet its getter still turns null into "".
		return fileURL == null ? "" : fileURL;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id == null ? "" : id;
	}

	/**
	 * @return the pk
	 */
	public long getPk() {
		return pk;
	}

	/**
	 * @return the sourceType
	 */
	public int getSourceType() {
		return sourceType;
	}

	/**
	 * @return the taskId
	 */
	public String getTaskId() {
		// Returns "" for an unset task id, even though the field starts as null.
		return taskId == null ? "" : taskId;
	}

	/**
	 * @param attachmentDataUID the attachmentDataUID to set
	 */
	public void setAttachmentDataUID(String attachmentDataUID) {
		// Stores into the differently named attachmentData field.
		this.attachmentData = attachmentDataUID;
	}

	/**
	 * @param attachmentPreviewUID the attachmentPreviewUID to set
	 */
	public void setAttachmentPreviewUID(String attachmentPreviewUID) {
		// Stores into the differently named attachmentPreview field.
		this.attachmentPreview = attachmentPreviewUID;
	}

	/**
	 * @param attachmentType the attachmentType to set
	 */
	public void setAttachmentType(int attachmentType) {
		this.attachmentType = attachmentType;
	}

	/**
	 * @param audioDuration the audioDuration to set
	 */
	public void setAudioDuration(long audioDuration) {
		this.audioDuration = audioDuration;
	}

	/**
	 * @param creationDate the creationDate to set
	 */
	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @param fileURL the fileURL to set
	 */
	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param pk the pk to set
	 */
	public void setPk(long pk) {
		this.pk = pk;
	}

	/**
	 * @param sourceType the sourceType to set
	 */
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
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
