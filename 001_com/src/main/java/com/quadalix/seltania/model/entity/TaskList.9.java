package com.quadalix.seltania.model.entity;

import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.core.query.RawQuery;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.parceler.Parcel;

@Entity(table = "CALENDARS",  requiresIncrementalSaveOnly = true, inheritance = true)
@Parcel(converter = ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable {


	@Column(name = "CAL_SYSTEM", defaultValue = "0")
	@Index(name = "IDX_CAL_SYS")
	public boolean focusList = false;

	@Column(name = "CAL_CALDAV_SUPPORTS_NON_VTODOS")
	public boolean caldavSupportsOtherThanTodos = false;

	public synchronized TaskList save(String uid, boolean forceSave, EntityManager entityMgr) {
		// List types 7, 8 and 9 are never persisted; the call returns this without touching the
		// database.
		if (getListType() == 7 ||
				getListType() == 9 ||
				getListType() == 8) {
			return this;
		}

		if (forceSave) {
			setSyncStatus(2);
		}

		// A row without a positive primary key has not been stored yet, so the entity manager does
		// a full save instead of the column update below.
		if (getPk() <= 0) {
			// First save, try to save everything.
			return entityMgr.save(this);
		} else {
			// Only a dirty list with recorded modified keys is written; otherwise the call does
			// nothing and returns this.
			if (isDirty() && getArrModifiedColumns().size() > 0) {
				List<String> arrColumns = new ArrayList<String>();
				List<String> tmpArr = new ArrayList<String>();
				// Map the modified column keys to the property names they cover.
				for (String columnName : getArrModifiedColumns()) {
					// Each modified key is mapped once even if it was recorded more than once.
					if (tmpArr.contains(columnName)) continue;
					tmpArr.add(columnName);

					if (columnName.equals("38"))
						arrColumns.add("expanded");
					else if (columnName.equals("32")) {
						// One key covers five sharing properties, but only caldavIsShared,
						// caldavIsSharedOwner and caldavOwnerEmail have their own branch below;
						// the shared-flag branch also writes the family and non-VTODO columns.
						arrColumns.add("caldavIsShared");
						arrColumns.add("caldavIsFamilyShared");
						arrColumns.add("caldavIsSharedOwner");
						arrColumns.add("caldavOwnerEmail");
						arrColumns.add("caldavSupportsOtherThanTodos");
					}
					else if (columnName.equals("27"))
						arrColumns.add("calDAVSyncToken");
					else if (columnName.equals("10")) {
						// A single color key writes all three components; only redColor is handled
						// below, and it writes R, G and B together.
						arrColumns.add("redColor");
						arrColumns.add("greenColor");
						arrColumns.add("blueColor");
					} else if (columnName.equals("600"))
						arrColumns.add("lastModified");
					else if (columnName.equals("16"))
						arrColumns.add("sortBy");
					else if (columnName.equals("15"))
						arrColumns.add("sortOrder");
					else if (columnName.equals("13"))
						arrColumns.add("displayOrder");
					else if (columnName.equals("18"))
						arrColumns.add("excludeCompleted");
					else if (columnName.equals("19"))
						arrColumns.add("combineViewList");
					else if (columnName.equals("17"))
						arrColumns.add("appearInAll");
					else if (columnName.equals("54"))
						arrColumns.add("skipFromSync");
					else if (columnName.equals("20"))
						arrColumns.add("appearInDone");
					else if (columnName.equals("21"))
						arrColumns.add("appearInToday");
					else if (columnName.equals("49"))
						arrColumns.add("smartRangeFrom");
					else if (columnName.equals("50"))
						arrColumns.add("smartRangeTo");
					else if (columnName.equals("59"))
						arrColumns.add("smartRangeExcludesScheduled");
					else if (columnName.equals("12"))
						arrColumns.add("hidden");
					else if (columnName.equals("51"))
						arrColumns.add("archived");
					else if (columnName.equals("14"))
						arrColumns.add("inFocusMode");
					else if (columnName.equals("33"))
						arrColumns.add("specialFolder");
					else if (columnName.equals("35"))
						arrColumns.add("anniversary");
					else if (columnName.equals("34"))
						arrColumns.add("birthday");
					else if (columnName.equals("48"))
						arrColumns.add("focusFilterString");
					else if (columnName.equals("47"))
						arrColumns.add("smartSearchCalUID");
					else if (columnName.equals("46"))
						arrColumns.add("smartSearchSoundex");
					else if (columnName.equals("45"))
						arrColumns.add("smartSearch");
					else if (columnName.equals("55")) {
						// The secured branch below writes both CAL_SECURED and CAL_PASSWORD, so
						// secret needs no branch of its own.
						arrColumns.add("secured");
						arrColumns.add("secret");
					}
					else if (columnName.equals("36"))
						arrColumns.add("autotweet");
					else if (columnName.equals("4"))
						arrColumns.add("editable");
					else if (columnName.equals("37") || columnName.equals("39") || columnName.equals("40")
							|| columnName.equals("41") || columnName.equals("42") || columnName.equals("43")) {
						// Each of these six keys maps to the same pair; the focusList branch
						// writes both CAL_SYSTEM and CAL_LIST_TYPE_INT.
						arrColumns.add("focusList");
						arrColumns.add("listType");
					}
					else if (columnName.equals("52"))
						arrColumns.add("taskListGroupID");
					else if (columnName.equals("53"))
						arrColumns.add("taskListGroupName");
					else if (columnName.equals("11"))
						arrColumns.add("notes");
					else if (columnName.equals("1"))
						arrColumns.add("title");
					else if (columnName.equals("0"))
						arrColumns.add("id");
					else if (columnName.equals("22"))
						arrColumns.add("outlookId");
					else if (columnName.equals("56"))
						arrColumns.add("webDavRev");
					else if (columnName.equals("23"))
						arrColumns.add("toodledoId");
					else if (columnName.equals("26"))
						arrColumns.add("caldavId");
					else if (columnName.equals("58"))
						arrColumns.add("calDAVUsesSyncToken");
					else if (columnName.equals("28"))
						arrColumns.add("calDAVImageManagedUID");
					else if (columnName.equals("29"))
						arrColumns.add("calDAVAudioManagedUID");
					else if (columnName.equals("25"))
						arrColumns.add("caldavETag");
					else if (columnName.equals("30"))
						arrColumns.add("calDAVETagAfterSync");
					else if (columnName.equals("31"))
						arrColumns.add("caldavPublishedURL");
					else if (columnName.equals("7"))
						arrColumns.add("deleted");
					else if (columnName.equals("62"))
						arrColumns.add("creationDate");
					else if (columnName.equals("63"))
						arrColumns.add("lastUsedDate");
				}

				// Any failure in preSave is swallowed, so the update still runs with the columns
				// mapped above.
				try {
					preSave(arrColumns);
				} catch (Throwable t) {
					// Do nothing.
				}

				// Set again after preSave, so a forced save still uses status 2 when the tracking
				// SQL is chosen.
				if (forceSave)
					this.syncStatus = 2;

				if (uid == null || uid.length() == 0)
					uid = getId();

				// Without change tracking, a stored status of 2 becomes 3 and any other status is
				// kept, e.g. 2 -> 3, 0 -> 0.
				String sqlListStatus = "(CASE WHEN SYNCABLE_SYNC_STATUS_INT = 2 THEN 3 ELSE SYNCABLE_SYNC_STATUS_INT END)";

				// This is the default changed-properties value; with change tracking on it may be
				// wrapped in or replaced by a CASE below.
				String modifiedPropertiesSql = getModifiedColumnsForTracking();

				// With change tracking on, an unchanged save keeps the stored status and properties;
				// otherwise the result depends on whether the stored modification GUID still matches.
				if (TodoDAO.isChangeTrackingEnabled()) {
					// On a forced or pending save, the stored row becomes status 2 with no changed
					// properties only if its modification GUID still equals ours; otherwise it
					// becomes 3 and the changed properties are kept.
					if ((this.syncStatus == 2) || forceSave) {
						if ((getModificationGUID() != null) && (getModificationGUID().length() > 0)) {
							String resolvedModGuid = RawQuery.getSqlResolvedValueFrom(getModificationGUID());
							sqlListStatus = "(CASE WHEN SYNCABLE_SYNC_MODGUID = " + resolvedModGuid + " THEN 2 ELSE 3 END)";
							modifiedPropertiesSql = "(CASE WHEN SYNCABLE_SYNC_MODGUID = " + resolvedModGuid + " THEN '' ELSE " + modifiedPropertiesSql + " END)";
						} else {
							// With no local modification GUID, the match counts as a stored GUID
							// that is null or empty.
							sqlListStatus = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN 2 ELSE 3 END)";
							modifiedPropertiesSql = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN '' ELSE " + modifiedPropertiesSql + " END)";
						}
					} else {
						// With tracking on and nothing pending, the update writes the stored
						// status and changed properties back onto themselves, so neither moves.
						sqlListStatus = "SYNCABLE_SYNC_STATUS_INT";
						modifiedPropertiesSql = "CHANGED_PROPERTIES";
					}
				}

				// The placeholder SQL is replaced with the UPDATE statement before the query runs.
				RawQuery insertQuery = entityMgr.createSQLQuery(TaskList.class, "-- TO BE REPLACED --");
				// Status and changed properties are always set first, so every later clause can
				// begin with a comma.
				StringBuilder updateQuery = new StringBuilder("UPDATE CALENDARS SET SYNCABLE_SYNC_STATUS_INT = "
						+ sqlListStatus + ", CHANGED_PROPERTIES = " + modifiedPropertiesSql);

				tmpArr.clear();
				// arrColumns can hold the same property twice, because several modified keys map
				// to focusList and listType; tmpArr is reused so each property appends its SET
				// clause only once.
				for (String columnName : arrColumns) {
					if (tmpArr.contains(columnName)) continue;
					tmpArr.add(columnName);
					if (columnName.equals("expanded")) {
						// Booleans are stored as 1 or 0.
						updateQuery.append(", CAL_IS_EXPANDED = " + (isExpanded() ? 1 : 0));
					} else if (columnName.equals("caldavIsShared")) {
						updateQuery.append(", CAL_CALDAV_IS_SHARED = " + (isCaldavIsShared() ? 1 : 0));
						updateQuery.append(", CAL_CALDAV_IS_FAMILY = " + (isCaldavIsFamilyShared() ? 1 : 0));
						updateQuery.append(", CAL_CALDAV_SUPPORTS_NON_VTODOS = " + (caldavSupportsOtherThanTodos ? 1 : 0));
					} else if (columnName.equals("caldavIsSharedOwner")) {
						updateQuery.append(", CAL_CALDAV_IS_SHARED_OWNER = " + (isCaldavIsSharedOwner() ? 1 : 0));
					} else if (columnName.equals("caldavOwnerEmail")) {
						updateQuery.append(", CAL_CALDAV_OWNER_EMAIL = " + RawQuery.getSqlResolvedValueFrom(getCaldavOwnerEmail()));
					} else if (columnName.equals("calDAVSyncToken")) {
						updateQuery.append(", CAL_CALDAV_SYNC_TOKEN = " + RawQuery.getSqlResolvedValueFrom(getCalDAVSyncToken()));
					} else if (columnName.equals("redColor")) {
						updateQuery.append(", CAL_COLOR_R = " + getRedColor() + ", CAL_COLOR_G = " + getGreenColor() + ", CAL_COLOR_B = " + getBlueColor());
					} else if (columnName.equals("lastModified")) {
						updateQuery.append(", SYNCABLE_LAST_MODIFIED = " + getLastModified());
					} else if (columnName.equals("sortBy")) {
						updateQuery.append(", CAL_SORT_BY_INT = " + RawQuery.getSqlResolvedValueFrom(getSortBy()));
					} else if (columnName.equals("sortOrder")) {
						updateQuery.append(", CAL_SORT_ORDER_INT = " + getSortOrder());
					} else if (columnName.equals("displayOrder")) {
						updateQuery.append(", CAL_VINDEX = " + getDisplayOrder());
					} else if (columnName.equals("excludeCompleted")) {
						updateQuery.append(", CAL_EXCLUDE_COMPLETED = " + (isExcludeCompleted() ? 1 : 0));
					} else if (columnName.equals("combineViewList")) {
						updateQuery.append(", CAL_COMBINE_VIEWLIST = " + (isCombineViewList() ? 1 : 0));
					} else if (columnName.equals("appearInAll")) {
						updateQuery.append(", CAL_SHOW_IN_ALL = " + (isAppearInAll() ? 1 : 0));
					} else if (columnName.equals("skipFromSync")) {
						updateQuery.append(", CAL_SKIP_FROM_SYNC = " + (isSkipFromSync() ? 1 : 0));
					} else if (columnName.equals("appearInDone")) {
						updateQuery.append(", CAL_SHOW_IN_DONE = " + (isAppearInDone() ? 1 : 0));
					} else if (columnName.equals("appearInToday")) {
						updateQuery.append(", CAL_SHOW_IN_TODAY = " + (isAppearInToday() ? 1 : 0));
					} else if (columnName.equals("smartRangeFrom")) {
						updateQuery.append(", CAL_SMART_RANGE_FROM = " + getSmartRangeFrom());
					} else if (columnName.equals("smartRangeTo")) {
						updateQuery.append(", CAL_SMART_RANGE_TO = " + getSmartRangeTo());
					} else if (columnName.equals("smartRangeExcludesScheduled")) {
						updateQuery.append(", CAL_SMART_RANGE_EXC_SCHED = " + (isSmartRangeExcludesScheduled() ? 1 : 0));
					} else if (columnName.equals("hidden")) {
						updateQuery.append(", CAL_HIDDEN = " + (isHidden() ? 1 : 0));
					} else if (columnName.equals("archived")) {
						updateQuery.append(", CAL_IS_ARCHIVED = " + (isArchived() ? 1 : 0));
					} else if (columnName.equals("inFocusMode")) {
						updateQuery.append(", CAL_IS_FOCUSED = " + RawQuery.getSqlResolvedValueFrom(isInFocusMode()));
					} else if (columnName.equals("specialFolder")) {
						updateQuery.append(", CAL_SPECIAL_FOLDER = " + (isSpecialFolder() ? 1 : 0));
					} else if (columnName.equals("anniversary")) {
						updateQuery.append(", CAL_ANNIVERSARY = " + (isAnniversary() ? 1 : 0));
					} else if (columnName.equals("birthday")) {
						updateQuery.append(", CAL_BIRTHDAY = " + (isBirthday() ? 1 : 0));
					} else if (columnName.equals("focusFilterString")) {
						updateQuery.append(", CAL_FOCUS_FILTER_STRING = " + RawQuery.getSqlResolvedValueFrom(getFocusFilterString()));
					} else if (columnName.equals("smartSearchCalUID")) {
						updateQuery.append(", CAL_SMART_SEARCH_CALENDAR_UID = " + RawQuery.getSqlResolvedValueFrom(getSmartSearchCalUID()));
					} else if (columnName.equals("smartSearchSoundex")) {
						updateQuery.append(", CAL_SMART_SOUNDEX = " + RawQuery.getSqlResolvedValueFrom(getSmartSearchSoundex()));
					} else if (columnName.equals("smartSearch")) {
						updateQuery.append(", CAL_SMART_SEARCH = " + RawQuery.getSqlResolvedValueFrom(getSmartSearch()));
					} else if (columnName.equals("secured"))
						updateQuery.append(", CAL_SECURED = " + (isSecured() ? 1 : 0) + ", CAL_PASSWORD = " + RawQuery.getSqlResolvedValueFrom(getSecret()));
					else if (columnName.equals("autotweet")) {
						updateQuery.append(", CAL_AUTOTWEET = " + (isAutotweet() ? 1 : 0));
					} else if (columnName.equals("editable")) {
						updateQuery.append(", CAL_EDITABLE = " + RawQuery.getSqlResolvedValueFrom(isEditable() ? 1 : 0));
					} else if (columnName.equals("focusList")) {
						updateQuery.append(", CAL_SYSTEM = " + RawQuery.getSqlResolvedValueFrom(focusList) + ", CAL_LIST_TYPE_INT = " + getListType());
					} else if (columnName.equals("taskListGroupID")) {
						updateQuery.append(", CAL_PARENT_LIST_GROUP_UID = " + RawQuery.getSqlResolvedValueFrom(getTaskListGroupID()));
					} else if (columnName.equals("taskListGroupName")) {
						updateQuery.append(", CAL_PARENT_LIST_GROUP_NAME = " + RawQuery.getSqlResolvedValueFrom(getTaskListGroupName()));
					} else if (columnName.equals("notes"))
						updateQuery.append(", CAL_NOTES = " + RawQuery.getSqlResolvedValueFrom(getNotes()));
					else if (columnName.equals("title"))
						updateQuery.append(", CAL_TITLE = " + RawQuery.getSqlResolvedValueFrom(getTitle()));
					else if (columnName.equals("id"))
						updateQuery.append(", CAL_ID = " + RawQuery.getSqlResolvedValueFrom(getId()));
					else if (columnName.equals("outlookId"))
						updateQuery.append(", CAL_OUTLOOK_ID = " + RawQuery.getSqlResolvedValueFrom(getOutlookId()));
					else if (columnName.equals("webDavRev")) {
						updateQuery.append(", CAL_WEBDAV_REV = " + RawQuery.getSqlResolvedValueFrom(getWebDavRev()));
					} else if (columnName.equals("toodledoId"))
						updateQuery.append(", CAL_TOODLEDO_ID = " + RawQuery.getSqlResolvedValueFrom(getToodledoId()));
					else if (columnName.equals("caldavId"))
						updateQuery.append(", CAL_CALDAV_ID = " + RawQuery.getSqlResolvedValueFrom(getCaldavId()));
					else if (columnName.equals("calDAVUsesSyncToken")) {

						updateQuery.append(", CAL_CALDAV_USES_SYNC_TOKEN = " + (isCalDAVUsesSyncToken() ? 1 : 0));

					} else if (columnName.equals("calDAVImageManagedUID"))
						updateQuery.append(", CAL_CALDAV_IMAGE_MANAGED_UID = " + RawQuery.getSqlResolvedValueFrom(getCalDAVImageManagedUID()));
					else if (columnName.equals("calDAVAudioManagedUID"))
						updateQuery.append(", CAL_CALDAV_AUDIO_MANAGED_UID = " + RawQuery.getSqlResolvedValueFrom(getCalDAVAudioManagedUID()));
					else if (columnName.equals("caldavETag"))
						updateQuery.append(", CAL_CALDAV_ETAG = " + RawQuery.getSqlResolvedValueFrom(getCaldavETag()));
					else if (columnName.equals("calDAVETagAfterSync"))
						updateQuery.append(", CAL_CALDAV_AFTER_SYNC = " + RawQuery.getSqlResolvedValueFrom(getCalDAVETagAfterSync()));
					else if (columnName.equals("caldavPublishedURL"))
						updateQuery.append(", CAL_CALDAV_PUBLISHED_URL = " + RawQuery.getSqlResolvedValueFrom(getCaldavPublishedURL()));
					else if (columnName.equals("deleted"))
						updateQuery.append(", CAL_DELETED = " + (isDeleted() ? 1 : 0));
					else if (columnName.equals("modificationGUID"))
						updateQuery.append(", SYNCABLE_SYNC_MODGUID = " + RawQuery.getSqlResolvedValueFrom(getModificationGUID()));
					else if (columnName.equals("creationDate"))
						updateQuery.append(", CAL_CREATION_DATE = " + RawQuery.getSqlResolvedValueFrom(getCreationDate()));
					else if (columnName.equals("lastUsedDate"))
						updateQuery.append(", CAL_LAST_USED_DATE = " + RawQuery.getSqlResolvedValueFrom(getLastUsedDate()));
					else if (AppTools.isDebugLoggingEnabled()) {
						// A mapped property with no branch here is not written; with debug logging
						// on, it is reported.
						Log.e("LIST SAVE", "Modified column unhandled when saving task? " + columnName);
					}

				}

				// The match ignores case: both the stored CAL_ID and the uid are lowercased, so a
				// uid differing only in case still updates the row. An empty or null uid falls
				// back to getId().
				updateQuery.append(" WHERE LOWER(CAL_ID) = " + RawQuery.getSqlResolvedValueFrom(uid.toLowerCase()));

				if (AppTools.isDebugLoggingEnabled()) {
					Log.debug("LIST SAVE", updateQuery.toString());
				}

				insertQuery.replaceQuery(updateQuery.toString());
				// The UPDATE runs before postSave, so postSave sees the row already written.
				insertQuery.executeReadWrite(false);

				postSave(this);
			}

			return this;
		}
	}



}
