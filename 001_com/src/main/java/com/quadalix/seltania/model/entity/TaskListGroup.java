/*
 * Holds one list group as a row of CALENDARGROUPS and as a record exchanged during sync. Setters
 * record short column keys through markDBColumnAsModified when a value changes. save turns those
 * keys into property names and lets preSave stamp a modification GUID and timestamp. It then
 * issues a raw UPDATE that touches only those columns, and postSave resets the tracking. Lifecycle
 * hooks switch the initializing and skip-tracking flags around loads and creates. Sync code reads
 * the group through getSyncableProperties and writes it back through setFromSyncableProperties or
 * setValuesFromSyncableProperties.
 */
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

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
import com.quadalix.seltania.model.converter.ListGroupParcelConverter;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcel;

@Parcel(converter= ListGroupParcelConverter.class)
@Entity(
        table = "CALENDARGROUPS",
        requiresIncrementalSaveOnly = true,
        inheritance = true
)
public class TaskListGroup extends AbstractSyncableObject implements Serializable, Comparable {

    public static final long serialVersionUID = 1L;

    @Id
    @Column(name = "PK")
    public long pk;

    /**
     * The unique index is on the exact text, but save locates the row with LOWER(CALGRP_ID), so
     * ids that differ only in case would collide there.
     */
    @Column(name = "CALGRP_ID")
    @Index(name = "IDX_CALGRP_ID", unique = true)
    public String id = "";

    @Column(name = "CALGRP_NAME")
    public String title = "";

    @Column(name = "CALGRP_DISPLAY_ORDER")
    @Index(name = "IDX_CALGRP_DISPLAY_ORDER")
    public int displayOrder = 0;

    @Column(defaultValue = "0", name = "CALGRP_DELETED")
    @Index(name = "IDX_CALGRP_DELETED")
    public boolean deleted = false;

    @Column(name = "CALGRP_WEBDAV_REV")
    public String webDavRev = "";

    @Column(defaultValue = "0", name = "CALGRP_IS_COLLAPSED")
    public boolean collapsed = false;

    /**
     * Short keys passed to markDBColumnAsModified; save maps each back to a property name and then
     * to its column.
     */
    public static final String kCalGroupEntityUID = "0";
    public static final String kCalGroupEntityIsDeleted = "1";
    public static final String kCalGroupEntityIsCollapsed = "2";
    public static final String kCalGroupEntityDisplayOrder = "3";
    public static final String kCalGroupEntityName = "5";
    public static final String kCalGroupEntityWebDAV = "6";

    /**
     * Keys of the sync dictionary. Numeric and boolean values are written under them as decimal
     * text.
     */
    public static final String kCalGroupSyncablePrimaryID = "uid";
    public static final String kCalGroupSyncableUID = "uuid";
    public static final String kCalGroupSyncableLastModified = "lastmod";
    public static final String kCalGroupSyncableStatus = "status";
    public static final String kCalGroupSyncableIsDeleted = "deleted";
    public static final String kCalGroupSyncableIsCollapsed = "collapsed";
    public static final String kCalGroupSyncableDisplayOrder = "disporder";
    public static final String kCalGroupSyncableWebDAV = "webdav";
    public static final String kCalGroupSyncableAny = "any";


    public static final String kListGroupSyncableName = "name";


    public transient boolean defaultGroup;


    public transient boolean selected;

    /**
     * A temporary group gets a random id the first time getId is called; postSave and preSave
     * clear the temporary flag.
     */
    public TaskListGroup(boolean temporary) {
        super();
        setTemporary(temporary);
    }

    public TaskListGroup() {
        super();
    }

    /**
     * Maps null to "", turns each comma into a space and removes control characters 0x00 to 0x1F.
     * For example "Home,Work\t" becomes "Home Work". setTitle does not call it.
     */
    public static String normalizeName(String aTitle) {
        if (aTitle == null)
            aTitle = "";

        aTitle = aTitle.replaceAll(",", " ");
        aTitle = aTitle.replaceAll("[\\x00-\\x1F]", "");

        return aTitle;
    }

    /**
     * Sorts by displayOrder ascending through Integer.compareTo, which avoids the overflow that
     * subtracting two ints could cause. A non-TaskListGroup argument throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        final Integer myDisplayOrder = displayOrder;
        final Integer itemDisplayOrder = ((TaskListGroup) o).getDisplayOrder();
        return myDisplayOrder.compareTo(itemDisplayOrder);
    }

    /**
     * Ids are compared case-sensitively. When exactly one side counts as a system group, the
     * titles must also match, ignoring case. hashCode uses id alone, which is consistent because
     * equal objects always share an id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || TaskListGroup.class != obj.getClass())
            return false;

        String myId = id;

        TaskListGroup otherElement = (TaskListGroup) obj;

        if (SystemListUtils.isSystemGroup(otherElement) != SystemListUtils.isSystemGroup(this)) {
            return (myId.equals(otherElement.id)) && (getTitle().toLowerCase().equals(otherElement.getTitle().toLowerCase()));
        } else {
            return myId.equals(((TaskListGroup) obj).id);

        }
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Has a side effect: for a temporary group with an empty id, setId stores a random id and
     * marks the UID column as modified.
     */
    public String getId() {
        if (isTemporary()) {
            if ((id == null) || (id.length() == 0)) {
                setId(StringUtils.randomId());
            }

        }

        return id;
    }

    public long getPk() {
        return pk;
    }

    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale; for example deleted=true
     * and displayOrder=7 give "1" and "7". pk is cast to int before formatting. getTitle never
     * returns null, so the name key is always present.
     */
    @Override
    public NSMutableDictionary getSyncableProperties() {
        NSMutableDictionary properties = new NSMutableDictionary();
        properties.put("entity", "calgroup");

        properties.put(kCalGroupSyncablePrimaryID, String.format(Locale.ENGLISH, "%d", (int) pk));
        properties.put(kCalGroupSyncableUID, getId());
        properties.put(kCalGroupSyncableIsDeleted, String.format(Locale.ENGLISH, "%d", deleted ? 1 : 0));
        properties.put(kCalGroupSyncableIsCollapsed, String.format(Locale.ENGLISH, "%d", collapsed ? 1 : 0));
        properties.put(kCalGroupSyncableDisplayOrder, String.format(Locale.ENGLISH, "%d", getDisplayOrder()));
        properties.put(kCalGroupSyncableStatus, String.format(Locale.ENGLISH, "%d", getSyncStatus()));

        if (getTitle() != null) {
            properties.put(kListGroupSyncableName, getTitle());
        }

        return properties;
    }

    /**
     * Wraps the same dictionary with WebDAV metadata: this group's id, the caller's operation
     * string and the file type "cal".
     */
    @Override
    public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(
            String anOperation, TodoDAO todoDAO) {
        WebDAVFileContents fileContents = new WebDAVFileContents();

        WebDAVFileMetaData metaData = new WebDAVFileMetaData();

        metaData.uid = new NSString(getId());
        metaData.opType = new NSString(anOperation);
        metaData.fileType = new NSString("cal");

        fileContents.data = getSyncableProperties();
        fileContents.metaData = metaData;

        return fileContents;
    }

    public String getTitle() {
        return ((title == null) ? "" : title);
    }

    public String getWebDavRev() {
        return ((webDavRev == null) ? "" : webDavRev);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isDefaultGroup() {
        return defaultGroup;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The flags are raised so that filling in the id and modification GUID during insert is not
     * tracked as a delta change. The emptiness check reads this object's id, while the writes go
     * to the argument.
     */
    @PreCreate
    public void onCreate(TaskListGroup taskListGroup) {
        taskListGroup.setInitializing(true);
        taskListGroup.setSkipTrackingDeltaChanges(true);

        if ((id == null) || (id.length() == 0)) {
            taskListGroup.setId(StringUtils.randomId());
        }

        taskListGroup.setModificationGUID(StringUtils.randomId());

        taskListGroup.setInitializing(false);
        taskListGroup.setSkipTrackingDeltaChanges(false);

    }

    /**
     * After an insert, the same cleanup as after an update runs, so the new row starts with no
     * tracked changes and is no longer temporary.
     */
    @PostCreate
    public void postCreate(TaskListGroup taskListGroup) {
        postSave(taskListGroup);
    }

    /**
     * Undoes preLoad's flags and clears dirty, so values assigned while loading are not later
     * treated as user edits.
     */
    @PostLoad
    public void postLoad(TaskListGroup taskListGroup) {
        taskListGroup.setInitializing(false);
        taskListGroup.setSkipTrackingDeltaChanges(false);
        taskListGroup.setNotDirty();
    }


    @PostSave
    public void postSave(TaskListGroup taskListGroup) {
        taskListGroup.resetModifiedColumns();

        taskListGroup.setSkipTrackingDeltaChanges(false);
        taskListGroup.setNotDirty();
        taskListGroup.setTemporary(false);

    }

    /**
     * Index 1 of a fresh stack trace is the method that called preDelete; it is logged only when
     * debug logging is on.
     */
    @PreDelete
    public void preDelete(TaskListGroup taskListGroup) {
        if (Log.debugEnabled) {
            String caller = new Throwable().fillInStackTrace()
                    .getStackTrace()[1].getMethodName();
            String clazz = new Throwable().fillInStackTrace().getStackTrace()[1]
                    .getClassName();

            Log.debug("DEBUG", "PRE DELETE LIST GROUP Called by: " + caller
                    + "  Class: " + clazz);
        }
    }

    @PreLoad
    public void preLoad(TaskListGroup taskListGroup) {

        taskListGroup.setInitializing(true);
        taskListGroup.setSkipTrackingDeltaChanges(true);
    }

    /**
     * Appends property names to dirtyProperties so that save's UPDATE writes them too. Outside a
     * sync, every save gets a new modification GUID. lastModified is stamped only when the object
     * is dirty. The return value is the dirty state after these steps.
     */
    @PreSave
    public boolean preSave(List<String> dirtyProperties) throws Throwable {

        if (Log.debugEnabled) {
            Log.debug("DEBUG", "PRESAVE LIST GROUP: " + getTitle());
        }

        setInitializing(true);
        setSkipTrackingDeltaChanges(true);

        if (!TodoDAO.isSyncing()) {
            setModificationGUID(StringUtils.randomId());

            if ((dirtyProperties != null)
                    && (!dirtyProperties.contains("modificationGUID"))) {
                dirtyProperties.add("modificationGUID");
            }
        }

        if (isDirty()) {
            setLastModified(TimeUtils.nowMillis());

            if ((dirtyProperties != null)
                    && (!dirtyProperties.contains("lastModified"))) {
                dirtyProperties.add("lastModified");
            }
        }

        if (Log.debugEnabled) {
            Log.debug("DEBUG", "............ PreSave list group returning isdirty: "
                    + isDirty() + "  Title: " + getTitle());
        }

        setSkipTrackingDeltaChanges(false);
        setInitializing(false);
        setTemporary(false);

        return isDirty();
    }

    public synchronized TaskListGroup save(EntityManager em) {
        return save(null, false, em);
    }

    /**
     * Like setDeleted and setDisplayOrder, this marks the column only when the value actually
     * changes, so an unchanged field adds nothing to the next UPDATE.
     */
    public void setCollapsed(boolean aCollapsed) {
        if (aCollapsed != collapsed) {
            collapsed = aCollapsed;
            markDBColumnAsModified(kCalGroupEntityIsCollapsed);
        }
    }

    public void setDefaultGroup(boolean defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

    public void setDeleted(boolean aDeleted) {
        if (deleted != aDeleted) {
            deleted = aDeleted;
            markDBColumnAsModified(kCalGroupEntityIsDeleted);
        }
    }

    public void setDisplayOrder(int aDisplayOrder) {
        if (aDisplayOrder != displayOrder) {

            displayOrder = aDisplayOrder;
            markDBColumnAsModified(kCalGroupEntityDisplayOrder);
        }
    }

    /**
     * Because initializing is set, setTitle skips its no-change checks, and an incoming title that
     * differs only in case is still applied. A missing key leaves its field untouched, except
     * collapsed, which falls back to false. Each value is cast to NSString, so another NSObject
     * type throws ClassCastException. The group always ends up dirty.
     */
    @Override
    public void setFromSyncableProperties(NSMutableDictionary properties, TodoDAO todoDAO) {

        setInitializing(true);

        if (Log.debugEnabled) {
            Log.debug("SYNC", "List Group setFromSyncableProperties: "
                    + properties);
        }

        NSObject propID = ((NSString) properties.objectForKey(kCalGroupSyncableUID));

        if (propID != null) {
            setId(propID.toString());
        }

        propID = ((NSString) properties.objectForKey(kListGroupSyncableName));
        if (propID != null) {
            setTitle(propID.toString());
        }

        propID = ((NSString) properties.objectForKey(kCalGroupSyncableDisplayOrder));
        if (propID != null) {
            setDisplayOrder(propID.intValue());
        }

        propID = ((NSString) properties.objectForKey(kCalGroupSyncableIsDeleted));
        if (propID != null) {
            setDeleted(propID.boolValue());
        }

        propID = ((NSString) properties.objectForKey(kCalGroupSyncableIsCollapsed));
        if (propID != null) {
            setCollapsed(propID.boolValue());
        } else {
            setCollapsed(false);
        }

        setDirty();

        setInitializing(false);
    }

    /**
     * Unlike the other setters, this marks the UID column even when the id is unchanged.
     */
    public void setId(String id) {
        this.id = id;
        markDBColumnAsModified(kCalGroupEntityUID);
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Outside initializing, an empty-to-empty change or a case-only change is ignored; "Work" to
     * "work" leaves the stored title as it is. While initializing, any value is stored and marked,
     * including null, which getTitle reads back as "".
     */
    public void setTitle(String aTitle) {

        if (!isInitializing()) {
            if ((TextUtils.isEmpty(aTitle)) && (TextUtils.isEmpty(getTitle())))
                return;

            if ((!TextUtils.isEmpty(aTitle))
                    && (!TextUtils.isEmpty(getTitle()))
                    && (aTitle.equalsIgnoreCase(getTitle())))
                return;
        }

        title = aTitle;
        markDBColumnAsModified(kCalGroupEntityName);
    }

    /**
     * The revision is stored before the properties are applied. Only aFileContent and its data are
     * checked for null, so metaData and its revision must be present.
     */
    @Override
    public void setValuesFromSyncableProperties(WebDAVFileContents aFileContent,
                                                TodoDAO todoDAO) {

        if ((aFileContent == null) || (aFileContent.data == null)) {
            return;
        }

        setWebDavRev(aFileContent.metaData.revision.toString());

        setFromSyncableProperties(aFileContent.data, todoDAO);
    }

    public void setWebDavRev(String webDavRev) {
        this.webDavRev = webDavRev;
        markDBColumnAsModified(kCalGroupEntityWebDAV);
    }

    @Override
    public String toString() {
        return "ListGroup id=" + id + ", title=" + title + ", displayOrder="
                + displayOrder + ", syncStatus=" + getSyncStatus();
    }

    /**
     * oldId is the id the row was stored under. It is needed when id itself changed, because the
     * UPDATE looks the row up by that older value. isSaving forces the SYNCED status both before
     * and after preSave.
     */
    public synchronized TaskListGroup save(String oldId, boolean isSaving,
                                           EntityManager em) {
        // A group with this exact id is never written.
        if (getId().equals("2DoCalGroupExtra")) {
            return this;
        }

        if (isSaving) {
            setSyncStatus(SyncStatus.SYNCED);
        }

        // A row without a positive pk is inserted through the entity manager, whose result is
        // returned instead of this.
        if (getPk() <= 0) {
            return em.save(this);
        }

        if ((isDirty()) && (getArrModifiedColumns().size() > 0)) {
            List<String> dirtyProperties = new ArrayList<String>();
            List<String> dirtyColumns = new ArrayList<String>();

            // Maps each distinct modified key to a property name, skipping repeats. The key "600"
            // maps to lastModified, and keys not listed here are dropped.
            for (String property : getArrModifiedColumns()) {
                if (dirtyColumns.contains(property)) {
                    continue;
                }

                dirtyColumns.add(property);

                if (property.equals(kCalGroupEntityUID)) {
                    dirtyProperties.add("id");
                } else if (property.equals(kCalGroupEntityIsDeleted)) {
                    dirtyProperties.add("deleted");
                } else if (property.equals(kCalGroupEntityIsCollapsed)) {
                    dirtyProperties.add("collapsed");
                } else if (property.equals(kCalGroupEntityDisplayOrder)) {
                    dirtyProperties.add("displayOrder");
                } else if (property.equals(kCalGroupEntityName)) {
                    dirtyProperties.add("title");
                } else if (property.equals(kCalGroupEntityWebDAV)) {
                    dirtyProperties.add("webDavRev");
                } else if (property.equals("600")) {
                    dirtyProperties.add("lastModified");
                }
            }

            // preSave may append modificationGUID and lastModified, so those columns reach the
            // UPDATE built below.
            try {
                preSave(dirtyProperties);
            } catch (Throwable thrown) {
            }

            // Re-applied after preSave so that the status written matches the caller's request.
            if (isSaving) {
                syncStatus = SyncStatus.SYNCED;
            }

            String callerId = oldId;

            if ((callerId == null) || (callerId.length() == 0)) {
                callerId = getId();
            }

            String colChangedProperties = getModifiedColumnsForTracking();
            // Outside a sync, a stored status of 2 becomes 3 and any other stored value is kept,
            // while CHANGED_PROPERTIES takes this object's tracked columns.
            String colSyncStatus = "(CASE WHEN SYNCABLE_SYNC_STATUS_INT = 2 THEN 3 ELSE SYNCABLE_SYNC_STATUS_INT END)";

            if (TodoDAO.isSyncing()) {
                // the row only counts as synced if nobody changed it since this copy was taken
                if ((syncStatus == SyncStatus.SYNCED) || isSaving) {
                    // SQL evaluates SET expressions against the row as it was before the update.
                    // The CASE therefore compares the stored GUID even if this UPDATE also writes
                    // a new one. A match gives status 2 and clears CHANGED_PROPERTIES; a mismatch
                    // gives 3 and keeps the tracked changes.
                    if ((getModificationGUID() != null)
                            && (getModificationGUID().length() > 0)) {
                        colSyncStatus = "(CASE WHEN SYNCABLE_SYNC_MODGUID = "
                                + RawQuery.getSqlResolvedValueFrom(getModificationGUID())
                                + " THEN 2 ELSE 3 END)";
                        colChangedProperties = "(CASE WHEN SYNCABLE_SYNC_MODGUID = "
                                + RawQuery.getSqlResolvedValueFrom(getModificationGUID())
                                + " THEN '' ELSE "
                                + colChangedProperties + " END)";
                    } else {
                        // Without a GUID of its own, the object matches only a row whose stored
                        // GUID is null or empty.
                        colSyncStatus = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN 2 ELSE 3 END)";
                        colChangedProperties = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN '' ELSE "
                                + colChangedProperties + " END)";
                    }
                } else {
                    // A row that is not being marked synced during a sync keeps both columns as
                    // they are stored.
                    colSyncStatus = "SYNCABLE_SYNC_STATUS_INT";
                    colChangedProperties = "CHANGED_PROPERTIES";
                }
            }

            // The placeholder text is replaced with the finished UPDATE before execution.
            RawQuery query = em.createSQLQuery(TaskListGroup.class,
                    "-- TO BE REPLACED --");

            StringBuilder queryColumns = new StringBuilder();
            queryColumns.append("UPDATE CALENDARGROUPS SET SYNCABLE_SYNC_STATUS_INT = "
                    + colSyncStatus);
            queryColumns.append(", CHANGED_PROPERTIES = "
                    + colChangedProperties);

            // dirtyColumns is reused to skip property names that preSave may have appended twice.
            dirtyColumns.clear();

            // Each property adds one SET clause. Booleans are written as 1 or 0, the display order
            // as a bare int, and strings and the timestamp through getSqlResolvedValueFrom.
            for (String property : dirtyProperties) {
                if (dirtyColumns.contains(property)) {
                    continue;
                }

                dirtyColumns.add(property);

                if (property.equals("id")) {
                    queryColumns.append(", CALGRP_ID = "
                            + RawQuery.getSqlResolvedValueFrom(getId()));
                    continue;
                }

                if (property.equals("deleted")) {
                    queryColumns
                            .append(", CALGRP_DELETED = "
                                    + (isDeleted() ? 1 : 0));
                    continue;
                }

                if (property.equals("collapsed")) {
                    queryColumns.append(", CALGRP_IS_COLLAPSED = "
                            + (isCollapsed() ? 1 : 0));
                    continue;
                }

                if (property.equals("displayOrder")) {
                    queryColumns.append(", CALGRP_DISPLAY_ORDER = "
                            + getDisplayOrder());
                    continue;
                }

                if (property.equals("title")) {
                    queryColumns.append(", CALGRP_NAME = "
                            + RawQuery.getSqlResolvedValueFrom(getTitle()));
                    continue;
                }

                if (property.equals("webDavRev")) {
                    queryColumns.append(", CALGRP_WEBDAV_REV = "
                            + RawQuery.getSqlResolvedValueFrom(getWebDavRev()));
                    continue;
                }

                if (property.equals("lastModified")) {
                    queryColumns.append(", SYNCABLE_LAST_MODIFIED = "
                            + RawQuery.getSqlResolvedValueFrom(Long
                            .valueOf(getLastModified())));
                    continue;
                }

                if (property.equals("modificationGUID")) {
                    queryColumns.append(", SYNCABLE_SYNC_MODGUID = "
                            + RawQuery.getSqlResolvedValueFrom(getModificationGUID()));
                }
            }

            // Lowercasing both sides lets the row match even if callerId differs from the stored
            // id only in case.
            queryColumns.append(" WHERE LOWER(CALGRP_ID) = "
                    + RawQuery.getSqlResolvedValueFrom(callerId.toLowerCase()));

            query.replaceQuery(queryColumns.toString());
            query.executeReadWrite(false);

            // Resets the modified-column tracking and the dirty flag after the UPDATE, so the next
            // save starts from an empty change set.
            postSave(this);
        }
        return this;
    }
}
