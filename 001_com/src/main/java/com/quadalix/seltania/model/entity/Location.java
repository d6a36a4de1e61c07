/*
 * Models a stored, synced place together with the bookkeeping that decides what a save writes.
 * Setters record changed column keys through markDBColumnAsModified, and the ORM hooks turn that
 * tracking off while loading and creating. preSave stamps a new GUID, status and time on a dirty
 * location, and postSave clears the keys and flags. Sync code moves the data in and out as a plist
 * dictionary, either directly or wrapped with WebDAV metadata, and equality goes by title, not by
 * pk or id.
 */
package com.quadalix.seltania.model.entity;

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
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * A named place (title, address, coordinates) that tasks refer to by title in their locations
 * text, and that location alerts watch. Persisted to LOCATIONS and synced like tags.
 */
@Entity(table = "LOCATIONS", inheritance = true)
public class Location extends AbstractSyncableObject implements Serializable {
	private static final transient long serialVersionUID = 1L;

	/** Separators of the task locations text (see v2.utils.LocationsUtil). */
	private static final transient String itemSeparator = "_+$$|$$+_";
	private static final transient String fieldSeparator = "_~|$$@$$|~_";

	@Id
	@Column(name = "PK")
	public long pk;

	@Column(name = "LOC_ID")
	@Index(name = "IDX_LOC_ID", unique = true)
	public String id = "";

	@Column(name = "LOC_TITLE")
	@Index(name = "IDX_LOC_TITLE")
	public String title = "";

	@Column(name = "LOC_ADDRESS")
	public String address = "";

	@Column(name = "LOC_LAT")
	public double lat;

	@Column(name = "LOC_LON")
	public double lon;

	@Column(name = "LOC_DISPORDER")
	public int displayOrder;

	@Column(name = "LOC_DELETED")
	public boolean deleted;

	@Column(name = "LOC_FORWARD_GEO")
	public boolean hasForwardGeo;

	@Column(name = "LOC_REVERSE_GEO")
	public boolean hasReverseGeo;

	@Column(name = "LOC_WEBDAV_REV")
	public String webDavRev = "";

	/**
	 * Cached lowercase title; setTitle clears it and the next getTitleLower call rebuilds it.
	 */
	private transient String titleLower;
	private transient volatile boolean selected;
	/**
	 * Starts above any real distance until a position is measured.
	 */
	private transient float distanceFromUser = Float.MAX_VALUE;
	private transient boolean usedByTaskList;
	private transient int locationUsedCount;

	public Location() {
	}

	public Location(boolean temporary) {
		setTemporary(temporary);
	}

	/** Locations are the same place when their titles match, ignoring case and outer spaces. */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || Location.class != o.getClass())
			return false;
		// Two locations titled "Home" and " home" are equal even when their pk and id values
		// differ.
		return getTitle().trim().equalsIgnoreCase(((Location) o).getTitle().trim());
	}

	@Override
	public int hashCode() {
		// Must agree with equals, so the same trimmed, case-folded title is hashed.
		return caseInsensitiveHash(getTitle().trim());
	}

	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			// Folds each code point as equalsIgnoreCase folds characters, upper then lower, so
			// "HOME" and "home" give the same hash; the factor 31 is the one String.hashCode uses.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			// Advances by one or two chars so that a surrogate pair counts as a single code point.
			i += Character.charCount(cp);
		}
		return h;
	}

	public long getPk() {
		return pk;
	}

	/** A temporary location without an id gets one on first read. */
	public String getId() {
		// The generated id goes through setId, so the "id" column is also recorded as modified
		// unless tracking is skipped.
		if (isTemporary() && (id == null || id.length() == 0))
			setId(StringUtils.randomId());
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
		markDBColumnAsModified("id");
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		// While initializing (loading or applying sync data) the title is set and marked even if
		// unchanged; otherwise an equal title, with null counted as "", does nothing.
		if (!isInitializing() && getTitle().equals(title == null ? "" : title))
			return;
		this.title = title;
		titleLower = null;
		markDBColumnAsModified("title");
	}

	public String getTitleLower() {
		if (titleLower == null)
			titleLower = getTitle().toLowerCase();
		return titleLower;
	}

	/** How a task's lowercased locations text starts when this location is its first one. */
	public String getRawStringStartOfSearch() {
		// For the title "Home" this is "home" followed by fieldSeparator; the trailing separator
		// keeps "home" from matching text that starts with "homework".
		return getTitleLower() + fieldSeparator;
	}

	/** How this location appears inside a task's lowercased locations text after another one. */
	public String getRawStringMiddleOfSearch() {
		return itemSeparator + getTitleLower() + fieldSeparator;
	}

	public String getAddress() {
		return address == null ? "" : address;
	}

	public void setAddress(String address) {
		// Unlike the numeric setters, this marks the column even when the address is unchanged.
		this.address = address;
		markDBColumnAsModified("address");
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		// Only a real change marks the column, so assigning the same value leaves the location
		// clean.
		if (this.lat != lat) {
			this.lat = lat;
			markDBColumnAsModified("lat");
		}
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		if (this.lon != lon) {
			this.lon = lon;
			markDBColumnAsModified("lon");
		}
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		if (this.displayOrder != displayOrder) {
			this.displayOrder = displayOrder;
			markDBColumnAsModified("displayOrder");
		}
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		if (this.deleted != deleted) {
			this.deleted = deleted;
			markDBColumnAsModified("deleted");
		}
	}

	public void setHasForwardGeo(boolean hasForwardGeo) {
		this.hasForwardGeo = hasForwardGeo;
		markDBColumnAsModified("hasForwardGeo");
	}

	public void setHasReverseGeo(boolean hasReverseGeo) {
		this.hasReverseGeo = hasReverseGeo;
		markDBColumnAsModified("hasReverseGeo");
	}

	public String getWebDavRev() {
		return webDavRev == null ? "" : webDavRev;
	}

	public void setWebDavRev(String webDavRev) {
		this.webDavRev = webDavRev;
		markDBColumnAsModified("webDavRev");
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public float getDistanceFromUser() {
		return distanceFromUser;
	}

	public void setDistanceFromUser(float distanceFromUser) {
		this.distanceFromUser = distanceFromUser;
	}

	public boolean isUsedByTaskList() {
		return usedByTaskList;
	}

	public void setUsedByTaskList(boolean usedByTaskList) {
		this.usedByTaskList = usedByTaskList;
	}

	public int getLocationUsedCount() {
		return locationUsedCount;
	}

	public void setLocationUsedCount(int locationUsedCount) {
		this.locationUsedCount = locationUsedCount;
	}

	/**
	 * Synchronized on this object, so concurrent save calls on the same location run one after
	 * another.
	 */
	public synchronized Location save(EntityManager em) {
		return em.save(this);
	}

	@Override
	public NSMutableDictionary getSyncableProperties() {
		NSMutableDictionary item = new NSMutableDictionary();
		item.put("entity", "location");
		// Locale.ENGLISH keeps "." as the decimal point on any device; "%f" gives six decimals, so
		// a lat of 48.5 becomes "48.500000".
		item.put("uid", String.format(Locale.ENGLISH, "%d", pk));
		item.put("uuid", getId());
		item.put("locationname", getTitle());
		item.put("address", getAddress());
		item.put("lat", String.format(Locale.ENGLISH, "%f", getLat()));
		item.put("lon", String.format(Locale.ENGLISH, "%f", getLon()));
		item.put("disporder", String.format(Locale.ENGLISH, "%d", getDisplayOrder()));
		item.put("deleted", String.format(Locale.ENGLISH, "%d", isDeleted() ? 1 : 0));
		item.put("status", String.format(Locale.ENGLISH, "%d", getSyncStatus()));
		return item;
	}

	@Override
	public void setFromSyncableProperties(NSMutableDictionary sp, TodoDAO dao) {
		// Initializing lets setTitle apply even an unchanged title; tracking stays on, so the
		// fields that change are recorded as modified.
		setInitializing(true);
		NSObject obj;
		// A key absent from the dictionary leaves the current value in place.
		if ((obj = sp.objectForKey("uuid")) != null) setId(obj.toString());
		if ((obj = sp.objectForKey("locationname")) != null) setTitle(obj.toString());
		if ((obj = sp.objectForKey("address")) != null) setAddress(obj.toString());
		if ((obj = sp.objectForKey("lat")) != null) setLat(obj.doubleValue());
		if ((obj = sp.objectForKey("lon")) != null) setLon(obj.doubleValue());
		if ((obj = sp.objectForKey("disporder")) != null) setDisplayOrder(obj.intValue());
		if ((obj = sp.objectForKey("deleted")) != null) setDeleted(obj.boolValue());
		// Forces dirty even when no value changed, so the next save runs preSave's bookkeeping.
		setDirty();
		setInitializing(false);
	}

	@Override
	public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String op, TodoDAO dao) {
		WebDAVFileContents contents = new WebDAVFileContents();
		WebDAVFileMetaData md = new WebDAVFileMetaData();
		// The WebDAV uid is the string id, not the pk; getId may create one for a temporary
		// location.
		md.uid = new NSString(getId());
		md.opType = new NSString(op);
		md.fileType = new NSString("loc");
		contents.data = getSyncableProperties();
		contents.metaData = md;
		return contents;
	}

	@Override
	public void setValuesFromSyncableProperties(WebDAVFileContents contents, TodoDAO dao) {
		if (contents != null && contents.data != null) {
			// The revision is stored before the properties are applied; contents without data
			// leave the location unchanged.
			setWebDavRev(contents.metaData.revision.toString());
			setFromSyncableProperties(contents.data, dao);
		}
	}

	@PreLoad
	public void preLoad(Location obj) {
		// The hooks receive the object being loaded; tracking is off so the values the ORM sets
		// are not recorded as edits.
		obj.setInitializing(true);
		obj.setSkipTrackingDeltaChanges(true);
	}

	@PostLoad
	public void postLoad(Location obj) {
		obj.setInitializing(false);
		obj.setSkipTrackingDeltaChanges(false);
		obj.setNotDirty();
	}

	@PreCreate
	public void preCreate(Location obj) {
		// Tracking is off so the id, GUID and time assigned at creation are not recorded as edits;
		// an id that is already set is kept.
		obj.setSkipTrackingDeltaChanges(true);
		if (obj.id == null || obj.id.length() == 0)
			obj.setId(StringUtils.randomId());
		obj.setModificationGUID(StringUtils.randomId());
		obj.setLastModified(TimeUtils.nowMillis());
		obj.setSkipTrackingDeltaChanges(false);
	}

	@PostCreate
	public void postCreate(Location obj) {
		postSave(obj);
	}

	/**
	 * A local change of a synced location makes it modified again; outside a sync each save gets a
	 * new modification GUID. Returns whether the location has unsaved changes.
	 */
	@PreSave
	public boolean preSave(List<String> forceUpdateArray) {
		if (isDirty()) {
			// With tracking skipped, the GUID, status and time setters below add no column keys
			// and leave the dirty flag as it is, so the return value still reflects the edits made
			// before the save.
			setSkipTrackingDeltaChanges(true);
			// During a sync the GUID and status are left as they are and only the time is
			// refreshed.
			if (!TodoDAO.isSyncing()) {
				setModificationGUID(StringUtils.randomId());
				// For example, a SYNCED location edited locally becomes MODIFIED, while one still
				// ADDED stays ADDED.
				if (getSyncStatus() == SyncStatus.SYNCED)
					setSyncStatus(SyncStatus.MODIFIED);
			}
			setLastModified(TimeUtils.nowMillis());
			setSkipTrackingDeltaChanges(false);
		}
		return isDirty();
	}

	@PostSave
	public void postSave(Location obj) {
		// Runs after the write: the pending keys, the dirty flag and the temporary flag are
		// cleared, so the next edit starts a fresh change set.
		obj.resetModifiedColumns();
		obj.setNotDirty();
		obj.setTemporary(false);
	}
}
