/*
 * Calendar is a persisted list entity stored in the CALENDARS table. It adds system, expanded and
 * archived flags to the syncable fields it inherits. Lifecycle callbacks switch the inherited
 * initializing and delta-tracking flags around loads and saves, so that values set during those
 * phases are not treated as user edits. save inserts a new row through the EntityManager. For a
 * row that already has a primary key, save maps the recorded modified-column codes to property
 * names, runs preSave on them, and runs a hand-built UPDATE that sets the sync status plus one
 * assignment for each mapped property. Both save overloads are synchronized on the instance.
 */
package com.quadalix.seltania.model.entity;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.PostCreate;
import com.quadalix.SORM.annotations.PostLoad;
import com.quadalix.SORM.annotations.PostSave;
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.SORM.core.query.RawQuery;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.model.types.CalendarType;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.parceler.Parcel;

/**
 * For a row that already exists, save below does not hand it back to the EntityManager. It writes
 * the row with its own UPDATE, which lists only the columns whose codes were recorded as modified.
 */
@Entity(inheritance = true,
        requiresIncrementalSaveOnly = true,
        table = "CALENDARS")
@Parcel(converter = ListParcelConverter.class)
public class Calendar extends AbstractSyncableObject implements Serializable {
    /**
     * Written to CAL_SYSTEM together with CAL_LIST_TYPE whenever any of the codes 37 or 39 to 43
     * is in the modified list, since each of those codes maps to both system and calendarType.
     */
    @Column(name = "CAL_SYSTEM")
    @Index(name = "IDX_CAL_SYS")
    public boolean system;

    /**
     * Starts false in memory and 0 in the column. save writes it through isExpanded() as 1 or 0
     * when code 38 is recorded as modified.
     */
    @Column(name = "CAL_IS_EXPANDED", defaultValue = "0")
    public boolean isExpanded = false;
    /**
     * Starts false and 0 like isExpanded. save writes CAL_IS_ARCHIVED through isArchived() when
     * code 51 is recorded.
     */
    @Column(name = "CAL_IS_ARCHIVED" , defaultValue = "0")
    public boolean isArchived = false;

    /**
     * Runs on the instance being loaded and marks it as initializing with delta tracking off while
     * its fields are populated. postLoad reverses both flags, so the two callbacks must stay
     * paired.
     */
    @PreLoad
    public void preLoad(Calendar o) {
        o.setIsInitializing(true);
        o.setSkipTrackingDeltaChanges(true);
    }

    /**
     * Leaves an instance clean after a write. It empties the modified-column list, turns delta
     * tracking back on, clears the dirty flag and the temporary flag. It does not touch the
     * initializing flag.
     */
    @PostSave
    public void postSave(Calendar o) {
        // Without this reset, the next save would map and rewrite the same codes again even if
        // nothing else changed.
        o.resetModifiedColumns();
        o.setSkipTrackingDeltaChanges(false);
        o.setNotDirty();
        o.setIsTemporary(false);
    }

    /**
     * Clears the dirty flag after restoring tracking, because setters called while loading may
     * have raised it. A freshly loaded calendar therefore starts clean.
     */
    @PostLoad
    public void postLoad(Calendar o) {
        o.setIsInitializing(false);
        o.setSkipTrackingDeltaChanges(false);
        o.setNotDirty();
    }

    /**
     * A newly created row ends in the same clean state as an updated one, because both paths
     * finish in postSave.
     */
    @PostCreate
    public void postCreate(Calendar o) {
        this.postSave(o);
    }

    /**
     * Stamps bookkeeping fields before a write and returns isDirty(). It is run by the ORM and
     * also called directly by save with the mapped property names. Names it appends to dirtyFields
     * are the only way modificationGUID reaches the UPDATE, because no modified-column code maps
     * to that name. With a null list, only the in-memory fields change.
     */
    @PreSave
    public boolean preSave(List<String> dirtyFields) throws Throwable {
        if (Log.d)
            Log.d("DEBUG", "PRESAVE CALENDAR: " + getTitle());

        setIsInitializing(true);
        setSkipTrackingDeltaChanges(true);

        if (!TodoDAO.p()) {
            // Example: a random UUID such as 123e4567-e89b-12d3-a456-426614174000 loses its four
            // hyphens and becomes 32 upper-case hex characters, 123E4567E89B12D3A456426614174000.
            setModificationGUID(UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());

            // The contains check keeps the name from being added twice when preSave runs more than
            // once on the same list.
            if (dirtyFields != null)
                if (!dirtyFields.contains("modificationGUID"))
                    dirtyFields.add("modificationGUID");
        }

        // Only a dirty calendar gets a new lastModified. It is set to the current epoch
        // milliseconds, and the name is added so that save writes SYNCABLE_LAST_MODIFIED. Code 600
        // can also put the name in the list, so the contains check prevents a duplicate.
        if (isDirty()) {
            setLastModified(System.currentTimeMillis());

            if (dirtyFields != null) {
                if (!dirtyFields.contains("lastModified"))
                    dirtyFields.add("lastModified");
            }
        }

        if (Log.d)
            Log.d("DEBUG", "............ PreSave calendar returning isdirty: " + isDirty() + "  Title: " + getTitle());

        setSkipTrackingDeltaChanges(false);
        setIsInitializing(false);
        // The temporary flag is cleared on every preSave, whether or not the calendar was dirty.
        setIsTemporary(false);
        return isDirty();
    }

    /**
     * Shorthand for an update keyed by the calendar's own id, without forcing the SYNCED status.
     */
    public synchronized Calendar save(EntityManager entityManager) {
        return save(null, false, entityManager);
    }

    /**
     * Returns this on the update path and for the excluded types below. For a new row it returns
     * whatever EntityManager.save returns. query is a CAL_ID value matched case-insensitively, not
     * SQL text. When markSynced is true, the calendar is stored as SYNCED, subject to the status
     * rules in the update branch.
     */
    public synchronized Calendar save(String query, boolean markSynced, EntityManager entityManager) {
        // Calendars of these three EXTRA types are returned unchanged, with nothing written to the
        // database.
        if (getCalendarType() == CalendarType.EXTRA_NEW_LIST || getCalendarType() == CalendarType.EXTRA_SETTINGS || getCalendarType() == CalendarType.EXTRA_CALENDAR)
            return this;

        // The status is set before the insert branch as well, so a new row passed with markSynced
        // is inserted already SYNCED.
        if (markSynced)
            setSyncStatus(SyncStatus.SYNCED);

        // A primary key of zero or below is treated as not yet stored, so the whole object goes to
        // the EntityManager instead of the incremental UPDATE.
        if (getPk() <= 0)
            return entityManager.save(this);
        else {
            // If the calendar is clean or no codes were recorded, nothing is written and postSave
            // is not called, so the in-memory state is left as it was.
            if (isDirty() && getArrModifiedColumns().size() > 0) {
                List<String> dirtyColumns = new ArrayList<>();

                // Used twice: first to skip repeated codes while mapping, then, after being
                // cleared, to skip repeated property names while building the SQL.
                ArrayList<String> arrHandledColumns = new ArrayList<>();

                // Map modified column indexes to property names
                for (String propertyName : getArrModifiedColumns()) {
                    // A code recorded several times is mapped only once.
                    if (!arrHandledColumns.contains(propertyName)) {
                        arrHandledColumns.add(propertyName);

                        // Some codes expand to several names. Only the first name of a group has a
                        // branch in the second loop, and that branch writes every column of the
                        // group. For example, code 10 adds redColor, greenColor and blueColor.
                        // redColor then writes CAL_COLOR_R, CAL_COLOR_G and CAL_COLOR_B. The other
                        // two names add nothing. Codes with no branch here are ignored.
                        if (propertyName.equals("38"))
                            dirtyColumns.add("isExpanded");
                        else if (propertyName.equals("32")) {
                            dirtyColumns.add("caldavIsShared");
                            dirtyColumns.add("caldavIsFamilyShared");
                        } else if (propertyName.equals("27")) {
                            dirtyColumns.add("calDAVSyncToken");
                        } else if (propertyName.equals("10")) {
                            dirtyColumns.add("redColor");
                            dirtyColumns.add("greenColor");
                            dirtyColumns.add("blueColor");
                        }
                        else if (propertyName.equals("600")) {
                            dirtyColumns.add("lastModified");
                        }
                        else if (propertyName.equals("16")) {
                            dirtyColumns.add("sortBy");
                        }
                        else if (propertyName.equals("15")) {
                            dirtyColumns.add("sortOrder");
                        }
                        else if (propertyName.equals("13")) {
                            dirtyColumns.add("verticalIndex");
                        }
                        else if (propertyName.equals("18")) {
                            dirtyColumns.add("excludeCompleted");
                        }
                        else if (propertyName.equals("19")) {
                            dirtyColumns.add("combineViewList");
                        }
                        else if (propertyName.equals("17")) {
                            dirtyColumns.add("appearInAll");
                        }
                        else if (propertyName.equals("54")) {
                            dirtyColumns.add("skipFromSync");
                        }
                        else if (propertyName.equals("20")) {
                            dirtyColumns.add("appearInDone");
                        }
                        else if (propertyName.equals("21")) {
                            dirtyColumns.add("appearInToday");
                        }
                        else if (propertyName.equals("49")) {
                            dirtyColumns.add("smartRangeFrom");
                        }
                        else if (propertyName.equals("50")) {
                            dirtyColumns.add("smartRangeTo");
                        }
                        else if (propertyName.equals("59")) {
                            dirtyColumns.add("smartRangeExcludesScheduled");
                        }
                        else if (propertyName.equals("12")) {
                            dirtyColumns.add("hidden");
                        }
                        else if (propertyName.equals("51")) {
                            dirtyColumns.add("isArchived");
                        }
                        else if (propertyName.equals("14")) {
                            dirtyColumns.add("isFocused");
                        }
                        else if (propertyName.equals("33")) {
                            dirtyColumns.add("specialFolder");
                        }
                        else if (propertyName.equals("35")) {
                            dirtyColumns.add("anniversary");
                        }
                        else if (propertyName.equals("34")) {
                            dirtyColumns.add("birthday");
                        }
                        else if (propertyName.equals("48")) {
                            dirtyColumns.add("focusFilterString");
                        }
                        else if (propertyName.equals("47")) {
                            dirtyColumns.add("smartSearchCalUID");
                        }
                        else if (propertyName.equals("46")) {
                            dirtyColumns.add("smartSearchSoundex");
                        }
                        else if (propertyName.equals("45")) {
                            dirtyColumns.add("smartSearch");
                        }
                        else if (propertyName.equals("55")) {
                            // secured writes both CAL_SECURED and CAL_PASSWORD, so secret needs no
                            // branch of its own in the second loop.
                            dirtyColumns.add("secured");
                            dirtyColumns.add("secret");
                        }
                        else if (propertyName.equals("36")) {
                            dirtyColumns.add("autotweet");
                        }
                        else if (propertyName.equals("4")) {
                            dirtyColumns.add("editable");
                        }
                        else if (propertyName.equals("37")) {
                            // Codes 37, 39, 40, 41, 42 and 43 all add the same pair. Example:
                            // codes 37 and 40 give system, calendarType, system, calendarType. The
                            // second loop collapses this to one CAL_SYSTEM and CAL_LIST_TYPE
                            // assignment.
                            dirtyColumns.add("system");
                            dirtyColumns.add("calendarType");
                        }
                        else if (propertyName.equals("39")) {
                            dirtyColumns.add("system");
                            dirtyColumns.add("calendarType");
                        }
                        else if (propertyName.equals("40")) {
                            dirtyColumns.add("system");
                            dirtyColumns.add("calendarType");
                        }
                        else if (propertyName.equals("41")) {
                            dirtyColumns.add("system");
                            dirtyColumns.add("calendarType");
                        }
                        else if (propertyName.equals("42")) {
                            dirtyColumns.add("system");
                            dirtyColumns.add("calendarType");
                        }
                        else if (propertyName.equals("43")) {
                            dirtyColumns.add("system");
                            dirtyColumns.add("calendarType");
                        }
                        else if (propertyName.equals("52")) {
                            dirtyColumns.add("parentGroupUID");
                        }
                        else if (propertyName.equals("53")) {
                            dirtyColumns.add("parentGroupName");
                        }
                        else if (propertyName.equals("11")) {
                            dirtyColumns.add("notes");
                        }
                        else if (propertyName.equals("1")) {
                            dirtyColumns.add("title");
                        }
                        else if (propertyName.equals("0")) {
                            dirtyColumns.add("id");
                        } else if (propertyName.equals("22")) {
                            dirtyColumns.add("outlookId");
                        } else if (propertyName.equals("56")) {
                            dirtyColumns.add("webDavRev");
                        } else if (propertyName.equals("23")) {
                            dirtyColumns.add("toodledoId");
                        } else if (propertyName.equals("26")) {
                            dirtyColumns.add("caldavId");
                        } else if (propertyName.equals("58")) {
                            dirtyColumns.add("calDAVUsesSyncToken");
                        } else if (propertyName.equals("28")) {
                            dirtyColumns.add("calDAVImageManagedUID");
                        } else if (propertyName.equals("29")) {
                            dirtyColumns.add("calDAVAudioManagedUID");
                        } else if (propertyName.equals("25")) {
                            dirtyColumns.add("caldavETag");
                        } else if (propertyName.equals("30")) {
                            dirtyColumns.add("calDAVETagAfterSync");
                        } else if (propertyName.equals("31")) {
                            dirtyColumns.add("caldavPublishedURL");
                        } else if (propertyName.equals("7")) {
                            dirtyColumns.add("deleted");
                        }
                        else if (propertyName.equals("62")) {
                            dirtyColumns.add("creationDate");
                        }
                    }
                }

                // preSave appends modificationGUID and lastModified to the mapped names when it
                // stamps them. Any Throwable it raises is caught, and the update continues with
                // whatever names are in the list.
                try {
                    this.preSave(dirtyColumns);
                } catch (Throwable ex) {
                }

                // Sets SYNCED again after preSave, directly on the field, so the status test below
                // sees it.
                if (markSynced)
                    syncStatus = SyncStatus.SYNCED;

                if (query == null || query.length() == 0)
                    query = getId();

                String syncStatusClause = "(CASE WHEN SYNCABLE_SYNC_STATUS = '" + SyncStatus.SYNCED.name() + "' THEN '" + SyncStatus.MODIFIED.name() + "' ELSE SYNCABLE_SYNC_STATUS END)";

                if (TodoDAO.p()) {
                    if (syncStatus == SyncStatus.SYNCED || markSynced) {
                        if (getModificationGUID() != null && getModificationGUID().length() > 0)
                            syncStatusClause =
                                    "(CASE WHEN SYNCABLE_SYNC_MODGUID = '" + getModificationGUID() + "' THEN '" + SyncStatus.SYNCED + "' ELSE '" + SyncStatus.MODIFIED + "' END)";
                        else
                            syncStatusClause =
                                    "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN '" + SyncStatus.SYNCED + "' ELSE '" + SyncStatus.MODIFIED + "' END)";
                    } else
                        syncStatusClause = "SYNCABLE_SYNC_STATUS";
                }

                RawQuery rawQuery = entityManager.createSQLQuery(Calendar.class, "-- TO BE REPLACED --");
                // The status assignment always comes first, so every later column can be appended
                // with a leading comma.
                StringBuilder sqlQuery = new StringBuilder("UPDATE CALENDARS SET SYNCABLE_SYNC_STATUS = " + syncStatusClause);

                // Cleared so that the same list now de-duplicates property names instead of codes.
                arrHandledColumns.clear();

                for (String propertyName : dirtyColumns) {
                    if (!arrHandledColumns.contains(propertyName)) {
                        arrHandledColumns.add(propertyName);

                        // Each name appends its own assignment. Booleans become the literals 1 or
                        // 0, plain numeric getters are appended as they are, and other values pass
                        // through RawQuery.getSqlResolvedValueFrom. Names without a branch add
                        // nothing.
                        if (propertyName.equals("isExpanded"))
                            sqlQuery.append(", CAL_IS_EXPANDED = " + (isExpanded() ? 1 : 0));
                        else if (propertyName.equals("caldavIsShared"))
                            sqlQuery.append(", CAL_CALDAV_IS_SHARED = " + (isCaldavIsShared() ? 1 : 0) + ", CAL_CALDAV_IS_FAMILY = " + (isCaldavIsFamilyShared() ? 1 : 0));
                        else if (propertyName.equals("calDAVSyncToken"))
                            sqlQuery.append(", CAL_CALDAV_SYNC_TOKEN = " + RawQuery.getSqlResolvedValueFrom(getCalDAVSyncToken()));
                        else if (propertyName.equals("redColor"))
                            sqlQuery.append(", CAL_COLOR_R = " + getRedColor() + ", CAL_COLOR_G = " + getGreenColor() + ", CAL_COLOR_B = " + getBlueColor());
                        else if (propertyName.equals("lastModified"))
                            sqlQuery.append(", SYNCABLE_LAST_MODIFIED = " + getLastModified());
                        else if (propertyName.equals("sortBy")) {
                            sqlQuery.append(", CAL_SORT_BY = " + RawQuery.getSqlResolvedValueFrom(getSortBy()));
                        } else if (propertyName.equals("sortOrder")) {
                            sqlQuery.append(", CAL_SORT_ORDER = " + RawQuery.getSqlResolvedValueFrom(getSortOrder()));
                        } else if (propertyName.equals("verticalIndex"))
                            sqlQuery.append(", CAL_VINDEX = " + getVerticalIndex());
                        else if (propertyName.equals("excludeCompleted"))
                            sqlQuery.append(", CAL_EXCLUDE_COMPLETED = " + (isExcludeCompleted() ? 1 : 0));
                        else if (propertyName.equals("combineViewList"))
                            sqlQuery.append(", CAL_COMBINE_VIEWLIST = " + (isCombineViewList() ? 1 : 0));
                        else if (propertyName.equals("appearInAll"))
                            sqlQuery.append(", CAL_SHOW_IN_ALL = " + (isAppearInAll() ? 1 : 0));
                        else if (propertyName.equals("skipFromSync"))
                            sqlQuery.append(", CAL_SKIP_FROM_SYNC = " + (isSkipFromSync() ? 1 : 0));
                        else if (propertyName.equals("appearInDone"))
                            sqlQuery.append(", CAL_SHOW_IN_DONE = " + (isAppearInDone() ? 1 : 0));
                        else if (propertyName.equals("appearInToday"))
                            sqlQuery.append(", CAL_SHOW_IN_TODAY = " + (isAppearInToday() ? 1 : 0));
                        else if (propertyName.equals("smartRangeFrom"))
                            sqlQuery.append(", CAL_SMART_RANGE_FROM = " + getSmartRangeFrom());
                        else if (propertyName.equals("smartRangeTo"))
                            sqlQuery.append(", CAL_SMART_RANGE_TO = " + getSmartRangeTo());
                        else if (propertyName.equals("smartRangeExcludesScheduled"))
                            sqlQuery.append(", CAL_SMART_RANGE_EXC_SCHED = " + (isSmartRangeExcludesScheduled() ? 1 : 0));
                        else if (propertyName.equals("hidden"))
                            sqlQuery.append(", CAL_HIDDEN = " + (isHidden() ? 1 : 0));
                        else if (propertyName.equals("isArchived"))
                            sqlQuery.append(", CAL_IS_ARCHIVED = " + (isArchived() ? 1 : 0));
                        else if (propertyName.equals("isFocused"))
                            sqlQuery.append(", CAL_IS_FOCUSED = " + RawQuery.getSqlResolvedValueFrom(getIsFocusModeON()));
                        else if (propertyName.equals("specialFolder"))
                            sqlQuery.append(", CAL_SPECIAL_FOLDER = " + (isSpecialFolder() ? 1 : 0));
                        else if (propertyName.equals("anniversary"))
                            sqlQuery.append(", CAL_ANNIVERSARY = " + (isAnniversary() ? 1 : 0));
                        else if (propertyName.equals("birthday"))
                            sqlQuery.append(", CAL_BIRTHDAY = " + (isBirthday() ? 1 : 0));
                        else if (propertyName.equals("focusFilterString"))
                            sqlQuery.append(", CAL_FOCUS_FILTER_STRING = " + RawQuery.getSqlResolvedValueFrom(getFocusFilterString()));
                        else if (propertyName.equals("smartSearchCalUID"))
                            sqlQuery.append(", CAL_SMART_SEARCH_CALENDAR_UID = " + RawQuery.getSqlResolvedValueFrom(getSmartSearchCalUID()));
                        else if (propertyName.equals("smartSearchSoundex"))
                            sqlQuery.append(", CAL_SMART_SOUNDEX = " + RawQuery.getSqlResolvedValueFrom(getSmartSearchSoundex()));
                        else if (propertyName.equals("smartSearch"))
                            sqlQuery.append(", CAL_SMART_SEARCH = " + RawQuery.getSqlResolvedValueFrom(getSmartSearch()));
                        else if (propertyName.equals("secured"))
                            sqlQuery.append(", CAL_SECURED = " + (isSecured() ? 1 : 0) + ", CAL_PASSWORD = " + RawQuery.getSqlResolvedValueFrom(getSecret()));
                        else if (propertyName.equals("autotweet"))
                            sqlQuery.append(", CAL_AUTOTWEET = " + (isAutotweet() ? 1 : 0));
                        else if (propertyName.equals("editable"))
                            sqlQuery.append(", CAL_EDITABLE = " + RawQuery.getSqlResolvedValueFrom(isEditable() ? 1 : 0));
                        else if (propertyName.equals("system"))
                            sqlQuery.append(", CAL_SYSTEM = " + RawQuery.getSqlResolvedValueFrom(system) + ", CAL_LIST_TYPE = " + RawQuery.getSqlResolvedValueFrom(getCalendarType()));
                        else if (propertyName.equals("parentGroupUID"))
                            sqlQuery.append(", CAL_PARENT_LIST_GROUP_UID = " + RawQuery.getSqlResolvedValueFrom(getParentGroupUID()));
                        else if (propertyName.equals("parentGroupName"))
                            sqlQuery.append(", CAL_PARENT_LIST_GROUP_NAME = " + RawQuery.getSqlResolvedValueFrom(getParentGroupName()));
                        else if (propertyName.equals("notes"))
                            sqlQuery.append(", CAL_NOTES = " + RawQuery.getSqlResolvedValueFrom(getNotes()));
                        else if (propertyName.equals("title"))
                            sqlQuery.append(", CAL_TITLE = " + RawQuery.getSqlResolvedValueFrom(getTitle()));
                        else if (propertyName.equals("id"))
                            sqlQuery.append(", CAL_ID = " + RawQuery.getSqlResolvedValueFrom(getId()));
                        else if (propertyName.equals("outlookId"))
                            sqlQuery.append(", CAL_OUTLOOK_ID = " + RawQuery.getSqlResolvedValueFrom(getOutlookId()));
                        else if (propertyName.equals("webDavRev"))
                            sqlQuery.append(", CAL_WEBDAV_REV = " + RawQuery.getSqlResolvedValueFrom(getWebDavRev()));
                        else if (propertyName.equals("toodledoId"))
                            sqlQuery.append(", CAL_TOODLEDO_ID = " + RawQuery.getSqlResolvedValueFrom(getToodledoId()));
                        else if (propertyName.equals("caldavId"))
                            sqlQuery.append(", CAL_CALDAV_ID = " + RawQuery.getSqlResolvedValueFrom(getCaldavId()));
                        else if (propertyName.equals("calDAVUsesSyncToken"))
                            sqlQuery.append(", CAL_CALDAV_USES_SYNC_TOKEN = " + (isCalDAVUsesSyncToken() ? 1 : 0));
                        else if (propertyName.equals("calDAVImageManagedUID"))
                            sqlQuery.append(", CAL_CALDAV_IMAGE_MANAGED_UID = " + RawQuery.getSqlResolvedValueFrom(getCalDAVImageManagedUID()));
                        else if (propertyName.equals("calDAVAudioManagedUID"))
                            sqlQuery.append(", CAL_CALDAV_AUDIO_MANAGED_UID = " + RawQuery.getSqlResolvedValueFrom(getCalDAVAudioManagedUID()));
                        else if (propertyName.equals("caldavETag"))
                            sqlQuery.append(", CAL_CALDAV_ETAG = " + RawQuery.getSqlResolvedValueFrom(getCaldavETag()));
                        else if (propertyName.equals("calDAVETagAfterSync"))
                            sqlQuery.append(", CAL_CALDAV_AFTER_SYNC = " + RawQuery.getSqlResolvedValueFrom(getCalDAVETagAfterSync()));
                        else if (propertyName.equals("caldavPublishedURL"))
                            sqlQuery.append(", CAL_CALDAV_PUBLISHED_URL = " + RawQuery.getSqlResolvedValueFrom(getCaldavPublishedURL()));
                        else if (propertyName.equals("deleted"))
                            sqlQuery.append(", CAL_DELETED = " + (isDeleted() ? 1 : 0));
                        else if (propertyName.equals("modificationGUID"))
                            sqlQuery.append(", SYNCABLE_SYNC_MODGUID = "
                                    + RawQuery.getSqlResolvedValueFrom(getModificationGUID()));
                        else if (propertyName.equals("creationDate"))
                            sqlQuery.append(", CAL_CREATION_DATE = "
                                    + RawQuery.getSqlResolvedValueFrom(getCreationDate()));
                    }
                }

                // Both sides are lower-cased, so a key of AbC matches a stored CAL_ID of abc or
                // ABC.
                sqlQuery.append(" WHERE lower(CAL_ID) = " + RawQuery.getSqlResolvedValueFrom(query.toLowerCase()));
                rawQuery.replaceQuery(sqlQuery.toString());
                rawQuery.executeReadWrite(false);

                // postSave runs only after the statement executes. If execution throws, the
                // recorded modified columns and the dirty flag survive for a later save.
                this.postSave(this);
            }

            // Reached both after a write and when nothing was dirty, so callers cannot tell from
            // the return value whether an UPDATE ran.
            return this;
        }
    }

}
