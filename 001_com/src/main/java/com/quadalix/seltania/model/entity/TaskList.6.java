package com.quadalix.seltania.model.entity;
import android.text.TextUtils;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.PostCreate;
import com.quadalix.SORM.annotations.PostLoad;
import com.quadalix.SORM.annotations.PostSave;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.SORM.annotations.PreDelete;
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import org.parceler.Parcel;

@Entity(
        requiresIncrementalSaveOnly = true,
        inheritance = true,
        table = "CALENDARS")
@Parcel(converter = ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable {

    @Column(name = "CAL_ID")
    @Index(name = "IDX_CAL_ID", unique = true)
    public String id = "";

    @Column(name = "CAL_SYSTEM", defaultValue = "0")
    @Index(name = "IDX_CAL_SYS")
    public boolean focusList = false;

    @Column(name = "CAL_TITLE")
    public String title = "";

    @Column(name = "CAL_EDITABLE", defaultValue = "1")
    public boolean editable = true;

    @Column(name = "CAL_SHOW_IN_ALL", defaultValue = "1")
    public boolean appearInAll = true;

    @Column(name = "CAL_SHOW_IN_TODAY", defaultValue = "1")
    public boolean appearInToday = true;

    @Column(name = "CAL_SHOW_IN_DONE", defaultValue = "1")
    public boolean appearInDone = true;

    @Column(name = "CAL_SORT_BY_INT", defaultValue = "1")
    public int sortBy = 1;

    @Column(name = "CAL_SORT_ORDER_INT", defaultValue = "0")
    public int sortOrder = 0;

    @Column(name = "CAL_DELETED")
    @Index(name = "IDX_CAL_DELETED")
    public boolean deleted = false;

    @Column(name = "CAL_HIDDEN", defaultValue = "0")
    @Index(name = "IDX_CAL_HIDDEN")
    public boolean hidden = false;

    @Column(name = "CAL_SECURED", defaultValue = "0")
    public boolean secured = false;

    @Column(name = "CAL_AUTOTWEET")
    public boolean autotweet = false;

    @Column(name = "CAL_SMART_SEARCH")
    public String smartSearch = "";

    @Column(name = "CAL_SMART_SEARCH_CALENDAR_UID")
    public String smartSearchCalUID = "";

    @Column(name = "CAL_SMART_SOUNDEX")
    public int smartSearchSoundex = 0;

    @Column(name = "CAL_TOODLEDO_ID")
    public String toodledoId = "";

    @Column(name = "CAL_WEBDAV_REV")
    public String webDavRev = "";

    @Column(name = "CAL_CALDAV_IS_SHARED")
    public boolean caldavIsShared = false;

    @Column(name = "CAL_CALDAV_IS_SHARED_OWNER")
    public boolean caldavIsSharedOwner = false;

    @Column(name = "CAL_CALDAV_IS_FAMILY")
    public boolean caldavIsFamilyShared = false;

    @Column(name = "CAL_SPECIAL_FOLDER", defaultValue = "0")
    public boolean specialFolder = false;

    @Column(name = "CAL_BIRTHDAY", defaultValue = "0")
    public boolean birthday = false;

    @Column(name = "CAL_ANNIVERSARY", defaultValue = "0")
    public boolean anniversary = false;

    @Column(name = "CAL_SMART_RANGE_EXC_SCHED", defaultValue = "0")
    public boolean smartRangeExcludesScheduled = false;

    @Column(name = "CAL_SKIP_FROM_SYNC")
    @Index(name = "IDX_CAL_SKIPFROMSYNC")
    public boolean skipFromSync = false;

    // Focus Mode is for list; synced inverted as "isshowingall"
    @Column(name = "CAL_IS_FOCUSED", defaultValue = "0")
    public boolean inFocusMode = false;

    @Column(name = "CAL_EXCLUDE_COMPLETED", defaultValue = "0")
    public boolean excludeCompleted = false;

    @Column(name = "CAL_COMBINE_VIEWLIST", defaultValue = "0")
    public boolean combineViewList = false;

    @Column(name = "CAL_PARENT_LIST_GROUP_UID")
    public String taskListGroupID = "";

    @Column(name = "CAL_PARENT_LIST_GROUP_NAME")
    public String taskListGroupName = "";

    @Column(name = "CAL_IS_EXPANDED", defaultValue = "0")
    public boolean expanded = false;

    @Column(name = "CAL_IS_ARCHIVED", defaultValue = "0")
    public boolean archived = false;

    @Column(name = "CAL_CALDAV_USES_SYNC_TOKEN", defaultValue = "0")
    public boolean calDAVUsesSyncToken = false;

    private transient int lastUndoneCountValue = -1;

    private transient int lastOverdueCountValue = -1;

    private transient int lastDueTodayCountValue = -1;

    private transient boolean didLoadCounters = false;

    private transient boolean loadingCounters = false;
    private transient boolean isSmartList = false;
    private transient boolean checkedIsSmartList = false;

    public String getSmartSearch() {
        return smartSearch == null? "" : smartSearch;
    }

    public String getSmartSearchCalUID() {
        return smartSearchCalUID == null? "" : smartSearchCalUID;
    }

    public int getSmartSearchSoundex() {
        return smartSearchSoundex;
    }

    public int getSolidColor() {
        return getColor();  // Lists Have Solid Colours Only
    }

    public int getSortBy() {
        return sortBy;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Builds the flat key/value dictionary that represents this list for sync. Booleans are
     * written as "1"/"0" and numbers as strings. Optional string keys are left out entirely when
     * empty, rather than sent as "".
     */
    @Override
    public NSMutableDictionary getSyncableProperties() {
        NSMutableDictionary plObj = new NSMutableDictionary();

        plObj.put("entity", "calendar");
        plObj.put("uid", getId());
        // The sync dictionary always carries a title, falling back to a fixed placeholder.
        if (getTitle() != null)
            plObj.put("title", getTitle());
         else
            plObj.put("title", "NO NAME");
        plObj.put("type", "CalCalendarTypeLocal");

        // Note the inversion: an editable list is sent as readonly "0".
        plObj.put("readonly", isEditable() ? "0" : "1");
        // Locale.ENGLISH keeps the digits and separators the same on every device locale, so the
        // peer can parse them.
        plObj.put("status", String.format(Locale.ENGLISH, "%d", getSyncStatus()));

        plObj.put("deleted", isDeleted()? "1" : "0");

        // The sync format carries the modification time in whole seconds, so the milliseconds are
        // dropped; 1700000000123 becomes "1700000000".
        plObj.put("datestamp", String.format(Locale.ENGLISH, "%d", (getLastModified() / 1000)));
        plObj.put("datestampnorm", String.format(Locale.ENGLISH, "%d",TimeUtils.normalizeDate(TimeUtils.getLocalTimeZone(), getLastModified(), true)));
        // Each channel is scaled from 0–255 to 0.0–1.0 and written with a dot decimal separator;
        // 255,128,0 becomes "1.000000,0.501961,0.000000".
        plObj.put("color", String.format(Locale.ENGLISH, "%f,%f,%f", getRedColor() / 255.0, getGreenColor() / 255.0, getBlueColor() / 255.0));
        if (getNotes() != null && getNotes().length() > 0)
            plObj.put("notes", getNotes());
        if (getTaskListGroupID() != null && getTaskListGroupID().length() > 0)
            plObj.put("parentuid", getTaskListGroupID());
        if (getTaskListGroupName() != null && getTaskListGroupName().length() > 0)
            plObj.put("parentname", getTaskListGroupName());

        plObj.put("hidden", isHidden() ? "1" : "0");
        plObj.put("isarchived", isArchived() ? "1" : "0");
        plObj.put("position", String.format(Locale.ENGLISH, "%d", getDisplayOrder()));
        // The flag is sent inverted, so a list in focus mode goes out as "isshowingall" = "0".
        plObj.put("isshowingall", isInFocusMode() ? "0" : "1");
        plObj.put("sortorder", String.format(Locale.ENGLISH, "%d", getSortOrder()));
        plObj.put("sortfield", String.format(Locale.ENGLISH, "%d", getSortBy()));

        plObj.put("canshowinall", isAppearInAll() ? "1" : "0");
        plObj.put("excludecompleted", isExcludeCompleted() ? "1" : "0");
        plObj.put("combinelist", isCombineViewList() ? "1" : "0");
        plObj.put("canshowindone", isAppearInDone() ? "1" : "0");
        plObj.put("canshowintoday", isAppearInToday() ? "1" : "0");

        if (getOutlookId() != null && getOutlookId().length() > 0)
            plObj.put("outlookuid", getOutlookId());
        if (getToodledoId() != null && getToodledoId().length() > 0)
            plObj.put("toodledouid", getToodledoId());
        if (getCaldavId() != null && getCaldavId().length() > 0)
            plObj.put("mobilemeuid", getCaldavId());
        if (getCaldavETag() != null && getCaldavETag().length() > 0)
            plObj.put("mobilemeetag", getCaldavETag());
        if (getCalDAVSyncToken() != null && getCalDAVSyncToken().length() > 0)
            plObj.put("mobilemesynctoken", getCalDAVSyncToken());
        if (getCalDAVImageManagedUID() != null && getCalDAVImageManagedUID().length() > 0)
            plObj.put("caldavimagemanageuid", getCalDAVImageManagedUID());
        if (getCalDAVAudioManagedUID() != null && getCalDAVAudioManagedUID().length() > 0)
            plObj.put("caldavaudiomanageuid", getCalDAVAudioManagedUID());
        if (getCalDAVETagAfterSync() != null && getCalDAVETagAfterSync().length() > 0)
            plObj.put("mobilemeetagafter", getCalDAVETagAfterSync());
        if (getCaldavPublishedURL() != null && getCaldavPublishedURL().length() > 0)
            plObj.put("mobilemepublishurl", getCaldavPublishedURL());

        plObj.put("mobilemeisshared", isCaldavIsShared() ? "1" : "0");
        plObj.put("mobilemeissharedowner", isCaldavIsSharedOwner() ? "1" : "0");
        plObj.put("supportsnonvtodos", doesCaldavSupportsOtherThanTodos() ? "1" : "0");
        plObj.put("specialfolder", isSpecialFolder() ? "1" : "0");
        plObj.put("isbirth", isBirthday() ? "1" : "0");
        plObj.put("isanniversary", isAnniversary() ? "1" : "0");
        plObj.put("autotweet", isAutotweet() ? "1" : "0");
        plObj.put("starred", SystemListUtils.isStarredList(this) ? "1" : "0");

        plObj.put("expanded", isExpanded() ? "1" : "0");


        plObj.put("isscheduled", SystemListUtils.isScheduledList(this) ? "1" : "0");
        plObj.put("isallcal", SystemListUtils.isAllList(this) ? "1" : "0");
        plObj.put("isinboxcal", SystemListUtils.isInboxList(this) ? "1" : "0");
        plObj.put("istodaycal", SystemListUtils.isTodayList(this) ? "1" : "0");
        plObj.put("donecal", SystemListUtils.isDoneList(this) ? "1" : "0");
        plObj.put("issmartcalendar", isSmartList() ? "1" : "0");

        if (getSmartSearch() != null && getSmartSearch().length() > 0)
            plObj.put("smartsearch", getSmartSearch());

        if (getSmartSearchCalUID() != null && getSmartSearchCalUID().length() > 0)
            plObj.put("smartsearchcaluid", getSmartSearchCalUID());

        if (getFocusFilterString() != null && getFocusFilterString().length() > 0)
            plObj.put("focusfilterstring", getFocusFilterString());

        plObj.put("smartsearchusesoundex", String.format(Locale.ENGLISH, "%d", getSmartSearchSoundex()));
        // Ranges above 99 are stored in milliseconds and synced in seconds
        plObj.put("smartrangefrom", String.format(Locale.ENGLISH, "%d", getSmartRangeFrom() > 99? (getSmartRangeFrom() / 1000) : getSmartRangeFrom()));
        plObj.put("smartrangeto", String.format(Locale.ENGLISH, "%d", getSmartRangeTo() > 99? (getSmartRangeTo() / 1000) : getSmartRangeTo()));
        plObj.put("smartrangeexcludesstart", isSmartRangeExcludesScheduled()? "1" : "0");

        return plObj;
    }

    @Override
    public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String DAVFileName, TodoDAO todoDAO) {
        WebDAVFileContents fileContents = new WebDAVFileContents();
        WebDAVFileMetaData metaData = new WebDAVFileMetaData();

        metaData.uid = new NSString(getId());
        metaData.fileName = new NSString(DAVFileName);
        metaData.type = new NSString("col");

        fileContents.properties = getSyncableProperties();

        fileContents.metaData = metaData;
        return fileContents;
    }

    public String getTaskListGroupID() {
        return taskListGroupID == null? "" : taskListGroupID;
    }

    public String getTaskListGroupName() {
        return taskListGroupName == null? "" : taskListGroupName;
    }

    public String getTitle() {
        return title == null? "" : title;
    }

    public String getToodledoId() {
        return toodledoId == null? "" : toodledoId;
    }

    public String getWebDavRev() {
        return webDavRev == null? "" : webDavRev;
    }

    @Override
    public int hashCode() {
        // Hashing uses only the id, which onCreate fills with a GUID when it is empty; the id must
        // not change while the object sits in a hash-based collection.
        return id.hashCode();
    }

    public boolean isAnniversary() {
        return anniversary;
    }

    public boolean isAppearInAll() {
        return appearInAll;
    }

    public boolean isAppearInDone() {
        return appearInDone;
    }

    public boolean isAppearInToday() {
        return appearInToday;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isAutotweet() {
        return autotweet;
    }

    public boolean isBirthday() {
        return birthday;
    }

    public boolean isCalDAVUsesSyncToken() {
        return calDAVUsesSyncToken;
    }

    public boolean isCaldavIsFamilyShared() {
        return caldavIsFamilyShared;
    }

    public boolean isCaldavIsShared() {
        return caldavIsShared;
    }

    public boolean isCaldavIsSharedOwner() {
        return caldavIsSharedOwner;
    }

    public boolean isColorDark(boolean addAlpha) {
        return isColorDark(getRedColor(), getGreenColor(), getBlueColor(), addAlpha);
    }

    public boolean isCombineViewList() {
        return combineViewList;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isExcludeCompleted() {
        return excludeCompleted;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isFocusList() {
        return focusList;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isInFocusMode() {
        return inFocusMode;
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isSkipFromSync() {
        return skipFromSync;
    }

    /**
     * The result is cached on first call and never recomputed, so later changes to the smart
     * search or range fields leave this value unchanged for the life of the object.
     */
    public boolean isSmartList() {
        if (!checkedIsSmartList) {
            checkedIsSmartList = true;
            // A list counts as smart when it has a search string or either range bound is
            // non-zero; an empty or null search string alone does not make it smart.
            if ((!TextUtils.isEmpty(smartSearch)) ||
                (getSmartRangeFrom() != 0) ||
                (getSmartRangeTo() != 0))
                isSmartList = true;
        }

        return isSmartList;
    }

    public boolean isSmartRangeExcludesScheduled() {
        return smartRangeExcludesScheduled;
    }

    public boolean isSpecialFolder() {
        return specialFolder;
    }

    @PreCreate
    public void onCreate(TaskList me) {
        me.setInitializing(true);
        me.setSkipTrackingDeltaChanges(true);

        // This checks this object's id field but assigns through me; the two are expected to be
        // the same instance.
        if ((id == null) || (id.length() == 0))
            me.setId(StringUtils.generateGUID());

        // 6406192800000L is treated as the not-yet-set value for both dates; only that exact value
        // is replaced with the current time.
        if (me.getCreationDate() == 6406192800000L)
            me.setCreationDate(TimeUtils.currentTimeMillis());

        if (me.getLastModified() == 6406192800000L)
            me.setLastModified(TimeUtils.currentTimeMillis());

        // A fresh modification GUID is assigned on every create, even when the id was supplied.
        me.setModificationGUID(StringUtils.generateGUID());
        me.setInitializing(false);
        me.setSkipTrackingDeltaChanges(false);
    }

    /**
     * Any count of -1 marks the set as incomplete, so didLoadCounters is true only when all three
     * values are real.
     */
    public void overwriteCounts(int unfinishedCount, int overdueCount, int dueTodayCount) {
        lastUndoneCountValue = unfinishedCount;
        lastOverdueCountValue = overdueCount;
        lastDueTodayCountValue = dueTodayCount;
        // Clearing loadingCounters happens unconditionally, even when the counts are left
        // incomplete.
        loadingCounters = false;

        if ((lastUndoneCountValue != -1) && (lastOverdueCountValue != -1) && (lastDueTodayCountValue != -1))
            didLoadCounters = true;
        else
            didLoadCounters = false;
    }

    @PostCreate
    public void postCreate(TaskList me) {
        // A newly created row is reset the same way as after a save.
        postSave(me);
    }

    @PostLoad
    public void postLoad(TaskList me) {
        // This undoes the suspension started in preLoad, so values set from the row during loading
        // are not seen as modifications.
        me.setInitializing(false);
        me.setSkipTrackingDeltaChanges(false);
        // A freshly loaded list starts clean.
        me.setNotDirty();
    }

    @PostSave
    public void postSave(TaskList me) {
        // The modified-column list is cleared only after the write, so preSave can still append to
        // it for the save in progress.
        me.resetModifiedColumns();
        me.setSkipTrackingDeltaChanges(false);
        me.setNotDirty();
        me.setTemporary(false);
    }

    @PreDelete
    public void preDelete(TaskList list) {
        if (Log.debugEnabled) {
            // The stack is inspected only when debug logging is on, to log which caller requested
            // the delete.
            String method_name = new Throwable().fillInStackTrace().getStackTrace()[1].getMethodName();
            String className = new Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
            Log.d("DEBUG", "PRE DELETE LIST Called by: " + method_name + "  Class: " + className);
        }
    }

    @PreLoad
    public void preLoad(TaskList me) {
        me.setInitializing(true);
        me.setSkipTrackingDeltaChanges(true);
    }

    @PreSave
    public boolean preSave(List<String> modifiedColumns) throws Throwable {
        if (Log.debugEnabled)
            Log.d("DEBUG", "PRESAVE LIST: " + getTitle());

        // Tracking is turned off so that setting the GUID and timestamp below does not itself mark
        // further changes.
        setInitializing(true);
        setSkipTrackingDeltaChanges(true);

        // During sync the incoming modification GUID is kept; outside sync every save gets a new
        // one. Column names are added only once.
        if (!TodoDAO.isSyncInProgress()) {
            setModificationGUID(StringUtils.generateGUID());
            if ((modifiedColumns != null) && !modifiedColumns.contains("modificationGUID"))
                modifiedColumns.add("modificationGUID");
        }

        // The modification time is bumped only for real changes, which keeps a save with no edits
        // from looking newer to sync.
        if (isDirty()) {
            setLastModified(TimeUtils.currentTimeMillis());
            if ((modifiedColumns != null) && !modifiedColumns.contains("lastModified"))
                modifiedColumns.add("lastModified");
        }

        if (Log.debugEnabled)
            Log.d("DEBUG", "............ PreSave list returning isdirty: " + isDirty() + "  Title: " + getTitle());

        // Tracking must be re-enabled before returning, or later edits to this object would go
        // unrecorded.
        setSkipTrackingDeltaChanges(false);
        setInitializing(false);

        setTemporary(false);
        return isDirty();
    }

}
