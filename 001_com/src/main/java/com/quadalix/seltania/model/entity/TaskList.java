/*
 * Maps a task list to the CALENDARS table and holds its display settings, colour, sync identifiers
 * and smart-search parameters. Setters record each change under a string key through
 * markDBColumnAsModified. save turns those keys into property names, lets preSave add the
 * modification GUID and timestamp, and writes one hand-built UPDATE; a row without a primary key
 * goes through EntityManager.save instead. Static helpers cut a search string into its type:,
 * tags:, locations: and groups: clauses and turn the token lists into SQL conditions over the task
 * alias m. Sync code converts the list to and from a property-list dictionary, and transient
 * fields cache per-list task counts.
 */
package com.quadalix.seltania.model.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.OnUpgrade;
import com.quadalix.SORM.annotations.PostCreate;
import com.quadalix.SORM.annotations.PostLoad;
import com.quadalix.SORM.annotations.PostSave;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.SORM.annotations.PreDelete;
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.SORM.core.query.RawQuery;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventDatabaseUpgraded;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import org.joda.time.LocalTime;
import org.parceler.Parcel;


/**
 * The entity flags ask the ORM for inheritance and incremental saves, and save(String, boolean,
 * EntityManager) writes only the columns whose keys were marked since the last save. Java
 * serialization leaves out the transient fields declared below, so a deserialized copy starts with
 * its counters and caches at their initial values.
 */
@Entity(table = "CALENDARS", inheritance = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable {
    /**
     * Each kCalEntity value is the literal key a setter passes to markDBColumnAsModified; for
     * example setHidden marks "12", the value of kCalEntityIsHidden. save maps each key back to
     * one or more property names, and some keys cover several properties: "10" covers all three
     * colour channels and "32" five CalDAV sharing fields. The methods spell out the literals
     * rather than use these constants, so changing a value here does not reach them.
     */
    public final static transient String kCalEntityAutoTweet = "36";
    public final static transient String kCalEntityCALDAVIsFamilyShared = "60";
    public final static transient String kCalEntityCalDAVAudioManagedUID = "29";
    public final static transient String kCalEntityCalDAVETag = "25";
    public final static transient String kCalEntityCalDAVETagAfterSync = "30";
    public final static transient String kCalEntityCalDAVImageManagedUID = "28";
    public final static transient String kCalEntityCalDAVIsShared = "32";
    public final static transient String kCalEntityCalDAVPublishedURL = "31";
    public final static transient String kCalEntityCalDAVSyncToken = "27";
    public final static transient String kCalEntityCalDAVUID = "26";
    public final static transient String kCalEntityCalDAVUsesSyncToken = "58";
    public final static transient String kCalEntityCanBeRestored = "57";
    public final static transient String kCalEntityCanShowInAll = "17";
    public final static transient String kCalEntityCanShowInDone = "20";
    public final static transient String kCalEntityCanShowInToday = "21";
    public final static transient String kCalEntityColor = "10";
    public final static transient String kCalEntityCombineViewList = "19";
    public final static transient String kCalEntityCreationDate = "62";
    public final static transient String kCalEntityExcludeCompleted = "18";
    public final static transient String kCalEntityFocusFilterString = "48";
    public final static transient String kCalEntityIsAllCal = "40";
    public final static transient String kCalEntityIsAnniversaryList = "35";
    public final static transient String kCalEntityIsArchived = "51";
    public final static transient String kCalEntityIsBirthdayList = "34";
    public final static transient String kCalEntityIsDeleted = "7";
    public final static transient String kCalEntityIsEditable = "4";
    public final static transient String kCalEntityIsExpanded = "38";
    public final static transient String kCalEntityIsFocusDoneList = "43";
    public final static transient String kCalEntityIsHidden = "12";
    public final static transient String kCalEntityIsInboxCal = "41";
    public final static transient String kCalEntityIsReadOnly = "5";
    public final static transient String kCalEntityIsScheduled = "39";
    public final static transient String kCalEntityIsShowingInAll = "14";
    public final static transient String kCalEntityIsSmartList = "44";
    public final static transient String kCalEntityIsSpecialFolder = "33";
    public final static transient String kCalEntityIsStarred = "37";
    public final static transient String kCalEntityIsTodayCal = "42";
    public final static transient String kCalEntityLastUsedDate = "63";
    public final static transient String kCalEntityListType = "61";
    public final static transient String kCalEntityMobileMeUID = "24";
    public final static transient String kCalEntityNotSyncing = "54";
    public final static transient String kCalEntityNotes = "11";
    public final static transient String kCalEntityOldTitle = "2";
    public final static transient String kCalEntityOutlookUID = "22";
    public final static transient String kCalEntityParentGroupName = "53";
    public final static transient String kCalEntityParentGroupUID = "52";
    public final static transient String kCalEntityPassword = "55";
    public final static transient String kCalEntityPosition = "13";
    public final static transient String kCalEntitySmartRangeExcludesScheduled = "59";
    public final static transient String kCalEntitySmartRangeFrom = "49";
    public final static transient String kCalEntitySmartRangeTo = "50";
    public final static transient String kCalEntitySmartSearchListUID = "47";
    public final static transient String kCalEntitySmartSearchText = "45";
    public final static transient String kCalEntitySmartSearchUsesSoundex = "46";
    public final static transient String kCalEntitySortField = "16";
    public final static transient String kCalEntitySortOrder = "15";
    public final static transient String kCalEntityTitle = "1";
    public final static transient String kCalEntityToodledoUID = "23";
    public final static transient String kCalEntityType = "3";
    public final static transient String kCalEntityUID = "0";
    public final static transient String kCalEntityWebDAVRev = "56";
    /**
     * Key names of the property-list dictionary exchanged during sync. getSyncableProperties and
     * setFromSyncableProperties spell out the same literals instead of using these constants, so
     * the keys on the wire stay as they are even if a value here changes. Some names are only
     * written, such as "isallcal", and some only read, such as "caldavowneremail".
     */
    public final static transient String kCalSyncableAny = "any";
    public final static transient String kCalSyncableAutoTweet = "autotweet";
    public final static transient String kCalSyncableCalDAVAudioManagedUID = "caldavaudiomanageuid";
    public final static transient String kCalSyncableCalDAVDoesSupportOtherThanTodos = "supportsnonvtodos";
    public final static transient String kCalSyncableCalDAVETag = "mobilemeetag";
    public final static transient String kCalSyncableCalDAVETagAfterSync = "mobilemeetagafter";
    public final static transient String kCalSyncableCalDAVImageManagedUID = "caldavimagemanageuid";
    public final static transient String kCalSyncableCalDAVIsShared = "mobilemeisshared";
    public final static transient String kCalSyncableCalDAVIsSharedOwner = "mobilemeissharedowner";
    public final static transient String kCalSyncableCalDAVOwnerEmail = "caldavowneremail";
    public final static transient String kCalSyncableCalDAVPublishedURL = "mobilemepublishurl";
    public final static transient String kCalSyncableCalDAVSyncToken = "mobilemesynctoken";
    public final static transient String kCalSyncableCalDAVUID = "caldavuid";
    public final static transient String kCalSyncableCalDAVUsesSyncToken = "caldavusestoken";
    public final static transient String kCalSyncableCanBeRestored = "restorable";
    public final static transient String kCalSyncableCanShowInAll = "canshowinall";
    public final static transient String kCalSyncableCanShowInDone = "canshowindone";
    public final static transient String kCalSyncableCanShowInToday = "canshowintoday";
    public final static transient String kCalSyncableColor = "color";
    public final static transient String kCalSyncableCombineViewList = "combinelist";
    public final static transient String kCalSyncableExcludeCompleted = "excludecompleted";
    public final static transient String kCalSyncableFocusFilterString = "focusfilterstring";
    public final static transient String kCalSyncableIsAllCal = "isallcal";
    public final static transient String kCalSyncableIsAnniversaryList = "isanniversary";
    public final static transient String kCalSyncableIsArchived = "isarchived";
    public final static transient String kCalSyncableIsBirthdayList = "isbirth";
    public final static transient String kCalSyncableIsCalendarViewTab = "calendarview";
    public final static transient String kCalSyncableIsDeleted = "deleted";
    public final static transient String kCalSyncableIsDoneList = "donecal";
    public final static transient String kCalSyncableIsEditable = "editable";
    public final static transient String kCalSyncableIsExpanded = "expanded";
    public final static transient String kCalSyncableIsHidden = "hidden";
    public final static transient String kCalSyncableIsInboxCal = "isinboxcal";
    public final static transient String kCalSyncableIsReadOnly = "readonly";
    public final static transient String kCalSyncableIsScheduled = "isscheduled";
    public final static transient String kCalSyncableIsShowingAll = "isshowingall";
    public final static transient String kCalSyncableIsSmartList = "issmartcalendar";
    public final static transient String kCalSyncableIsSpecialFolder = "specialfolder";
    public final static transient String kCalSyncableIsStarred = "starred";
    public final static transient String kCalSyncableIsTodayCal = "istodaycal";
    public final static transient String kCalSyncableMobileMeUID = "mobilemeuid";
    public final static transient String kCalSyncableModifiedDate = "datestamp";
    public final static transient String kCalSyncableModifiedDate1970 = "datestampnorm";
    public final static transient String kCalSyncableNotSyncing = "notsyncing";
    public final static transient String kCalSyncableNotes = "notes";
    public final static transient String kCalSyncableOldTitle = "oldtitle";
    public final static transient String kCalSyncableOutlookUID = "outlookuid";
    public final static transient String kCalSyncableParentGroupName = "parentname";
    public final static transient String kCalSyncableParentGroupUID = "parentuid";
    public final static transient String kCalSyncablePassword = "password";
    public final static transient String kCalSyncablePosition = "position";
    public final static transient String kCalSyncableSmartRangeExcludesScheduled = "smartrangeexcludesstart";
    public final static transient String kCalSyncableSmartRangeFrom = "smartrangefrom";
    public final static transient String kCalSyncableSmartRangeTo = "smartrangeto";
    public final static transient String kCalSyncableSmartSearchListUID = "smartsearchcaluid";
    public final static transient String kCalSyncableSmartSearchText = "smartsearch";
    public final static transient String kCalSyncableSmartSearchUsesSoundex = "smartsearchusesoundex";
    public final static transient String kCalSyncableSortField = "sortfield";
    public final static transient String kCalSyncableSortOrder = "sortorder";
    public final static transient String kCalSyncableSyncStatus = "status";
    public final static transient String kCalSyncableTitle = "title";
    public final static transient String kCalSyncableToodledoUID = "toodledouid";
    public final static transient String kCalSyncableType = "type";
    public final static transient String kCalSyncableUID = "uid";
    public final static transient String kCalSyncableWebDAVRev = "webdavrev";

    public static final transient long serialVersionUID = 1L;

    /**
     * Database primary key. save treats a value of 0 or less as a row not yet stored and hands the
     * whole object to EntityManager.save; any larger value selects the column-by-column UPDATE
     * path.
     */
    @Column(name = "PK")
    @Id
    public long pk;

    /**
     * The unique index means two lists may not share an id. The empty default must be replaced
     * before a second new list is saved.
     * The id has a unique index; equals compares lists by this id.
     * The list id is unique across rows through IDX_CAL_ID.
     */
    @Column(name = "CAL_ID")
    @Index(name = "IDX_CAL_ID", unique = true)
    public String id = "";

    /**
     * Stored in CAL_SYSTEM. setFocusList marks key "43", which save expands to both focusList and
     * listType, so an update writes CAL_SYSTEM and CAL_LIST_TYPE_INT together.
     */
    @Column(name = "CAL_SYSTEM", defaultValue = "0")
    @Index(name = "IDX_CAL_SYS")
    public boolean focusList = false;

    @Column(name = "CAL_NOTES")
    public String notes = "";

    /**
     * Sent as "title" in the sync dictionary. setTitle ignores a change of letter case, or
     * emptying an already empty title, unless the list is initializing.
     */
    @Column(name = "CAL_TITLE")
    public String title = "";

    /**
     * Sent inverted as "readonly". setFromSyncableProperties sets it to true on every incoming
     * dictionary, whatever that dictionary holds.
     */
    @Column(name = "CAL_EDITABLE", defaultValue = "1")
    public boolean editable = true;

    /**
     * Written to CAL_VINDEX and synced as "position". The copy constructor gives a clone the
     * source's value plus one, so the clone sorts right after the source.
     */
    @Column(name = "CAL_VINDEX")
    public int displayOrder = 0;

    /**
     * This flag and the two below are synced as "canshowinall", "canshowintoday" and
     * "canshowindone"; each keeps its current value when the incoming dictionary lacks its key.
     */
    @Column(name = "CAL_SHOW_IN_ALL", defaultValue = "1")
    public boolean appearInAll = true;

    @Column(name = "CAL_SHOW_IN_TODAY", defaultValue = "1")
    public boolean appearInToday = true;

    @Column(name = "CAL_SHOW_IN_DONE", defaultValue = "1")
    public boolean appearInDone = true;

    /**
     * Synced as the decimal strings "sortfield" and, for sortOrder, "sortorder"; an incoming
     * dictionary without those keys leaves both values as they are.
     */
    @Column(name = "CAL_SORT_BY_INT", defaultValue = "1")
    public int sortBy = 1;

    @Column(name = "CAL_SORT_ORDER_INT", defaultValue = "0")
    public int sortOrder = 0;

    /**
     * Indexed and sent as "deleted" with "1" or "0". setFromSyncableProperties never reads that
     * key, so an incoming dictionary does not change this flag.
     */
    @Column(name = "CAL_DELETED")
    @Index(name = "IDX_CAL_DELETED")
    public boolean deleted = false;

    /**
     * The same constant seeds lastUsedDate. A list that never had either value set carries it in
     * both columns.
     * The default date is a fixed far-future timestamp in milliseconds.
     */
    @Column(name = "CAL_CREATION_DATE")
    public long creationDate = TimeUtils.NO_DATE_MILLIS;

    /**
     * Hidden lists are left out when a groups: search collects list ids. An incoming dictionary
     * without "hidden" resets this to false.
     */
    @Column(name = "CAL_HIDDEN", defaultValue = "0")
    @Index(name = "IDX_CAL_HIDDEN")
    public boolean hidden = false;

    /**
     * setSecured and setSecret both mark key "55" (kCalEntityPassword), which save expands to
     * secured and secret; the secured branch then writes CAL_SECURED and CAL_PASSWORD in the same
     * statement.
     */
    @Column(name = "CAL_SECURED", defaultValue = "0")
    public boolean secured = false;

    @Column(name = "CAL_PASSWORD")
    public String secret = "";

    @Column(name = "CAL_AUTOTWEET")
    public boolean autotweet = false;

    // Smart Lists Stuff
    @Column(name = "CAL_SMART_SEARCH")
    public String smartSearch = "";

    /**
     * Synced as "smartsearchcaluid". It is set to null when that key is absent from an incoming
     * dictionary, and the getter turns null back into an empty string.
     */
    @Column(name = "CAL_SMART_SEARCH_CALENDAR_UID")
    public String smartSearchCalUID = "";

    /**
     * Sent as a decimal string. Incoming values go through boolValue, so anything read as true is
     * stored as 1 and everything else as 0.
     */
    @Column(name = "CAL_SMART_SOUNDEX")
    public int smartSearchSoundex = 0;

    // Toodledo Stuff
    @Column(name = "CAL_TOODLEDO_ID")
    public String toodledoId = "";

    /**
     * Sent and received under "mobilemeuid", not under the "caldavuid" constant. A dictionary
     * without that key sets the field to null, which getCaldavId turns back into an empty string.
     */
    @Column(name = "CAL_CALDAV_ID")
    public String caldavId = "";

    // WebDAV Stuff
    @Column(name = "CAL_WEBDAV_REV")
    public String webDavRev = "";

    /**
     * Synced as "mobilemeetag". This field, calDAVETagAfterSync ("mobilemeetagafter") and
     * calDAVSyncToken ("mobilemesynctoken") are all set to null when their key is absent from an
     * incoming dictionary.
     */
    @Column(name = "CAL_CALDAV_ETAG")
    public String caldavETag = "";

    /**
     * Marked under key "32" (kCalEntityCalDAVIsShared), which four more setters share; save
     * expands the key to all five sharing properties, so they are always written together.
     */
    @Column(name = "CAL_CALDAV_IS_SHARED")
    public boolean caldavIsShared = false;

    @Column(name = "CAL_CALDAV_IS_SHARED_OWNER")
    public boolean caldavIsSharedOwner = false;

    /**
     * Written to CAL_CALDAV_SUPPORTS_NON_VTODOS inside the caldavIsShared branch of save rather
     * than through a branch of its own; synced as "supportsnonvtodos".
     */
    @Column(name = "CAL_CALDAV_SUPPORTS_NON_VTODOS")
    public boolean caldavSupportsOtherThanTodos = false;

    /**
     * Read from "caldavowneremail" and set to an empty string when that key is absent. Its setter
     * ignores a change of letter case unless the list is initializing.
     */
    @Column(name = "CAL_CALDAV_OWNER_EMAIL")
    public String caldavOwnerEmail = "";

    @Column(name = "CAL_CALDAV_PUBLISHED_URL")
    public String caldavPublishedURL = "";

    /**
     * Neither sent nor read by the sync dictionary code. save writes it together with
     * caldavIsShared whenever key "32" has been marked.
     */
    @Column(name = "CAL_CALDAV_IS_FAMILY")
    public boolean caldavIsFamilyShared = false;

    // Outlook Stuff
    @Column(name = "CAL_OUTLOOK_ID")
    public String outlookId = "";

    /**
     * The colour is kept as three separate channel columns. buildRgbColor combines them, so each
     * channel is expected to lie within 0 to 255.
     * Color components are kept as separate ints; setRedColor and setGreenColor share the
     * modified-column key "10" and reset cachedColor so the combined color is rebuilt.
     */
    @Column(name = "CAL_COLOR_R")
    public int redColor;

    @Column(name = "CAL_COLOR_G")
    public int greenColor;

    @Column(name = "CAL_COLOR_B")
    public int blueColor;

    /**
     * This flag, birthday and anniversary are synced as "specialfolder", "isbirth" and
     * "isanniversary", and each keeps its value when the incoming key is absent.
     */
    @Column(name = "CAL_SPECIAL_FOLDER", defaultValue = "0")
    public boolean specialFolder = false;

    @Column(name = "CAL_BIRTHDAY", defaultValue = "0")
    public boolean birthday = false;

    @Column(name = "CAL_ANNIVERSARY", defaultValue = "0")
    public boolean anniversary = false;

    // Smart Lists Ranges
    @Column(name = "CAL_SMART_RANGE_FROM", defaultValue = "0")
    public long smartRangeFrom = 0;

    /**
     * Either range bound being non-zero makes isSmartList true. Worked case: a stored 1500000 is
     * sent as 1500, and an incoming 1500 becomes 1500000 again, while a small value such as 7
     * passes through both ways unchanged.
     */
    @Column(name = "CAL_SMART_RANGE_TO", defaultValue = "0")
    public long smartRangeTo = 0;

    /**
     * Synced as "smartrangeexcludesstart", applied only when that key is present.
     */
    @Column(name = "CAL_SMART_RANGE_EXC_SCHED", defaultValue = "0")
    public boolean smartRangeExcludesScheduled = false;

    /**
     * Indexed and marked under key "54" (kCalEntityNotSyncing). It is neither sent nor read by the
     * sync dictionary code shown here.
     */
    @Column(name = "CAL_SKIP_FROM_SYNC")
    @Index(name = "IDX_CAL_SKIPFROMSYNC")
    public boolean skipFromSync = false;

    // Focus Mode is for list; synced inverted as "isshowingall"
    @Column(name = "CAL_IS_FOCUSED", defaultValue = "0")
    public boolean inFocusMode = false;

    /**
     * The field and the column both default to "0", which setFocusFilterString treats as a
     * non-empty value in its equality guard. Sent as "focusfilterstring" and read only when
     * present.
     */
    @Column(name = "CAL_FOCUS_FILTER_STRING", defaultValue = "0")
    public String focusFilterString = "0";

    @Column(name = "CAL_EXCLUDE_COMPLETED", defaultValue = "0")
    public boolean excludeCompleted = false;

    @Column(name = "CAL_COMBINE_VIEWLIST", defaultValue = "0")
    public boolean combineViewList = false;

    /**
     * Indexed. save returns at once without writing for list types 7, 8 and 9, and an incoming
     * "isinboxcal" of 1 sets type 6. setListType marks "61", which save expands to listType plus
     * focusList.
     */
    @Column(name = "CAL_LIST_TYPE_INT", defaultValue = "0")
    @Index(name = "IDX_CAL_LIST_TYPE_INT")
    public int listType = 0;

    // Task List Groups
    @Column(name = "CAL_PARENT_LIST_GROUP_UID")
    public String taskListGroupID = "";

    /**
     * The group id and name are sent as "parentuid" and "parentname" only when non-empty, and an
     * incoming dictionary without them leaves both as they are.
     */
    @Column(name = "CAL_PARENT_LIST_GROUP_NAME")
    public String taskListGroupName = "";

    /**
     * An incoming dictionary without "expanded" sets this to false.
     */
    @Column(name = "CAL_IS_EXPANDED", defaultValue = "0")
    public boolean expanded = false;

    /**
     * Archived lists are skipped when a groups: search gathers list ids. A dictionary without
     * "isarchived" resets this to false.
     */
    @Column(name = "CAL_IS_ARCHIVED", defaultValue = "0")
    public boolean archived = false;

    @Column(name = "CAL_CALDAV_AFTER_SYNC")
    public String calDAVETagAfterSync = "";

    @Column(name = "CAL_CALDAV_SYNC_TOKEN")
    public String calDAVSyncToken = "";

    /**
     * Not part of the sync dictionary. Its setter marks key "58" without comparing values, so
     * every call schedules a write on the next save.
     */
    @Column(name = "CAL_CALDAV_USES_SYNC_TOKEN", defaultValue = "0")
    public boolean calDAVUsesSyncToken = false;

    /**
     * The image and audio UIDs are read from the dictionary only when present; unlike the ETags,
     * an absent key leaves the current value untouched.
     */
    @Column(name = "CAL_CALDAV_IMAGE_MANAGED_UID")
    public String calDAVImageManagedUID = "";

    @Column(name = "CAL_CALDAV_AUDIO_MANAGED_UID")
    public String calDAVAudioManagedUID = "";

    // Date this list was last used
    @Column(name = "CAL_LAST_USED_DATE")
    public long lastUsedDate  = TimeUtils.NO_DATE_MILLIS;

    /**
     * A value of -1 marks a counter as not loaded yet, which lets a real count of 0 be told apart
     * from no count.
     * A value of -1 means the counter has not been computed yet.
     */
    private transient int lastUndoneCountValue = -1;
    private transient int lastOverdueCountValue = -1;
    private transient int lastDueTodayCountValue = -1;
    /**
     * didLoadCounters and loadingCounters are transient, so a deserialized or unparcelled copy
     * starts with them false and the counters at -1.
     * These transient fields are not persisted or serialized and are reset when the object is
     * loaded.
     * This flag is reset together with the counters by resetCounters.
     */
    private transient boolean didLoadCounters = false;

    /**
     * Re-entry guard for getDynNotDoneTaskCount. While it is true, that method returns -1 at once,
     * and the due-today and overdue getters fall back to their cached values.
     */
    private transient boolean loadingCounters = false;

    /**
     * checkedIsSmartList records whether isSmartList has been worked out, because false is also a
     * valid cached answer.
     * Set only by the smart search and range setters, and transient, so it is not carried through
     * serialization.
     */
    private transient boolean isSmartList = false;

    private transient boolean checkedIsSmartList = false;

    /**
     * A value of -1 marks no cached colour. However, Color.rgb(255, 255, 255) also yields -1, so a
     * white list cannot be distinguished from "not cached" by this value alone.
     * A value of -1 means the combined color has to be recomputed. setBlueColor sets it back to -1
     * whenever the blue component changes.
     */
    // -1 until the combined color is computed again
    private transient int cachedColor = -1;

    /**
     * Transient and never marked as modified, so it is not written to the database; it changes
     * only through setDefaultListType.
     */
    private transient int defaultListType = 0;

    /**
     * Creates a new instance of TaskList
     */
    public TaskList() {
    }

    /**
     * Color.rgb packs the channels with full alpha. For example, 50, 137 and 210 give 0xFF3289D2.
     * Channels outside 0 to 255 are not clamped here.
     */
    public static int buildRgbColor(int red, int green, int blue) {
        return Color.rgb(red, green, blue);
    }

    /**
     * Joins the tokens into a search string after the prefix, skipping empty tokens and
     * operators that have no operand before them, then drops empty groups and trailing operators.
     */
    @NonNull
    public static String constructTagOrLocationSearchString(String prefix, ArrayList<String> rawtokens) {
        // A null or empty token list yields "" and the prefix is dropped. Worked case with prefix
        // "tags:" and tokens [or, home, (, work, or, )]: the leading or is skipped, the loop
        // builds "tags: home (work or)", and the cleanup below turns it into "tags: home (work)".
        if (rawtokens != null && rawtokens.size() > 0) {
            StringBuilder query = new StringBuilder(prefix);

            // hadOperand says whether a term has been seen since the last operator. hadParentheses
            // says whether the previous kept token was "(", so the next token is glued to it
            // without a space.
            boolean hadOperand = false;
            boolean hadParentheses = false;
            for (String token : rawtokens) {
                if (token.trim().length() == 0)
                    continue;
                // An operator is kept only after an operand, so a leading or doubled "or"/"and" is
                // skipped; the operator words are compared without regard to case.
                if (hadOperand ||
                        !(token.toLowerCase().equals("or")
                                || token.toLowerCase().equals("and"))) {
                    // No space is written after "(" or before ")", so a bracket hugs the term next
                    // to it.
                    if (hadParentheses || token.equals(")")) {
                        query.append(token);
                        hadParentheses = false;
                    } else {
                        query.append(" ").append(token);
                    }

                    if (token.equals("("))
                        hadParentheses = true;

                    // Brackets and operators do not count as operands. Only the first real term
                    // after an operator sets hadOperand again.
                    if (!hadOperand && !token.equals("(") && !token.equals(")") && !token.toLowerCase().equals("or") && !token.toLowerCase().equals("and"))
                        hadOperand = true;
                    if (token.toLowerCase().equals("or") || token.toLowerCase().equals("and"))
                        hadOperand = false;
                }
            }
            // Cleanup: empty "()" pairs are removed, then an operator directly before ")" is
            // dropped in any letter case, then surrounding spaces are trimmed.
            String result = StringUtils.replaceAll(query.toString(), "()", "");
            result = result.replaceAll("(?i)" + Pattern.quote(" or)"), ")");
            result = result.replaceAll("(?i)" + Pattern.quote(" and)"), ")");
            result = result.trim();

            // A single trailing operator is cut off. The whole result is lower-cased on this path,
            // so "tags: Home or" comes back as "tags: home".
            if (result.toLowerCase().endsWith(" or"))
                result = result.toLowerCase().substring(0, result.toLowerCase().lastIndexOf(" or")).trim();

            if (result.toLowerCase().endsWith(" and")) {
                result = result.toLowerCase().substring(0, result.toLowerCase().lastIndexOf(" and")).trim();
            }
            result = result.trim();

            return result;
        }
        return "";
    }


    /**
     * Pulls the "groups:" clause out of a search string and normalises it into a
     * "groups:" query. The single group terms go to searchGroups, the terms together
     * with their joining operators and brackets go to searchGroupQueries.
     */
    @NonNull
    public static String extractSearchQueryForGroupsFromSearchString(String searchQueryFull, ArrayList<String> searchGroups, ArrayList<String> searchGroupQueries) {
        // Worked case: "milk groups:home,work tags:x" keeps the word "groups:home,work", because
        // the tags: word ends the clause. It becomes tokens [home, OR, work] and returns "groups:
        // home OR work". home and work are added to searchGroups, and home, OR and work to
        // searchGroupQueries. Both lists are only appended to, never cleared, and either may be
        // null.
        String searchQuery = "";
        if (TextUtils.isEmpty(searchQueryFull)) {
            return "";
        }
        // The date-filter joins are removed first, so they never become words of the clause.
        String cleanedUp = searchQueryFull.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "");
        cleanedUp = cleanedUp.replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "");
        cleanedUp = cleanedUp.trim();
        String[] words = cleanedUp.split(" ");
        int wCount = 0;
        int startIndex = Integer.MAX_VALUE;
        int endIndex = -1;
        // Words are compared lower-cased, so prefix matching ignores letter case, while the words
        // that are kept keep their own case. startIndex stays at Integer.MAX_VALUE until a groups:
        // word is found.
        for (String s : words) {
            s = s.toLowerCase().trim();
            if (s.startsWith("groups:")) {
                startIndex = wCount;
            } else if (startIndex != Integer.MAX_VALUE &&
                    (s.startsWith("type:") ||
                            s.startsWith("locations:") ||
                            s.startsWith("tags:") ||
                            s.startsWith("groups:"))) {
                endIndex = wCount;
                break;
            }
            wCount++;
        }
        // With no end marker the clause runs to the last word, and a clause starting at word 0
        // takes the whole cleaned string. When no groups: word is found the value is null, which
        // ends in "".
        if (startIndex != Integer.MAX_VALUE) {
            if (endIndex == -1) {
                if (startIndex == 0) {
                    searchQuery = cleanedUp;
                } else
                    searchQuery = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, words.length)).trim();
            } else
                searchQuery = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, endIndex)).trim();
        } else
            searchQuery = null;

        if ((searchQuery != null) && searchQuery.toLowerCase().startsWith("groups:")) {
            ArrayList<String> tokens = new ArrayList<>();
            // Every "groups:" in the clause is removed, not only the leading one. Commas and
            // brackets are padded with spaces so split(" ") sees them as separate tokens, and "! "
            // is joined to "!" so a negation stays on its term.
            searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("groups:"), "");
            searchQuery = searchQuery.trim();
            if (searchQuery.length() > 0) {
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote(","), " , ");
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("("), " ( ");
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote(")"), " ) ");
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("! "), "!");
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("  "), " ");
                String[] tags = searchQuery.split(" ");
                String tag = null;
                int bCount = 0;
                boolean lastWasOrAnd = false;
                // set once the first term has been taken, never reset
                boolean isTag = false;
                // Loop state: bCount counts brackets opened and not yet closed, lastWasOrAnd
                // records that the previous word was an operator, and isTag that at least one term
                // has been taken.
                for (String t : tags) {
                    tag = t.trim();
                    // A comma becomes an OR between terms. Before the first term a comma is simply
                    // skipped, while an OR or AND word in that position ends the parse.
                    if (tag.equals(",")) {
                        if (isTag)
                            tokens.add("OR");
                        else
                            continue;
                        lastWasOrAnd = true;
                    } else if (tag.equals("OR")) {
                        if (isTag)
                            tokens.add("OR");
                        else
                            break;
                        lastWasOrAnd = true;
                    } else if (tag.toLowerCase().equals("and")) {
                        if (isTag)
                            tokens.add("AND");
                        else
                            break;
                        lastWasOrAnd = true;
                    } else {
                        if (tag.length() == 0) continue;
                        String lastToken = "";
                        if (tokens.size() > 0) lastToken = tokens.get(tokens.size() - 1).toLowerCase();

                        // A word that opens a bracket right after a term, with no operator
                        // between, gets an implicit OR. For example, "home (work)" becomes home OR
                        // ( work ).
                        if (isTag && tag.startsWith("(") && !lastToken.equals("and") && !lastToken.equals("or")) {
                            tokens.add("OR");
                        }

                        boolean isBracket = false;
                        // Each leading "(" is pushed as its own token and counted in bCount.
                        while (tag.startsWith("(")) {
                            bCount++;
                            isBracket = true;
                            tokens.add("(");
                            tag = tag.substring(1).trim();
                        }

                        int inBrackets = 0;
                        boolean isNot = false;
                        // Trailing ")" are stripped only while matching open brackets remain; any
                        // surplus ")" stays part of the term text. inBrackets remembers how many
                        // closing brackets to re-add after the term.
                        if (tag.endsWith(")")) {
                            if (bCount != 0) {
                                inBrackets = 0;
                                while (tag.endsWith(")") && (bCount != 0)) {
                                    bCount--;
                                    inBrackets++;
                                    tag = tag.substring(0, tag.length() - 1).trim();
                                    isBracket = true;
                                }
                            }
                        }
                        // Any number of leading "!" collapse into one negation, which is put back
                        // below as a single "!" prefix.
                        while (tag.startsWith("!")) {
                            tag = tag.substring(1).trim();
                            isNot = true;
                        }

                        boolean addedTag = false;
                        if (tag.length() > 0) {
                            String prevToken = "";
                            if (tokens.size() > 0) prevToken = tokens.get(tokens.size() - 1);

                            // A term that comes directly after ")" with no operator gets an
                            // implicit OR, matching the rule for a term that opens a bracket.
                            if (!lastWasOrAnd) {
                                if (prevToken.equals(")") && isTag) {
                                    tokens.add("OR");
                                }
                            }

                            if (isNot)
                                tag = "!" + tag;

                            tokens.add(tag);
                            isTag = true;
                            addedTag = true;
                        }

                        // The closing brackets stripped from this word are pushed back after the
                        // term, so ( home ) keeps its bracket pair around the term.
                        while (inBrackets > 0) {
                            tokens.add(")");
                            inBrackets--;
                        }

                        // A bracket pair that ends up empty, for example from "()" or "(!)", is
                        // removed again.
                        if ((tokens.size() >= 2)) {
                            if (tokens.get(tokens.size() - 1).equals(")")) {
                                if (tokens.get(tokens.size() - 2).equals("(")) {
                                    tokens.remove(tokens.size() - 1);
                                    tokens.remove(tokens.size() - 1);
                                }
                            }
                        }

                        if (!(isBracket || addedTag || isNot))
                            break;
                        lastWasOrAnd = false;
                    }
                }

                // Trailing operators are dropped, then every bracket still open is closed, and a
                // final empty pair is removed.
                if (tokens.size() > 0) {
                    while (tokens.get(tokens.size() - 1).toLowerCase().equals("and") ||
                            tokens.get(tokens.size() - 1).toLowerCase().equals("or")) {
                        tokens.remove(tokens.size() - 1);
                    }
                }

                while (bCount > 0) {
                    tokens.add(")");
                    bCount--;
                }

                if ((tokens.size() >= 2)) {
                    if (tokens.get(tokens.size() - 1).equals(")")) {
                        if (tokens.get(tokens.size() - 2).equals("(")) {
                            tokens.remove(tokens.size() - 1);
                            tokens.remove(tokens.size() - 1);
                        }
                    }
                }

                // Rebuilds the clause. Tokens are joined with spaces except right after "(" and
                // before ")". Each run of terms between delimiters goes to searchGroups, and
                // searchGroupQueries gets that run followed by the delimiter; a delimiter at the
                // very start adds an empty string. For example, tokens [(, a, OR, b, )] give
                // "groups: (a OR b)", searchGroups ["", a, b] and searchGroupQueries ["", (, a,
                // OR, b, )].
                if (tokens.size() > 0) {
                    ArrayList<String> tagBucket = new ArrayList<>();
                    StringBuilder fq = new StringBuilder("groups:");
                    boolean isFirst = false;
                    for (String token : tokens) {
                        if (token.equals("(") || token.equals(")") || token.toLowerCase().equals("and") || token.toLowerCase().equals("or")) {
                            String q = TextUtils.join(" ", tagBucket);
                            if (searchGroups != null) searchGroups.add(q);
                            if (searchGroupQueries != null) {
                                searchGroupQueries.add(q);
                                searchGroupQueries.add(token);
                            }
                            tagBucket.clear();
                        } else
                            tagBucket.add(token);
                        if (isFirst || token.equals(")")) {
                            fq.append(token);
                            isFirst = false;
                        } else {
                            fq.append(" ");
                            fq.append(token);
                        }
                        if (token.equals("("))
                            isFirst = true;
                    }
                    // Terms after the last delimiter are flushed here, with no delimiter after
                    // them.
                    if (tagBucket.size() > 0) {
                        String q = TextUtils.join(" ", tagBucket);
                        if (searchGroups != null) searchGroups.add(q);
                        if (searchGroupQueries != null) {
                            searchGroupQueries.add(q);
                        }
                    }
                    searchQuery = fq.toString();
                } else
                    return "";
            } else
                return "";
        } else {
            searchQuery = "";
        }

        return searchQuery;
    }

    /**
     * Pulls the clause starting with filterType ("tags:" or "locations:") out of a search
     * string and normalises it. The single terms go to searchGroups, the terms together
     * with their joining operators and brackets go to searchGroupQueries.
     */
    @NonNull
    public static String extractSearchQueryForTagOrLocation(String filterType, String searchQueryFull, ArrayList<String> searchGroups, ArrayList<String> searchGroupQueries) {
        // Same parsing steps as the groups: variant, driven by filterType. Because words are
        // lower-cased before the prefix test, filterType must be passed in lower case, such as
        // "tags:". Worked case with "tags:": "buy tags:(home,!work) locations:x" yields tokens [(,
        // home, OR, !work, )] and returns "tags: (home OR !work)".
        String searchQuery = "";
        if (TextUtils.isEmpty(searchQueryFull)) {
            return "";
        }
        String cleanedUp = searchQueryFull.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "");
        cleanedUp = cleanedUp.replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "");
        cleanedUp = cleanedUp.trim();
        String[] words = cleanedUp.split(" ");
        int wCount = 0;
        int startIndex = Integer.MAX_VALUE;
        int endIndex = -1;
        for (String s : words) {
            s = s.toLowerCase().trim();
            // The clause ends at the first later word that starts with type:, groups:, or the
            // other of tags: and locations:.
            if (s.startsWith(filterType)) {
                startIndex = wCount;
            } else if (startIndex != Integer.MAX_VALUE &&
                    (s.startsWith("type:") ||
                            s.startsWith("groups:") ||
                            ((filterType.equals("tags:")) && s.startsWith("locations:")) ||
                            ((filterType.equals("locations:")) && s.startsWith("tags:")) ||
                            s.startsWith(filterType))) {
                endIndex = wCount;
                break;
            }
            wCount++;
        }
        if (startIndex != Integer.MAX_VALUE) {
            if (endIndex == -1) {
                if (startIndex == 0) {
                    searchQuery = cleanedUp;
                } else
                    searchQuery = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, words.length)).trim();
            } else
                searchQuery = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, endIndex)).trim();
        } else
            searchQuery = null;

        if (!TextUtils.isEmpty(searchQuery) && searchQuery.toLowerCase().startsWith(filterType)) {

            ArrayList<String> tokens = new ArrayList<>();
            searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote(filterType), "");
            searchQuery = searchQuery.trim();
            if (searchQuery.length() > 0) {
                // Commas and brackets are padded so split(" ") isolates them, and "! " is
                // rewritten to " !" so a detached negation attaches to the following word.
                searchQuery = StringUtils.replaceAll(searchQuery, ",", " , ");
                searchQuery = StringUtils.replaceAll(searchQuery, "(", " ( ");
                searchQuery = StringUtils.replaceAll(searchQuery, ")", " ) ");
                searchQuery = StringUtils.replaceAll(searchQuery, "! ", " !");
                searchQuery = StringUtils.replaceAll(searchQuery, "  ", " ");

                String[] tags = searchQuery.split(" ");
                String tag = null;
                int bCount = 0;
                boolean lastWasOrAnd = false;
                // set once the first term has been taken, never reset
                boolean isTag = false;
                for (String t : tags) {
                    tag = t.trim();
                    // sTag is the lower-cased word used for the operator tests, so "OR", "Or" and
                    // "or" all count as operators; the term itself keeps its letter case.
                    String sTag = tag.toLowerCase();
                    if (tag.equals(",")) {
                        if (isTag)
                            tokens.add("OR");
                        else
                            continue;
                        lastWasOrAnd = true;
                    } else if (sTag.equals("or")) {
                        if (isTag)
                            tokens.add("OR");
                        else
                            break;
                        lastWasOrAnd = true;
                    } else if (sTag.equals("and")) {
                        if (isTag)
                            tokens.add("AND");
                        else
                            break;
                        lastWasOrAnd = true;
                    } else {
                        if (tag.length() == 0) continue;

                        String lastToken = "";
                        if (tokens.size() > 0) lastToken = tokens.get(tokens.size() - 1).toLowerCase();

                        // As in the groups: parser, a bracket opened right after a term without an
                        // operator gets an implicit OR.
                        if (isTag && tag.startsWith("(") && !lastToken.equals("and") && !lastToken.equals("or")) {
                            tokens.add("OR");
                        }

                        boolean isBracket = false;
                        while (tag.startsWith("(")) {
                            bCount++;
                            isBracket = true;
                            tokens.add("(");
                            tag = tag.substring(1).trim();
                        }

                        int inBrackets = 0;
                        boolean isNot = false;
                        if (tag.endsWith(")")) {
                            if (bCount != 0) {
                                inBrackets = 0;
                                while (tag.endsWith(")") && (bCount != 0)) {
                                    bCount--;
                                    inBrackets++;
                                    tag = tag.substring(0, tag.length() - 1).trim();
                                    isBracket = true;
                                }
                            }
                        }
                        while (tag.startsWith("!")) {
                            tag = tag.substring(1).trim();
                            isNot = true;
                        }

                        boolean addedTag = false;
                        if (tag.length() > 0) {
                            String prevToken = "";
                            if (tokens.size() > 0) prevToken = tokens.get(tokens.size() - 1);

                            if (!lastWasOrAnd) {
                                if (prevToken.equals(")") && isTag) {
                                    tokens.add("OR");
                                }
                            }

                            if (isNot)
                                tag = "!" + tag;

                            tokens.add(tag);
                            isTag = true;
                            addedTag = true;
                        }

                        while (inBrackets > 0) {
                            tokens.add(")");
                            inBrackets--;
                        }

                        if ((tokens.size() >= 2)) {
                            if (tokens.get(tokens.size() - 1).equals(")")) {
                                if (tokens.get(tokens.size() - 2).equals("(")) {
                                    tokens.remove(tokens.size() - 1);
                                    tokens.remove(tokens.size() - 1);
                                }
                            }
                        }

                        if (!(isBracket || addedTag || isNot))
                            break;
                        lastWasOrAnd = false;
                    }
                }

                if (tokens.size() > 0) {
                    while (tokens.get(tokens.size() - 1).toLowerCase().equals("and") ||
                            tokens.get(tokens.size() - 1).toLowerCase().equals("or")) {
                        tokens.remove(tokens.size() - 1);
                    }
                }

                while (bCount > 0) {
                    tokens.add(")");
                    bCount--;
                }

                if ((tokens.size() >= 2)) {
                    if (tokens.get(tokens.size() - 1).equals(")")) {
                        if (tokens.get(tokens.size() - 2).equals("(")) {
                            tokens.remove(tokens.size() - 1);
                            tokens.remove(tokens.size() - 1);
                        }
                    }
                }

                // The output is built the same way as in the groups: variant, only starting from
                // filterType, and the two out-lists are filled with the same term runs and
                // delimiters.
                if (tokens.size() > 0) {
                    ArrayList<String> tagBucket = new ArrayList<>();
                    StringBuilder fq = new StringBuilder(filterType);
                    boolean isFirst = false;
                    for (String token : tokens) {
                        if (token.equals("(") || token.equals(")") || token.toLowerCase().equals("and") || token.toLowerCase().equals("or")) {
                            String q = TextUtils.join(" ", tagBucket);
                            if (searchGroups != null) searchGroups.add(q);
                            if (searchGroupQueries != null) {
                                searchGroupQueries.add(q);
                                searchGroupQueries.add(token);
                            }
                            tagBucket.clear();
                        } else
                            tagBucket.add(token);
                        if (isFirst || token.equals(")")) {
                            fq.append(token);
                            isFirst = false;
                        } else {
                            fq.append(" ");
                            fq.append(token);
                        }
                        if (token.equals("("))
                            isFirst = true;
                    }
                    if (tagBucket.size() > 0) {
                        String q = TextUtils.join(" ", tagBucket);
                        if (searchGroups != null) searchGroups.add(q);
                        if (searchGroupQueries != null) {
                            searchGroupQueries.add(q);
                        }
                    }
                    searchQuery = fq.toString();
                } else
                    return "";
            } else
                return "";
        } else {
            searchQuery = "";
        }

        return searchQuery;
    }

    /**
     * Takes a list such as searchGroups; only "!" prefixes get special treatment, and an entry
     * that is not a group title simply matches nothing. Worked case: ["Home", "!Work"] with both
     * groups present gives roughly " ( (b.CAL_ID IN ('l1', 'l2')) AND (b.CAL_ID NOT IN ('l3')) )".
     * The conditions come in the order the DAO returns the groups.
     */
    public static String queryStringWhereClauseForSearchingGroupsFromParsedKeywords(ArrayList<String> keywords) {
        if (keywords == null || keywords.size() == 0) return "";

        StringBuilder sb = new StringBuilder();
        if (keywords.size() > 0)
            sb.append(" (");

        boolean hasNegations = false;
        int validGroups = 0;
        Map<String, Boolean> groups = new HashMap<>();
        // Names are trimmed and lower-cased. A repeated name keeps the negation flag of its last
        // occurrence, because HashMap.put replaces the earlier value.
        for (String group : keywords) {
            String gName = group.trim().toLowerCase();
            if (gName.length() == 0) continue;

            boolean negation = gName.startsWith("!");

            if (negation) {
                gName = gName.substring(1);
                hasNegations = true;
            }
            groups.put(gName, negation);
        }
        ArrayList<String> titles = new ArrayList<>();
        for (Object object : Arrays.asList(groups.keySet().toArray())) titles.add((String) object);

        // All list groups
        List<TaskListGroup> taskListGroups = A2DOApplication.getTodoDAO().getTaskListGroups(true, false);

        // Each group whose title matches a keyword contributes one IN or NOT IN condition over the
        // ids of its ordinary lists. Smart, hidden, archived and system lists are not included.
        for (TaskListGroup group : taskListGroups) {
            if (titles.contains(group.getTitle().toLowerCase())) {
                ArrayList<String> listsForGroup = new ArrayList<>();
                for (TaskList list : A2DOApplication.getTodoDAO().getListsInGroup(group.getId(), taskListGroups)) {
                    if (list.isSmartList() ||
                            list.isHidden() ||
                            list.isArchived() ||
                            SystemListUtils.isSystemList(list))
                        continue;
                    listsForGroup.add("'" + list.getId() + "'");
                }

                // A single negated name switches the joiner between all group conditions from OR
                // to AND. So "!Work" together with "Home" means in Home and not in Work.
                if (validGroups > 0)
                    sb.append(hasNegations ? " AND " : " OR ");

                if (groups.get(group.getTitle().toLowerCase()))
                    sb.append(" (b.CAL_ID NOT IN (" + TextUtils.join(", ", listsForGroup) + ")) ");
                else
                    sb.append(" (b.CAL_ID IN (" + TextUtils.join(", ", listsForGroup) + ")) ");

                validGroups++;
            }
        }

        // If no group matched, only " ( )" would remain, and the method returns "" instead so
        // callers can leave the clause out.
        if (keywords.size() > 0) {
            sb.append(" )");
            if (sb.toString().compareTo(" ( )") == 0)
                sb = new StringBuilder();
        }

        return sb.toString();
    }

    /**
     * Turns the type: clause of a search string into a normalised "type: ..." string. When given,
     * typeSearchQueryComponentsOut receives its tokens and operationOut one flag, true when the
     * first operator is OR. Worked case: "buy type:hiprio,!note or (call" gives tokens [hiprio,
     * AND, !note, OR, (, call, )], returns "type: hiprio AND !note OR (call)" and sets
     * operationOut to [false]. Unlike the tag parser, a comma or a missing operator means AND
     * here.
     */
    @NonNull
    public static String extractTypeSearchQuery(String search, ArrayList<String> typeSearchQueryComponentsOut, ArrayList<Boolean> operationOut) {
        // search must not be null. Everything is lower-cased, so the returned string and tokens
        // are all in lower case.
        search = search.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "");
        search = search.replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "");

        search = search.trim().toLowerCase();

        String[] components = search.split(" ");
        search = "";

        int index = 0;
        // The loop does not stop at the first match, so the clause starts at the last word
        // beginning with type: and runs to the end. A later clause such as tags:x is included and
        // then ends the parse as an unknown word.
        for (String component : components) {
            component = component.trim();

            if (component.startsWith("type:"))
                search = TextUtils.join(" ", Arrays.copyOfRange(components, index, components.length)).trim();
            index++;
        }

        if (!search.startsWith("type:")) return "";

        ArrayList<String> refinedSearch = new ArrayList<String>();

        // After the cut there must be exactly one part on each side of "type:". A bare "type:" or
        // a tail that contains "type:" again returns "".
        String[] typeComponents = search.split(Pattern.quote("type:"));
        if (typeComponents.length != 2) return "";

        // Padding as in the tag parser: commas and brackets become separate tokens, and "! " is
        // joined onto the next term.
        typeComponents = typeComponents[1].trim().replaceAll("(?i)" + Pattern.quote(","), " , ").replaceAll("(?i)" + Pattern.quote("("), " ( ").replaceAll("(?i)" + Pattern.quote(")"), " ) ").replaceAll("(?i)" + Pattern.quote("! "), "!").replaceAll("(?i)" + Pattern.quote("  "), " ").split(" ");

        boolean isValidSearch = false;

        // Only the first operator decides the reported operation
        boolean isOperationSet = false;
        boolean isLastItemOperator = false;
        boolean isLastItemTypeTerm = false;
        int openBrackets = 0;
        // Loop state: isValidSearch turns true with the first recognised type term, isOperationSet
        // after the first operator, isLastItemOperator says the last token was an operator, and
        // openBrackets counts unclosed "(". Before the first term a comma is skipped, but "or" and
        // "and" end the parse.
        for (String typeComponent : typeComponents) {
            isLastItemTypeTerm = false;

            typeComponent = typeComponent.trim();

            if (typeComponent.equals(",")) {
                if (!isValidSearch) continue;
                refinedSearch.add("AND");
                // operationOut reports only the first operator: it is cleared and set once, and
                // later operators leave it alone. A null list is allowed.
                if (!isOperationSet && operationOut != null) {
                    operationOut.clear();
                    operationOut.add(false);
                }
                isOperationSet = true;
                isLastItemOperator = true;
                continue;
            } else if (typeComponent.equals("or")) {
                if (!isValidSearch) break;
                refinedSearch.add("OR");
                if (!isOperationSet && operationOut != null) {
                    operationOut.clear();
                    operationOut.add(true);
                }
                isOperationSet = true;
                isLastItemOperator = true;
                continue;
            } else if (typeComponent.equals("and")) {
                if (!isValidSearch) {
                    break;
                } else {
                    refinedSearch.add("AND");
                    if (!isOperationSet && operationOut != null) {
                        operationOut.clear();
                        operationOut.add(false);
                    }
                    isOperationSet = true;
                    isLastItemOperator = true;
                    continue;
                }
            } else if (typeComponent.length() == 0)
                continue;

            String previousItem = "";
            if (refinedSearch.size() > 0)
                previousItem = refinedSearch.get(refinedSearch.size() - 1);

            previousItem = previousItem.toLowerCase();

            // After a valid term, a word that opens a bracket with no operator before it gets an
            // implicit AND, which also counts as the first operator if none was seen yet.
            if (isValidSearch) {
                // Implicit AND before an opening bracket
                if ((typeComponent.startsWith("(")) && (!previousItem.equals("and")) && (!previousItem.equals("or"))) {
                    refinedSearch.add("AND");

                    if (!isOperationSet && operationOut != null) {
                        operationOut.clear();
                        operationOut.add(false);
                    }
                    isOperationSet = true;
                }
            }

            boolean leftAlignBracket = false;
            boolean rightAlignBracket = false;
            int numberRightAlignedBrackets = 0;
            boolean hasNot = false;

            // Each leading "(" is pushed and counted, so "((call" opens two brackets before the
            // term.
            while (typeComponent.startsWith("(")) {
                openBrackets++;
                refinedSearch.add("(");
                typeComponent = typeComponent.substring(1).trim();
                leftAlignBracket = true;
            }

            // Closing brackets are taken only while matching "(" are open; surplus ")" stay on the
            // word, which then fails the built-in type test.
            if (typeComponent.endsWith(")") && (openBrackets != 0)) {
                while (typeComponent.endsWith(")") && (openBrackets != 0)) {
                    openBrackets--;
                    numberRightAlignedBrackets++;
                    typeComponent = typeComponent.substring(0, typeComponent.length() - 1).trim();
                    rightAlignBracket = true;
                }
            }

            while (typeComponent.startsWith("!")) {
                typeComponent = typeComponent.substring(1).trim();
                hasNot = true;
            }

            // Only names from isStringBuiltInSearchType become terms. A term right after another
            // term, with no operator or "(" between them, is joined with AND; "hiprio note"
            // becomes hiprio AND note.
            if (isStringBuiltInSearchType(typeComponent)) {
                String latestComponent = "";

                if (refinedSearch.size() > 0)
                    latestComponent = refinedSearch.get(refinedSearch.size() - 1);

                if ((!isLastItemOperator) && (!latestComponent.equals("(")) && (isValidSearch)) {
                    refinedSearch.add("AND");
                    if (!isOperationSet && operationOut != null) {
                        operationOut.clear();
                        operationOut.add(false);
                    }
                    isOperationSet = true;
                }
                if (hasNot)
                    refinedSearch.add("!" + typeComponent);
                else
                    refinedSearch.add(typeComponent);
                isValidSearch = true;
                isLastItemTypeTerm = true;
            }

            for (int k = 0; k < numberRightAlignedBrackets; k++)
                refinedSearch.add(")");

            // Remove Empty ()
            if ((refinedSearch.size() >= 2) &&
                    (refinedSearch.get(refinedSearch.size() - 1).equals(")")) &&
                    (refinedSearch.get(refinedSearch.size() - 2).equals("("))) {
                refinedSearch.remove(refinedSearch.size() - 1);
                refinedSearch.remove(refinedSearch.size() - 1);
            }

            // A word that was neither a bracket, a known term nor negated ends the parse, and
            // everything after it is ignored. A negated unknown word such as "!foo" is dropped but
            // does not stop it.
            if (leftAlignBracket || rightAlignBracket || isLastItemTypeTerm || hasNot) {
                isLastItemOperator = false;
            } else {
                break;
            }
        }

        // Trailing operators are removed, then every bracket still open is closed. So "hiprio and"
        // ends as [hiprio], and "(hiprio" ends as [(, hiprio, )].
        if (refinedSearch.size() > 0) {
            while ((refinedSearch.get(refinedSearch.size() - 1).toLowerCase().equals("and")) ||
                    (refinedSearch.get(refinedSearch.size() - 1).toLowerCase().equals("or"))) {
                refinedSearch.remove(refinedSearch.size() - 1);
            }
        }

        for (int k = 0; k < openBrackets; k++) {
            refinedSearch.add(")");
        }

        // Remove Empty ()
        if ((refinedSearch.size() >= 2) &&
                (refinedSearch.get(refinedSearch.size() - 1).equals(")")) &&
                (refinedSearch.get(refinedSearch.size() - 2).equals("("))) {
            refinedSearch.remove(refinedSearch.size() - 1);
            refinedSearch.remove(refinedSearch.size() - 1);
        }

        // The tokens are appended to typeSearchQueryComponentsOut without clearing it first. In
        // the string no space follows "(" and none precedes ")"; lastRightParenthesis is true
        // right after a "(" token.
        if (refinedSearch.size() > 0) {
            if (typeSearchQueryComponentsOut != null)
                typeSearchQueryComponentsOut.addAll(refinedSearch);

            StringBuilder sb = new StringBuilder();

            sb.append("type:");
            boolean lastRightParenthesis = false;
            for (String operation : refinedSearch) {
                if ((lastRightParenthesis) || (operation.equals(")"))) {
                    sb.append(operation);
                } else {
                    sb.append(" ");
                    sb.append(operation);
                }

                lastRightParenthesis = false;

                if (operation.equals("("))
                    lastRightParenthesis = true;
            }

            return sb.toString();
        }

        return "";
    }

    /**
     * An exact, case-sensitive lookup in a constant list of type keywords, built again on each
     * call; callers lower-case words first. The branches of
     * queryStringWhereClauseForSearchingPresetsFromTypeSearchString use these same names, so a
     * keyword absent from this list never reaches them through extractTypeSearchQuery.
     */
    public static boolean isStringBuiltInSearchType(String keyword) {
        return Arrays.asList(new String[]{"proj",
                "chck",
                "call",
                "sms",
                "email",
                "browse",
                "visit",
                "google",
                "action",
                "audio",
                "pict",
                "repeat",
                "overdue",
                "tasksoverdue",
                "hiprio",
                "medprio",
                "lowprio",
                "task",
                "today",
                "tomorrow",
                "thisweek",
                "duetoday",
                "duetomorrow",
                "duethisweek",
                "starttoday",
                "starttomorrow",
                "startthisweek",
                "anytoday",
                "anytomorrow",
                "anythisweek",
                "donetoday",
                "doneyesterday",
                "donethisweek",
                "note",
                "prio",
                "noprio",
                "due",
                "subtasks",
                "alltasks",
                "starred",
                "alarms",
                "nodue", "nostart", "start", "anytag", "notag", "anylocation", "nolocation", "duration", "inprogress"
                , "capturedmail", "emptyproj", "emptychck", "paused", "scheduled"}).contains(keyword);
    }

    /**
     * Strips user entered search query out of a String containing search query.
     * <p>
     * It works as follows:
     * - the " or {datefilter}" and " and {datefilter}" constructs are removed and the string is trimmed
     * - the string is split into words and the first word starting with one of the prefixes
     * type:, locations:, tags: or groups: is looked up
     * - if such a word is found, the (lower cased) words before it are returned, otherwise the whole string
     *
     * @param searchString A full String as being entered by the user in the search bar.
     * @return A String that contains only user entered part of the query
     */
    public static String extractUserEnteredSearchQueryFromString(@NonNull String searchString) {
        // The null check lets callers that ignore @NonNull pass null. Worked case: "Buy Milk
        // type:hiprio" returns "buy milk", while "Buy Milk" with no clause prefix comes back as
        // "Buy Milk".
        if (searchString == null) searchString = "";

        searchString = searchString.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "");
        searchString = searchString.replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "");

        searchString = searchString.trim();

        // The untouched copy is kept because the prefix search works on a lower-cased copy and is
        // returned only when no prefix is found.
        String initialSearchString = searchString;

        int indexOfFirstTypeSearchComponent = -1;
        searchString = searchString.toLowerCase();

        String[] searchComponents = searchString.split(" ");

        int k = 0;
        for (String string : searchComponents) {
            string = string.trim();
            if (string.startsWith("type:") || string.startsWith("locations:") || string.startsWith("tags:") || string.startsWith("groups:")) {
                // Found one!
                indexOfFirstTypeSearchComponent = k;
                break;
            }
            k++;
        }

        if (indexOfFirstTypeSearchComponent != -1) {
            searchString = TextUtils.join(" ", Arrays.copyOfRange(searchComponents, 0, indexOfFirstTypeSearchComponent));
            searchString = searchString.trim();
        } else searchString = initialSearchString;

        return searchString;
    }

    /**
     * Picks the tint for the empty-list background: the list colour by default, replaced by a set
     * colour for a locked list, else for a smart list, else for a system list kind. Returns null
     * when either argument is null.
     */
    public static Drawable getEmptyListPlaceholderIconBackgroundDrawable(Context context, TaskList list) {
        if ((context == null) || (list == null))
            return null;

        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable placeholderIcon = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderbackground).mutate();
        DrawableCompat.setTint(placeholderIcon, list.getColor());

        if (AuthManager.INSTANCE.requiresUnlock(list)) {
            DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_locked));
        } else if (list.isSmartList()) {
            DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_search));
        } else {
            // These checks do not exclude one another; when several match, the last one applied
            // wins, so today outranks starred, starred outranks scheduled, then inbox, then done.
            if (SystemListUtils.isDoneList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_done));
            if (SystemListUtils.isInboxList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_inbox));
            if (SystemListUtils.isScheduledList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_scheduled));
            if (SystemListUtils.isStarredList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_starred));
            if (SystemListUtils.isTodayList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_today));
        }

        return placeholderIcon;
    }

    @OnUpgrade
    public static void onDatabaseUpgraded(EntityManager manager, int oldVer, int newVer) {
        Log.info("UPGRADE", "DB Update hook List: " + oldVer + " to " + newVer);

        A2DOApplication.getInstance().setUpgradeInProgress(true);

        boolean beenNotified = false;

        TodoDAO todoDAO = null;

        // The first two blocks also require oldVer to be at least -1; the later blocks check only
        // the upper bound.
        if ((oldVer >= -1) && (oldVer < 5235)) {
            Log.info("UPGRADE", "FIXING " + "list IDs");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            Log.info("UPGRADE", "Step 1: Fixing list UIDs");

            try {
                todoDAO.fixListUids();
            } catch (Exception e) {
                // Ignored...
            }

            Log.info("UPGRADE", "Step 2: Fixing Tag UIDs");

            try {
                todoDAO.fixTagUids();
            } catch (Exception e) {
                // Ignored...
            }

            Log.info("UPGRADE", "Step 3: Fixing Tasks with Tags");

            int totalTasksFixed = 0;

            // Fetches tasks through findTasksByTagQuery("?"), rewrites the tags of each task that
            // has any from the older raw string form into the serialized form, saves the new tag
            // count as well, and counts the tasks for the log.
            try {
                Collection<Task> tasks = todoDAO.findTasksByTagQuery("?");

                if (tasks != null) {
                    for (Task task : tasks) {
                        if (task.getTagsCount() > 0) {
                            if (Log.debugEnabled)
                                Log.debug("UPGRADE", "Fixing Task with Tag '" + task.getTitle() + "'");
                            List<Tag> fixedTags = Task.oldRawStringToTags(task.getTags());
                            task.setTags(TagsUtil.serializeTags(fixedTags));
                            task.setTagsCount(fixedTags.size());
                            manager.save(task);
                            totalTasksFixed++;
                        }
                    }
                }
            } catch (Exception e) {
                // Ignored...
            }

            Log.info("UPGRADE", "Total Fixed Tasks: " + totalTasksFixed);

            Log.info("UPGRADE", "Step 3: Fixing Due time");

            // A due date that carries a time of day, on a task with no separate due time (0 or
            // NO_TIME_VALUE), is split: the date becomes the day start and the time moves into
            // dueTime. Only those two columns are saved.
            try {
                Collection<Task> tasks = todoDAO.getTasksWithDueDate();
                int totalDueTasksFixed = 0;

                if (tasks != null) {
                    if (Log.debugEnabled)
                        Log.debug("UPGRADE", "Tasks with Due DueDate: " + tasks.size());

                    for (Task task : tasks) {
                        LocalTime dueTime = TimeUtils.timeOfDay(task.getDueDate());

                        // includeTime needs both conditions: the due date is not the start of a
                        // day in the user's zone, and its local time is not 00:00.
                        boolean includeTime = (!TimeUtils.isStartOfDay(task.getDueDate(), TimeUtils.getUserTimeZone())) && !((dueTime.getHourOfDay() == 0) && (dueTime.getMinuteOfHour() == 0));

                        if (includeTime && ((task.getDueTime() == 0) || (task.getDueTime() == TimeUtils.NO_TIME_VALUE))) {
                            Log.info("DEBUG", "Fixing due time for task '" + task.getTitle() + "', due date: " + task.getDueDate() + ", due time: " + task.getDueTime() + " (midnight: " + TimeUtils.dayStartMillis(task.getDueDate(), false) + ")  time: " + dueTime);
                            task.setDueDate(TimeUtils.dayStartMillis(task.getDueDate(), false));
                            task.setDueTime(TimeUtils.timeToInt(dueTime));
                            Log.info("DEBUG", "Now date: " + task.getDueDate() + "  time: " + task.getDueTime());
                            manager.save(task, "dueDate", "dueTime");
                            totalDueTasksFixed++;
                        }
                    }
                }

                Log.info("UPGRADE", "Total Fixed Tasks with Due Date: " + totalDueTasksFixed);
            } catch (Exception e) {
                // Ignored...
            }

            // beenNotified only decides whether the upgrade event is posted at the end.
            beenNotified = true;
        }

        if ((oldVer >= -1) && (oldVer < 5328)) {
            Log.info("UPGRADE", "FIXING " + "null start and due dates");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixNullStartAndDueDates();
            } catch (Exception e) {
                // Ignored...
            }

            beenNotified = true;
        }

        // Blocks run in the written order, not by threshold, so the 5420 UID step runs after the
        // 6068 and 6216 sync-status steps.
        if (oldVer < 6068) {
            Log.info("UPGRADE", "Fixing sync status of all tables");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixSyncStatuses();
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("UPGRADE", "ERROR updating Sync Statuses: " + e.toString());
            }

            beenNotified = true;
        }

        if (oldVer < 6216) {
            Log.info("UPGRADE", "Fixing sync status of all tables");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixSyncStatusesV2();
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("UPGRADE", "ERROR updating Sync Statuses: " + e.toString());
            }

            beenNotified = true;
        }

        if (oldVer < 5420) {
            Log.info("UPGRADE", "FIXING " + "non-mac style system UIDs");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixSystemUids();
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("UPGRADE", "ERROR updating UIDs: " + e.toString());
            }

            beenNotified = true;
        }

        if (oldVer < 6504) {
            Log.info("UPGRADE", "Insert time zone id to tasks with dates");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixTimeZoneIds();

                // With oldVer -1 the per-task time zone pass is skipped, while the time zone id
                // step before it still runs.
                if (oldVer != -1) {
                    todoDAO.fixTimeZoneIdsForTasks();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("UPGRADE", "ERROR updating Time Zone Ids: " + e.toString());
            }

            beenNotified = true;
        }

        // The flag is cleared before the event is posted, so listeners see the upgrade as
        // finished.
        A2DOApplication.getInstance().setUpgradeInProgress(false);

        if (beenNotified) {
            Log.info("UPGRADE", "Finished upgrading schema");
            RxBus.instance.post(new EventDatabaseUpgraded());
        }
    }


    //Go through search filter

    public static String queryStringWhereClauseForSearchingPresetsFromTypeSearchString(
            ArrayList<String> searchText,
            List<String> matchedPresets,
            ArrayList<Boolean> searchHasDateFlagHolder,
            TaskList searchList ) {
        // Translates tokens as produced by extractTypeSearchQuery into one SQL condition over the
        // task alias m and the COLUMN_DYNAMIC_ columns, wrapped in " ( ... )". Operators and
        // brackets become their SQL forms, "!" negates a term, and each keyword picks its own
        // condition. Worked case: [hiprio, AND, !starred] gives " ( m.TASK_PRIORITY_INT = 3 AND
        // m.TASK_STARRED != 1  )".
        if (searchText == null) return "";
        if (searchText.size() == 0) return "";

        StringBuilder buildQuery = new StringBuilder();

        if (searchText.size() > 0)
            buildQuery.append(" (");

        // searchHasDateFlagHolder, when given, ends up holding one flag from the last date keyword
        // seen: true for most, false for "tasksoverdue". The keywords thisweek, startthisweek and
        // anythisweek leave it alone.
        for (int index = 0; index < searchText.size();index++) {
            String token = searchText.get(index);
            // Tokens are trimmed and lower-cased before matching, so matchedPresets must hold
            // lower-case names to be found.
            String tokenLC = token.trim().toLowerCase();

            if (tokenLC.length() == 0) continue;

            if (tokenLC.compareTo("and") == 0) {
                buildQuery.append(" AND ");
                continue;
            }

            if (tokenLC.compareTo("or") == 0) {
                buildQuery.append(" OR ");
                continue;
            }

            if (tokenLC.compareTo("(") == 0) {
                buildQuery.append(" (");
                continue;
            }

            if (tokenLC.compareTo(")") == 0) {
                buildQuery.append(") ");
                continue;
            }

            // "!" is stripped once and sets reverse. Each keyword builds its own negated form,
            // which is not always a plain NOT of the positive one.
            boolean reverse = false;
            if (tokenLC.startsWith("!")) {
                reverse = true;
                tokenLC = tokenLC.substring(1);
            }

            // The starting value is the no-priority condition. It is what "noprio" keeps and what
            // "!prio" keeps, since those two branches assign nothing in that case.
            String tokenRest = " (m.TASK_PRIORITY_INT != 1 AND m.TASK_PRIORITY_INT != 2 AND m.TASK_PRIORITY_INT != 3)";
            // A token listed in matchedPresets becomes a condition that holds for every row with a
            // task id, and this check comes before any keyword meaning.
            if ((matchedPresets != null) && (matchedPresets.contains(tokenLC)))
                tokenRest = " m.TASK_ID NOT NULL ";
            else if (tokenLC.compareTo("proj") == 0)
                if (reverse) {
                    tokenRest = " m.TASK_TYPE_INT != 2 ";
                } else {
                    tokenRest = " m.TASK_TYPE_INT = 2 ";
                }
            else if (tokenLC.compareTo("chck") == 0)
                if (reverse) {
                    tokenRest = " m.TASK_TYPE_INT != 1 ";
                } else {
                    tokenRest = " m.TASK_TYPE_INT = 1 ";
                }
            else if (tokenLC.compareTo("capturedmail") == 0)
                if (reverse)
                    tokenRest = " (m.TASK_OUTLOOK_ID IS NULL OR length(m.TASK_OUTLOOK_ID) < 1) ";
                else
                    tokenRest = " (m.TASK_OUTLOOK_ID IS NOT NULL AND length(m.TASK_OUTLOOK_ID) >= 1) ";
            else if (tokenLC.compareTo("call") == 0) {
                // Each action keyword accepts two TASK_ACTION_TYPE_INT codes ("google" accepts
                // one). The negated form requires the value to be neither code.
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 5 AND m.TASK_ACTION_TYPE_INT != 0) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 5 OR m.TASK_ACTION_TYPE_INT = 0) ";
                }
            } else if (tokenLC.compareTo("sms") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 6 AND m.TASK_ACTION_TYPE_INT != 1) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 6 OR m.TASK_ACTION_TYPE_INT = 1) ";
                }
            } else if (tokenLC.compareTo("email") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 7 AND m.TASK_ACTION_TYPE_INT != 2) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 7 OR m.TASK_ACTION_TYPE_INT = 2) ";
                }
            } else if (tokenLC.compareTo("browse") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 9 AND m.TASK_ACTION_TYPE_INT != 4) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 9 OR m.TASK_ACTION_TYPE_INT = 4) ";
                }
            } else if (tokenLC.compareTo("visit") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 8 AND m.TASK_ACTION_TYPE_INT != 3) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 8 OR m.TASK_ACTION_TYPE_INT = 3) ";
                }
            } else if (tokenLC.compareTo("google") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 10) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 10) ";
                }
            } else if (tokenLC.compareTo("action") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_VALUE = -1) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_VALUE != -1) ";
                }
            } else if (tokenLC.compareTo("audio") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_HAS_AUDIO != 1 ";
                } else {
                    tokenRest = " m.TASK_HAS_AUDIO = 1 ";
                }
            } else if (tokenLC.compareTo("pict") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_HAS_IMAGE != 1 ";
                } else {
                    tokenRest = " m.TASK_HAS_IMAGE = 1 ";
                }
            } else if (tokenLC.compareTo("repeat") == 0) {
                // A recurrence that is NULL or '0' counts as not repeating.
                if (reverse) {
                    tokenRest = " (m.TASK_RECURRENCE IS NULL OR m.TASK_RECURRENCE = '0') ";
                } else {
                    tokenRest = " m.TASK_RECURRENCE != '0' ";
                }
            } else if (tokenLC.compareTo("overdue") == 0) {

                // Each call to TimeUtils.nowMillis() is made separately for the positive and negated
                // forms. Only the form that survives the reverse check reaches the query.
                tokenRest = " (" + Task.queryStringForOverdueBeforeDateAndTime(TimeUtils.nowMillis()) + ") ";
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryStringForOverdueBeforeDateAndTime(TimeUtils.nowMillis()));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("tasksoverdue") == 0) {
                // "tasksoverdue" builds the same condition as "overdue" but stores false in the
                // date flag.
                tokenRest = String.format(" (%s)", Task.queryStringForOverdueBeforeDateAndTime(TimeUtils.nowMillis()));

                if (reverse) {
                    tokenRest = String.format(" (NOT (%s))", Task.queryStringForOverdueBeforeDateAndTime(TimeUtils.nowMillis()));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(false);
                }
            } else if (tokenLC.compareTo("hiprio") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_PRIORITY_INT != 3";
                } else {
                    tokenRest = " m.TASK_PRIORITY_INT = 3";
                }
            } else if (tokenLC.compareTo("medprio") == 0) {

                if (reverse) {
                    tokenRest = " m.TASK_PRIORITY_INT != 2";
                } else {
                    tokenRest = " m.TASK_PRIORITY_INT = 2";
                }
            } else if (tokenLC.compareTo("lowprio") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_PRIORITY_INT != 1";
                } else {
                    tokenRest = " m.TASK_PRIORITY_INT = 1";
                }
            } else if (tokenLC.compareTo("task") == 0) {
                // A type-0 task whose parent value is NULL or at most six characters long counts
                // as top-level; "subtasks" tests the opposite length.
                if (reverse) {
                    tokenRest = " (NOT (m.TASK_TYPE_INT = 0 AND (m.TASK_PARENT IS NULL OR length(m.TASK_PARENT) <= 6))) ";
                } else {
                    tokenRest = " (m.TASK_TYPE_INT = 0 AND (m.TASK_PARENT IS NULL OR length(m.TASK_PARENT) <= 6)) ";
                }
            } else if (tokenLC.compareTo("today") == 0) {
                // "today" and "duetoday" build identical conditions, with the current time as both
                // bounds. The starred-in-today setting only takes part when searchList is a system
                // list.
                tokenRest = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), TimeUtils.nowMillis(),
                        false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse) {
                    tokenRest = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), TimeUtils.nowMillis(),
                            false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("tomorrow") == 0) {

                // The same timestamp is passed as both range bounds, so the window is the single
                // day that TimeUtils.dayStartMillis returns for this value.
                long timestamp = TimeUtils.dayStartMillis(TimeUtils.addPeriod(1, 0, 0, 0, TimeUtils.nowMillis()), true);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("thisweek") == 0) {
                int today = TimeUtils.getCurrentDayOfWeek();
                int weekStart = TimeUtils.getWeekStartIndex();

                // This is wrap-around day arithmetic in the range 0..6. For example, today=2 and
                // weekStart=5 give (5-2+7)%7 = 3, and today=5, weekStart=2 give (2-5+7)%7 = 4.
                int diff = (weekStart - today + 7) % 7;
                // A diff of 0, meaning today is the week start, becomes 7, so the range always
                // reaches at least one day ahead.
                if (diff == 0) diff = 7;

                long start = TimeUtils.startOfDayMillis(TimeUtils.nowMillis());
                long end = TimeUtils.endOfDayMillis(TimeUtils.dayOffsetMillis(diff));

                if (reverse) {
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE <= %d) " +
                            "OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)) " +
                            "OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d) " +
                            "OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d)))  ", start, end, start, end, start, end, start, end);
                } else {
                    tokenRest = String.format(Locale.ENGLISH, " (((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE <= %d) " +
                            "OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)) " +
                            "OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d) " +
                            "OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d))  ", start, end, start, end, start, end, start, end);
                }

            } else if (tokenLC.compareTo("duetoday") == 0) {
                tokenRest = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), TimeUtils.nowMillis(), false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse) {
                    tokenRest = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), TimeUtils.nowMillis(), false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("duetomorrow") == 0) {
                long timestamp = TimeUtils.dayStartMillis(TimeUtils.addPeriod(1, 0, 0, 0, TimeUtils.nowMillis()), true);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }

            } else if (tokenLC.compareTo("duethisweek") == 0) {
                int today = TimeUtils.getCurrentDayOfWeek();
                int weekStart = TimeUtils.getWeekStartIndex();

                int diff = (weekStart - today + 7) % 7;
                if (diff == 0) diff = 7;

                // The range runs from TimeUtils.nowMillis() to this end value. The start-of-week bound is
                // therefore not included; only "thisweek" starts from TimeUtils.startOfDayMillis(TimeUtils.nowMillis()).
                long end = TimeUtils.dayStartMillis(TimeUtils.dayOffsetMillis(diff), false);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), end, false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), end, false, false, false, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("starttoday") == 0) {
                // The start variants pass true in the third and fourth boolean positions of
                // queryWhereClauseForDueOrStartFromDate, the any variants only in the third, and
                // the due variants in none; "anytoday" also passes the show-overdue-in-today
                // setting in the first position.
                tokenRest = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), TimeUtils.nowMillis(), false, false, true, true, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse) {
                    tokenRest = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), TimeUtils.nowMillis(), false, false, true, true, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("starttomorrow") == 0) {
                long timestamp = TimeUtils.dayStartMillis(TimeUtils.addPeriod(1, 0, 0, 0, TimeUtils.nowMillis()), true);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, true, true, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, true, true, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }

            } else if (tokenLC.compareTo("startthisweek") == 0) {
                int today = TimeUtils.getCurrentDayOfWeek();
                int weekStart = TimeUtils.getWeekStartIndex();

                int diff = (weekStart - today + 7) % 7;
                if (diff == 0) diff = 7;

                long end = TimeUtils.dayStartMillis(TimeUtils.dayOffsetMillis(diff), false);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), end, false, false, true, true, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), end, false, false, true, true, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
            } else if (tokenLC.compareTo("anytoday") == 0) {
                tokenRest = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), TimeUtils.nowMillis(), A2DOApplication.getSettings().isShowOverdueInToday(), false, true, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse) {
                    tokenRest = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), TimeUtils.nowMillis(), A2DOApplication.getSettings().isShowOverdueInToday(), false, true, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("anytomorrow") == 0) {

                long timestamp = TimeUtils.dayStartMillis(TimeUtils.addPeriod(1, 0, 0, 0, TimeUtils.nowMillis()), true);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, true, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, true, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("anythisweek") == 0) {
                int today = TimeUtils.getCurrentDayOfWeek();
                int weekStart = TimeUtils.getWeekStartIndex();

                int diff = (weekStart - today + 7) % 7;
                if (diff == 0) diff = 7;

                long end = TimeUtils.dayStartMillis(TimeUtils.dayOffsetMillis(diff), false);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), end, false, false, true, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.nowMillis(), end, false, false, true, false, false, false, SystemListUtils.isSystemList(searchList) && A2DOApplication.getSettings().isIncludeStarredIntoToday(), false));
            } else if (tokenLC.compareTo("donetoday") == 0) {

                // The done keywords test TASK_DONE_DATE against a day range and also require
                // TASK_DONE = 1, so a done date alone does not match.
                long now = TimeUtils.nowMillis();
                long startD = TimeUtils.startOfDayMillis(now);
                long endD = TimeUtils.endOfDayMillis(now);

                tokenRest = String.format(Locale.ENGLISH, " (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1) ", startD, endD);
                if (reverse)
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1)) ", startD, endD);

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("doneyesterday") == 0) {

                // TimeUtils.dayOffsetMillis(-1) is fed to the same g/f pair used for "donetoday", so both ranges
                // are built the same way and differ only in the base value.
                long yesterday = TimeUtils.dayOffsetMillis(-1);
                long startD = TimeUtils.startOfDayMillis(yesterday);
                long endD = TimeUtils.endOfDayMillis(yesterday);

                tokenRest = String.format(Locale.ENGLISH, " (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1) ", startD, endD);
                if (reverse)
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1)) ", startD, endD);

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("donethisweek") == 0) {
                int today = TimeUtils.getCurrentDayOfWeek();
                int weekStart = TimeUtils.getWeekStartIndex();

                int diff = (weekStart - today + 7) % 7;
                if (diff == 0) diff = 7;
                // Shifting by -7 turns the 1..7 result into -6..0, so the range reaches backwards
                // into past days and ends with today's TimeUtils.endOfDayMillis(TimeUtils.nowMillis()). For example,
                // diff 3 becomes -4.
                diff = diff - 7;

                long start = TimeUtils.startOfDayMillis(TimeUtils.dayOffsetMillis(diff));
                long end = TimeUtils.endOfDayMillis(TimeUtils.nowMillis());

                tokenRest = String.format(Locale.ENGLISH, " (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1) ", start, end);
                if (reverse)
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1)) ", start, end);

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("note") == 0) {
                // A note counts as present only when it is non-NULL and non-empty.
                if (reverse)
                    tokenRest = " (m.TASK_NOTES IS NULL OR length(m.TASK_NOTES) = 0) ";
                else
                    tokenRest = " (m.TASK_NOTES IS NOT NULL AND length(m.TASK_NOTES) > 0) ";
            } else if (tokenLC.compareTo("prio") == 0) {
                if (!reverse)
                    tokenRest = " (m.TASK_PRIORITY_INT = 1 OR m.TASK_PRIORITY_INT = 2 OR m.TASK_PRIORITY_INT = 3)";
            } else if (tokenLC.compareTo("noprio") == 0) {
                if (reverse)
                    tokenRest = " (m.TASK_PRIORITY_INT == 1 OR m.TASK_PRIORITY_INT = 2 OR m.TASK_PRIORITY_INT = 3)";
            } else if (tokenLC.compareTo("due") == 0) {
                // The " AND m.TASK_DONE != 1" filter is dropped when SystemListUtils.isAllList(searchList)
                // holds, so completed tasks can match in that list.
                String str = " AND m.TASK_DONE != 1 ";
                if (SystemListUtils.isAllList(searchList))
                    str = "";
                if (!reverse)
                    tokenRest = String.format(Locale.ENGLISH, " ((((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND m.TASK_DUE_DATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE != 6406192800000 AND m.TASK_DUE_DATE != 6406192800000) OR (m.TASK_DUE_DATE >= %d AND m.TASK_DUE_DATE != 6406192800000))) " + str + ") ", 120, 120, 120);
                else
                    tokenRest = String.format(Locale.ENGLISH, " ( NOT ((((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND m.TASK_DUE_DATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE != 6406192800000 AND m.TASK_DUE_DATE != 6406192800000) OR (m.TASK_DUE_DATE >= %d AND m.TASK_DUE_DATE != 6406192800000))) " + str + ")) ", 120, 120, 120);
            } else if (tokenLC.compareTo("subtasks") == 0) {
                // The mirror of "task": a type-0 task whose parent value is longer than six
                // characters.
                if (reverse)
                    tokenRest = " (NOT (m.TASK_TYPE_INT = 0 AND (m.TASK_PARENT IS NOT NULL AND length(m.TASK_PARENT) > 6))) ";
                else
                    tokenRest = " (m.TASK_TYPE_INT = 0 AND (m.TASK_PARENT IS NOT NULL AND length(m.TASK_PARENT) > 6)) ";
            } else if (tokenLC.compareTo("alltasks") == 0) {
                // Covers task types 0, 1 and 2 and has no negated form, so "!alltasks" yields the
                // same condition.
                tokenRest = " (m.TASK_TYPE_INT = 0 OR m.TASK_TYPE_INT = 2 OR m.TASK_TYPE_INT = 1) ";
            } else if (tokenLC.compareTo("starred") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_STARRED != 1 ";
                } else {
                    tokenRest = " m.TASK_STARRED = 1 ";
                }
            } else if (tokenLC.compareTo("alarms") == 0) {
                // Uses the dynamic alarm count column, so the query this fragment joins must
                // provide COLUMN_DYNAMIC_TASK_ALARMS_COUNT.
                if (reverse) {
                    tokenRest = " COLUMN_DYNAMIC_TASK_ALARMS_COUNT = 0 ";
                } else {
                    tokenRest = " COLUMN_DYNAMIC_TASK_ALARMS_COUNT > 0 ";
                }
            } else if (tokenLC.compareTo("nodue") == 0) {
                String str = " AND m.TASK_DONE != 1 ";
                if (SystemListUtils.isAllList(searchList))
                    str = "";
                // "!nodue" reuses the positive condition of "due", and "nodue" uses a separate
                // zero-or-literal test plus a parent-type check rather than a NOT of it.
                if (!reverse)
                    tokenRest = String.format(" (((COLUMN_DYNAMIC_CHILD_DUEDATE = 0 OR COLUMN_DYNAMIC_CHILD_DUEDATE = 6406192800000) OR (m.TASK_DUE_DATE = 0 OR m.TASK_DUE_DATE = 6406192800000)) AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE != 1)) ");
                else
                    tokenRest = String.format(Locale.ENGLISH, " ((((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND m.TASK_DUE_DATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE != 6406192800000 AND m.TASK_DUE_DATE != 6406192800000) OR (m.TASK_DUE_DATE >= %d AND m.TASK_DUE_DATE != 6406192800000))) " + str + ") ", 120, 120, 120);
            } else if (tokenLC.compareTo("start") == 0) {
                String str = " AND m.TASK_DONE != 1 ";
                if (SystemListUtils.isAllList(searchList))
                    str = "";
                // "start" and "nostart" swap the same two conditions: the date-is-set test and the
                // zero-or-literal test.
                if (!reverse)
                    tokenRest = String.format(Locale.ENGLISH, " ((((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND m.TASK_START_DATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE != 6406192800000))) " + str + ") ", 120, 120, 120);
                else
                    tokenRest = " (((COLUMN_DYNAMIC_CHILD_STARTDATE = 0 OR COLUMN_DYNAMIC_CHILD_STARTDATE = 6406192800000) OR (m.TASK_START_DATE = 0 OR m.TASK_START_DATE = 6406192800000)) AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE != 1)) ";
            } else if (tokenLC.compareTo("nostart") == 0) {
                String str = " AND m.TASK_DONE != 1 ";
                if (SystemListUtils.isAllList(searchList))
                    str = "";
                if (reverse)
                    tokenRest = String.format(Locale.ENGLISH, " ((((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND m.TASK_START_DATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE != 6406192800000))) " + str + ") ", 120, 120, 120);
                else
                    tokenRest = " (((COLUMN_DYNAMIC_CHILD_STARTDATE = 0 OR COLUMN_DYNAMIC_CHILD_STARTDATE = 6406192800000) OR (m.TASK_START_DATE = 0 OR m.TASK_START_DATE = 6406192800000)) AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE != 1)) ";
            } else if (tokenLC.compareTo("anytag") == 0) {
                // The tag tests treat NULL, empty and a value matching the set LIKE pattern alike
                // as having no tags. "notag" is the exact opposite of "anytag" in both forms.
                if (reverse) {
                    tokenRest = " (m.TASK_TAGS  IS NULL OR length(m.TASK_TAGS ) = 0 OR m.TASK_TAGS  LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                } else {
                    tokenRest = " (m.TASK_TAGS  IS NOT NULL AND length(m.TASK_TAGS ) > 0 AND m.TASK_TAGS  NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                }
            } else if (tokenLC.compareTo("notag") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_TAGS  IS NOT NULL AND length(m.TASK_TAGS ) > 0 AND m.TASK_TAGS  NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                } else {
                    tokenRest = " (m.TASK_TAGS  IS NULL OR length(m.TASK_TAGS ) = 0 OR m.TASK_TAGS LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                }
            } else if (tokenLC.compareTo("anylocation") == 0) {
                // "anylocation" and "nolocation" are likewise exact opposites, based only on NULL
                // or empty.
                if (reverse) {
                    tokenRest = " (m.TASK_LOCATIONS IS NULL OR length(m.TASK_LOCATIONS) = 0) ";
                } else {
                    tokenRest = " (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0) ";
                }
            } else if (tokenLC.compareTo("nolocation") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0) ";
                } else {
                    tokenRest = " (m.TASK_LOCATIONS IS NULL OR length(m.TASK_LOCATIONS) = 0) ";
                }
            } else if (tokenLC.compareTo("duration") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_DURATION = 0) ";
                } else {
                    tokenRest = " (m.TASK_DURATION != 0) ";
                }
            } else if (tokenLC.compareTo("inprogress") == 0) {
                // The time since midnight + 1000 added back to midnight makes end equal now + 1000.
                // For example, at 50000 with midnight at 20000, now = 31000 and end = 51000.
                long now = TimeUtils.nowMillis() - TimeUtils.startOfDayMillis(TimeUtils.nowMillis()) + 1000L;
                long end = TimeUtils.startOfDayMillis(TimeUtils.nowMillis()) + now;
                // The lower bound 120 matches the literal used by the due/start keywords.
                // Completed tasks are always excluded here, whether or not the search list passes
                // SystemListUtils.isAllList.
                tokenRest = String.format(Locale.ENGLISH, " (((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)" +
                        " OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d)" +
                        " OR (COLUMN_DYNAMIC_DURATION_DATE >= %d AND COLUMN_DYNAMIC_DURATION_DATE <= %d AND COLUMN_DYNAMIC_DUE_DATE_TIME" +
                        " != 6406192800000 AND COLUMN_DYNAMIC_DUE_DATE_TIME >= %d)) AND m.TASK_DONE != 1)", 120L, end, 120L, end, 120L, end, end);
                if (reverse) {
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)" +
                            " OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d)" +
                            " OR (COLUMN_DYNAMIC_DURATION_DATE >= %d AND COLUMN_DYNAMIC_DURATION_DATE <= %d AND COLUMN_DYNAMIC_DUE_DATE_TIME" +
                            " != 6406192800000 AND COLUMN_DYNAMIC_DUE_DATE_TIME >= %d)) AND m.TASK_DONE != 1))", 120L, end, 120L, end, 120L, end, end);
                }
            } else if (tokenLC.compareTo("paused") == 0) {
                // A task counts as paused if it or its parent is held; the negated form needs both
                // to be free.
                if (reverse) {
                    tokenRest = " (COLUMN_DYNAMIC_IS_TASK_HELD = 0 AND COLUMN_DYNAMIC_IS_PARENT_HELD = 0) ";
                } else {
                    tokenRest = " (COLUMN_DYNAMIC_IS_TASK_HELD = 1 OR COLUMN_DYNAMIC_IS_PARENT_HELD = 1) ";
                }
            } else if (tokenLC.compareTo("scheduled") == 0) {
                // Matches start dates strictly after now on tasks not done; every %1$d refers to
                // the first argument, now.
                long now = TimeUtils.nowMillis();

                if (!reverse)
                    tokenRest = String.format(Locale.ENGLISH, " ((" +
                            "(" +
                            "(COLUMN_DYNAMIC_CHILD_STARTDATE > %1$d AND m.TASK_START_DATE > %1$d " +
                            "AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) " +
                            "OR (m.TASK_START_DATE > %1$d AND m.TASK_START_DATE != 6406192800000))" +
                            ") AND m.TASK_DONE != 1) ", now, now, now);
                else
                    tokenRest = String.format(Locale.ENGLISH,
                            " (NOT ((" +
                                    "(" +
                                    "(COLUMN_DYNAMIC_CHILD_STARTDATE > %1$d AND m.TASK_START_DATE > %1$d " +
                                    "AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) " +
                                    "OR (m.TASK_START_DATE > %1$d AND m.TASK_START_DATE != 6406192800000))" +
                                    ") AND m.TASK_DONE != 1))" + " ", now, now, now);
            } else if (tokenLC.compareTo("emptyproj") == 0) {
                // A project (type 2) with no undone children. The negated form still requires a
                // project, only with undone children, so non-projects match neither form.
                if (reverse) {
                    tokenRest = " (m.TASK_TYPE_INT = 2 AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT > 0) ";
                } else {
                    tokenRest = " (m.TASK_TYPE_INT = 2 AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT = 0) ";
                }
            } else if (tokenLC.compareTo("emptychck") == 0) {
                // Same rule as "emptyproj", for type 1.
                if (reverse) {
                    tokenRest = " (m.TASK_TYPE_INT = 1 AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT > 0) ";
                } else {
                    tokenRest = " (m.TASK_TYPE_INT = 1 AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT = 0) ";
                }
            } else {
                // unknown tokens add no condition
                tokenRest = "";
            }
            // Only non-empty conditions are appended. An unknown keyword adds nothing, but the
            // operators next to it are still written.
            if (tokenRest.length() > 0)
                buildQuery.append(tokenRest);
        }

        if (searchText.size() > 0)
            buildQuery.append(" )");

        return buildQuery.toString();
    }


    /**
     * Builds the SQL for token lists from extractSearchQueryForTagOrLocation. mode "tags" tests
     * TASK_TAGS, and any other non-null value tests TASK_LOCATIONS. Operators and brackets are
     * copied as in the preset builder, "!" negates a name, "?" asks for any value and "~" for
     * none. Text after "?" or "~" is ignored, and "!" has no effect on them.
     */
    public static String queryStringWhereClauseForSearchingTagsOrLocations(String mode, ArrayList<String> searchItems) {
        if ((searchItems == null) || (searchItems.size() == 0) || (mode == null)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        if (searchItems.size() > 0) {
            builder.append(" (");
        }

        for (String item : searchItems) {
            String t = item.trim();
            String ot = t.toLowerCase();

            if (t.length() == 0)
                continue;

            if (ot.compareTo("and") == 0) {
                builder.append(" AND ");
                continue;
            }

            if (ot.compareTo("or") == 0) {
                builder.append(" OR ");
                continue;
            }

            if (t.compareTo("(") == 0) {
                builder.append(" (");
                continue;
            }

            if (t.compareTo(")") == 0) {
                builder.append(") ");
                continue;
            }

            boolean notCondition = false;
            if (t.startsWith("!")) {
                notCondition = true;
                t = t.substring(1);
            }

            String cond = "";

            if (t.startsWith("?")) {
                if (mode.compareTo("tags") == 0) {
                    cond = " (m.TASK_TAGS IS NOT NULL AND length(m.TASK_TAGS) > 0 AND lower(m.TASK_TAGS) NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                } else {
                    cond = " (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0) ";
                }
            } else if (t.startsWith("~")) {
                if (mode.compareTo("tags") == 0) {
                    cond = " (m.TASK_TAGS IS NULL OR length(m.TASK_TAGS) = 0 OR lower(m.TASK_TAGS) LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                } else {
                    cond = " (m.TASK_LOCATIONS IS NULL OR length(m.TASK_LOCATIONS) = 0) ";
                }
            } else {
                // A name matches when the stored value starts with it followed by the separator
                // literal, or contains it between the two separator literals. A negated name also
                // requires the column to hold something, so an untagged task matches neither
                // "home" nor "!home".
                if (mode.compareTo("tags") == 0) {
                    if (notCondition) {
                        // The names go through escapeSql before they are placed inside the quoted
                        // LIKE patterns.
                        cond = String.format(Locale.getDefault(), " (lower(m.TASK_TAGS) NOT LIKE '%s%s%%' AND lower(m.TASK_TAGS) NOT LIKE '%%%s%s%s%%' AND (m.TASK_TAGS IS NOT NULL AND length(m.TASK_TAGS) > 0 AND lower(m.TASK_TAGS) NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%')) ", StringUtils.escapeSql(t.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_", StringUtils.escapeSql(t), "_~|$$@$$|~_");
                    } else {
                        cond = String.format(Locale.getDefault(), " (lower(m.TASK_TAGS) LIKE '%s%s%%' OR lower(m.TASK_TAGS) LIKE '%%%s%s%s%%') ", StringUtils.escapeSql(t.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_", StringUtils.escapeSql(t), "_~|$$@$$|~_");
                    }
                } else {
                    if (notCondition) {
                        cond = String.format(Locale.getDefault(), " (lower(m.TASK_LOCATIONS) NOT LIKE '%s%s%%' AND lower(m.TASK_LOCATIONS) NOT LIKE '%%%s%s%s%%' AND (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0)) ", StringUtils.escapeSql(t.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_", StringUtils.escapeSql(t), "_~|$$@$$|~_");
                    } else {
                        cond = String.format(Locale.getDefault(), " (lower(m.TASK_LOCATIONS) LIKE '%s%s%%' OR lower(m.TASK_LOCATIONS) LIKE '%%%s%s%s%%') ", StringUtils.escapeSql(t.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_", StringUtils.escapeSql(t), "_~|$$@$$|~_");
                    }
                }
            }

            if (cond.length() > 0) {
                builder.append(cond);
            }
        }

        if (searchItems.size() > 0) {
            builder.append(" )");
        }

        return builder.toString();
    }

    /**
     * Builds a free-text condition that matches search terms in task titles or notes. Returns null
     * for empty input or when no term survives, and "*" alone matches every task. The title and
     * note conditions are built side by side and combined as two TASK_ID IN subqueries.
     */
    @Nullable
    public static String queryStringWhereClauseForUserSearchinStringFromString(String word, boolean showCompleteTasks) {
        if (TextUtils.isEmpty(word))
            return null;

        if ((word != null) && (word.compareTo("*") == 0))
            return "m.TASK_ID IS NOT NULL";

        StringBuilder queryString = new StringBuilder();
        StringBuilder queryStringForNotes = new StringBuilder();

        ArrayList<String> phrases = new ArrayList<String>();
        // Quoted phrases are pulled out first and kept with their quotes, then removed from the
        // rest of the input in any letter case. An empty "" pair is skipped, and an unmatched
        // quote stays in the text. For example, buy "red apple" gives the items "red apple"
        // (quoted) and buy.
        if (word.contains("\"")) {
            int phraseFound;
            int indexFrom = 0;
            do {
                phraseFound = word.indexOf("\"", indexFrom);
                if (phraseFound != -1) {
                    indexFrom = phraseFound + 1;
                    phraseFound = word.indexOf("\"", indexFrom);
                    if (phraseFound != -1) {
                        if (indexFrom == phraseFound) {
                            indexFrom = phraseFound + 1;
                            continue;
                        }

                        phrases.add("\"" + word.substring(indexFrom, phraseFound) + "\"");
                        indexFrom = phraseFound + 1;
                    }
                }
            } while (phraseFound != -1);

            for (String phrase : phrases) {
                String t = phrase.trim();
                if (t.length() == 0)
                    continue;

                word = word.replaceAll("(?i)" + Pattern.quote(t), "");
            }
            word = word.replace("\"\"", "");
        }

        // The remaining words follow the phrases, so phrases are always matched first; empty words
        // from double spaces are skipped later.
        Collections.addAll(phrases, word.split(" "));

        String sep = "";

        boolean notCondition = false;

        // Build the title and notes conditions for each search term.
        if (phrases.size() > 0) {
            int termCount = 0;
            boolean linkFound = false;

            for (String item : phrases) {
                boolean firstAndLast = false;
                boolean firstOnly = false;
                boolean lastOnly = false;
                // Terms are lower-cased. A quoted item with at least one character between the
                // quotes is matched as whole words, after its quotes are removed.
                String t = item.toLowerCase();
                if ((t.length() > 2) && (t.startsWith("\"")) && (t.endsWith("\""))) {
                    firstAndLast = true;
                    t = t.substring(1, t.length() - 1);
                }

                String m = "LIKE";
                String o = "OR";
                // A leading "-" or "!" turns the term's patterns into NOT LIKE joined by AND, so
                // the text must be absent in every form.
                if (t.startsWith("-") || t.startsWith("!")) {
                    t = t.substring(1);
                    m = "NOT LIKE";
                    o = "AND";
                    notCondition = true;
                }
                // A leading "*" matches words ending in the term and a trailing "*" words starting
                // with it; both together mean a plain substring. For example, "*ing" uses '%ing
                // %', '%ing' and '%ing\n%'.
                if ((t.startsWith("*")) && (t.length() > 1)) {
                    firstOnly = true;
                }
                if ((t.endsWith("*")) && (t.length() > 1)) {
                    lastOnly = true;
                }
                if (firstOnly) {
                    t = t.substring(1);
                }
                if (lastOnly) {
                    t = t.substring(0, t.length() - 1);
                }

                // A term reduced to nothing, such as "**" or "-", is skipped. If that leaves no
                // term at all, the method returns null.
                if (t.length() == 0) {
                    continue;
                }

                // Between terms a bare "or"/"and" links them; without a link word terms are joined with AND.
                if ((termCount > 0) && (!linkFound)) {
                    if (t.compareTo("or") == 0) {
                        sep = " OR ";
                        queryString.append(sep);
                        queryStringForNotes.append(sep);
                        linkFound = true;
                        continue;
                    } else if (t.compareTo("and") == 0) {
                        sep = " AND ";
                        queryString.append(sep);
                        queryStringForNotes.append(sep);
                        linkFound = true;
                        continue;
                    } else {
                        // notCondition is reset here, so at the end it is true only when the last
                        // negated term was not joined by an implicit AND, as in "-bread" alone or
                        // "milk or -bread". In that case the title and notes subqueries are joined
                        // with AND instead of OR.
                        notCondition = false;
                        sep = " AND ";
                        queryString.append(sep);
                        queryStringForNotes.append(sep);
                    }
                }

                // The term is passed through StringUtils.escapeSql only after the link-word checks, so
                // "or" and "and" are compared before any change.
                t = StringUtils.escapeSql(t);

                queryString.append("(");
                queryStringForNotes.append("(");

                if ((!firstOnly) && (!lastOnly)) {
                    // Whole-word matching for phrases: the term alone, or bounded by spaces,
                    // string ends or newlines, as the eight patterns spell out.
                    if (firstAndLast) {
                        queryString.append(String.format(" (m.TASK_TITLE %s '%% %s %%' %s m.TASK_TITLE %s '%% %s' %s m.TASK_TITLE %s '%s %%'  %s m.TASK_TITLE %s '%s' %s m.TASK_TITLE %s '%%\n%s\n%%' %s m.TASK_TITLE %s '%s\n%%' %s m.TASK_TITLE %s '%%\n%s' %s m.TASK_TITLE %s '%%\n%s %%')  ", m, t, o, m, t, o, m, t, o, m, t, o, m, t, o, m, t, o,
                                m, t, o, m, t));
                        queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%% %s %%' %s m.TASK_NOTES %s '%% %s' %s m.TASK_NOTES %s '%s %%'  %s m.TASK_NOTES %s '%s' %s m.TASK_NOTES %s '%%\n%s\n%%' %s m.TASK_NOTES %s '%s\n%%' %s m.TASK_NOTES %s '%%\n%s' %s m.TASK_NOTES %s '%%\n%s %%')  ", m, t, o, m, t, o, m, t, o, m, t, o, m, t, o, m, t, o,
                                m, t, o, m, t));
                    } else {
                        queryString.append(String.format(" (m.TASK_TITLE %s '%%%s%%')  ", m, t));
                        queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%%%s%%')  ", m, t));
                    }
                } else if ((firstOnly) && (!lastOnly)) {
                    queryString.append(String.format(" (m.TASK_TITLE %s '%%%s %%' %s m.TASK_TITLE %s '%%%s' %s m.TASK_TITLE %s '%%%s\n%%')  ", m, t, o, m, t, o, m, t));
                    queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%%%s %%' %s m.TASK_NOTES %s '%%%s' %s m.TASK_NOTES %s '%%%s\n%%')  ", m, t, o, m, t, o, m, t));
                } else if ((lastOnly) && (!firstOnly)) {
                    queryString.append(String.format(" (m.TASK_TITLE %s '%% %s%%' %s m.TASK_TITLE %s '%s%%' %s m.TASK_TITLE %s '%%\n%s%%')  ", m, t, o, m, t, o, m, t));
                    queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%% %s%%' %s m.TASK_NOTES %s '%s%%' %s m.TASK_NOTES %s '%%\n%s%%')  ", m, t, o, m, t, o, m, t));
                } else if ((firstOnly) && (lastOnly)) {
                    queryString.append(String.format(" (m.TASK_TITLE %s '%%%s%%')  ", m, t));
                    queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%%%s%%')  ", m, t));
                }
                queryString.append(") ");
                queryStringForNotes.append(") ");
                termCount++;
                linkFound = false;
            }
        }

        // Returns null when no term produced a condition.
        if (queryString.length() <= 5)
            return null;

        // For "milk" the result has the form " ((m.TASK_ID IN (SELECT TASK_ID FROM TASKS WHERE (
        // (m.TASK_TITLE LIKE '%milk%') ) )) OR (m.TASK_ID IN (... m.TASK_NOTES LIKE '%milk%'
        // ...)))".
        return String.format(" ((m.TASK_ID IN (SELECT TASK_ID FROM TASKS WHERE %s)) %s (m.TASK_ID IN (SELECT TASK_ID FROM TASKS WHERE %s)))", queryString, (!notCondition) ? "OR" : "AND", queryStringForNotes);
    }

    /**
     * Returns a fragment that starts with " OR", meant to be appended to an existing condition.
     * For example, ["a", "b'c"] gives " OR m.TASK_ID IN ('a', 'b''c') ". Single quotes are
     * doubled, and a null id becomes the text 'null' through String.valueOf. A null or empty list
     * yields "".
     */
    public static String queryStringWhereClauseIncludeTasksFromArray(List<String> taskIds) {
        if ((taskIds == null) || (taskIds.size() <= 0))
            return "";
        StringBuilder builder = new StringBuilder(" OR m.TASK_ID IN (");

        boolean notFirst = false;

        for (String taskId : taskIds) {
            if (notFirst)
                builder.append(", ");

            builder.append("'" + String.valueOf(taskId).replace("'", "''") + "'");
            notFirst = true;
        }

        builder.append(") ");
        return builder.toString();
    }

    public boolean didLoadCounters() {
        return didLoadCounters;
    }

    public boolean doesCaldavSupportsOtherThanTodos() {
        return caldavSupportsOtherThanTodos;
    }

    /**
     * Lists are equal when their id fields match, whatever else differs; only exact TaskList
     * instances compare equal, never a subclass. The field is read directly, so no id is generated
     * here, and hashCode uses the same field, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TaskList.class != o.getClass()) return false;

        TaskList taskList = (TaskList) o;

        return id.equals(taskList.id);

    }

    public int getBlueColor() {
        return blueColor;
    }

    /**
     * The string getters substitute "" for null, so callers never see null even though setters and
     * sync code may store it.
     */
    public String getCalDAVAudioManagedUID() {
        return calDAVAudioManagedUID != null ? calDAVAudioManagedUID : "";
    }

    public String getCalDAVETagAfterSync() {
        return calDAVETagAfterSync != null ? calDAVETagAfterSync : "";
    }

    public String getCalDAVImageManagedUID() {
        return calDAVImageManagedUID != null ? calDAVImageManagedUID : "";
    }

    public String getCalDAVSyncToken() {
        return calDAVSyncToken != null ? calDAVSyncToken : "";
    }

    public String getCaldavETag() {
        return caldavETag != null ? caldavETag : "";
    }

    public String getCaldavId() {
        return caldavId != null ? caldavId : "";
    }

    public String getCaldavOwnerEmail() {
        return caldavOwnerEmail != null ? caldavOwnerEmail : "";
    }

    public String getCaldavPublishedURL() {
        return caldavPublishedURL != null ? caldavPublishedURL : "";
    }

    /**
     * The colour is rebuilt whenever cachedColor is -1, which the channel setters restore on
     * change. The result has full alpha; channels 50, 137 and 210 give 0xFF3289D2.
     */
    public int getColor() {
        if (cachedColor == -1) {
            cachedColor = Color.rgb(getRedColor(), getGreenColor(), getBlueColor());
        }

        return cachedColor;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public int getDefaultListType() {
        return defaultListType;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * filtered is passed on as includeScheduled with forceRefresh false, so a cached value is
     * returned when one exists.
     */
    public int getDynDueTodayTaskCount(TodoDAO dao, boolean filtered) {
        return this.getDynDueTodayTaskCount(dao, false, filtered);
    }

    /**
     * isInFocusMode() reaches the three-argument overload as its excludeOverdue argument, with
     * clearCache false.
     */
    public int getDynNotDoneTaskCount(TodoDAO dao) {
        return this.getDynNotDoneTaskCount(dao, isInFocusMode());
    }

    /**
     * Passes filtered as includeScheduled with forceRefresh false, like the due-today variant.
     */
    public int getDynOverdueTaskCount(TodoDAO dao, boolean filtered) {
        return this.getDynOverdueTaskCount(dao, false, filtered);
    }

    public Drawable getEmptyListPlaceholderBackground(Context context) {
        return getEmptyListPlaceholderIconBackgroundDrawable(context, this);
    }

    /**
     * Delegates to the static variant, which picks the drawable by lock state and list kind.
     */
    public Drawable getEmptyListPlaceholderIcon(Context context) {
        return getEmptyListPlaceholderIcon(context, this);
    }

    public int getEmptyListPlaceholderSubtitleResource() {
        return getEmptyListPlaceholderSubtitleResource(this);
    }

    public int getEmptyListPlaceholderTitleResource() {
        return getEmptyListPlaceholderTitleResource(this);
    }

    public String getFocusFilterString() {
        return focusFilterString != null ? focusFilterString : "";
    }

    public int getGreenColor() {
        return greenColor;
    }

    /**
     * A temporary list without an id gets a random one on first read, and that assignment marks
     * key "0" as modified. A stored list returns the field as it is, possibly empty.
     */
    public String getId() {
        if (isTemporary() && (id == null || id.length() == 0)) {
            setId(StringUtils.randomId());
        }
        return id;
    }

    public long getLastUsedDate() {
        return lastUsedDate;
    }

    public int getListType() {
        return listType;
    }

    public String getNotes() {
        return notes != null ? notes : "";
    }

    public String getOutlookId() {
        return outlookId != null ? outlookId : "";
    }

    public long getPk() {
        return pk;
    }

    public int getRedColor() {
        return redColor;
    }

    public String getSecret() {
        return secret != null ? secret : "";
    }

    public long getSmartRangeFrom() {
        return smartRangeFrom;
    }

    public long getSmartRangeTo() {
        return smartRangeTo;
    }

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
     * Builds the sync dictionary, in which every value is a string. Flags become "1" or "0",
     * numbers are formatted with Locale.ENGLISH so the digits and decimal point do not depend on
     * the device language, and optional identifiers are added only when non-empty. Several
     * list-kind flags come from SystemListUtils rather than from stored fields.
     */
    @Override
    public NSMutableDictionary getSyncableProperties() {
        NSMutableDictionary plObj = new NSMutableDictionary();

        plObj.put("entity", "calendar");
        plObj.put("uid", getId());
        if (getTitle() != null)
            plObj.put("title", getTitle());
         else
            plObj.put("title", "NO NAME");
        plObj.put("type", "CalCalendarTypeLocal");

        // "readonly" is the inverse of editable.
        plObj.put("readonly", isEditable() ? "0" : "1");
        plObj.put("status", String.format(Locale.ENGLISH, "%d", getSyncStatus()));

        plObj.put("deleted", isDeleted()? "1" : "0");

        // "datestamp" is lastModified in whole seconds, so 123456 ms gives 123. "datestampnorm"
        // keeps milliseconds after conversion from the user's zone.
        plObj.put("datestamp", String.format(Locale.ENGLISH, "%d", (getLastModified() / 1000)));
        plObj.put("datestampnorm", String.format(Locale.ENGLISH, "%d",TimeUtils.zoneToUtcMillis(TimeUtils.getUserTimeZone(), getLastModified(), true)));
        // Colour channels are sent as fractions of 255 with six decimals; 50, 137 and 210 become
        // "0.196078,0.537255,0.823529".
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
        // "isshowingall" is sent as the inverse of inFocusMode, and setFromSyncableProperties
        // inverts it back.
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
        // "issmartcalendar" comes from isSmartList, so it is derived from the smart search text
        // and range bounds, not from a stored column.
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

    /**
     * Wraps the same dictionary as getSyncableProperties in WebDAV file contents, whose metadata
     * carries the list id, the given operation and the file type "col".
     */
    @Override
    public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(String op, TodoDAO todoDAO) {
        WebDAVFileContents fileContents = new WebDAVFileContents();
        WebDAVFileMetaData metaData = new WebDAVFileMetaData();

        metaData.uid = new NSString(getId());
        metaData.opType = new NSString(op);
        metaData.fileType = new NSString("col");

        fileContents.data = getSyncableProperties();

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

    /**
     * The flag is passed on as highContrast, which lowers the cut-off from 180 to 115.
     */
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
     * The first call derives the flag from the search text and both range bounds, and later calls
     * return the cached value. The three smart setters recompute it directly on each change, so
     * the cache follows them.
     */
    public boolean isSmartList() {
        if (!checkedIsSmartList) {
            checkedIsSmartList = true;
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

    /**
     * Runs before the first insert. Initializing and delta tracking are switched off while the id,
     * creation date and modification time are filled in when unset, and a fresh modification GUID
     * is assigned each time.
     */
    @PreCreate
    public void onCreate(TaskList me) {
        me.setInitializing(true);
        me.setSkipTrackingDeltaChanges(true);

        if ((id == null) || (id.length() == 0))
            me.setId(StringUtils.randomId());

        // NO_DATE_MILLIS is treated as the not-yet-set value for both dates; only that exact value
        // is replaced with the current time.
        if (me.getCreationDate() == TimeUtils.NO_DATE_MILLIS)
            me.setCreationDate(TimeUtils.nowMillis());

        if (me.getLastModified() == TimeUtils.NO_DATE_MILLIS)
            me.setLastModified(TimeUtils.nowMillis());

        me.setModificationGUID(StringUtils.randomId());
        me.setInitializing(false);
        me.setSkipTrackingDeltaChanges(false);
    }

    /**
     * Replaces all three cached counts at once. didLoadCounters becomes true only if none of them
     * is -1, so passing -1 for any value leaves the counters marked as not loaded.
     */
    public void overwriteCounts(int unfinishedCount, int overdueCount, int dueTodayCount) {
        lastUndoneCountValue = unfinishedCount;
        lastOverdueCountValue = overdueCount;
        lastDueTodayCountValue = dueTodayCount;
        loadingCounters = false;

        if ((lastUndoneCountValue != -1) && (lastOverdueCountValue != -1) && (lastDueTodayCountValue != -1))
            didLoadCounters = true;
        else
            didLoadCounters = false;
    }

    /**
     * After an insert the same cleanup runs as after an update.
     */
    @PostCreate
    public void postCreate(TaskList me) {
        postSave(me);
    }

    /**
     * Undoes the flags set by preLoad and clears the dirty state, so values assigned while loading
     * do not count as edits.
     */
    @PostLoad
    public void postLoad(TaskList me) {
        me.setInitializing(false);
        me.setSkipTrackingDeltaChanges(false);
        me.setNotDirty();
    }

    /**
     * Clears the list of modified keys and the dirty flag and marks the list as no longer
     * temporary, so the next save writes only new changes.
     */
    @PostSave
    public void postSave(TaskList me) {
        me.resetModifiedColumns();
        me.setSkipTrackingDeltaChanges(false);
        me.setNotDirty();
        me.setTemporary(false);
    }

    /**
     * Only logs, when debug logging is on, the method and class one frame up the stack.
     */
    @PreDelete
    public void preDelete(TaskList list) {
        if (Log.debugEnabled) {
            String method_name = new Throwable().fillInStackTrace().getStackTrace()[1].getMethodName();
            String className = new Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
            Log.debug("DEBUG", "PRE DELETE LIST Called by: " + method_name + "  Class: " + className);
        }
    }

    @PreLoad
    public void preLoad(TaskList me) {
        me.setInitializing(true);
        me.setSkipTrackingDeltaChanges(true);
    }

    /**
     * Called by the ORM, and directly by save with the property names about to be written. Outside
     * a sync it gives the list a new modification GUID, and when the list is dirty it stamps
     * lastModified with the current time. Each of those two names is added to modifiedColumns
     * unless already present, so save's UPDATE writes those columns too. Returns whether the list
     * is dirty.
     */
    @PreSave
    public boolean preSave(List<String> modifiedColumns) throws Throwable {
        if (Log.debugEnabled)
            Log.debug("DEBUG", "PRESAVE LIST: " + getTitle());

        setInitializing(true);
        setSkipTrackingDeltaChanges(true);

        if (!TodoDAO.isSyncing()) {
            setModificationGUID(StringUtils.randomId());
            if ((modifiedColumns != null) && !modifiedColumns.contains("modificationGUID"))
                modifiedColumns.add("modificationGUID");
        }

        if (isDirty()) {
            setLastModified(TimeUtils.nowMillis());
            if ((modifiedColumns != null) && !modifiedColumns.contains("lastModified"))
                modifiedColumns.add("lastModified");
        }

        if (Log.debugEnabled)
            Log.debug("DEBUG", "............ PreSave list returning isdirty: " + isDirty() + "  Title: " + getTitle());

        setSkipTrackingDeltaChanges(false);
        setInitializing(false);

        setTemporary(false);
        return isDirty();
    }


    /**
     * Marks all counts as not loaded. loadingCounters is left as it is.
     */
    public void resetCounters()
    {
        lastOverdueCountValue = -1;
        lastUndoneCountValue = -1;
        lastDueTodayCountValue = -1;
        didLoadCounters = false;
    }

    /**
     * Update path with no explicit uid and no forced sync status.
     */
    public synchronized TaskList save(EntityManager em)
    {
        return save(null, false, em);
    }

    /**
     * The boolean and number setters change the field and mark the key only when the value
     * differs, so setting the same value marks nothing. Each key equals a kCalEntity constant;
     * here "35" is kCalEntityIsAnniversaryList.
     */
    public void setAnniversary(boolean anniversary)
    {
        if (this.anniversary != anniversary)
        {
            this.anniversary = anniversary;
            markDBColumnAsModified("35");
        }
    }

    public void setAppearInAll(boolean appearInAll)
    {
        if (this.appearInAll != appearInAll)
        {
            this.appearInAll = appearInAll;
            markDBColumnAsModified("17");
        }
    }

    public void setAppearInDone(boolean appearInDone)
    {
        if (this.appearInDone != appearInDone)
        {
            this.appearInDone = appearInDone;
            markDBColumnAsModified("20");
        }
    }

    public void setAppearInToday(boolean appearInToday)
    {
        if (this.appearInToday != appearInToday)
        {
            this.appearInToday = appearInToday;
            markDBColumnAsModified("21");
        }
    }

    public void setArchived(boolean archived)
    {
        if (this.archived != archived)
        {
            this.archived = archived;
            markDBColumnAsModified("51");
        }
    }

    public void setAutotweet(boolean autotweet)
    {
        if (this.autotweet != autotweet)
        {
            this.autotweet = autotweet;
            markDBColumnAsModified("36");
        }
    }

    public void setBirthday(boolean birthday)
    {
        if (this.birthday != birthday)
        {
            this.birthday = birthday;
            markDBColumnAsModified("34");
        }
    }

    /**
     * All three channel setters mark the same key "10", which save expands to all three colour
     * columns.
     */
    public void setBlueColor(int blueColor)
    {
        if (this.blueColor != blueColor)
        {
            this.blueColor = blueColor;
            this.cachedColor = -1;
            markDBColumnAsModified("10");
        }
    }

    /**
     * The CalDAV string setters mark their key on every call without comparing values, so even an
     * unchanged value is written on the next save.
     */
    public void setCalDAVAudioManagedUID(String calDAVAudioManagedUID)
    {
        this.calDAVAudioManagedUID = calDAVAudioManagedUID;
        markDBColumnAsModified("29");
    }

    public void setCalDAVETagAfterSync(String calDAVETagAfterSync)
    {
        this.calDAVETagAfterSync = calDAVETagAfterSync;
        markDBColumnAsModified("30");
    }

    public void setCalDAVImageManagedUID(String calDAVImageManagedUID)
    {
        this.calDAVImageManagedUID = calDAVImageManagedUID;
        markDBColumnAsModified("28");
    }

    public void setCalDAVSyncToken(String calDAVSyncToken)
    {
        this.calDAVSyncToken = calDAVSyncToken;
        markDBColumnAsModified("27");
    }

    public void setCalDAVUsesSyncToken(boolean calDAVUsesSyncToken)
    {
        this.calDAVUsesSyncToken = calDAVUsesSyncToken;
        markDBColumnAsModified("58");
    }

    public void setCaldavETag(String caldavETag)
    {
        this.caldavETag = caldavETag;
        markDBColumnAsModified("25");
    }

    public void setCaldavId(String caldavId)
    {
        this.caldavId = caldavId;
        markDBColumnAsModified("26");
    }

    /**
     * Five setters mark key "32": this one, setCaldavIsShared, setCaldavIsSharedOwner,
     * setCaldavSupportsOtherThanTodos and setCaldavOwnerEmail. save expands the key to all five
     * properties.
     */
    public void setCaldavIsFamilyShared(boolean caldavIsFamilyShared)
    {
        if (this.caldavIsFamilyShared != caldavIsFamilyShared)
        {
            this.caldavIsFamilyShared = caldavIsFamilyShared;
            markDBColumnAsModified("32");
        }
    }

    public void setCaldavIsShared(boolean caldavIsShared)
    {
        if (this.caldavIsShared != caldavIsShared)
        {
            this.caldavIsShared = caldavIsShared;
            markDBColumnAsModified("32");
        }
    }

    public void setCaldavIsSharedOwner(boolean caldavIsSharedOwner)
    {
        if (this.caldavIsSharedOwner != caldavIsSharedOwner)
        {
            this.caldavIsSharedOwner = caldavIsSharedOwner;
            markDBColumnAsModified("32");
        }
    }

    /**
     * Outside initialization, a change from empty to empty or one that differs only in letter case
     * is ignored. While initializing, the value is always stored and marked.
     */
    public void setCaldavOwnerEmail(String caldavOwnerEmail)
    {
        if (!isInitializing())
        {
            if (TextUtils.isEmpty(caldavOwnerEmail) && TextUtils.isEmpty(this.caldavOwnerEmail)) return;
            if (!TextUtils.isEmpty(caldavOwnerEmail) && !TextUtils.isEmpty(this.caldavOwnerEmail) && caldavOwnerEmail.equalsIgnoreCase(this.caldavOwnerEmail)) return;
        }
        this.caldavOwnerEmail = caldavOwnerEmail;
        markDBColumnAsModified("32");
    }

    public void setCaldavPublishedURL(String caldavPublishedURL)
    {
        this.caldavPublishedURL = caldavPublishedURL;
        markDBColumnAsModified("31");
    }

    public void setCaldavSupportsOtherThanTodos(boolean caldavSupportsOtherThanTodos)
    {
        if (this.caldavSupportsOtherThanTodos != caldavSupportsOtherThanTodos)
        {
            this.caldavSupportsOtherThanTodos = caldavSupportsOtherThanTodos;
            markDBColumnAsModified("32");
        }
    }

    public void setCombineViewList(boolean combineViewList)
    {
        if (this.combineViewList != combineViewList)
        {
            this.combineViewList = combineViewList;
            markDBColumnAsModified("19");
        }
    }

    public void setCreationDate(long creationDate)
    {
        if (this.creationDate != creationDate)
        {
            this.creationDate = creationDate;
            markDBColumnAsModified("62");
        }
    }

    /**
     * defaultListType is transient and marks nothing, so it is never written to the database.
     */
    public void setDefaultListType(int defaultListType)
    {
        this.defaultListType = defaultListType;
    }

    public void setDeleted(boolean deleted)
    {
        if (this.deleted != deleted)
        {
            this.deleted = deleted;
            markDBColumnAsModified("7");
        }
    }

    public void setDisplayOrder(int displayOrder)
    {
        if (this.displayOrder != displayOrder)
        {
            this.displayOrder = displayOrder;
            markDBColumnAsModified("13");
        }
    }

    public void setEditable(boolean editable)
    {
        if (this.editable != editable)
        {
            this.editable = editable;
            markDBColumnAsModified("4");
        }
    }

    public void setExcludeCompleted(boolean excludeCompleted)
    {
        if (this.excludeCompleted != excludeCompleted)
        {
            this.excludeCompleted = excludeCompleted;
            markDBColumnAsModified("18");
        }
    }

    public void setExpanded(boolean expanded)
    {
        if (this.expanded != expanded)
        {
            this.expanded = expanded;
            markDBColumnAsModified("38");
        }
    }

    /**
     * Same guard as setCaldavOwnerEmail: outside initialization an empty-to-empty or case-only
     * change is ignored. The default "0" counts as non-empty for this check.
     */
    public void setFocusFilterString(String focusFilterString)
    {
        if (!isInitializing())
        {
            if (TextUtils.isEmpty(focusFilterString) && TextUtils.isEmpty(this.focusFilterString)) return;
            if (!TextUtils.isEmpty(focusFilterString) && !TextUtils.isEmpty(this.focusFilterString) && focusFilterString.equalsIgnoreCase(this.focusFilterString)) return;
        }
        this.focusFilterString = focusFilterString;
        markDBColumnAsModified("48");
    }

    /**
     * Marks "43", which save turns into focusList and listType, so CAL_SYSTEM and
     * CAL_LIST_TYPE_INT are written together.
     */
    public void setFocusList(boolean focusList)
    {
        if (this.focusList != focusList)
        {
            this.focusList = focusList;
            markDBColumnAsModified("43");
        }
    }

    /**
     * Applies an incoming sync dictionary with initializing on, so the text setters store values
     * even when they differ only in letter case. Some keys reset their field when absent (notes,
     * hidden, archived, expanded, most CalDAV fields, smart search), others apply only when
     * present (position, sort, show-in flags, folder kinds), and editable is always set to true.
     * Every value is cast to NSString, so another NSObject type under a known key throws
     * ClassCastException.
     */
    @Override
    public void setFromSyncableProperties(NSMutableDictionary dict, TodoDAO dao)
    {
        setInitializing(true);
        if (Log.verboseEnabled) Log.debug("SYNC", "List setFromSyncableProperties: " + dict);
        // An absent "uid" keeps the current id.
        NSString nsObject = (NSString)dict.objectForKey("uid");
        if (nsObject != null) setId(nsObject.toString());

        nsObject = (NSString)dict.objectForKey("title");
        if (nsObject != null) setTitle(nsObject.toString());

        setEditable(true);

        nsObject = (NSString)dict.objectForKey("color");
        if (nsObject != null)
        {
            // The colour needs exactly three comma-separated parts. All three zero is skipped,
            // leaving the current channels; otherwise each fraction times 255 is truncated, so
            // "1.0,0.5,0" gives 255, 127 and 0.
            String[] split = nsObject.toString().split(Pattern.quote(","));
            if (split.length == 3)
            {
                if ((Double.parseDouble(split[0].trim()) == 0) && (Double.parseDouble(split[1].trim()) == 0) && (Double.parseDouble(split[2].trim()) == 0))
                {
                    if (Log.debugEnabled) Log.error("UPGRADE", "BLACK COLOR FOUND");
                }
                else
                {
                    try
                    {
                        setRedColor((int) (Double.parseDouble(split[0].trim()) * 255));
                        setGreenColor((int) (Double.parseDouble(split[1].trim()) * 255));
                        setBlueColor((int) (Double.parseDouble(split[2].trim()) * 255));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }

        nsObject = (NSString)dict.objectForKey("notes");
        if (nsObject != null)
            setNotes(nsObject.toString());
        else
            setNotes("");

        // Flag keys are read with boolValue and numeric keys with intValue.
        NSObject hiddenObj = (NSString)dict.objectForKey("hidden");
        if (hiddenObj != null)
        {
            setHidden(hiddenObj.boolValue());
        }
        else
            setHidden(false);

        hiddenObj = (NSString)dict.objectForKey("isarchived");
        if (hiddenObj != null)
        {
            setArchived(hiddenObj.boolValue());
        }
        else
            setArchived(false);

        hiddenObj = (NSString)dict.objectForKey("position");
        if (hiddenObj != null)
        {
            setDisplayOrder(hiddenObj.intValue());
        }

        hiddenObj = (NSString)dict.objectForKey("expanded");
        if (hiddenObj != null)
        {
            setExpanded(hiddenObj.boolValue());
        }
        else
            setExpanded(false);

        hiddenObj = (NSString)dict.objectForKey("isshowingall");
        if (hiddenObj != null)
        {
            setInFocusMode(!hiddenObj.boolValue());
        }

        hiddenObj = (NSString)dict.objectForKey("sortorder");
        if (hiddenObj != null)
        {
            setSortOrder(hiddenObj.intValue());
        }

        hiddenObj = (NSString)dict.objectForKey("sortfield");
        if (hiddenObj != null)
        {
            setSortBy(hiddenObj.intValue());
        }

        hiddenObj = (NSString)dict.objectForKey("canshowinall");
        if (hiddenObj != null)
        {
            setAppearInAll(hiddenObj.boolValue());
        }

        hiddenObj = (NSString)dict.objectForKey("excludecompleted");
        if (hiddenObj != null)
        {
            setExcludeCompleted(hiddenObj.boolValue());
        }

        hiddenObj = (NSString)dict.objectForKey("combinelist");
        if (hiddenObj != null)
        {
            setCombineViewList(hiddenObj.boolValue());
        }

        hiddenObj = (NSString)dict.objectForKey("canshowindone");
        if (hiddenObj != null)
        {
            setAppearInDone(hiddenObj.boolValue());
        }

        hiddenObj = (NSString)dict.objectForKey("canshowintoday");
        if (hiddenObj != null)
        {
            setAppearInToday(hiddenObj.boolValue());
        }

        nsObject = (NSString)dict.objectForKey("toodledouid");
        if (nsObject != null)
            setToodledoId(nsObject.toString());
        else
            setToodledoId(null);

        nsObject = (NSString)dict.objectForKey("mobilemeuid");
        if (nsObject != null)
            setCaldavId(nsObject.toString());
        else
            setCaldavId(null);

        nsObject = (NSString)dict.objectForKey("mobilemeetag");
        if (nsObject != null)
            setCaldavETag(nsObject.toString());
        else
            setCaldavETag(null);

        nsObject = (NSString)dict.objectForKey("mobilemesynctoken");
        if (nsObject != null)
            setCalDAVSyncToken(nsObject.toString());
        else
            setCalDAVSyncToken(null);

        nsObject = (NSString)dict.objectForKey("caldavimagemanageuid");
        if (nsObject != null)
            setCalDAVImageManagedUID(nsObject.toString());

        nsObject = (NSString)dict.objectForKey("caldavaudiomanageuid");
        if (nsObject != null)
            setCalDAVAudioManagedUID(nsObject.toString());

        nsObject = (NSString)dict.objectForKey("mobilemeetagafter");
        if (nsObject != null)
            setCalDAVETagAfterSync(nsObject.toString());
        else
            setCalDAVETagAfterSync(null);

        nsObject = (NSString)dict.objectForKey("mobilemepublishurl");
        if (nsObject != null)
            setCaldavPublishedURL(nsObject.toString());
        else
            setCaldavPublishedURL(null);

        hiddenObj = (NSString)dict.objectForKey("mobilemeisshared");
        if (hiddenObj != null)
            setCaldavIsShared(hiddenObj.boolValue());
        else
            setCaldavIsShared(false);

        hiddenObj = (NSString)dict.objectForKey("mobilemeissharedowner");
        if (hiddenObj != null)
            setCaldavIsSharedOwner(hiddenObj.boolValue());
        else
            setCaldavIsSharedOwner(false);

        hiddenObj = (NSString)dict.objectForKey("supportsnonvtodos");
        if (hiddenObj != null)
            setCaldavSupportsOtherThanTodos(hiddenObj.boolValue());
        else
            setCaldavSupportsOtherThanTodos(false);

        nsObject = (NSString)dict.objectForKey("caldavowneremail");
        if (nsObject != null)
            setCaldavOwnerEmail(nsObject.toString());
        else
            setCaldavOwnerEmail("");

        hiddenObj = (NSString)dict.objectForKey("specialfolder");
        if (hiddenObj != null)
            setSpecialFolder(hiddenObj.boolValue());

        hiddenObj = (NSString)dict.objectForKey("isbirth");
        if (hiddenObj != null)
            setBirthday(hiddenObj.boolValue());

        hiddenObj = (NSString)dict.objectForKey("isanniversary");
        if (hiddenObj != null)
            setAnniversary(hiddenObj.boolValue());

        hiddenObj = (NSString)dict.objectForKey("autotweet");
        if (hiddenObj != null)
            setAutotweet(hiddenObj.boolValue());

        // An "isinboxcal" value of 1 sets list type 6. Any other value leaves the type as it is,
        // so this code never moves a list out of that type.
        nsObject = (NSString)dict.objectForKey("isinboxcal");
        if (nsObject != null && nsObject.intValue() == 1)
            setListType(6);

        nsObject = (NSString)dict.objectForKey("smartsearch");
        if (nsObject != null)
            setSmartSearch(nsObject.toString());
        else
            setSmartSearch(null);

        nsObject = (NSString)dict.objectForKey("smartsearchcaluid");
        if (nsObject != null)
            setSmartSearchCalUID(nsObject.toString());
        else
            setSmartSearchCalUID(null);

        nsObject = (NSString)dict.objectForKey("focusfilterstring");
        if (nsObject != null)
            setFocusFilterString(nsObject.toString());

        hiddenObj = (NSString)dict.objectForKey("smartsearchusesoundex");
        if (hiddenObj != null)
            setSmartSearchSoundex(hiddenObj.boolValue() ? 1 : 0);

        // The value is read as a double and truncated to long before the seconds test.
        nsObject = (NSString)dict.objectForKey("smartrangefrom");
        if (nsObject != null)
        {
            long l = (long)nsObject.doubleValue();
            if (l > 99) // values above 99 are seconds, stored as milliseconds
                setSmartRangeFrom(l*1000);
            else
                setSmartRangeFrom(l);
        }

        nsObject = (NSString)dict.objectForKey("smartrangeto");
        if (nsObject != null)
        {
            long l = (long)nsObject.doubleValue();
            if (l > 99) // values above 99 are seconds, stored as milliseconds
                setSmartRangeTo(l*1000);
            else
                setSmartRangeTo(l);
        }

        hiddenObj = (NSString)dict.objectForKey("smartrangeexcludesstart");
        if (hiddenObj != null)
            setSmartRangeExcludesScheduled(hiddenObj.boolValue());

        nsObject = (NSString)dict.objectForKey("parentuid");
        if (nsObject != null)
        {
            if (Log.verboseEnabled) Log.debug("SYNC", "Setting List Group UID: " + nsObject.toString());
            setTaskListGroupID(nsObject.toString());
        }

        nsObject = (NSString)dict.objectForKey("parentname");
        if (nsObject != null)
        {
            if (Log.verboseEnabled) Log.debug("SYNC", "Setting List Group Name: " + nsObject.toString());
            setTaskListGroupName(nsObject.toString());
        }

        // An exception thrown earlier in this method skips this line and leaves initializing set.
        setInitializing(false);
    }


    public void setLastUsedDate(long lastUsedDate) {
        if (this.lastUsedDate != lastUsedDate) {
            this.lastUsedDate = lastUsedDate;
            markDBColumnAsModified("63");
        }
    }

    public void setGreenColor(int colorComponent) {
        if (greenColor != colorComponent) {
            greenColor = colorComponent;
            cachedColor = -1;
            markDBColumnAsModified("10");
        }
    }

    public void setHidden(boolean hidden) {
        if (this.hidden != hidden) {
            this.hidden = hidden;
            markDBColumnAsModified("12");
        }
    }

    /**
     * Always marks key "0", even for the same value. save then writes CAL_ID and finds the row by
     * its uid argument, which defaults to the new id.
     */
    public void setId(String value) {
        this.id = value;
        markDBColumnAsModified("0");
    }

    /**
     * Marks "14" (kCalEntityIsShowingInAll), the key that corresponds to the inverted
     * "isshowingall" sync entry.
     */
    public void setInFocusMode(boolean inFocusMode) {
        if (this.inFocusMode != inFocusMode) {
            this.inFocusMode = inFocusMode;
            markDBColumnAsModified("14");
        }
    }

    /**
     * Marks "61", one of the keys that save maps to listType plus focusList.
     */
    public void setListType(int listType) {
        if (this.listType != listType) {
            this.listType = listType;
            markDBColumnAsModified("61");
        }
    }

    public void setNotes(String value) {
        this.notes = value;
        markDBColumnAsModified("11");
    }

    public void setOutlookId(String value) {
        this.outlookId = value;
        markDBColumnAsModified("22");
    }

    /**
     * Changes the primary key without marking anything. save uses pk only to choose between insert
     * and update.
     */
    public void setPk(long value) {
        this.pk = value;
    }

    /**
     * Picks the next color of a fixed cycle, based on the last list color stored in the
     * settings, and stores the chosen color as the new last one.
     *
     * @param context context used to read and write the settings
     */
    public void setRandomNewColor(Context context) {
        // The cycle is deterministic. No stored colour, or the grey fallback, leads to (50, 137,
        // 210); each listed colour leads to the next, so (50, 137, 210) is followed by (55, 148,
        // 23). The last one, (238, 220, 27), and any colour not in the list fall back to grey (77,
        // 75, 75).
        int lastRed = AppSettings.getIntSettingOrDefault(context, R.string.prefs_LastCalRedColor, 0);
        int lastGreen = AppSettings.getIntSettingOrDefault(context, R.string.prefs_LastCalGreenColor, 0);
        int lastBlue = AppSettings.getIntSettingOrDefault(context, R.string.prefs_LastCalBlueColor, 0);

        if ((lastRed == 0 && lastGreen == 0 && lastBlue == 0) || (lastRed == 77 && lastGreen == 75 && lastBlue == 75)) {
            setRedColor(50);
            setGreenColor(137);
            setBlueColor(210);

        } else if (lastRed == 50 && lastGreen == 137 && lastBlue == 210) {
            setRedColor(55);
            setGreenColor(148);
            setBlueColor(23);

        } else if (lastRed == 55 && lastGreen == 148 && lastBlue == 23) {
            setRedColor(105);
            setGreenColor(70);
            setBlueColor(205);

        } else if (lastRed == 105 && lastGreen == 70 && lastBlue == 205) {
            setRedColor(117);
            setGreenColor(113);
            setBlueColor(91);

        } else if (lastRed == 117 && lastGreen == 113 && lastBlue == 91) {
            setRedColor(163);
            setGreenColor(33);
            setBlueColor(36);
        } else if (lastRed == 163 && lastGreen == 33 && lastBlue == 36) {
            setRedColor(225);
            setGreenColor(139);
            setBlueColor(0);
        } else if (lastRed == 225 && lastGreen == 139 && lastBlue == 0) {
            setRedColor(176);
            setGreenColor(141);
            setBlueColor(170);
        } else if (lastRed == 176 && lastGreen == 141 && lastBlue == 170) {
            setRedColor(133);
            setGreenColor(139);
            setBlueColor(111);
        } else if (lastRed == 133 && lastGreen == 139 && lastBlue == 111) {
            setRedColor(238);
            setGreenColor(220);
            setBlueColor(27);
        } else {
            setRedColor(77);
            setGreenColor(75);
            setBlueColor(75);
        }

        // The chosen colour is stored so the next call continues the cycle; the channel setters
        // have also marked "10" on this list.
        AppSettings.setIntSetting(context, R.string.prefs_LastCalRedColor, getRedColor());
        AppSettings.setIntSetting(context, R.string.prefs_LastCalGreenColor, getGreenColor());
        AppSettings.setIntSetting(context, R.string.prefs_LastCalBlueColor, getBlueColor());
    }

    public void setRedColor(int colorComponent) {
        if (redColor != colorComponent) {
            redColor = colorComponent;
            cachedColor = -1;
            markDBColumnAsModified("10");
        }
    }

    /**
     * Marks "55" on every call without comparing values, the same key setSecured uses.
     */
    public void setSecret(String secret) {
        this.secret = secret;
        markDBColumnAsModified("55");
    }

    public void setSecured(boolean secured) {
        if (this.secured != secured) {
            this.secured = secured;
            markDBColumnAsModified("55");
        }
    }

    public void setSkipFromSync(boolean skipFromSync) {
        if (this.skipFromSync != skipFromSync) {
            this.skipFromSync = skipFromSync;
            markDBColumnAsModified("54");
        }
    }

    public void setSmartRangeExcludesScheduled(boolean smartRangeExcludesScheduled) {
        if (this.smartRangeExcludesScheduled != smartRangeExcludesScheduled) {
            this.smartRangeExcludesScheduled = smartRangeExcludesScheduled;
            markDBColumnAsModified("59");
        }
    }

    public void setSmartRangeFrom(long from) {
        if (smartRangeFrom != from) {
            smartRangeFrom = from;
            // isSmartList is recomputed from the search text and both range bounds, as in
            // isSmartList(); setSmartRangeTo does the same.
            isSmartList = !TextUtils.isEmpty(smartSearch) || smartRangeFrom != 0 || smartRangeTo != 0;
            markDBColumnAsModified("49");
        }
    }

    public void setSmartRangeTo(long to) {
        if (smartRangeTo != to) {
            smartRangeTo = to;
            isSmartList = !TextUtils.isEmpty(smartSearch) || smartRangeFrom != 0 || smartRangeTo != 0;
            markDBColumnAsModified("50");
        }
    }

    /**
     * The guard against unchanged values applies only outside initialization and ignores letter
     * case, so a change of case alone is not stored then.
     */
    public void setSmartSearch(String smartSearch) {
        if (!isInitializing()) {
            if (TextUtils.isEmpty(smartSearch) && TextUtils.isEmpty(this.smartSearch))
                return;

            if (!TextUtils.isEmpty(smartSearch) && !TextUtils.isEmpty(this.smartSearch)) {
                if (smartSearch.equalsIgnoreCase(this.smartSearch)) {
                    return;
                }
            }
        }

        this.smartSearch = smartSearch;
        // isSmartList is recomputed from the search text and both range bounds, as in the range
        // setters.
        isSmartList = !TextUtils.isEmpty(smartSearch) || smartRangeFrom != 0 || smartRangeTo != 0;
        markDBColumnAsModified("45");
    }

    public void setSmartSearchCalUID(String smartSearchCalUID) {
        this.smartSearchCalUID = smartSearchCalUID;
        markDBColumnAsModified("47");
    }

    public void setSmartSearchSoundex(int searchSoundex) {
        if (smartSearchSoundex != searchSoundex) {
            smartSearchSoundex = searchSoundex;
            markDBColumnAsModified("46");
        }
    }

    public void setSortBy(int sortBy) {
        if (this.sortBy != sortBy) {
            this.sortBy = sortBy;
            markDBColumnAsModified("16");
        }
    }

    public void setSortOrder(int sortOrder) {
        if (this.sortOrder != sortOrder) {
            this.sortOrder = sortOrder;
            markDBColumnAsModified("15");
        }
    }

    public void setSpecialFolder(boolean b) {
        if (this.specialFolder != b) {
            this.specialFolder = b;
            markDBColumnAsModified("33");
        }
    }

    /**
     * Same case-insensitive guard as setTitle and setSmartSearch; a group id that differs only in
     * letter case is not stored unless initializing.
     */
    public void setTaskListGroupID(String id) {
        if (!isInitializing()) {
            if (TextUtils.isEmpty(id) && TextUtils.isEmpty(this.taskListGroupID))
                return;

            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(this.taskListGroupID)) {
                if (id.equalsIgnoreCase(this.taskListGroupID)) {
                    return;
                }
            }
        }

        this.taskListGroupID = id;
        markDBColumnAsModified("52");
    }

    /**
     * Same guard for the group name, marked under "52"'s neighbour "53".
     */
    public void setTaskListGroupName(String name) {
        if (!isInitializing()) {
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(this.taskListGroupName))
                return;

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(this.taskListGroupName)) {
                if (name.equalsIgnoreCase(this.taskListGroupName)) {
                    return;
                }
            }
        }

        this.taskListGroupName = name;
        markDBColumnAsModified("53");
    }

    /**
     * Outside initialization, clearing an already empty title or changing only its letter case
     * does nothing; "Home" set to "HOME" keeps "Home".
     */
    public void setTitle(String value) {
        if (!isInitializing()) {
            if (TextUtils.isEmpty(value) && TextUtils.isEmpty(this.title))
                return;

            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(this.title)) {
                if (value.equalsIgnoreCase(this.title)) {
                    return;
                }
            }
        }

        this.title = value;
        markDBColumnAsModified("1");
    }


    public void setToodledoId(String value) {
        this.toodledoId = value;
        markDBColumnAsModified("23");
    }

    @Override
    public void setValuesFromSyncableProperties(WebDAVFileContents webDAVFileContents, TodoDAO dao) {
        // Missing contents or missing sync properties leave the list untouched; file and revision
        // are dereferenced without a check once data is present.
        if (webDAVFileContents == null || webDAVFileContents.data == null)
            return;

        // The revision is set before the other properties are copied from data.
        setWebDavRev(webDAVFileContents.metaData.revision.toString());
        setFromSyncableProperties(webDAVFileContents.data, dao);
    }

    /**
     * The revision comes from WebDAV file metadata and is synced through
     * setValuesFromSyncableProperties; it is marked "56" on every call.
     */
    public void setWebDavRev(String webDavRev) {
        this.webDavRev = webDavRev;
        markDBColumnAsModified("56");
    }

    @Override
    public String toString() {
        return "List id=" + id +
                ", pk=" + pk +
                ", notes=" + notes +
                ", title=" + title +
                ", editable=" + editable +
                ", displayOrder=" + displayOrder +
                ", appearInAll=" + appearInAll +
                ", appearInToday=" + appearInToday +
                ", appearInDone=" + appearInDone +
                ", isInFocus=" + inFocusMode +
                ", sortBy=" + sortBy +
                ", sortOrder=" + sortOrder +
                ", deleted=" + deleted +
                ", lastModified=" + getLastModified() +
                ", hidden=" + hidden +
                ", syncStatus=" + getSyncStatus() +
                ", secured=" + secured +
                ", secret=" + secret +
                ", autotweet=" + autotweet +
                ", smartSearch=" + smartSearch +
                ", smartSearchCalUID=" + smartSearchCalUID +
                ", smartSearchSoundex=" + smartSearchSoundex +
                ", smartRangeExcludesScheduled=" + smartRangeExcludesScheduled +
                ", toodledoId=" + toodledoId +
                ", outlookId=" + outlookId +
                ", specialFolder=" + specialFolder +
                ", birthday=" + birthday +
                ", anniversary=" + anniversary +
                ", smartRangeFrom=" + smartRangeFrom +
                ", smartRangeTo=" + smartRangeTo +
                ", skipFromSync=" + skipFromSync;
    }

    /**
     * Same order as the background drawable: locked, then smart, then the list-kind checks, where
     * a later match replaces an earlier one; any other list gets the plain list drawable. Unlike
     * the background, this drawable is neither mutated nor tinted.
     */
    public static Drawable getEmptyListPlaceholderIcon(Context context, TaskList list) {
        if (context == null || list == null)
            return null;

        Drawable np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderlist);

        if (AuthManager.INSTANCE.requiresUnlock(list))
            np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderlocked);
        else {
            if (list.isSmartList())
                np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholdersearch);
            else {
                if (SystemListUtils.isDoneList(list))
                    np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderdone);
                if (SystemListUtils.isInboxList(list))
                    np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderinbox);
                if (SystemListUtils.isScheduledList(list))
                    np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderscheduled);
                if (SystemListUtils.isStarredList(list))
                    np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderstarred);
                if (SystemListUtils.isTodayList(list))
                    np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholdertoday);
            }
        }
        return np;
    }

    /**
     * Unlike the drawables, the first matching case wins here, and smart lists get no case of
     * their own. The inbox shares the plain list subtitle, while its title below has its own
     * resource.
     */
    public static int getEmptyListPlaceholderSubtitleResource(TaskList list) {

        if (AuthManager.INSTANCE.requiresUnlock(list))
            return R.string.v2_empty_locked_subtitle;

        if (SystemListUtils.isDoneList(list))
            return R.string.v2_empty_donelist_subtitle;

        if (SystemListUtils.isInboxList(list))
            return R.string.v2_empty_list_subtitle;

        if (SystemListUtils.isScheduledList(list))
            return R.string.v2_empty_scheduledlist_subtitle;

        if (SystemListUtils.isStarredList(list))
            return R.string.v2_empty_starredlist_subtitle;

        if (SystemListUtils.isTodayList(list))
            return R.string.v2_empty_today_subtitle;

        if (list.isInFocusMode())
            return R.string.v2_empty_focus_subtitle;

        return R.string.v2_empty_list_subtitle;
    }

    /**
     * Checked in the same order as the subtitle, so a locked list always shows the locked title
     * whatever its kind.
     */
    public static int getEmptyListPlaceholderTitleResource(TaskList list) {
        if (AuthManager.INSTANCE.requiresUnlock(list))
            return R.string.locked;

        if (SystemListUtils.isDoneList(list))
            return R.string.v2_empty_donelist_title;

        if (SystemListUtils.isInboxList(list))
            return R.string.v2_empty_inboxlist_title;

        if (SystemListUtils.isScheduledList(list))
            return R.string.v2_empty_scheduledlist_title;

        if (SystemListUtils.isStarredList(list))
            return R.string.v2_empty_starredlist_title;

        if (SystemListUtils.isTodayList(list))
            return R.string.v2_empty_today_title;

        if (list.isInFocusMode())
            return R.string.v2_empty_focus;

        return R.string.v2_empty_list_title;
    }



    /**
     * Returns 0 and forgets the cached value for a done or scheduled list, and for a smart list
     * when smart-list counts are off. Otherwise a missing or forced value is recounted through
     * getDynNotDoneTaskCount, which fills all three counters at once. The result can still be -1,
     * for example for a smart list, whose due-today count is never loaded, or while a count is
     * already running.
     */
    public int getDynDueTodayTaskCount(TodoDAO dao, boolean forceRefresh, boolean includeScheduled) {
        if ((isSmartList() && !A2DOApplication.getSettings().isSmartListCounts()) ||
                SystemListUtils.isDoneList(this) ||
                (SystemListUtils.isScheduledList(this))) {
            lastDueTodayCountValue = -1;
            return 0;
        }

        // recounting refreshes the cached due-today value
        if (lastDueTodayCountValue == -1 || forceRefresh) {
            getDynNotDoneTaskCount(dao, forceRefresh, includeScheduled);
        }

        return lastDueTodayCountValue;
    }

    /**
     * forceRefresh reaches the three-argument overload as excludeOverdue, with clearCache false.
     */
    public int getDynNotDoneTaskCount(TodoDAO dao, boolean forceRefresh) {
       return getDynNotDoneTaskCount(dao, false, forceRefresh);
    }


    /**
     * Returns 0 and forgets the cached value when a smart list has smart-list counts off or the
     * list-count mode is 0; otherwise it recounts like the due-today getter.
     */
    public int getDynOverdueTaskCount(TodoDAO dao, boolean forceRefresh, boolean includeScheduled) {
        if (isSmartList() && !A2DOApplication.getSettings().isSmartListCounts()) {
            lastOverdueCountValue = -1;
            return 0;
        }

        if (Integer.valueOf(A2DOApplication.getSettings().getListCounts()) == 0) {
            lastOverdueCountValue = -1;
            return 0;
        }

        // recounting refreshes the cached overdue value
        if (lastOverdueCountValue == -1 || forceRefresh) {
            getDynNotDoneTaskCount(dao, forceRefresh, includeScheduled);
        }

        return lastOverdueCountValue;
    }

	/**
	 * List types 7, 8 and 9 are never saved and return as they are. A row without a primary key is
	 * inserted whole by EntityManager.save, whose result is returned. Otherwise only marked keys
	 * are written, in one UPDATE that also sets the sync status and CHANGED_PROPERTIES, and
	 * postSave then clears the marks; a list that is not dirty or has no marked keys writes
	 * nothing. forceSave sets the sync status to SYNCED first.
	 */
	public synchronized TaskList save(String uid, boolean forceSave, EntityManager entityMgr) {
		if (getListType() == 7 ||
				getListType() == 9 ||
				getListType() == 8) {
			return this;
		}

		if (forceSave) {
			setSyncStatus(SyncStatus.SYNCED);
		}

		if (getPk() <= 0) {
			// First save, try to save everything.
			return entityMgr.save(this);
		} else {
			if (isDirty() && getArrModifiedColumns().size() > 0) {
				List<String> arrColumns = new ArrayList<String>();
				List<String> tmpArr = new ArrayList<String>();
				// Map the modified column keys to the property names they cover.
				for (String columnName : getArrModifiedColumns()) {
					// Keys are de-duplicated, since a key is marked again on every change. Several
					// keys expand to more than one property, and a key with no branch here adds
					// nothing.
					if (tmpArr.contains(columnName)) continue;
					tmpArr.add(columnName);

					if (columnName.equals("38"))
						arrColumns.add("expanded");
					else if (columnName.equals("32")) {
						arrColumns.add("caldavIsShared");
						arrColumns.add("caldavIsFamilyShared");
						arrColumns.add("caldavIsSharedOwner");
						arrColumns.add("caldavOwnerEmail");
						arrColumns.add("caldavSupportsOtherThanTodos");
					}
					else if (columnName.equals("27"))
						arrColumns.add("calDAVSyncToken");
					else if (columnName.equals("10")) {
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
						arrColumns.add("secured");
						arrColumns.add("secret");
					}
					else if (columnName.equals("36"))
						arrColumns.add("autotweet");
					else if (columnName.equals("4"))
						arrColumns.add("editable");
					else if (columnName.equals("37") || columnName.equals("39") || columnName.equals("40")
							|| columnName.equals("41") || columnName.equals("42") || columnName.equals("43") || columnName.equals("61")) {
						// Each of these seven keys maps to the same pair; the focusList branch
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

				// preSave adds "lastModified" and, outside a sync, "modificationGUID" to the
				// names, so both reach the UPDATE below. A Throwable from it is swallowed and the
				// save goes on.
				try {
					preSave(arrColumns);
				} catch (Throwable t) {
					// Do nothing.
				}

				// forceSave is applied again after preSave, directly on the field, so the status
				// logic below sees SYNCED.
				if (forceSave)
					this.syncStatus = SyncStatus.SYNCED;

				// The row is looked up by uid, not by the current id, with both sides lower-cased.
				// Passing the old id lets a changed id be written, because CAL_ID is set to the
				// new value while the WHERE still finds the row by the old one.
				if (uid == null || uid.length() == 0)
					uid = getId();

				// Default status expression: a stored status of 2 becomes 3 and any other status
				// stays. CHANGED_PROPERTIES gets the tracking string from
				// getModifiedColumnsForTracking.
				String sqlListStatus = "(CASE WHEN SYNCABLE_SYNC_STATUS_INT = 2 THEN 3 ELSE SYNCABLE_SYNC_STATUS_INT END)";

				String modifiedPropertiesSql = getModifiedColumnsForTracking();

				// With change tracking on, an unchanged save keeps the stored status and properties;
				// otherwise the result depends on whether the stored modification GUID still matches.
				if (TodoDAO.isChangeTrackingEnabled()) {
					// In the SET clause, SYNCABLE_SYNC_MODGUID refers to the stored value before
					// this update. Because preSave replaces the GUID outside a sync, the match
					// that yields status 2 and empty changed properties can only happen when the
					// GUID was left unchanged, as it is while a sync is running.
					if ((this.syncStatus == SyncStatus.SYNCED) || forceSave) {
						if ((getModificationGUID() != null) && (getModificationGUID().length() > 0)) {
							String resolvedModGuid = RawQuery.getSqlResolvedValueFrom(getModificationGUID());
							sqlListStatus = "(CASE WHEN SYNCABLE_SYNC_MODGUID = " + resolvedModGuid + " THEN 2 ELSE 3 END)";
							modifiedPropertiesSql = "(CASE WHEN SYNCABLE_SYNC_MODGUID = " + resolvedModGuid + " THEN '' ELSE " + modifiedPropertiesSql + " END)";
						} else {
							sqlListStatus = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN 2 ELSE 3 END)";
							modifiedPropertiesSql = "(CASE WHEN (SYNCABLE_SYNC_MODGUID IS NULL OR LENGTH(SYNCABLE_SYNC_MODGUID) = 0) THEN '' ELSE " + modifiedPropertiesSql + " END)";
						}
					} else {
						sqlListStatus = "SYNCABLE_SYNC_STATUS_INT";
						modifiedPropertiesSql = "CHANGED_PROPERTIES";
					}
				}

				// The query is created with a placeholder, and its text is replaced once the
				// statement has been built.
				RawQuery insertQuery = entityMgr.createSQLQuery(TaskList.class, "-- TO BE REPLACED --");
				StringBuilder updateQuery = new StringBuilder("UPDATE CALENDARS SET SYNCABLE_SYNC_STATUS_INT = "
						+ sqlListStatus + ", CHANGED_PROPERTIES = " + modifiedPropertiesSql);

				tmpArr.clear();
				// Each property name adds its SET assignments. A name covering several columns,
				// such as redColor or caldavIsShared, writes all of them, and a name with no
				// branch is only logged when debug logging is on.
				for (String columnName : arrColumns) {
					if (tmpArr.contains(columnName)) continue;
					tmpArr.add(columnName);
					if (columnName.equals("expanded")) {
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
					else if (Log.debugEnabled) {
						Log.error("LIST SAVE", "Modified column unhandled when saving task? " + columnName);
					}

				}

				updateQuery.append(" WHERE LOWER(CAL_ID) = " + RawQuery.getSqlResolvedValueFrom(uid.toLowerCase()));

				if (Log.debugEnabled) {
					Log.debug("LIST SAVE", updateQuery.toString());
				}

				insertQuery.replaceQuery(updateQuery.toString());
				// Runs the UPDATE directly. postSave then resets the marked keys and the dirty
				// flag, so the next save starts from an empty key list.
				insertQuery.executeReadWrite(false);

				postSave(this);
			}

			return this;
		}
	}

	/**
	 * Fills all three cached counters in one pass and returns the undone count. loadingCounters
	 * guards against re-entry, so a call made while one is running returns -1 at once. Smart lists
	 * when isFullVersion() is false, and the done system list, report 0 with all counters at -1
	 * but didLoadCounters set to true.
	 */
	public int getDynNotDoneTaskCount(TodoDAO todoDAO, boolean clearCache, boolean excludeOverdue) {
		if (!loadingCounters) {
			loadingCounters = true;

			if (isSmartList() && !A2DOApplication.getInstance().isFullVersion()) {
				lastUndoneCountValue = -1;
				lastOverdueCountValue = -1;
				lastDueTodayCountValue = -1;
				didLoadCounters = true;
				loadingCounters = false;
				return 0;
			}

			if ((SystemListUtils.isSystemList(this)) && (SystemListUtils.isDoneList(this))) {
				lastUndoneCountValue = -1;
				lastOverdueCountValue = -1;
				lastDueTodayCountValue = -1;
				didLoadCounters = true;
				loadingCounters = false;
				return 0;
			}

			// The due-today count is skipped for done, scheduled and smart lists, and stays -1 for
			// them.
			boolean loadDueToday = !SystemListUtils.isDoneList(this) && !SystemListUtils.isScheduledList(this) && !isSmartList();

			// A recount happens when any needed counter is -1 or clearCache is set; otherwise the
			// cached undone value is returned unchanged.
			if ((lastUndoneCountValue == -1) ||
					(lastOverdueCountValue == -1) ||
					((lastDueTodayCountValue == -1) && loadDueToday) ||
					(clearCache)) {
				// List-count mode 0 loads neither count, mode 2 loads both, and any other mode loads
				// only the overdue count. The undone count stays -1 unless the mode is 2.
				int mode = Integer.valueOf(A2DOApplication.getSettings().getListCounts());
				boolean loadOverdue = (mode != 0);
				boolean loadAll = mode == 2;

				// In mode 2, an undone count of 0 sets the overdue count, and the due-today count
				// where it is loaded, to 0 without querying.
				lastUndoneCountValue = ((loadAll) ? (todoDAO.countUndone(this, excludeOverdue)) : (-1));
				if ((loadAll) && (lastUndoneCountValue == 0))
					lastOverdueCountValue = 0;
				else
					lastOverdueCountValue = ((loadOverdue) ? (todoDAO.countOverdue(this, excludeOverdue)) : (-1));

				lastDueTodayCountValue = (loadDueToday) ? ((loadAll && (lastUndoneCountValue == 0)) ? 0 : todoDAO.countDueToday(this, excludeOverdue)) : -1;

				// Unless undone counts are set to be inclusive, overdue tasks are taken out of the
				// undone number; 10 undone with 3 overdue gives 7.
				if ((loadAll) && (lastUndoneCountValue > 0) && (!A2DOApplication.getSettings().isListCountsUndoneInclusive()) && (lastOverdueCountValue > 0) && (lastUndoneCountValue > 0))
					lastUndoneCountValue = (lastUndoneCountValue - lastOverdueCountValue);

				didLoadCounters = true;
			}


			loadingCounters = false;
			// The returned undone count is -1 unless the list-count mode is 2.
			return lastUndoneCountValue;
		}

		return -1;
	}

	/**
	 * A temporary list receives a random id the first time getId is called while its id is empty;
	 * preSave and postSave clear the flag.
	 */
	public TaskList(boolean isTemporary) {
		setTemporary(isTemporary);
	}

	/**
	 * Copies the display, sort, colour, focus, lock and smart settings and the group link, with
	 * initializing on so the text setters skip their equality guard. Text values, and other values
	 * that differ from a new list's defaults, are marked as modified. The id, title, notes, list
	 * type and sync identifiers are not copied, so the copy gets a fresh id when first created,
	 * and it is placed one position after the source.
	 */
	public TaskList(TaskList clone) {
		setInitializing(true);

		setSmartSearchSoundex(clone.getSmartSearchSoundex());
		setSmartSearch(clone.getSmartSearch());
		setSmartSearchCalUID(clone.getSmartSearchCalUID());
		setSmartRangeExcludesScheduled(clone.isSmartRangeExcludesScheduled());
		setSmartRangeFrom(clone.getSmartRangeFrom());
		setSmartRangeTo(clone.getSmartRangeTo());

		setTaskListGroupName(clone.getTaskListGroupName());
		setTaskListGroupID(clone.getTaskListGroupID());

		setAppearInDone(clone.isAppearInDone());
		setAppearInAll(clone.isAppearInAll());
		setAppearInToday(clone.isAppearInToday());

		setSortBy(clone.getSortBy());
		setSortOrder(clone.getSortOrder());

		setRedColor(clone.getRedColor());
		setGreenColor(clone.getGreenColor());
		setBlueColor(clone.getBlueColor());

		setInFocusMode(clone.isInFocusMode());
		setFocusFilterString(clone.getFocusFilterString());

		setSecret(clone.getSecret());
		setSecured(clone.isSecured());

		setExcludeCompleted(clone.isExcludeCompleted());
		setCombineViewList(clone.isCombineViewList());
		setDisplayOrder(clone.getDisplayOrder() + 1);

		setInitializing(false);
	}

	/**
	 * Weighted brightness on a 0 to 255 scale with weights of 299, 587 and 114 per thousand. The
	 * colour counts as dark below 180, or below 115 when highContrast is set. For example, (50,
	 * 137, 210) gives 119.309: dark at the normal cut-off but not with high contrast.
	 */
	public static boolean isColorDark(int red, int green, int blue, boolean highContrast) {
		// weighted perceived brightness of the color
		double darkness = (red * 299.0f + green * 587.0f + blue * 114.0f)/ 1000.0f;
		double cutOff = ((highContrast) ? 115.0f : 180.0f);
		return darkness < cutOff;
	}

}
