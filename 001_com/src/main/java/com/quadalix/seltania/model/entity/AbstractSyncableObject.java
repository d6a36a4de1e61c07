package com.quadalix.seltania.model.entity;

import android.text.TextUtils;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every syncable entity. Holds the sync columns shared by all tables (status, modification
 * GUID, last-modified time, changed properties) and the in-memory bookkeeping the entities' setters
 * and save methods use: the keys of the columns modified since the last save, and the dirty,
 * temporary, initializing and skip-tracking flags.
 */
public abstract class AbstractSyncableObject implements Serializable {
	private static final transient long serialVersionUID = 1L;

	/** Key recorded by setLastModified; the entities' save methods map it to "lastModified". */
	private static final transient String kLastModifiedColumnKey = "600";

	@Column(name = "SYNCABLE_SYNC_STATUS_INT", defaultValue = "1")
	public int syncStatus = SyncStatus.ADDED;

	@Column(name = "SYNCABLE_SYNC_MODGUID")
	public String modificationGUID;

	@Column(name = "SYNCABLE_LAST_MODIFIED")
	public long lastModified = TimeUtils.NO_DATE_MILLIS;

	@Column(name = "CHANGED_PROPERTIES")
	public String changedProperties;

	private transient boolean dirty;
	private transient boolean temporary;
	private transient boolean initializing;
	private transient boolean skipTrackingDeltaChanges;
	private transient List<String> arrModifiedColumns = new ArrayList<String>();

	public abstract NSMutableDictionary getSyncableProperties();

	public abstract void setFromSyncableProperties(NSMutableDictionary properties, TodoDAO dao);

	public abstract WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String op, TodoDAO dao);

	public abstract void setValuesFromSyncableProperties(WebDAVFileContents contents, TodoDAO dao);

	/**
	 * Records that the column behind the given key changed, so the next save writes it. Nothing is
	 * recorded while change tracking is skipped (loading, creating, pre-save bookkeeping).
	 */
	public void markDBColumnAsModified(String columnKey) {
		if (skipTrackingDeltaChanges)
			return;
		if (!getArrModifiedColumns().contains(columnKey))
			arrModifiedColumns.add(columnKey);
		dirty = true;
	}

	public List<String> getArrModifiedColumns() {
		if (arrModifiedColumns == null)
			arrModifiedColumns = new ArrayList<String>();
		return arrModifiedColumns;
	}

	public void resetModifiedColumns() {
		getArrModifiedColumns().clear();
	}

	/** The modified column keys, comma-joined, as an SQL literal for the CHANGED_PROPERTIES column. */
	public String getModifiedColumnsForTracking() {
		return "'" + TextUtils.join(",", getArrModifiedColumns()).replace("'", "''") + "'";
	}

	public int getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}

	public String getModificationGUID() {
		return modificationGUID;
	}

	public void setModificationGUID(String modificationGUID) {
		this.modificationGUID = modificationGUID;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
		markDBColumnAsModified(kLastModifiedColumnKey);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty() {
		dirty = true;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setNotDirty() {
		dirty = false;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public boolean isInitializing() {
		return initializing;
	}

	public void setInitializing(boolean initializing) {
		this.initializing = initializing;
	}

	public boolean isSkipTrackingDeltaChanges() {
		return skipTrackingDeltaChanges;
	}

	public void setSkipTrackingDeltaChanges(boolean skipTrackingDeltaChanges) {
		this.skipTrackingDeltaChanges = skipTrackingDeltaChanges;
	}
}
