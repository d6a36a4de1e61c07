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
import com.quadalix.seltania.model.converter.TagGroupParcelConverter;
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

@Entity(table = "TAGGROUP", inheritance = true, requiresIncrementalSaveOnly=true)
@Parcel(converter = TagGroupParcelConverter.class)
public class TagGroup extends AbstractSyncableObject  implements Serializable, Comparable {

    private static final transient long serialVersionUID = 1L;

    public static final transient String kTagGroupEntityPrimaryID = "0";
    public static final transient String kTagGroupEntityUID = "1";
    public static final transient String kTagGroupEntityIsDeleted = "2";
    public static final transient String kTagGroupEntityIsCollapsed = "3";
    public static final transient String kTagGroupEntityDisplayOrder = "4";
    public static final transient String kTagGroupEntityStatus = "5";
    public static final transient String kTagGroupEntityName = "6";
    public static final transient String kTagGroupEntityWebDAVRev = "7";


    public static final transient String kTagGroupSyncablePrimaryID = "uid"; // INTEGER
    public static final transient String kTagGroupSyncableUID = "uuid";
    public static final transient String kTagGroupSyncableIsDeleted = "deleted"; // BOOLEAN
    public static final transient String kTagGroupSyncableIsCollapsed = "collapsed"; // BOOLEAN
    public static final transient String kTagGroupSyncableDisplayOrder = "disporder";
    public static final transient String kTagGroupSyncableStatus = "status"; // INTEGER
    public static final transient String kTagGroupSyncableName = "name";
    public static final transient String kTagGroupSyncableLastModified = "moded";
    public static final transient String kTagGroupSyncableWebDAVRev = "webdavrev";


    public static final transient String kTagGroupSyncableAny = "any";


    @Column(name="PK")
    @Id
    public long pk;

    @Index(name="IDX_TAGG_ID", unique=true)
    @Column(name="TAGG_ID", isUnique = true, isNullable = true)
    public String id="";

    @Index(name="IDX_TAGGROUP_TITLE")
    @Column(name="TAGGROUP_TITLE")
    public String title = "";

    @Index(name="IDX_TAGGROUP_VINDEX")
    @Column(name="TAGGROUP_VINDEX")
    public int displayOrder = 0;

    @Index(name="IDX_TAGGROUP_DELETED")
    @Column(name="TAGGROUP_DELETED", defaultValue = "0")
    public boolean deleted = false;

    @Column(name="TAGGROUP_IS_COLLAPSED", defaultValue = "0")
    public boolean collapsed = false;

    @Column(name="TAGGROUP_WEBDAV_REV")
    public String webDavRev = "";

    public transient boolean defaultGroup;


    public TagGroup() {}

    public TagGroup(boolean temporary) {
        setTemporary(temporary);
    }

    public static String normalizeName(String name) {
        if (name == null)
            name = "";

        String s = name;
        s = s.replaceAll(",", " ");
        s = s.replaceAll("[\u0000-\u001F]","");
        s = s.replaceAll("[^a-zA-Z ]", "");

        return s;
    }

    @Override
    public int compareTo(Object another) {
        Integer lhsObj = this.getDisplayOrder();
        Integer rhsObj = ((TagGroup) another).getDisplayOrder();
        return lhsObj.compareTo(rhsObj);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        boolean sameSame = false;

        if (object != null && TagGroup.class == object.getClass()) {
            TagGroup second = (TagGroup) object;

            if (second == this) {
                sameSame = true;
            }
            else if (id.equals(second.getId())) {
                sameSame = true;
            }
            else if (second.getTitle().toLowerCase().equals(this.getTitle().toLowerCase())) {
                sameSame = true;
            }
        }
        return sameSame;
    }


    public int getDisplayOrder() {
        return displayOrder;
    }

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

    @Override
    public NSMutableDictionary getSyncableProperties() {
        NSMutableDictionary dict = new NSMutableDictionary();
        dict.put("tag", "calgroup");
        dict.put(kTagGroupSyncablePrimaryID, String.format(Locale.ENGLISH, "%d", (int) pk));
        dict.put(kTagGroupSyncableUID, getId());

        if (getTitle() != null) {
            dict.put(kTagGroupSyncableName, getTitle());
        }
        dict.put(kTagGroupSyncableIsDeleted, String.format(Locale.ENGLISH, "%d", (deleted ? 1 : 0)));
        dict.put(kTagGroupSyncableIsCollapsed, String.format(Locale.ENGLISH, "%d", (collapsed ? 1 : 0)));
        dict.put(kTagGroupSyncableDisplayOrder, String.format(Locale.ENGLISH, "%d", getDisplayOrder()));
        dict.put(kTagGroupSyncableStatus, String.format(Locale.ENGLISH, "%d", getSyncStatus()));

        return dict;
    }

    @Override
    public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String operation, TodoDAO mgr) {
        WebDAVFileContents contents = new WebDAVFileContents();
        contents.metaData = new WebDAVFileMetaData();
        contents.metaData.uid = new NSString(getId());
        contents.metaData.opType = new NSString(operation);
        contents.metaData.fileType = new NSString("cag");
        contents.data = getSyncableProperties();
        return contents;
    }

    public String getTitle() {
        if (title == null)
            return "";
        return title;
    }

    public String getWebDavRev() {
        if (webDavRev == null)
            return "";
        return webDavRev;
    }

    @Override
    public int hashCode() {
        return 0;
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

    @PreCreate
    public void onCreate(TagGroup entity) {
        entity.setInitializing(true);
        entity.setSkipTrackingDeltaChanges(true);

        if ((id == null) || (id.length() == 0)) {
            entity.setId(StringUtils.randomId());
        }

        entity.setModificationGUID(StringUtils.randomId());

        entity.setInitializing(false);
        entity.setSkipTrackingDeltaChanges(false);
    }

    @PostCreate
    public void postCreate(TagGroup entity) {
        postSave(entity);
    }

    @PostLoad
    public void postLoad(TagGroup entity) {
        entity.setInitializing(false);
        entity.setSkipTrackingDeltaChanges(false);
        entity.setNotDirty();
    }

    @PostSave
    public void postSave(TagGroup entity) {
        entity.resetModifiedColumns();
        entity.setSkipTrackingDeltaChanges(false);
        entity.setNotDirty();
        entity.setTemporary(false);
    }

    @PreDelete
    public void preDelete(TagGroup entity) {
        if (Log.LOGCAT_ENABLED) {
            Log.verbose("DEBUG", "PRE DELETE TAG Group Called by: " + new Throwable().fillInStackTrace().getStackTrace()[1].getMethodName() + "  Class: " + new Throwable().fillInStackTrace().getStackTrace()[1].getClassName());
        }
    }

    @PreLoad
    public void preLoad(TagGroup entity) {
        entity.setInitializing(true);
        entity.setSkipTrackingDeltaChanges(true);
    }

    @PreSave
    public boolean preSave(java.util.List<String> columnList) throws Throwable {
        if (Log.LOGCAT_ENABLED) {
            Log.verbose("DEBUG", "PRESAVE TAG GROUP: " + getTitle());
        }

        setInitializing(true);
        setSkipTrackingDeltaChanges(true);


        if (!TodoDAO.isSyncing()) {
            setModificationGUID(StringUtils.randomId());
            if ((columnList != null) && (!columnList.contains("modificationGUID")))
                columnList.add("modificationGUID");
        }

        if (isDirty()) {
            setLastModified(TimeUtils.nowMillis());
            if ((columnList != null) && (!columnList.contains("lastModified")))
                columnList.add("lastModified");
        }

        if (Log.LOGCAT_ENABLED) {
            Log.verbose("DEBUG", "............ PreSave tag group returning isdirty: " + isDirty() + "  Title: " + getTitle());
        }

        setSkipTrackingDeltaChanges(false);
        setInitializing(false);
        setTemporary(false);

        return isDirty();
    }

    public synchronized TagGroup save(EntityManager entityManager) {

        return this.save(null, false, entityManager);
    }

    public void setCollapsed(boolean collapsed) {
        if (this.collapsed != collapsed) {
            this.collapsed = collapsed;
            markDBColumnAsModified(kTagGroupEntityIsCollapsed);
        }
    }
    public void setDefaultGroup(boolean defaultGroup) {
        this.defaultGroup = defaultGroup;
    }


    public void setDeleted(boolean deleted) {
        if (this.deleted != deleted) {
            this.deleted = deleted;
            markDBColumnAsModified(kTagGroupEntityIsDeleted);
        }
    }

    public void setDisplayOrder(int displayOrder) {
        if (this.displayOrder != displayOrder) {
            this.displayOrder = displayOrder;
            markDBColumnAsModified(kTagGroupEntityDisplayOrder);
        }
    }

    @Override
    public void setFromSyncableProperties(NSMutableDictionary syncableObject, TodoDAO dao) {
        setInitializing(true);

        if (Log.LOGCAT_ENABLED) {
            Log.verbose("SYNC", "TagGroup setFromSyncableProperties: " + syncableObject);
        }

        NSString uuid = (NSString) syncableObject.objectForKey(TagGroup.kTagGroupSyncableUID);
        if (uuid != null) {
            setId(uuid.toString());
        }

        NSString title = (NSString) syncableObject.objectForKey(TagGroup.kTagGroupSyncableName);
        if (title != null) {
            setTitle(title.toString());
        }

        NSString displayOrder = (NSString) syncableObject.objectForKey(TagGroup.kTagGroupSyncableDisplayOrder);
        if (displayOrder != null) {
            setDisplayOrder(displayOrder.intValue());
        }

        NSString deleted = (NSString) syncableObject.objectForKey(TagGroup.kTagGroupSyncableIsDeleted);
        if (deleted != null) {
            setDeleted(deleted.boolValue());
        }

        NSString collapsed = (NSString) syncableObject.objectForKey(TagGroup.kTagGroupSyncableIsCollapsed);
        if (collapsed != null) {
            setCollapsed(collapsed.boolValue());
        }
        else {
            setCollapsed(false);
        }


        setDirty();

        setInitializing(false);
    }

    public void setId(String id) {
        this.id = id;
        markDBColumnAsModified(kTagGroupEntityUID);
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setTitle(String title) {
        if (!isInitializing()) {
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(this.title)) return;
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(this.title) && (title.equalsIgnoreCase(this.title))) return;
        }

        this.title = title;
        markDBColumnAsModified(kTagGroupEntityName);
    }

    @Override
    public void setValuesFromSyncableProperties(WebDAVFileContents entry, TodoDAO dao) {
        if (entry != null && entry.data != null) {
            setWebDavRev(entry.metaData.revision.toString());
            setFromSyncableProperties(entry.data, dao);
        }
    }

    public void setWebDavRev(String webDavRev) {
        this.webDavRev = webDavRev;
        markDBColumnAsModified(kTagGroupEntityWebDAVRev);
    }

    public synchronized TagGroup save(String location, boolean markAsSynched, EntityManager entityManager) {

        // Default group
        if (isDefaultGroup()) {
            return this;
        }

        if (markAsSynched) {
            setSyncStatus(SyncStatus.SYNCED);
        }

        if (getPk() <= 0) {
            return entityManager.save(this);
        }
        else {
            if (isDirty()) {
                if (getArrModifiedColumns().size() > 0) {
                        List<String> arrModifiedColumns = new ArrayList<>();

                        List<String> tmpColumns = new ArrayList<>();

                        for (String s : getArrModifiedColumns()) {
                            if (!tmpColumns.contains(s)) {
                                tmpColumns.add(s);
                                if (s.equals(TagGroup.kTagGroupEntityUID)) {
                                    arrModifiedColumns.add("id");
                                }
                                else if (s.equals(TagGroup.kTagGroupEntityIsDeleted)) {
                                    arrModifiedColumns.add("deleted");
                                }
                                else if (s.equals(TagGroup.kTagGroupEntityIsCollapsed)) {
                                    arrModifiedColumns.add("collapsed");
                                }
                                else if (s.equals(TagGroup.kTagGroupEntityDisplayOrder)) {
                                    arrModifiedColumns.add("displayOrder");
                                }
                                else if (s.equals(TagGroup.kTagGroupEntityName)) {
                                    arrModifiedColumns.add("title");
                                }
                                else if (s.equals(TagGroup.kTagGroupEntityWebDAVRev)) {
                                    arrModifiedColumns.add("webDavRev");
                                }
                                else if (s.equals("600")) {
                                    arrModifiedColumns.add("lastModified");
                                }
                            }
                        }
                        try {
                            preSave(arrModifiedColumns);
                        } catch (Throwable ex) {
                            // Ignored
                        }

                        if (markAsSynched) {
                            syncStatus = SyncStatus.SYNCED;
                        }

                        if ((location == null) || (location.length() == 0)) {
                            location = getId();
                        }

                        String syncStatusSQL = "(CASE WHEN SYNCABLE_SYNC_STATUS_INT = 2 THEN 3 ELSE SYNCABLE_SYNC_STATUS_INT END)";
                        String modifiedColumnSQL = this.getModifiedColumnsForTracking();

                        if (TodoDAO.isSyncing()) {
                            if ((this.syncStatus == SyncStatus.SYNCED) || (markAsSynched)) {
                                if ((this.getModificationGUID() != null) && (this.getModificationGUID().length() > 0)) {
                                    syncStatusSQL = "(CASE WHEN SYNCABLE_SYNC_MODGUID = '" + this.getModificationGUID() + "' THEN 2 ELSE 3 END)";
                                    modifiedColumnSQL = "(CASE WHEN SYNCABLE_SYNC_MODGUID = '" + this.getModificationGUID() + "' THEN '' ELSE " + modifiedColumnSQL + " END)";
                                } else {
                                    syncStatusSQL = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN 2 ELSE 3 END)";
                                    modifiedColumnSQL = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN '' ELSE " + modifiedColumnSQL + " END)";
                                }
                            }
                            else {
                                syncStatusSQL = "SYNCABLE_SYNC_STATUS_INT";
                                modifiedColumnSQL = "CHANGED_PROPERTIES";
                            }
                        }

                        RawQuery rawQuery = entityManager.createSQLQuery(TagGroup.class, "-- TO BE REPLACED --");

                        StringBuilder sqlBuilder = new StringBuilder("UPDATE TAGGROUP SET SYNCABLE_SYNC_STATUS_INT = " + syncStatusSQL + ", CHANGED_PROPERTIES = " + modifiedColumnSQL);


                        tmpColumns.clear();
                        for (String s : arrModifiedColumns) {
                            if (!tmpColumns.contains(s)) {
                                tmpColumns.add(s);
                                if (s.equals("id")) {
                                    sqlBuilder.append(", TAGG_ID = " + RawQuery.getSqlResolvedValueFrom(getId()));
                                }
                                else if (s.equals("deleted")) {
                                    sqlBuilder.append(", TAGGROUP_DELETED = " + (isDeleted() ? 1 : 0));
                                }
                                else if (s.equals("collapsed")) {
                                    sqlBuilder.append(", TAGGROUP_IS_COLLAPSED = " + (isCollapsed() ? 1 : 0));
                                }
                                else if (s.equals("displayOrder")) {
                                    sqlBuilder.append(", TAGGROUP_VINDEX = " + getDisplayOrder());
                                }
                                else if (s.equals("title")) {
                                    sqlBuilder.append(", TAGGROUP_TITLE = " + RawQuery.getSqlResolvedValueFrom(getTitle()));
                                }
                                else if (s.equals("webDavRev")) {
                                    sqlBuilder.append(", TAGGROUP_WEBDAV_REV = "+ RawQuery.getSqlResolvedValueFrom(getWebDavRev()));
                                }
                                else if (s.equals("lastModified")) {
                                    sqlBuilder.append(", SYNCABLE_LAST_MODIFIED = "+ RawQuery.getSqlResolvedValueFrom(getLastModified()));
                                }
                                else if (s.equals("modificationGUID")) {
                                    sqlBuilder.append(", SYNCABLE_SYNC_MODGUID = "+ RawQuery.getSqlResolvedValueFrom(getModificationGUID()));
                                }
                            }
                        }

                        sqlBuilder.append(" WHERE LOWER(TAGG_ID) = " + RawQuery.getSqlResolvedValueFrom(location.toLowerCase()));
                        rawQuery.replaceQuery(sqlBuilder.toString());

                        rawQuery.executeReadWrite(false);
                        postSave(this);
                }
            }
        }
        return this;
    }
}
