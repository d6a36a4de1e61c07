/*
 * Persists a tag as a row of the TAGZ table and converts it to and from the dictionaries used for
 * sync. Setters record changes by passing numeric kTagEntity* codes to markDBColumnAsModified.
 * save turns those codes into field names and lets preSave add the modification GUID and
 * timestamp. It then builds an UPDATE that writes only those columns, or hands a row without a
 * positive pk to em.save. The lifecycle hooks raise the initializing and skip-tracking flags
 * around loading and creating, postSave clears the recorded changes, equality and hashing follow
 * the trimmed title ignoring case, and sorting follows displayOrder.
 */
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.PostCreate;
import com.quadalix.SORM.annotations.PostLoad;
import com.quadalix.SORM.annotations.PostSave;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.SORM.annotations.PreDelete;
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.SORM.core.query.RawQuery;
import com.quadalix.seltania.model.converter.TagParcelConverter;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcel;
import org.parceler.Transient;

/**
 * The table and column names in these annotations are repeated as literal text in the UPDATE that
 * save builds, so renaming one here needs the same change there.
 */
@Entity(table = "TAGZ",
inheritance = true,
requiresIncrementalSaveOnly = true)
@Parcel(converter = TagParcelConverter.class)
public class Tag extends AbstractSyncableObject implements Serializable, Comparable {
	public static final transient long serialVersionUID = 1L;

	/**
	 * Lazily built search keys derived from the lowercased title; setTitle clears both so they are
	 * rebuilt on next use, and being transient they are left out of Java serialization.
	 */
	@Transient public transient String firstSearchString;
	@Transient public transient String middleSearchString;

	/**
	 * In-memory only: neither save nor getSyncableProperties writes this flag or the used count
	 * below.
	 */
	@Transient 
	public transient boolean	usedByTaskList;

	@Transient
	public transient int tagUsedCount;

	/**
	 * Column codes that the setters hand to markDBColumnAsModified; save maps each code back to a
	 * field name and also maps the literal code "600" to lastModified. A code with no branch
	 * there, such as kTagEntityStatus, adds nothing to the UPDATE.
	 */
	public static final transient String kTagEntityType = "1";
	public static final transient String kTagEntityPrimaryID = "0";
	public static final transient String kTagEntityUID = "2";
	public static final transient String kTagEntityParentName = "3";
	public static final transient String kTagEntityParentUID = "4";
	public static final transient String kTagEntityIsDeleted = "5";
	public static final transient String kTagEntityDisplayOrder = "6";
	public static final transient String kTagEntityStatus = "7";
	public static final transient String kTagEntityOutlookUID = "8";
	public static final transient String kTagEntityToodledoUID = "9";
	public static final transient String kTagEntityName = "10";
	public static final transient String kTagEntityMeta = "11";
	public static final transient String kTagEntityIsHeld = "13";
	public static final transient String kTagEntityWebDAVRev = "14";

	/**
	 * Keys of the sync dictionary; getSyncableProperties writes the same key strings as literals,
	 * so a change to one of these constants must be matched there.
	 */
	public static final transient String kTagSyncablePrimaryID = "uid";
	public static final transient String kTagSyncableType = "type";
	public static final transient String kTagSyncableUID = "uuid";
	public static final transient String kTagSyncableParentName = "panam";
	public static final transient String kTagSyncableParentUID = "pauid";
	public static final transient String kTagSyncableIsDeleted = "deleted";
	public static final transient String kTagSyncableDisplayOrder = "disporder";
	public static final transient String kTagSyncableIsHeld = "isheld";
	public static final transient String kTagSyncableStatus = "status";
	public static final transient String kTagSyncableOutlookUID = "outlookuid";
	public static final transient String kTagSyncableToodledoUID = "toodledouid";
	public static final transient String kTagSyncableName = "name";
	public static final transient String kTagSyncableMeta = "meta";
	public static final transient String kTagSyncableLastModified = "moded";
	public static final transient String kTagSyncableWebDAVRev = "webdav";

	public static final transient String TAGS_WITHOUT_A_GROUP = "TAGS_WITHOUT_A_GROUP";
	public static final transient String PARENT_TITLE_FOREIGN_COLUMN = "PARENT_TAG_GROUP_NAME";

	/**
	 * Cache for getTitleLower, cleared by setTitle.
	 */
	@Transient
	public transient String titleLower;

	/**
	 * volatile so a change made on one thread is visible to reads on other threads; it is not
	 * stored in the database.
	 */
	@Transient
	public transient volatile boolean selected;

	/**
	 * A value of zero or less marks a row not yet inserted, and save then passes the tag to
	 * em.save instead of building an UPDATE.
	 */
	@Id
	@Column(name = "PK")
	public long pk;

	/**
	 * save locates the row to update by LOWER(TAG_ID), so ids that differ only in case match the
	 * same row.
	 */
	@Column(name = "TAG_ID", isNullable = true)
	@Index(name = "IDX_TAG_ID")
	public String id = "";

	@Column(name = "TAG_TITLE")
	@Index(name = "IDX_TAG_TITLE")
	public String title = "";

	@Column(name = "TAG_VINDEX")
	@Index(name = "IDX_TAG_VINDEX")
	public int displayOrder = 0;

	@Column(name = "TAG_META")
	public String meta = "";

	@Column(name = "TAG_PARENT_NAME")
	public String tagGroupName = "";

	@Column(name = "TAG_PARENT_ID")
	public String tagGroupID = "";

	@Column(name = "TAG_DELETED")
	@Index(name = "IDX_TAG_DELETED")
	public boolean deleted = false;

	@Column(name = "TAG_ISHELD")
	@Index(name = "IDX_TAG_ISHELD")
	public boolean held = false;

	@Column(name = "TAG_OUTLOOK_ID")
	public String outlookId = "";

	@Column(name = "TAG_TOODLEDO_ID")
	public String toodledoId = "";

	@Column(name = "TAG_WEBDAV_REV")
	public String webDavRev = "";

	public Tag() {

	}

	/**
	 * A temporary tag gets a random id the first time getId runs with an empty id; preSave and
	 * postSave clear the flag.
	 */
	public Tag(boolean temporary) {
		setTemporary(temporary);
	}

	/**
	 * Orders ascending by displayOrder, e.g. 2 before 5; a non-Tag argument fails the cast with
	 * ClassCastException.
	 */
	public int compareTo(Object another) {
		Integer onethis = Integer.valueOf(displayOrder);
		Integer oneanother = Integer.valueOf(
				((Tag) another).getDisplayOrder());
		return (onethis.compareTo(oneanother));
	}

	/**
	 * Only exact Tag instances can be equal, and titles are compared after trimming and ignoring
	 * case, so " Work " equals "work".
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null)
			return false;
		if (Tag.class != o.getClass()) {
			return false;
		}

		Tag that = (Tag) o;

		if (!this.title.trim().equalsIgnoreCase(that.title.trim())) {
			return false;
		}

		return true;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * The random id is assigned through setId, so it also marks the UID column modified; the empty
	 * check applies only to temporary tags, and otherwise a null id is reported as an empty
	 * string.
	 */
	public String getId() {
		if (isTemporary() && (id == null || id.length() == 0))
				setId(StringUtils.randomId());
		return id == null ? "" : id;
	}

	public String getMeta() {
		return meta == null ? "" : meta;
	}

	public String getOutlookId() {
		return outlookId == null ? "" : outlookId;
	}

	public long getPk() {
		return pk;
	}

	/**
	 * Title "Home" yields "_+$$|$$+_home_~|$$@$$|~_"; the value is computed once and reused until
	 * setTitle clears it.
	 */
	public String getRawStringMiddleOfSearch() {
		if (middleSearchString == null)
			middleSearchString = String.format("%s%s%s", "_+$$|$$+_", getTitleLower(), "_~|$$@$$|~_");
		return middleSearchString;
	}

	/**
	 * The same title gives "home_~|$$@$$|~_": the lowercased title followed only by the closing
	 * marker.
	 */
	public String getRawStringStartOfSearch() {
		if (firstSearchString == null)
			firstSearchString = String.format("%s%s", getTitleLower(), "_~|$$@$$|~_");
		return firstSearchString;
	}

	/**
	 * Every value is a string. Numbers are formatted with Locale.ENGLISH so the digits stay ASCII
	 * under any device locale, and booleans become "1" or "0"; lastModified and webDavRev are not
	 * included.
	 */
	@Override
	public NSMutableDictionary getSyncableProperties() {
		NSMutableDictionary item = new NSMutableDictionary();
		item.put("entity", "tag");
		item.put("uid", String.format(Locale.ENGLISH, "%d", pk));
		item.put("uuid", getId());

		// The parent name is sent only together with a non-empty group ID; with an empty ID both
		// keys are sent empty, even if tagGroupName holds text.
		if (getTagGroupID() != null && getTagGroupID().length() > 0) {
			item.put("panam", getTagGroupName());
			item.put("pauid", getTagGroupID());
		}
		else {
			item.put("pauid", "");
			item.put("panam", "");
		}

		item.put("deleted", String.format(Locale.ENGLISH, "%d", isDeleted() ? 1 : 0));
		item.put("disporder", String.format(Locale.ENGLISH, "%d", getDisplayOrder()));
		item.put("isheld", String.format(Locale.ENGLISH, "%d", isHeld() ? 1 : 0));
		item.put("status", String.format(Locale.ENGLISH, "%d", getSyncStatus()));

		item.put("outlookuid", getOutlookId());

		if (getTitle() != null)
			item.put("name", getTitle());

		// A meta equal to the literal text "(null)" is left out of the dictionary.
		if (getMeta() != null && !getMeta().equals("(null)")) {
			item.put("meta", getMeta());
		}

		return item;
	}

	/**
	 * Wraps the sync dictionary with metadata that carries the tag id, the caller's operation
	 * string and the fixed file type "cat".
	 */
	@Override
	public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String op, TodoDAO todoDAO) {
		WebDAVFileContents contents = new WebDAVFileContents();

		WebDAVFileMetaData md = new WebDAVFileMetaData();
		md.uid = new NSString(getId());
		md.opType = new NSString(op);
		md.fileType = new NSString("cat");
		contents.data = getSyncableProperties();
		contents.metaData = md;

		return contents;
	}

	public String getTagGroupID() {
		return tagGroupID == null ? "" : tagGroupID;
	}

	public String getTagGroupName() {
		return tagGroupName == null ? "" : tagGroupName;
	}

	public int getTagUsedCount() {
		return tagUsedCount;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	/**
	 * Lowercasing uses the default locale. Because title is public, assigning it directly rather
	 * than through setTitle leaves this cache and both search strings holding the old title.
	 */
	public String getTitleLower() {
		if (titleLower == null)
			titleLower = getTitle().toLowerCase();
		return titleLower;
	}

	public String getToodledoId() {
		return toodledoId == null ? "" : toodledoId;
	}

	public String getWebDavRev() {
		return webDavRev == null ? "" : webDavRev;
	}

	/**
	 * Hashes the trimmed title with each character's case folded the way equalsIgnoreCase does, so
	 * titles differing only in case or surrounding spaces hash alike, as equals requires.
	 */
	@Override
	public int hashCode() {
		String t = getTitle().trim();
		int h = 0;
		for (int i = 0; i < t.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(t.charAt(i)));
		return h;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isHeld() {
		return held;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isUsedByTaskList() {
		return usedByTaskList;
	}

	/**
	 * A newly inserted tag ends the same way as a saved one: changes reset, marked clean, and no
	 * longer temporary.
	 */
	@PostCreate
	public void postCreate(Tag obj) {
		postSave(obj);
	}

	@PostLoad
	public void postLoad(Tag obj) {
		// Lowers the flags raised by preLoad and marks the freshly loaded tag clean, so values set
		// during loading do not count as edits.
		obj.setInitializing(false);
		obj.setSkipTrackingDeltaChanges(false);
		obj.setNotDirty();
	}

	@PostSave
	public void postSave(Tag obj) {
		// Clears the codes the setters recorded, so the next save writes only columns changed
		// after this point.
		obj.resetModifiedColumns();
		obj.setSkipTrackingDeltaChanges(false);
		obj.setNotDirty();
		obj.setTemporary(false);
	}

	@PreCreate
	public void onCreate(Tag obj) {
		// An empty id is replaced with a random one and a fresh modification GUID is set, with the
		// initializing and skip-tracking flags raised around these writes and lowered before
		// returning.
		obj.setInitializing(true);
		obj.setSkipTrackingDeltaChanges(true);
		
		if (id == null || id.length() == 0)
			obj.setId(StringUtils.randomId());

		obj.setModificationGUID(StringUtils.randomId());

		obj.setInitializing(false);
		obj.setSkipTrackingDeltaChanges(false);
	}
	
	@PreDelete
	public void preDelete(Tag obj) {
		// Logs only in verbose mode; stack frame 1 gives the method and class that invoked this
		// hook.
		if (Log.verboseEnabled)
			Log.debug("DEBUG", "PRE DELETE TAG Called by: " + (new Throwable()).fillInStackTrace().getStackTrace()[1].getMethodName() + "  Class: " + (new Throwable()).fillInStackTrace().getStackTrace()[1].getClassName());
	}

	@PreLoad
	public void preLoad(Tag obj) {
		// While initializing is true, setTitle and the tag group setters skip their same-value
		// checks, so every loaded value is assigned.
		obj.setInitializing(true);
		obj.setSkipTrackingDeltaChanges(true);
	}

	/**
	 * save calls this with the field names it is about to write, and the list may be null. Outside
	 * a sync it issues a new modification GUID and adds "modificationGUID". When the tag is dirty
	 * it stamps lastModified with the current time and adds "lastModified", adding each name at
	 * most once. Returns whether the tag is still dirty.
	 */
	@PreSave
	public boolean preSave(List<String> forceUpdateArray) throws Throwable {

		if (Log.verboseEnabled)
			Log.debug("DEBUG", "PRESAVE TAG: " + getTitle());

		setInitializing(true);
		setSkipTrackingDeltaChanges(true);

		if (!TodoDAO.isSyncing()) {
			setModificationGUID(StringUtils.randomId());
			if (forceUpdateArray != null && !forceUpdateArray.contains("modificationGUID"))
				forceUpdateArray.add("modificationGUID");
		}

		if (isDirty()) {
			setLastModified(TimeUtils.nowMillis());

			if (forceUpdateArray != null && !forceUpdateArray.contains("lastModified")) {
				forceUpdateArray.add("lastModified");
			}
		}

		if (Log.verboseEnabled)
			Log.debug("DEBUG", "............ PreSave tag returning isdirty: " + isDirty() + "  Title: " + getTitle());

		setSkipTrackingDeltaChanges(false);
		setInitializing(false);
		// Clearing the temporary flag stops getId from generating an id for this tag.
		setTemporary(false);

		return isDirty();
	}

	public synchronized Tag save(EntityManager em) {
		// Passes a null oldId, so the UPDATE finds the row by the current id, and does not force
		// the sync status.
		return save(null, false, em);
	}

	/**
	 * setDeleted, setDisplayOrder and setHeld record a change only when the value differs, while
	 * setId, setMeta, setOutlookId, setToodledoId and setWebDavRev record one on every call.
	 */
	public void setDeleted(boolean deleted) {
		if (this.deleted != deleted) {
			this.deleted = deleted;
			markDBColumnAsModified(kTagEntityIsDeleted);
		}
	}

	public void setDisplayOrder(int displayOrder) {
		if (this.displayOrder != displayOrder) {
			this.displayOrder = displayOrder;
			markDBColumnAsModified(kTagEntityDisplayOrder);
		}
	}

	@Override
	public void setFromSyncableProperties(NSMutableDictionary sp, TodoDAO todoDAO) {
		// Runs with initializing raised, which makes setTitle and the group setters assign and
		// mark even unchanged values. An absent key leaves its field as it was, except outlookuid
		// and meta, which are set to null so that their getters return an empty string. The method
		// ends by marking the tag dirty.
		setInitializing(true);

		NSObject obj;

		obj = sp.objectForKey(kTagSyncableUID);
		if (obj != null) setId(((NSString)obj).toString());

		obj = sp.objectForKey(kTagSyncableParentUID);
		if (obj != null) setTagGroupID(((NSString)obj).toString());

		obj = sp.objectForKey(kTagSyncableParentName);
		if (obj != null) setTagGroupName(((NSString)obj).toString());

		// The cast throws ClassCastException if the dictionary holds another NSObject type under
		// this key.
		obj = (NSString) sp.objectForKey(kTagSyncableIsDeleted);
		if (obj != null) setDeleted(obj.boolValue());

		obj = (NSString) sp.objectForKey(kTagSyncableIsHeld);
		if (obj != null) setHeld(obj.boolValue());

		obj = sp.objectForKey(kTagSyncableOutlookUID);
		if (obj != null) { setOutlookId(((NSString)obj).toString()); } else { setOutlookId(null); }

		obj = (NSString) sp.objectForKey(kTagSyncableDisplayOrder);
		if (obj != null) setDisplayOrder(obj.intValue());

		obj = sp.objectForKey(kTagSyncableName);
		if (obj != null) setTitle(((NSString)obj).toString());

		obj = sp.objectForKey(kTagSyncableMeta);
		if (obj != null) { setMeta(((NSString)obj).toString()); } else { setMeta(null); }

		setDirty();
		setInitializing(false);
	}

	public void setHeld(boolean held) {
		if (this.held != held) {
			this.held = held;
			markDBColumnAsModified(kTagEntityIsHeld);
		}
	}

	public void setId(String id) {
		this.id = id;
		markDBColumnAsModified(kTagEntityUID);
	}

	public void setMeta(String meta) {
		this.meta = meta;
		markDBColumnAsModified(kTagEntityMeta);
	}

	public void setOutlookId(String outlookId) {
		this.outlookId = outlookId;
		markDBColumnAsModified(kTagEntityOutlookUID);
	}

	public void setPk(long pk) {
		this.pk = pk;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setTagGroupID(String tagGroupID) {
		// Outside initialization the call is ignored when the old and new values are both empty or
		// null, or when they match ignoring case; for example, "ABC" to "abc" records nothing.
		// During initialization the value is always assigned and marked.
		if (!isInitializing())
			if ((TextUtils.isEmpty(tagGroupID) && TextUtils.isEmpty(this.tagGroupID)))
				return;
			else if (!TextUtils.isEmpty(tagGroupID) && !TextUtils.isEmpty(this.tagGroupID) && tagGroupID.equalsIgnoreCase(this.tagGroupID))
				return;
		this.tagGroupID = tagGroupID;
		markDBColumnAsModified(kTagEntityParentUID);
	}

	public void setTagGroupName(String tagGroupName) {
		// Same rules as setTagGroupID, applied to the group name.
		if (!isInitializing())
			if ((TextUtils.isEmpty(tagGroupName) && TextUtils.isEmpty(this.tagGroupName)))
				return;
			else if (!TextUtils.isEmpty(tagGroupName) && !TextUtils.isEmpty(this.tagGroupName) && tagGroupName.equalsIgnoreCase(this.tagGroupName))
				return;
		this.tagGroupName = tagGroupName;
		markDBColumnAsModified(kTagEntityParentName);
	}

	public void setTagUsedCount(int tagUsedCount) {
		this.tagUsedCount = tagUsedCount;
	}

	public void setTitle(String title) {
		// Unlike the group setters, this match is case-sensitive, so "work" to "Work" is stored
		// and marked. The cached lowercase title and search strings are cleared so they follow the
		// new title.
		if (!isInitializing())
			if ((TextUtils.isEmpty(title) && TextUtils.isEmpty(this.title)))
				return;
			else if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(this.title) && title.equals(this.title))
				return;
		this.title = title;
		titleLower = null;
		firstSearchString = null;
		middleSearchString = null;
		markDBColumnAsModified(kTagEntityName);
	}

	public void setToodledoId(String toodledoId) {
		this.toodledoId = toodledoId;
		markDBColumnAsModified(kTagEntityToodledoUID);
	}

	public void setUsedByTaskList(boolean usedByTaskList) {
		this.usedByTaskList = usedByTaskList;
	}

	@Override
	public void setValuesFromSyncableProperties(WebDAVFileContents contents, TodoDAO todoDAO) {
		if (contents != null && contents.data != null) {
			// Takes the WebDAV revision from the metadata before applying properties; contents.metaData
			// being null here throws NullPointerException.
			setWebDavRev(contents.metaData.revision.toString());
			setFromSyncableProperties(contents.data, todoDAO);
		}
	}

	public void setWebDavRev(String webDavRev) {
		this.webDavRev = webDavRev;
		markDBColumnAsModified(kTagEntityWebDAVRev);
	}

	@Override
	public String toString() {
		return "Tag [title=" + title + ", id=" + getId()
				+ ", tagGroupName=" + getTagGroupName() + ", tagGroupID="
				+ getTagGroupID() + ", displayOrder=" + displayOrder
				+ ", meta=" + meta + ", deleted=" + deleted + ", Total Used="
				+ getTagUsedCount()
				+ ", held=" + held + ", syncStatus=" + getSyncStatus()
				+ ", outlookId=" + outlookId
				+ ", toodledoId=" + toodledoId + "]";
	}

	/**
	 * A tag with no positive pk is inserted through em.save and that result is returned. Otherwise
	 * nothing is written unless the tag is dirty and has recorded column codes. In that case the
	 * codes become field names, preSave may add more, and a single UPDATE sets the sync status,
	 * CHANGED_PROPERTIES and each named column. Returns this on both update paths.
	 */
	public synchronized Tag save(String oldId, boolean forceSync, EntityManager em) {
		// forceSync sets SYNCED here and again after preSave.
		if (forceSync)
			setSyncStatus(SyncStatus.SYNCED);
		if (getPk() <= 0)
			return em.save(this);
		else {
			if (isDirty() && getArrModifiedColumns().size() > 0) {
				List<String> forceUpdateArray = new ArrayList<String>();
				// temp drops repeated codes here and, once cleared, drops repeated field names
				// when the SET list is built.
				List<String> temp = new ArrayList<String>();
				for (String column : getArrModifiedColumns()) {
					if (!temp.contains(column)) {
						temp.add(column);
						if (column.equals(kTagEntityType)) {
							forceUpdateArray.add("type");
						}
						else if (column.equals(kTagEntityUID)) {
							forceUpdateArray.add("id");
						}
						else if (column.equals(kTagEntityParentName)) {
							forceUpdateArray.add("tagGroupName");
						}
						else if (column.equals(kTagEntityParentUID)) {
							forceUpdateArray.add("tagGroupID");
						}
						else if (column.equals(kTagEntityIsDeleted)) {
							forceUpdateArray.add("deleted");
						}
						else if (column.equals(kTagEntityDisplayOrder)) {
							forceUpdateArray.add("displayOrder");
						}
						else if (column.equals(kTagEntityOutlookUID)) {
							forceUpdateArray.add("outlookId");
						}
						else if (column.equals(kTagEntityToodledoUID)) {
							forceUpdateArray.add("toodledoId");
						}
						else if (column.equals(kTagEntityName)) {
							forceUpdateArray.add("title");
						}
						else if (column.equals(kTagEntityMeta)) {
							forceUpdateArray.add("meta");
						}
						else if (column.equals("600")) {
							forceUpdateArray.add("lastModified");
						}
						else if (column.equals(kTagEntityIsHeld)) {
							forceUpdateArray.add("held");
						}
						else if (column.equals(kTagEntityWebDAVRev)) {
							forceUpdateArray.add("webDavRev");
						}
					}
				}
				
				// An exception from preSave is discarded, and the UPDATE still runs with the names
				// gathered so far.
				try {
					this.preSave(forceUpdateArray);
				} catch (Throwable e) {
				}

				if (forceSync)
					syncStatus = SyncStatus.SYNCED;

				String oldUid = oldId;
				// Without oldId the row is found by the current id; passing the previous id lets a
				// tag whose id was just changed still match its stored row.
				if (oldUid == null || oldUid.length() == 0)
					oldUid = getId();

				String trackingColumn = getModifiedColumnsForTracking();
				// Default when not syncing: a stored status of 2 becomes 3, and any other status
				// is kept.
				String statusColumn = "(CASE WHEN SYNCABLE_SYNC_STATUS_INT = 2 THEN 3 ELSE SYNCABLE_SYNC_STATUS_INT END)";
				if (TodoDAO.isSyncing()) {
					// While syncing a SYNCED or forced tag, the row gets status 2 and empty
					// CHANGED_PROPERTIES when its stored GUID matches this tag's (or, if this tag
					// has none, when the stored one is empty too). Otherwise it gets status 3 with
					// the tracked columns. SQL evaluates SET expressions against the row as it was
					// before the update, so the comparison sees the stored GUID and not one set by
					// this statement.
					if (syncStatus == SyncStatus.SYNCED || forceSync) {
						if (getModificationGUID() == null || getModificationGUID().length() == 0) {
							statusColumn = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN 2 ELSE 3 END)";
							trackingColumn = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN '' ELSE " + trackingColumn + " END)";
						} else {
							String guidValue = RawQuery.getSqlResolvedValueFrom(getModificationGUID());
							statusColumn = "(CASE WHEN SYNCABLE_SYNC_MODGUID = " + guidValue + " THEN 2 ELSE 3 END)";
							trackingColumn = "(CASE WHEN SYNCABLE_SYNC_MODGUID = " + guidValue + " THEN '' ELSE " + trackingColumn + " END)";
						}
					} else {
						// Any other status during a sync leaves both columns as stored.
						statusColumn = "SYNCABLE_SYNC_STATUS_INT";
						trackingColumn = "CHANGED_PROPERTIES";
					}
				}
				// The placeholder text is replaced once the full statement is built; q is created
				// first because its getSqlResolvedValueFrom formats each value.
				RawQuery q = em.createSQLQuery(Tag.class, "-- TO BE REPLACED --");
				StringBuilder query = new StringBuilder("UPDATE TAGZ");
				query.append(" SET SYNCABLE_SYNC_STATUS_INT = " + statusColumn + ", CHANGED_PROPERTIES = " + trackingColumn);

				temp.clear();
				for (String column : forceUpdateArray) {
					if (!temp.contains(column)) {
						temp.add(column);
						if (column.equals("id")) {
							query.append(", TAG_ID = " + q.getSqlResolvedValueFrom(getId()));
						}
						else if (column.equals("tagGroupName")) {
							query.append(", TAG_PARENT_NAME = " + q.getSqlResolvedValueFrom(getTagGroupName()));
						}
						else if (column.equals("tagGroupID")) {
							query.append(", TAG_PARENT_ID = " + q.getSqlResolvedValueFrom(getTagGroupID()));
						}
						else if (column.equals("deleted")) {
							query.append(", TAG_DELETED = " + q.getSqlResolvedValueFrom(isDeleted() ? 1 : 0));
						}
						else if (column.equals("displayOrder")) {
							query.append(", TAG_VINDEX = " + q.getSqlResolvedValueFrom(getDisplayOrder()));
						}
						else if (column.equals("outlookId")) {
							query.append(", TAG_OUTLOOK_ID = " + q.getSqlResolvedValueFrom(getOutlookId()));
						}
						else if (column.equals("toodledoId")) {
							query.append(", TAG_TOODLEDO_ID = " + q.getSqlResolvedValueFrom(getToodledoId()));
						}
						else if (column.equals("title")) {
							query.append(", TAG_TITLE = " + q.getSqlResolvedValueFrom(getTitle()));
						}
						else if (column.equals("meta")) {
							query.append(", TAG_META = " + q.getSqlResolvedValueFrom(getMeta()));
						}
						else if (column.equals("lastModified")) {
							query.append(", SYNCABLE_LAST_MODIFIED = " + q.getSqlResolvedValueFrom(getLastModified()));
						}
						else if (column.equals("held")) {
							// held is written as a bare 1 or 0 rather than through
							// getSqlResolvedValueFrom.
							query.append(", TAG_ISHELD = " + (isHeld() ? 1 : 0));
						}
						else if (column.equals("webDavRev")) {
							query.append(", TAG_WEBDAV_REV = " + q.getSqlResolvedValueFrom(getWebDavRev()));
						}
						else if (column.equals("modificationGUID")) {
							query.append(", SYNCABLE_SYNC_MODGUID = " + q.getSqlResolvedValueFrom(getModificationGUID()));
						}
					}
				}

				// Both sides are lowercased, so the match ignores case.
				query.append(" WHERE LOWER(TAG_ID) = " + q.getSqlResolvedValueFrom(oldUid.toLowerCase()));

				q.replaceQuery(query.toString());
				q.executeReadWrite(false);
				// Resets the recorded columns and the dirty state after the write; the same tag is
				// then returned.
				this.postSave(this);
			}
			return this;
		}
	}

}
