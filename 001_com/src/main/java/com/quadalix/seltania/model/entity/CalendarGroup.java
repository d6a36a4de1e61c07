/*
 * CalendarGroup is a persisted, syncable group record holding a name, display order, and deleted
 * and collapsed flags. Its setters record short column markers whenever a value changes, and
 * lifecycle hooks switch initializing and delta-tracking modes around create, load and save. save
 * either inserts through the EntityManager or builds a raw UPDATE that lists only the changed
 * columns and computes the new sync status in SQL. getSyncableProperties and
 * setFromSyncableProperties turn the fields into a dictionary of string values and back.
 */
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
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
import com.quadalix.seltania.model.converter.ListGroupParcelConverter;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.parceler.Parcel;

/**
 * Parceling goes through ListGroupParcelConverter rather than field by field. A field added here
 * is therefore not carried in a Parcel unless that converter handles it.
 */
@Entity(inheritance = true, table = "CALENDARGROUPS", requiresIncrementalSaveOnly = true)
@Parcel(converter = ListGroupParcelConverter.class)
public class CalendarGroup extends AbstractSyncableObject implements Serializable, Comparable {
    // # SYNC PROPERTIES FOR CALENDAR GROUPS
    public static final transient long serialVersionUID = 1L;

    // ## SYNCABLE PROPERTIES
    public static final transient String kCalGroupSyncableUID = "uuid";
    /**
     * These are dictionary keys written by getSyncableProperties and read by
     * setFromSyncableProperties, so both sides must use the same strings.
     */
    public static final transient String kCalGroupSyncableName = "name";
    public static final transient String kCalGroupSyncableDisplayOrder = "disporder";
    public static final transient String kCalGroupSyncableIsDeleted = "deleted";
    public static final transient String kCalGroupSyncableIsCollapsed = "collapsed";
    public static final transient String kCalGroupSyncableStatus = "status";

    public static final transient String kCalGroupSyncableLastModified = "lastmod";
    public static final transient String kCalGroupSyncableWebDAV = "webdav";
    public static final transient String kCalGroupSyncableAny = "any";

    /**
     * Under this key getSyncableProperties writes pk, the local row key, separately from the
     * "uuid" entry that carries id.
     */
    public static final transient String kCalGroupSyncablePrimaryID = "uid";

    // ## ENTITY PROPERTIES
    public static final transient String kCalGroupEntityUID = "0";
    /**
     * The setters record these markers through markDBColumnAsModified, and save maps each one back
     * to a property name. A new persisted column needs its own marker, a setter that records it,
     * and a branch in both of save's loops.
     */
    public static final transient String kCalGroupEntityIsDeleted = "1";
    public static final transient String kCalGroupEntityIsCollapsed = "2";
    public static final transient String kCalGroupEntityDisplayOrder = "3";
    public static final transient String kCalGroupEntityName = "5";
    public static final transient String kCalGroupEntityWebDAV = "6";


    @Id
    @Column(name = "PK")
    public long pk;

    /**
     * save's UPDATE compares lower(CALGRP_ID), so the letter case of the stored id does not affect
     * which row an update reaches.
     */
    @Column(name = "CALGRP_ID")
    @Index(name = "IDX_CALGRP_ID", unique = true)
    public String id = "";

    @Column(name = "CALGRP_NAME")
    public String groupName = "";

    @Column(name = "CALGRP_DISPLAY_ORDER")
    @Index(name = "IDX_CALGRP_DISPLAY_ORDER")
    public int displayOrder = 0;

    @Column(name = "CALGRP_DELETED", defaultValue = "0")
    @Index(name = "IDX_CALGRP_DELETED")
    public boolean deleted = false;

    @Column(name = "CALGRP_WEBDAV_REV")
    public String webDavRev = "";

    @Column(name = "CALGRP_IS_COLLAPSED", defaultValue = "0")
    public boolean isCollapsed = false;

    /**
     * These flags are transient and have no column, and their setters record no marker, so changes
     * to them never reach the database.
     */
    public transient boolean isSelected;
    public transient boolean isDefaultGroup;


    public CalendarGroup() {
        super();
    }

    public CalendarGroup(boolean isTemp) {
        super();
        setIsTemporary(isTemp);
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        // The marker is recorded only on a real change, so setting the current order leaves that
        // column out of the next UPDATE.
        if (displayOrder != this.displayOrder) {
            this.displayOrder = displayOrder;
            markDBColumnAsModified(kCalGroupEntityDisplayOrder);
        }

    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    /**
     * Returns "" for a null name, so the comparisons in setGroupName and equals never see null.
     */
    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    public void setGroupName(String groupName) {
        // The name is assigned while initializing, or when the old and new names are not both
        // empty and differ ignoring case. For example, current "Work" and new "work" match by
        // equalsIgnoreCase, so nothing changes outside initialization. Current "" and new null are
        // both empty and are skipped. Current "Work" and new "" is assigned and marked.
        if (isInitializing() || ((!TextUtils.isEmpty(groupName) || !TextUtils.isEmpty(getGroupName())) && (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(getGroupName()) || !groupName.equalsIgnoreCase(getGroupName())))) {
            this.groupName = groupName;
            markDBColumnAsModified(kCalGroupEntityName);
        }
    }

    public String getId() {
        // Only for temporary objects, a missing id is filled lazily with a random UUID that has
        // its dashes removed and is upper-cased, giving 32 hex characters. Going through setId
        // also records the id marker.
        if (isTemporary() && (this.id == null || this.id.length() == 0)) {
            setId(UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
        }

        return id;
    }

    /**
     * The marker is recorded even when the value is unchanged, unlike setDisplayOrder.
     * setWebDavRev and setDeleted behave the same way.
     */
    public void setId(String id) {
        this.id = id;
        markDBColumnAsModified(kCalGroupEntityUID);
    }

    public void setIsCollapsed(boolean isCollapsed) {
        if (isCollapsed != this.isCollapsed) {
            this.isCollapsed = isCollapsed;
            markDBColumnAsModified(kCalGroupEntityIsCollapsed);
        }
    }

    public String getWebDavRev() {
        return webDavRev == null ? "" : webDavRev;
    }

    public void setWebDavRev(String webDavRev) {
        this.webDavRev = webDavRev;
        markDBColumnAsModified(kCalGroupEntityWebDAV);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isDefaultGroup() {
        return isDefaultGroup;
    }

    public void setIsDefaultGroup(boolean isDefaultGroup) {
        this.isDefaultGroup = isDefaultGroup;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
        markDBColumnAsModified(kCalGroupEntityIsDeleted);
    }

    @PreDelete
    public void preDelete(CalendarGroup entity) {
        // When debug logging is on, logs the method and class one frame up the stack, the caller
        // of preDelete.
        if (Log.d) {
            Log.d("DEBUG", "PRE DELETE CALENDAR GROUP Called by: " + new Throwable().fillInStackTrace().getStackTrace()[1].getMethodName() + "  Class: " + new Throwable().fillInStackTrace().getStackTrace()[1].getClassName());
        }
    }

    /**
     * Runs before insert with initializing and delta tracking switched off on event. It fills a
     * missing id and always assigns a new modification GUID, then switches both modes back.
     */
    @PreCreate
    public void onCreate(CalendarGroup event) {
        event.setIsInitializing(true);
        event.setSkipTrackingDeltaChanges(true);

        if ((id == null) || (id.length() == 0)) {
            event.setId(UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
        }
        event.setModificationGUID(UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());

        event.setIsInitializing(false);
        event.setSkipTrackingDeltaChanges(false);
    }

    @PreLoad
    public void preLoad(CalendarGroup event) {
        // Together with postLoad this brackets the loading of a row. Setters that run while fields
        // are filled do so in initializing mode.
        event.setIsInitializing(true);
        event.setSkipTrackingDeltaChanges(true);
    }

    @PostLoad
    public void postLoad(CalendarGroup event) {
        event.setIsInitializing(false);
        event.setSkipTrackingDeltaChanges(false);
        // Clears the dirty state left by the setters during loading, so a freshly loaded group
        // starts clean.
        event.setNotDirty();
    }

    /**
     * save calls this with its list of property names. preSave may append modificationGUID and
     * lastModified so the UPDATE also writes them. It returns whether the object is still dirty.
     */
    @PreSave
    public boolean preSave(List<String> changedColumns) throws Throwable {
        if (Log.d) {
            Log.d("DEBUG", "PRESAVE CALENDAR GROUP: " + getGroupName());
        }
        this.setIsInitializing(true);
        this.setSkipTrackingDeltaChanges(true);


        if (!TodoDAO.p()) {
            setModificationGUID(UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
            if (changedColumns != null && !changedColumns.contains("modificationGUID"))
                changedColumns.add("modificationGUID");
        }

        // lastModified is stamped with the current wall-clock milliseconds only for dirty objects.
        // The contains checks keep each name in the list once.
        if (isDirty()) {
            setLastModified(System.currentTimeMillis());
            if (changedColumns != null && (!changedColumns.contains("lastModified"))) {
                changedColumns.add("lastModified");
            }
        }

        if (Log.d) {
            Log.d("DEBUG", "............ PreSave calendar group returning isdirty: " + isDirty() + "  Title: " + this.getGroupName());
        }
        this.setSkipTrackingDeltaChanges(false);
        this.setIsInitializing(false);

        // Once saved, the group is no longer temporary, so getId stops generating ids.
        this.setIsTemporary(false);
        return isDirty();
    }

    @PostCreate
    public void postCreate(CalendarGroup entity) {
        postSave(entity);
    }

    /**
     * Clears the markers and the dirty state so the next save writes only later changes.
     * postCreate reuses this after an insert.
     */
    @PostSave
    public void postSave(CalendarGroup entity) {
        entity.resetModifiedColumns();
        entity.setSkipTrackingDeltaChanges(false);
        entity.setNotDirty();
        entity.setIsTemporary(false);
    }


    public synchronized CalendarGroup save(EntityManager eManager) {
        // Shorthand for an update matched on the current id, without marking the group as synced.
        return save(null, false, eManager);
    }

    public synchronized CalendarGroup save(String oldEntityUID, boolean markAsSynced, EntityManager eManager) {
        // A group with this fixed id is never written; the call returns the object at once.
        if (getId().equals("2DoCalGroupExtra")) return this;

        if (markAsSynced)
            setSyncStatus(SyncStatus.SYNCED);


        // A pk of zero or less means the row was never inserted, so the EntityManager performs a
        // full insert and its result is returned.
        if (getPk() <= 0) {
            return eManager.save(this);
        } else {
            // An existing row is updated only when the object is dirty and has recorded markers.
            // Otherwise no SQL runs and the object is returned as is.
            if (!isDirty()) return this;

            if (getArrModifiedColumns().size() > 0) {
                List<String> changedColumns = new ArrayList<>();
                // complianceList skips repeated markers so that each property name is listed once.
                List<String> complianceList = new ArrayList<>();

                // Translate modified entity column markers into property names
                for (String s : getArrModifiedColumns()) {
                    if (complianceList.contains(s)) continue;

                    complianceList.add(s);
                    if (s.equals(kCalGroupEntityUID)) {
                        changedColumns.add("id");
                    } else if (s.equals(kCalGroupEntityIsDeleted)) {
                        changedColumns.add("deleted");
                    } else if (s.equals(kCalGroupEntityIsCollapsed)) {
                        changedColumns.add("isCollapsed");
                    } else if (s.equals(kCalGroupEntityDisplayOrder)) {
                        changedColumns.add("displayOrder");
                    } else if (s.equals(kCalGroupEntityName)) {
                        changedColumns.add("groupName");
                    } else if (s.equals(kCalGroupEntityWebDAV)) {
                        changedColumns.add("webDavRev");
                    } else if (s.equals("600")) {
                        changedColumns.add("lastModified");
                    }
                }

                // preSave may add modificationGUID and lastModified to the list. Its exceptions
                // are swallowed so the update still runs.
                try {
                    this.preSave(changedColumns);
                } catch (Throwable ignored) {
                }


                if (markAsSynced) {
                    this.syncStatus = SyncStatus.SYNCED;
                }

                // By default a row stored as SYNCED becomes MODIFIED and any other stored status
                // is kept, so a local edit flags a synced row.
                String strCurrentSyncStatus = "(CASE WHEN SYNCABLE_SYNC_STATUS = '" + SyncStatus.SYNCED.name() + "' THEN '" + SyncStatus.MODIFIED.name() + "' ELSE SYNCABLE_SYNC_STATUS END)";

                if (TodoDAO.p()) {
                    if (syncStatus == SyncStatus.SYNCED || markAsSynced) {
                        if (getModificationGUID() != null && getModificationGUID().length() > 0) {
                            strCurrentSyncStatus = "(CASE WHEN SYNCABLE_SYNC_MODGUID = '" + getModificationGUID().replace("'", "''") + "' THEN '" + SyncStatus.SYNCED + "' ELSE '" + SyncStatus.MODIFIED + "' END)";
                        } else
                            strCurrentSyncStatus = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN '" + SyncStatus.SYNCED + "' ELSE '" + SyncStatus.MODIFIED + "' END)";
                    } else {
                        strCurrentSyncStatus = "SYNCABLE_SYNC_STATUS";
                    }
                }

                // The query is created with placeholder text and later replaced by the finished
                // UPDATE string.
                final RawQuery rawQuery = eManager.createSQLQuery(CalendarGroup.class, "-- TO BE REPLACED --");

                StringBuilder sb = new StringBuilder("UPDATE CALENDARGROUPS SET SYNCABLE_SYNC_STATUS = " + strCurrentSyncStatus);

                // The list is reused to skip duplicate names, which can appear when preSave adds a
                // name that was already listed.
                complianceList.clear();

                // Each name adds one SET clause. Booleans are written as 1 or 0; strings and the
                // long timestamp are written through RawQuery.getSqlResolvedValueFrom.
                for (String s : changedColumns) {
                    if (complianceList.contains(s)) continue;

                    complianceList.add(s);
                    if (s.equals("id")) {
                        sb.append( ", CALGRP_ID = " + RawQuery.getSqlResolvedValueFrom(getId()));
                    } else if (s.equals("deleted")) {
                        sb.append(", CALGRP_DELETED = " + (isDeleted() ? 1 : 0));
                    } else if (s.equals("isCollapsed")) {
                        sb.append(", CALGRP_IS_COLLAPSED = " + (isCollapsed() ? 1 : 0));
                    } else if (s.equals("displayOrder")) {
                        sb.append( ", CALGRP_DISPLAY_ORDER = " + getDisplayOrder());
                    } else if (s.equals("groupName")) {
                        sb.append(", CALGRP_NAME = " + RawQuery.getSqlResolvedValueFrom(getGroupName()));
                    } else if (s.equals("webDavRev")) {
                        sb.append(", CALGRP_WEBDAV_REV = " + RawQuery.getSqlResolvedValueFrom(getWebDavRev()));
                    } else if (s.equals("lastModified")) {
                        sb.append(", SYNCABLE_LAST_MODIFIED = " + RawQuery.getSqlResolvedValueFrom(Long.valueOf(getLastModified())));
                    } else if (s.equals("modificationGUID")) {
                        sb.append(", SYNCABLE_SYNC_MODGUID = " + RawQuery.getSqlResolvedValueFrom(getModificationGUID()));
                    }
                }

                // The row is matched case-insensitively on oldEntityUID when one is given, so a
                // changed id still finds the row stored under the old value; otherwise the current
                // id is used. For example, "AbC" matches a stored "ABC".
                sb.append(" WHERE lower(CALGRP_ID) = " + RawQuery.getSqlResolvedValueFrom(TextUtils.isEmpty(oldEntityUID) ? getId().toLowerCase() : oldEntityUID.toLowerCase()));

                rawQuery.replaceQuery(sb.toString());
                rawQuery.executeReadWrite(false);

                // Runs after the UPDATE, so the markers are cleared and later saves do not rewrite
                // these columns.
                postSave(this);

                return this;
            }
        }

        return this;
    }

    /**
     * A null name becomes "". Commas turn into spaces and control characters U+0000 through U+001F
     * are removed, so "Home,Work\n" becomes "Home Work".
     */
    public static String normalizeName(String calGroupName) {
        if (calGroupName == null) calGroupName = "";
        return calGroupName.replaceAll(",", " ").replaceAll("[\0-\u001f]", "");
    }

    @Override
    public int compareTo(Object another) {
        // Orders by displayOrder ascending. Groups with the same order compare as 0 even when
        // their ids differ, and a non-CalendarGroup argument throws ClassCastException.
        return Integer.valueOf(this.displayOrder).compareTo(((CalendarGroup) another).getDisplayOrder());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CalendarGroup r = (CalendarGroup) o;
        // Which branch applies depends on SystemListUtils.a for the two objects. In the first
        // branch the ids alone decide; in the other, the ids and the names ignoring case must both
        // match. Since hashCode uses only id, objects that are equal under either branch share a
        // hash.
        if (SystemListUtils.a(r) || !SystemListUtils.a(this)) {
            return id.equals(r.id);
        } else {
            return this.id.equals(r.id) && this.getGroupName().toLowerCase().equals(r.getGroupName().toLowerCase());
        }
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarGroup id=" + id + ", name=" + groupName + ", displayOrder=" + displayOrder +
                ", syncStatus=" + getSyncStatus();
    }

    @Override
    public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String operation, TodoDAO dao) {
        WebDAVFileContents ret = new WebDAVFileContents();

        WebDAVFileMetaData metaData = new WebDAVFileMetaData();
        metaData.f = new NSString(getId());
        metaData.h = new NSString(operation);
        metaData.i = new NSString("cal");
        // When the operation is "d", only the metadata is sent. Any other operation also carries
        // the full property dictionary.
        if (!operation.equals("d"))
            ret.b = getSyncableProperties();
        ret.a = metaData;

        return ret;
    }

    @Override
    public NSMutableDictionary getSyncableProperties() {
        NSMutableDictionary dict = new NSMutableDictionary();

        dict.a("entity", "calgroup");
        // Numbers are formatted with Locale.ENGLISH so the digits stay ASCII whatever the device
        // locale is. The flags are written as "1" or "0".
        dict.a(kCalGroupSyncablePrimaryID, String.format(Locale.ENGLISH, "%d", (int) pk));
        dict.a(kCalGroupSyncableUID, getId());
        dict.a(kCalGroupSyncableIsDeleted, String.format(Locale.ENGLISH, "%d", isDeleted() ? 1 : 0));
        dict.a(kCalGroupSyncableIsCollapsed, String.format(Locale.ENGLISH, "%d", isCollapsed ? 1 : 0));
        dict.a(kCalGroupSyncableDisplayOrder, String.format(Locale.ENGLISH, "%d", getDisplayOrder()));
        // The status entry carries the numeric type of the sync status, not its name.
        dict.a(kCalGroupSyncableStatus, String.format(Locale.ENGLISH, "%d", getSyncStatus().getType()));

        // getGroupName never returns null, so the name entry is always present.
        if (getGroupName() != null)
            dict.a(kCalGroupSyncableName, getGroupName());

        return dict;
    }

    @Override
    public void setValuesFromSyncableProperties(WebDAVFileContents fileContents, TodoDAO dao) {
        // Nothing changes when the contents or their property dictionary is null. Otherwise the
        // WebDAV revision is stored first and the properties are then applied.
        if (fileContents != null && fileContents.b != null) {
            setWebDavRev(fileContents.a.m.toString());
            setFromSyncableProperties(fileContents.b, dao);
        }
    }

    @Override
    public void setFromSyncableProperties(NSMutableDictionary props, TodoDAO dao) {
        // Initializing mode lets setGroupName assign even a case-only change. Absent keys leave
        // their fields untouched, except collapsed, which falls back to false.
        setIsInitializing(true);

        if (Log.d) {
            Log.d("SYNC", "CalendarGroup setFromSyncableProperties: " + props);
        }

        NSString nsUUID = (NSString) props.c(kCalGroupSyncableUID);
        if (nsUUID != null) {
            setId(nsUUID.toString());
        }

        NSString nsName = (NSString) props.c(kCalGroupSyncableName);
        if (nsName != null) {
            setGroupName(nsName.toString());
        }

        NSString nsDispOrder = (NSString) props.c(kCalGroupSyncableDisplayOrder);
        if (nsDispOrder != null) {
            setDisplayOrder(nsDispOrder.y());
        }

        NSString nsDeleted = (NSString) props.c(kCalGroupSyncableIsDeleted);
        if (nsDeleted != null) {
            setDeleted(nsDeleted.v());
        }

        NSString nsCollapsed = (NSString) props.c(kCalGroupSyncableIsCollapsed);
        if (nsCollapsed != null) {
            setIsCollapsed(nsCollapsed.v());
        } else {
            setIsCollapsed(false);
        }

        // Marks the group dirty whatever changed, so the next save writes it.
        setDirty();

        setIsInitializing(false);
    }
}
