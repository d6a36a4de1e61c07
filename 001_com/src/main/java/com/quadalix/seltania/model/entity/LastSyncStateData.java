/*
 * Stores one row per sync backend in LAST_SYNC_STATE, and the unique SYNC_TYPE index keeps the
 * backends apart. Callers load a row, change it through the chaining setters and then call update,
 * which hands the whole object to the DAO; nothing set here reaches the database before that call.
 * reset clears the progress markers, and optionally the account, so the next sync starts over.
 */
package com.quadalix.seltania.model.entity;

import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.types.SyncType;

import java.io.Serializable;
import java.util.List;

/**
 * What is known about one sync backend (one row per SyncType): the account, whether a first full
 * sync has completed, the last error, and the server's change markers (Dropbox delta cursor,
 * Toodledo last-edit times, CalDAV home set). Setters return this so they chain; update() stores
 * the row.
 */
@Entity(table = "LAST_SYNC_STATE")
public class LastSyncStateData implements Serializable {
	private static final transient long serialVersionUID = 1L;

	@Id
	@Column(name = "PK")
	public long pk;

	/**
	 * Unique index: the database accepts only one row for each backend type.
	 */
	@Column(name = "SYNC_TYPE")
	@Index(name = "IDX_SYNC_TYPE", unique = true)
	public SyncType syncType;

	/**
	 * String columns start as "" rather than null, and the getters also turn a null value into "".
	 */
	@Column(name = "USERNAME")
	public String username = "";

	@Column(name = "PASSWORD")
	public String password = "";

	@Column(name = "ACCOUNT_VALID", defaultValue = "0")
	public boolean accountValid;

	@Column(name = "HAS_SYNCED_ONCE", defaultValue = "0")
	public boolean hasSyncedOnce;

	@Column(name = "LAST_SYNC_ERROR")
	public String lastSyncError = "";

	@Column(name = "DROPBOX_DELTA")
	public String dropboxDelta = "";

	/**
	 * The Toodledo markers are plain longs where 0 means none recorded; reset sets all five back
	 * to 0.
	 */
	@Column(name = "TD_LAST_TASK_EDIT", defaultValue = "0")
	public long lastTaskEdit;

	@Column(name = "TD_LAST_TASK_DELETE", defaultValue = "0")
	public long lastTaskDelete;

	@Column(name = "TD_LAST_FOLDER_EDIT", defaultValue = "0")
	public long lastFolderEdit;

	@Column(name = "TD_LAST_CONTEXT_EDIT", defaultValue = "0")
	public long lastContextEdit;

	@Column(name = "TD_LAST_LOCATION_EDIT", defaultValue = "0")
	public long lastLocationEdit;

	@Column(name = "CALDAV_HOMESET")
	public String caldavHomeset = "";

	/**
	 * reset leaves this flag alone, even with resetAccount, so it outlives an account change.
	 */
	@Column(name = "CALDAV_MANAGED_ATTACHMENTS", defaultValue = "0")
	public boolean caldavSupportManagedAttachments;

	/**
	 * Forgets the sync progress so the next sync is a full one; with resetAccount the account
	 * (user, password, validity, home set) is forgotten too.
	 */
	public LastSyncStateData reset(boolean resetAccount) {
		hasSyncedOnce = false;
		lastSyncError = "";
		dropboxDelta = "";
		// A chained assignment sets all five Toodledo markers to 0L in one statement.
		lastTaskEdit = lastTaskDelete = lastFolderEdit = lastContextEdit = lastLocationEdit = 0L;
		// With resetAccount false, the username, password, validity and home set stay, so the same
		// account resyncs from scratch; pk and syncType are never changed here.
		if (resetAccount) {
			username = "";
			password = "";
			accountValid = false;
			caldavHomeset = "";
		}
		// Returned so a call can chain, as in state.reset(false).update().
		return this;
	}

	/** Stores this state. */
	public void update() {
		// Goes through the application-wide DAO; the setters before this call change only the
		// object in memory.
		A2DOApplication.getTodoDAO().saveLastSyncState(this);
	}

	/** A stored row is always written in full. */
	@PreSave
	public boolean preSave(List<String> forceUpdateArray) {
		return true;
	}

	/**
	 * Each setter returns this, so a caller can write new
	 * LastSyncStateData().setSyncType(t).setUsername(u).setPassword(p).update().
	 */
	public LastSyncStateData setSyncType(SyncType syncType) {
		this.syncType = syncType;
		return this;
	}

	/**
	 * A null value becomes "", so callers can compare or concatenate without a null check.
	 */
	public String getUsername() {
		return username == null ? "" : username;
	}

	public LastSyncStateData setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getPassword() {
		return password == null ? "" : password;
	}

	public LastSyncStateData setPassword(String password) {
		this.password = password;
		return this;
	}

	public boolean isAccountValid() {
		return accountValid;
	}

	/**
	 * Only the flag is stored; nothing here checks the credentials.
	 */
	public LastSyncStateData setAccountValid(boolean accountValid) {
		this.accountValid = accountValid;
		return this;
	}

	public boolean hasSyncedOnce() {
		return hasSyncedOnce;
	}

	public LastSyncStateData setHasSyncedOnce(boolean hasSyncedOnce) {
		this.hasSyncedOnce = hasSyncedOnce;
		return this;
	}

	public LastSyncStateData setLastSyncError(String lastSyncError) {
		this.lastSyncError = lastSyncError;
		return this;
	}

	public String getDropboxDelta() {
		return dropboxDelta == null ? "" : dropboxDelta;
	}

	public LastSyncStateData setDropboxDelta(String dropboxDelta) {
		this.dropboxDelta = dropboxDelta;
		return this;
	}

	public long getLastTaskEdit() {
		return lastTaskEdit;
	}

	public LastSyncStateData setLastTaskEdit(long lastTaskEdit) {
		this.lastTaskEdit = lastTaskEdit;
		return this;
	}

	public long getLastTaskDelete() {
		return lastTaskDelete;
	}

	public LastSyncStateData setLastTaskDelete(long lastTaskDelete) {
		this.lastTaskDelete = lastTaskDelete;
		return this;
	}

	public long getLastFolderEdit() {
		return lastFolderEdit;
	}

	public LastSyncStateData setLastFolderEdit(long lastFolderEdit) {
		this.lastFolderEdit = lastFolderEdit;
		return this;
	}

	public long getLastContextEdit() {
		return lastContextEdit;
	}

	public LastSyncStateData setLastContextEdit(long lastContextEdit) {
		this.lastContextEdit = lastContextEdit;
		return this;
	}

	public LastSyncStateData setLastLocationEdit(long lastLocationEdit) {
		this.lastLocationEdit = lastLocationEdit;
		return this;
	}

	public String getCaldavHomeset() {
		return caldavHomeset == null ? "" : caldavHomeset;
	}

	public LastSyncStateData setCaldavHomeset(String caldavHomeset) {
		this.caldavHomeset = caldavHomeset;
		return this;
	}

	public boolean getCaldavSupportManagedAttachments() {
		return caldavSupportManagedAttachments;
	}

	public LastSyncStateData setCaldavSupportManagedAttachments(boolean supportManagedAttachments) {
		this.caldavSupportManagedAttachments = supportManagedAttachments;
		return this;
	}
}
