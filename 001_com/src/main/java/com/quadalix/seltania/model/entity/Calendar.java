/*
 * Defines the SORM-mapped entity for the CALENDARS table: each annotated field is one column, and
 * the unique and indexed columns are declared next to their fields. The copy constructor builds a
 * new calendar from an existing one's settings, and the other two constructors leave the field
 * defaults in place. The method marked @PreCreate fills in a generated id, the creation and
 * modification times, and a fresh modification GUID. The static method marked @OnUpgrade runs
 * version-gated steps through one shared DAO and, if any step ran, posts an EventDatabaseUpgraded.
 */
package com.quadalix.seltania.model.entity;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.OnUpgrade;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.SORM.annotations.PreDelete;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.model.types.CalendarType;
import com.quadalix.seltania.model.types.SortBy;
import com.quadalix.seltania.model.types.SortingOrder;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventDatabaseUpgraded;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import org.parceler.Parcel;

/**
 * Represents an SeltaNia Todo Calendar.
 */
@Parcel(converter = ListParcelConverter.class)
@Entity(table = "CALENDARS", requiresIncrementalSaveOnly = true, inheritance = true)
public class Calendar extends AbstractSyncableObject implements Serializable {

    /**
     * Lowercase string keys. Every value in this group differs from the others, so two properties
     * can never share a key. Being static, these constants are never part of an object's
     * serialized state, so the transient modifier has no effect on them.
     */
    public static final transient String kCalSyncableUID = "uid";
    public static final transient String kCalSyncableOldTitle = "oldtitle";
    public static final transient String kCalSyncableType = "type";
    public static final transient String kCalSyncableTitle = "title";
    public static final transient String kCalSyncableColor = "color";
    public static final transient String kCalSyncableNotes = "notes";
    public static final transient String kCalSyncableToodledoUID = "toodledouid";
    public static final transient String kCalSyncableOutlookUID = "outlookuid";
    public static final transient String kCalSyncableIsStarred = "starred";
    public static final transient String kCalSyncableAutoTweet = "autotweet";
    public static final transient String kCalSyncableModifiedDate = "datestamp";
    public static final transient String kCalSyncableModifiedDate1970 = "datestampnorm";
    public static final transient String kCalSyncableSyncStatus = "status";
    public static final transient String kCalSyncableIsEditable = "editable";
    public static final transient String kCalSyncableIsReadOnly = "readonly";
    public static final transient String kCalSyncableIsDeleted = "deleted";
    public static final transient String kCalSyncableIsHidden = "hidden";
    public static final transient String kCalSyncableIsExpanded = "expanded";
    public static final transient String kCalSyncablePosition = "position";
    public static final transient String kCalSyncableIsShowingAll = "isshowingall";
    public static final transient String kCalSyncableIsAllCal = "isallcal";
    public static final transient String kCalSyncableIsBirthdayCalendar = "isbirth";
    public static final transient String kCalSyncableIsAnniversaryCalendar = "isanniversary";
    public static final transient String kCalSyncableIsSpecialFolder = "specialfolder";
    public static final transient String kCalSyncableIsCalendarViewTab = "calendarview";
    public static final transient String kCalSyncableIsTodayCal = "istodaycal";
    public static final transient String kCalSyncableIsInboxCal = "isinboxcal";
    public static final transient String kCalSyncableIsDoneCalendar = "donecal";
    public static final transient String kCalSyncableIsSmartCalendar = "issmartcalendar";
    public static final transient String kCalSyncableSmartSearchUsesSoundex = "smartsearchusesoundex";
    public static final transient String kCalSyncableSmartSearchText = "smartsearch";
    public static final transient String kCalSyncableSmartSearchCalendarUID = "smartsearchcaluid";
    public static final transient String kCalSyncableIsArchived = "isarchived";
    public static final transient String kCalSyncableParentGroupUID = "parentuid";
    public static final transient String kCalSyncableParentGroupName = "parentname";
    public static final transient String kCalSyncableSmartRangeFrom = "smartrangefrom";
    public static final transient String kCalSyncableSmartRangeTo = "smartrangeto";
    public static final transient String kCalSyncableSmartRangeExcludesScheduled = "smartrangeexcludesstart";
    public static final transient String kCalSyncableIsScheduled = "isscheduled";
    public static final transient String kCalSyncableFocusFilterString = "focusfilterstring";
    public static final transient String kCalSyncableExcludeCompleted = "excludecompleted";
    public static final transient String kCalSyncableCombineViewList = "combinelist";
    public static final transient String kCalSyncableWebDAVRev = "webdavrev";
    public static final transient String kCalSyncableMobileMeUID = "mobilemeuid";
    public static final transient String kCalSyncableCalDAVETag = "mobilemeetag";
    public static final transient String kCalSyncableCalDAVUID = "caldavuid";
    public static final transient String kCalSyncableCalDAVSyncToken = "mobilemesynctoken";
    public static final transient String kCalSyncableCalDAVETagAfterSync = "mobilemeetagafter";
    public static final transient String kCalSyncableCalDAVPublishedURL = "mobilemepublishurl";
    public static final transient String kCalSyncableCalDAVIsShared = "mobilemeisshared";
    public static final transient String kCalSyncablePassword = "password";
    public static final transient String kCalSyncableCanShowInToday = "canshowintoday";
    public static final transient String kCalSyncableCanShowInDone = "canshowindone";
    public static final transient String kCalSyncableCalDAVAudioManagedUID = "caldavaudiomanageuid";
    public static final transient String kCalSyncableCalDAVImageManagedUID = "caldavimagemanageuid";
    public static final transient String kCalSyncableNotSyncing = "notsyncing";
    public static final transient String kCalSyncableCalDAVUsesSyncToken = "caldavusestoken";
    public static final transient String kCalSyncableCanShowInAll = "canshowinall";
    public static final transient String kCalSyncableSortField = "sortfield";
    public static final transient String kCalSyncableSortOrder = "sortorder";
    public static final transient String kCalSyncableCanBeRestored = "restorable";

    /**
     * Its value "any" does not match any key in the group above.
     */
    public static final transient String kCalSyncableAny = "any";

    /**
     * Short numeric-string keys. Values are unique across this group: 0 to 5, then 7, then 10
     * through 62 in sequence, with 6, 8 and 9 not taken. Declaration order differs from value
     * order (Title "1" is declared after IsDeleted "7"), so check the whole list before choosing a
     * value for a new key.
     */
    public static final transient String kCalEntityUID = "0";
    public static final transient String kCalEntityOldTitle = "2";
    public static final transient String kCalEntityType = "3";
    public static final transient String kCalEntityIsEditable = "4";
    public static final transient String kCalEntityIsReadOnly = "5";
    public static final transient String kCalEntityIsDeleted = "7";
    public static final transient String kCalEntityTitle = "1";
    public static final transient String kCalEntityColor = "10";
    public static final transient String kCalEntityNotes = "11";
    public static final transient String kCalEntityIsHidden = "12";
    public static final transient String kCalEntityPosition = "13";
    public static final transient String kCalEntityIsShowingInAll = "14";
    public static final transient String kCalEntitySortOrder = "15";
    public static final transient String kCalEntitySortField = "16";
    public static final transient String kCalEntityCanShowInAll = "17";
    public static final transient String kCalEntityExcludeCompleted = "18";
    public static final transient String kCalEntityCombineViewList = "19";
    public static final transient String kCalEntityCanShowInDone = "20";
    public static final transient String kCalEntityCanShowInToday = "21";
    public static final transient String kCalEntityOutlookUID = "22";
    public static final transient String kCalEntityToodledoUID = "23";
    public static final transient String kCalEntityMobileMeUID = "24";
    public static final transient String kCalEntityCalDAVETag = "25";
    public static final transient String kCalEntityCalDAVUID = "26";
    public static final transient String kCalEntityCalDAVSyncToken = "27";
    public static final transient String kCalEntityCalDAVImageManagedUID = "28";
    public static final transient String kCalEntityCalDAVAudioManagedUID = "29";
    public static final transient String kCalEntityCalDAVETagAfterSync = "30";
    public static final transient String kCalEntityCalDAVPublishedURL = "31";
    public static final transient String kCalEntityCalDAVIsShared = "32";
    public static final transient String kCalEntityIsSpecialFolder = "33";
    public static final transient String kCalEntityIsBirthdayCalendar = "34";
    public static final transient String kCalEntityIsAnniversaryCalendar = "35";
    public static final transient String kCalEntityAutoTweet = "36";
    public static final transient String kCalEntityIsStarred = "37";
    public static final transient String kCalEntityIsExpanded = "38";
    public static final transient String kCalEntityIsScheduled = "39";
    public static final transient String kCalEntityIsAllCal = "40";
    public static final transient String kCalEntityIsInboxCal = "41";
    public static final transient String kCalEntityIsTodayCal = "42";
    public static final transient String kCalEntityIsFocusDoneList = "43";
    public static final transient String kCalEntityIsSmartCalendar = "44";
    public static final transient String kCalEntitySmartSearchText = "45";
    public static final transient String kCalEntitySmartSearchUsesSoundex = "46";
    public static final transient String kCalEntitySmartSearchCalendarUID = "47";
    public static final transient String kCalEntityFocusFilterString = "48";
    public static final transient String kCalEntitySmartRangeFrom = "49";
    public static final transient String kCalEntitySmartRangeTo = "50";
    public static final transient String kCalEntityIsArchived = "51";
    public static final transient String kCalEntityParentGroupUID = "52";
    public static final transient String kCalEntityParentGroupName = "53";
    public static final transient String kCalEntityNotSyncing = "54";
    public static final transient String kCalEntityPassword = "55";
    public static final transient String kCalEntityWebDAVRev = "56";
    public static final transient String kCalEntityCanBeRestored = "57";
    public static final transient String kCalEntityCalDAVUsesSyncToken = "58";
    public static final transient String kCalEntitySmartRangeExcludesScheduled = "59";
    public static final transient String kCalEntityCALDAVIsFamilyShared = "60";
    public static final transient String kCalEntityCalendarType = "61";
    public static final transient String kCalEntityCreationDate = "62";

    /**
     * Java serialization compares this value, so changing it makes Calendars serialized before the
     * change unreadable afterwards.
     */
    public static final transient long serialVersionUID = 1L;
    /**
     * This numeric key is separate from the string id below; none of the constructors sets it, so
     * every new object starts with pk 0.
     */
    @Id
    @Column(name = "PK")
    public long pk;
    private transient int lastUndoneCountValue = -1;
    private transient int lastOverdueCountValue = -1;
    private transient int lastDueTodayCountValue = -1;
    /**
     * The copy constructor does not carry over these two flags or the three counters above, so a
     * copy starts with them unloaded.
     */
    private transient boolean hasLoadedCounters = false;
    private transient boolean isLoadingCounters = false;
    /**
     * The unique index IDX_CAL_ID means two saved calendars cannot share an id. The field starts
     * empty, and onCreate replaces an empty or null id with a 32-character uppercase UUID string.
     */
    @Column(name = "CAL_ID")
    @Index(name = "IDX_CAL_ID", unique = true)
    public String id = "";
    @Column(name = "CAL_NOTES")
    public String notes = "";
    @Column(name = "CAL_TITLE")
    public String title = "";
    /**
     * Colour is stored as three separate integer columns. Nothing here limits their range, and the
     * copy constructor copies all three together.
     */
    @Column(name = "CAL_COLOR_R")
    public int redColor;
    @Column(name = "CAL_COLOR_G")
    public int greenColor;
    @Column(name = "CAL_COLOR_B")
    public int blueColor;
    /**
     * The Java initializer and the column defaultValue agree: true and "1" both mean editable.
     */
    @Column(defaultValue = "1", name = "CAL_EDITABLE")
    public boolean editable = true;
    /**
     * This column has its own index. No constructor or hook here sets it, so it stays false unless
     * it is set elsewhere.
     */
    @Column(name = "CAL_SYSTEM")
    @Index(name = "IDX_CAL_SYS")
    public boolean system;
    /**
     * The copy constructor sets this to the source's index plus one. The other constructors leave
     * it at 0.
     */
    @Column(name = "CAL_VINDEX")
    public int verticalIndex = 0;
    /**
     * All three appear flags default to true, both in Java and in their column defaults, and the
     * copy constructor copies each one.
     */
    @Column(defaultValue = "1", name = "CAL_SHOW_IN_ALL")
    public boolean appearInAll = true;
    @Column(defaultValue = "1", name = "CAL_SHOW_IN_TODAY")
    public boolean appearInToday = true;
    @Column(defaultValue = "1", name = "CAL_SHOW_IN_DONE")
    public boolean appearInDone = true;
    /**
     * Both sort settings carry a Java initializer and a column defaultValue, and the copy
     * constructor copies them across unchanged.
     */
    @Column(defaultValue = "1", name = "CAL_SORT_BY")
    public SortBy sortBy = SortBy.DUE;
    @Column(defaultValue = "0", name = "CAL_SORT_ORDER")
    public SortingOrder sortOrder = SortingOrder.ASC;
    /**
     * Indexed so that rows can be filtered on it. No constructor or hook here sets it to true.
     */
    @Column(name = "CAL_DELETED")
    @Index(name = "IDX_CAL_DELETED")
    public boolean deleted = false;
    // Placeholder date, replaced with the current time when the calendar is created
    @Column(name = "CAL_CREATION_DATE")
    public long creationDate = 6406192800000L;
    /**
     * Indexed like deleted. The copy constructor does not copy it, so a copy starts visible.
     */
    @Column(defaultValue = "0", name = "CAL_HIDDEN")
    @Index(name = "IDX_CAL_HIDDEN")
    public boolean hidden = false;
    /**
     * The flag and the CAL_PASSWORD column below are separate fields. The copy constructor copies
     * both, so a copy keeps the same secured state and secret.
     */
    @Column(defaultValue = "0", name = "CAL_SECURED")
    public boolean secured = false;
    @Column(name = "CAL_PASSWORD")
    public String secret = "";
    @Column(name = "CAL_AUTOTWEET")
    public boolean autotweet = false;
    /**
     * The smart search text, the source calendar UID and the soundex setting default to empty or
     * 0, and the copy constructor copies all three.
     */
    @Column(name = "CAL_SMART_SEARCH")
    public String smartSearch = "";
    @Column(name = "CAL_SMART_SEARCH_CALENDAR_UID")
    public String smartSearchCalUID = "";
    @Column(name = "CAL_SMART_SOUNDEX")
    public int smartSearchSoundex = 0;
    /**
     * None of these external sync identifiers, ETags or revisions is copied by the copy
     * constructor, so a copy starts with all of them empty.
     */
    @Column(name = "CAL_TOODLEDO_ID")
    public String toodledoId = "";
    @Column(name = "CAL_CALDAV_ID")
    public String caldavId = "";
    @Column(name = "CAL_WEBDAV_REV")
    public String webDavRev = "";
    @Column(name = "CAL_CALDAV_ETAG")
    public String caldavETag = "";
    @Column(name = "CAL_CALDAV_IS_SHARED")
    public boolean caldavIsShared = false;
    @Column(name = "CAL_CALDAV_PUBLISHED_URL")
    public String caldavPublishedURL = "";
    @Column(name = "CAL_CALDAV_IS_FAMILY")
    public boolean caldavIsFamilyShared = false;
    @Column(name = "CAL_OUTLOOK_ID")
    public String outlookId = "";
    @Column(defaultValue = "0", name = "CAL_SPECIAL_FOLDER")
    public boolean specialFolder = false;
    @Column(defaultValue = "0", name = "CAL_BIRTHDAY")
    public boolean birthday = false;
    @Column(defaultValue = "0", name = "CAL_ANNIVERSARY")
    public boolean anniversary = false;
    /**
     * The range bounds default to 0, both in Java and in the column defaults. The copy constructor
     * copies both bounds and the excludes-scheduled flag.
     */
    @Column(defaultValue = "0", name = "CAL_SMART_RANGE_FROM")
    public long smartRangeFrom = 0;
    @Column(defaultValue = "0", name = "CAL_SMART_RANGE_TO")
    public long smartRangeTo = 0;
    @Column(defaultValue = "0", name = "CAL_SMART_RANGE_EXC_SCHED")
    public boolean smartRangeExcludesScheduled = false;
    /**
     * Indexed. It is not copied, so a copy starts with it false.
     */
    @Column(name = "CAL_SKIP_FROM_SYNC")
    @Index(name = "IDX_CAL_SKIPFROMSYNC")
    public boolean skipFromSync = false;
    /**
     * The copy constructor reaches this field through setFocusModeIsON and getIsFocusModeON, whose
     * names differ from the field's.
     */
    @Column(defaultValue = "0", name = "CAL_IS_FOCUSED")
    public boolean isFocused = false;
    @Column(name = "CAL_FOCUS_FILTER_STRING")
    public String focusFilterString = "";
    @Column(defaultValue = "0", name = "CAL_EXCLUDE_COMPLETED")
    public boolean excludeCompleted = false;
    @Column(defaultValue = "0", name = "CAL_COMBINE_VIEWLIST")
    public boolean combineViewList = false;
    /**
     * This column is indexed and defaults to NORMAL_CALENDAR. The copy constructor does not copy
     * it, so a copy of any type starts as NORMAL_CALENDAR.
     */
    @Column(defaultValue = "0", name = "CAL_LIST_TYPE")
    @Index(name = "IDX_CAL_LIST_TYPE")
    public CalendarType calendarType = CalendarType.NORMAL_CALENDAR;
    /**
     * The group UID and group name are copied together by the copy constructor.
     */
    @Column(name = "CAL_PARENT_LIST_GROUP_UID")
    public String parentGroupUID = "";
    @Column(name = "CAL_PARENT_LIST_GROUP_NAME")
    public String parentGroupName = "";
    @Column(defaultValue = "0", name = "CAL_IS_EXPANDED")
    public boolean isExpanded = false;
    @Column(defaultValue = "0", name = "CAL_IS_ARCHIVED")
    public boolean isArchived = false;
    /**
     * The ETag, sync token and managed UIDs all start empty and are not copied.
     */
    @Column(name = "CAL_CALDAV_AFTER_SYNC")
    public String calDAVETagAfterSync = "";
    @Column(name = "CAL_CALDAV_SYNC_TOKEN")
    public String calDAVSyncToken = "";
    @Column(defaultValue = "0", name = "CAL_CALDAV_USES_SYNC_TOKEN")
    public boolean calDAVUsesSyncToken = false;
    @Column(name = "CAL_CALDAV_IMAGE_MANAGED_UID")
    public String calDAVImageManagedUID = "";
    @Column(name = "CAL_CALDAV_AUDIO_MANAGED_UID")
    public String calDAVAudioManagedUID = "";

    /**
     * Leaves every field at its initializer, including the placeholder creation date that onCreate
     * looks for.
     */
    public Calendar() {
    }

    /**
     * Copies only settings from another: smart search and range, parent group, visibility, sort,
     * colour, focus, secret and view flags. Title, notes, id, pk, type, hidden, deleted and every
     * sync field keep their initial values. If another is null, the first getter call throws
     * NullPointerException.
     */
    public Calendar(Calendar another) {
        // Every setter below runs between setIsInitializing(true) and setIsInitializing(false),
        // the same bracket that onCreate puts around its writes.
        setIsInitializing(true);

        setSmartSearchSoundex(another.getSmartSearchSoundex());
        setSmartSearch(another.getSmartSearch());
        setSmartSearchCalUID(another.getSmartSearchCalUID());
        setSmartRangeExcludesScheduled(another.isSmartRangeExcludesScheduled());
        setSmartRangeFrom(another.getSmartRangeFrom());
        setSmartRangeTo(another.getSmartRangeTo());
        setParentGroupName(another.getParentGroupName());
        setParentGroupUID(another.getParentGroupUID());

        setAppearInDone(another.isAppearInDone());
        setAppearInAll(another.isAppearInAll());
        setAppearInToday(another.isAppearInToday());
        setSortBy(another.getSortBy());
        setSortOrder(another.getSortOrder());

        setRedColor(another.getRedColor());
        setGreenColor(another.getGreenColor());
        setBlueColor(another.getBlueColor());

        setFocusModeIsON(another.getIsFocusModeON());
        setFocusFilterString(another.getFocusFilterString());

        setSecret(another.getSecret());
        setSecured(another.isSecured());
        setExcludeCompleted(another.isExcludeCompleted());
        setCombineViewList(another.isCombineViewList());

        // Example: a source at vertical index 3 gives the copy index 4. The source's own index is
        // not changed.
        setVerticalIndex(another.getVerticalIndex() + 1);

        setIsInitializing(false);

    }

    /**
     * super() runs first, and only then is the temporary flag set. All other fields keep their
     * initializers.
     */
    public Calendar(boolean isTemporary) {
        super();

        setIsTemporary(isTemporary);
    }


    /*
     * Database Lifecycle Call-backs
     */

    @PreDelete
    public void preDelete(Calendar cal) {
        // The two Throwables and their stack traces are built only when Log.d is true. In each
        // trace, element 1 is the frame that called preDelete, so the log names the caller's
        // method and class.
        if (Log.d) {
            Log.d("DEBUG", "PRE DELETE CALENDAR " +
                    "Called by: " + new Throwable().fillInStackTrace().getStackTrace()[1].getMethodName() +
                    "  Class: " + new Throwable().fillInStackTrace().getStackTrace()[1].getClassName());
        }
    }

    @PreCreate
    public void onCreate(Calendar cal) {
        // Both flags are set before the first field is written and cleared only after the last
        // one. The id, dates and GUID are therefore all assigned inside that bracket.
        cal.setIsInitializing(true);
        cal.setSkipTrackingDeltaChanges(true);


        // Example: the UUID 123e4567-e89b-12d3-a456-426614174000 loses its four hyphens and
        // becomes 123E4567E89B12D3A456426614174000, which is 32 uppercase hex characters.
        if ((id == null) || (id.length() == 0)) {
            cal.setId(UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
        }

        // Only the exact placeholder value is replaced. Any other creation date, including 0, is
        // kept, so a date set before the first save survives.
        if (cal.getCreationDate() == 6406192800000L) {
            cal.setCreationDate(System.currentTimeMillis());
        }

        // The last-modified time, kept by the superclass, is tested against the same placeholder
        // value. A value set in advance is kept here too.
        if (cal.getLastModified() == 6406192800000L) {
            cal.setLastModified(System.currentTimeMillis());
        }

        // Unlike the id and the dates, this is replaced on every create, whatever value it held
        // before. It has the same hyphen-free uppercase format as the id.
        cal.setModificationGUID(UUID.randomUUID().toString()
                .replaceAll("-", "").toUpperCase());


        cal.setIsInitializing(false);
        cal.setSkipTrackingDeltaChanges(false);
    }

    /**
     * Static hook that receives the old and new schema versions; newVersion is only logged. Each
     * block below is gated on oldVersion alone, and the blocks run in order, so one upgrade can
     * run several. From 5300 the first block is skipped but the 5328, 5420 and 6068 blocks run.
     * From 6500 no block runs and no event is posted.
     */
    @OnUpgrade
    public static void onDatabaseUpgraded(EntityManager em, int oldVersion, int newVersion) {
        Log.a("2Do", "DB Update hook Calendar: " + oldVersion + " to " + newVersion);

        // This is called with true before any step and with false after the last one. Every step
        // catches its own exceptions, so the closing call is still reached when a step fails.
        A2DOApplication.d().e(true);

        // didUpdate records that at least one block ran. It also makes sure dao is fetched only
        // once, by the first block that runs, and then reused by the later blocks. If no block
        // runs, dao stays null and is never used.
        boolean didUpdate = false;
        TodoDAO dao = null;

        // Only this block and the 5328 block have the lower bound of -1. The two later blocks also
        // run for oldVersion values below -1.
        if ((oldVersion >= -1) && (oldVersion < 5235)) {
            Log.a("2Do", "FIXING calendar IDs");

            // This is the first block, so didUpdate is always false here and dao is always
            // fetched.
            if (!didUpdate) {
                dao = A2DOApplication.a(em);
            }
            didUpdate = true;

            Log.a("2Do", "Step 1: Fixing calendar UIDs");
            // Steps 1 and 2 discard any exception without logging it, so a failure in either one
            // does not stop the steps after it.
            try {
                dao.C();
            } catch (Exception ignored) {
            }

            Log.a("2Do", "Step 2: Fixing Tag UIDs");
            try {
                dao.z();
            } catch (Exception ignored) {
            }

            Log.a("2Do", "Step 3: Fixing Tasks with Tags");
            // Only tasks that were saved successfully are counted. Example: of 10 tasks, 4 have
            // tags and one of those throws, so the log shows 3.
            int fixedCount = 0;
            try {
                // If the query or the loop itself throws, the outer catch drops the exception, and
                // the total is still logged with the count reached so far.
                Collection<Task> tasks = dao.g("?");
                Task task;
                if (tasks != null) {
                    for (Iterator<Task> taskIterator = tasks.iterator(); taskIterator.hasNext(); ) {
                        task = taskIterator.next();
                        if (task.getTagsCount() > 0) {
                            if (Log.d) {
                                Log.d("2Do", "Fixing Task with Tag '" + task.getTitle() + "'");
                            }

                            // An exception on one task is logged and that task is skipped, so the
                            // tasks after it are still converted. fixedCount shows how many were done.
                            try {
                                // The tags are parsed from the task's current raw string, and both
                                // the stored tags and the count are taken from that one parsed
                                // list. The saved count therefore matches the list, even if the
                                // old count did not.
                                List<Tag> tags = Task.oldRawStringToTags(task.getTags());
                                task.setTags(TagsUtil.a(tags));
                                task.setTagsCount(tags.size());
                                // Saves the whole task, with no field names passed, unlike the
                                // due-time step below.
                                em.save(task);
                                fixedCount++;
                            } catch (Exception e) {
                                Log.b("2Do", "ERROR fixing tags of task '" + task.getTitle() + "': " + e.toString());
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
            Log.a("2Do", "Total Fixed Tasks: " + fixedCount);

            // This second pass goes over its own task collection and keeps its own count.
            Log.a("2Do", "Step 3: Fixing Due time");
            try {
                Collection<Task> allTasks = dao.h();
                Task task;

                // The counter lives inside the try, so its total is logged only if the loop
                // finishes without an exception escaping.
                int fixedCount2 = 0;
                if (allTasks != null) {
                    Iterator<Task> taskIterator = allTasks.iterator();
                    if (Log.d) Log.d("2Do", "Tasks with Due DueDate: " + allTasks.size());
                    while (taskIterator.hasNext()) {
                        task = taskIterator.next();
                        // A task is changed only when TimeUtils.b on its due date returns false,
                        // TimeUtils.l of that date is non-zero, and its due time is 0 or 999999.
                        // Every other task is left untouched.
                        if (!TimeUtils.b(task.getDueDate())) {
                            // This value is read from the original due date before setDueDate
                            // replaces it. Moving this read after the replacement would take it
                            // from the new date instead.
                            long dueTime = TimeUtils.l(task.getDueDate());
                            if (dueTime != 0) {
                                if ((task.getDueTime() == 0) || (task.getDueTime() == 999999)) {
                                    try {
                                        Log.a("DEBUG", "Fixing due time for task '" + task.getTitle() + "', due date: " + task.getDueDate() +
                                                ", due time: " + task.getDueTime() + " (midnight: " + TimeUtils.b(task.getDueDate(), false) + ")  time: " + dueTime);
                                        // The date is replaced first, and then setDueTime receives
                                        // TimeUtils.k of the value read from the original date.
                                        task.setDueDate(TimeUtils.b(task.getDueDate(), false));
                                        task.setDueTime(TimeUtils.k(dueTime));
                                        Log.a("DEBUG", "Now date: " + task.getDueDate() + "  time: " + task.getDueTime());

                                        // Only the two named fields are passed to save. A failure
                                        // is logged per task, and the loop moves on to the next
                                        // one.
                                        em.save(task, "dueDate", "dueTime");

                                        fixedCount2++;
                                    } catch (Exception e) {
                                        Log.b("2Do", "ERROR fixing due time of task '" + task.getTitle() + "': " + e.toString());
                                    }
                                }

                            }
                        }
                    }
                }
                Log.a("2Do", "Total Fixed Tasks with Due Date: " + fixedCount2);
            } catch (Exception ignored) {

            }

        }

        // Runs for oldVersion from -1 through 5327, reusing dao if an earlier block fetched it. An
        // exception from this step is dropped without being logged.
        if ((oldVersion >= -1) && (oldVersion < 5328)) {
            Log.a("2Do", "FIXING null start and due dates");

            if (!didUpdate) {
                dao = A2DOApplication.a(em);
            }
            didUpdate = true;

            try {
                dao.A();
            } catch (Exception ignored) {

            }
        }

        // There is no lower bound, so every oldVersion below 5420 runs this block. Unlike the
        // earlier steps, a failure here is printed with its stack trace and logged before the
        // method moves on.
        if (oldVersion < 5420) {
            Log.a("2Do", "FIXING non-mac style system UIDs");

            if (!didUpdate) {
                dao = A2DOApplication.a(em);
            }
            didUpdate = true;

            try {
                dao.B();
            } catch (Exception e) {
                e.printStackTrace();
                Log.b("2Do", "ERROR updating UIDs: " + e.toString());
            }
        }

        // Gated the same way as the previous block, with no lower bound. A failure is printed and
        // logged, and the closing call below still runs.
        if (oldVersion < 6068) {
            Log.a("2Do", "FIXING sync status of all tables");

            if (!didUpdate) {
                dao = A2DOApplication.a(em);
            }
            didUpdate = true;

            try {
                dao.D();
            } catch (Exception e) {
                e.printStackTrace();
                Log.b("2Do", "ERROR updating Sync Statuses: " + e.toString());
            }
        }


        // Pairs with the call that passed true at the top of the method. It is reached whether or
        // not any block ran.
        A2DOApplication.d().e(false);

        // The completion log and the new EventDatabaseUpgraded passed to RxBus.a.a both happen
        // only when at least one block ran. An upgrade from a version at or above 6068 posts
        // neither.
        if (didUpdate) {
            Log.a("2Do", "Finished upgrading schema");
            RxBus.a.a(new EventDatabaseUpgraded());
        }
    }

}
