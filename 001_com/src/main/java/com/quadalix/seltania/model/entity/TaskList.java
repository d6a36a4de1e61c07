package com.quadalix.seltania.model.entity;

import android.graphics.Color;

import androidx.annotation.NonNull;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.v2.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;
import org.parceler.Parcel;

/**
 * Rows live in the CALENDARS table. The annotation asks the persistence layer for incremental
 * saves only, so a save is expected to write changed columns rather than the whole row.
 */
@Entity(table = "CALENDARS", inheritance = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable {
    /**
     * Numeric string keys for list attributes. Each is unique within the kCalEntity group, and the
     * group numbers are not in declaration order. Changing a value changes which attribute a
     * stored or exchanged key maps to.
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
     * Word keys for the same attributes used by sync payloads. Renaming one makes a key already
     * written under the old name unreadable.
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

    /**
     * Fixed at 1. Changing it makes Java serialization reject instances serialized before the
     * change.
     */
    public static final transient long serialVersionUID = 1L;

    @Column(name = "PK")
    @Id
    public long pk;

    /**
     * The unique index means two lists may not share an id. The empty default must be replaced
     * before a second new list is saved.
     */
    @Column(name = "CAL_ID")
    @Index(name = "IDX_CAL_ID", unique = true)
    public String id = "";

    /**
     * The field name and the column name differ. Queries through the table use CAL_SYSTEM, and
     * code uses focusList.
     */
    @Column(name = "CAL_SYSTEM", defaultValue = "0")
    @Index(name = "IDX_CAL_SYS")
    public boolean focusList = false;

    @Column(name = "CAL_NOTES")
    public String notes = "";

    @Column(name = "CAL_TITLE")
    public String title = "";

    @Column(name = "CAL_EDITABLE", defaultValue = "1")
    public boolean editable = true;

    @Column(name = "CAL_VINDEX")
    public int displayOrder = 0;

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

    /**
     * The same constant seeds lastUsedDate. A list that never had either value set carries it in
     * both columns.
     */
    @Column(name = "CAL_CREATION_DATE")
    public long creationDate = 6406192800000L;

    @Column(name = "CAL_HIDDEN", defaultValue = "0")
    @Index(name = "IDX_CAL_HIDDEN")
    public boolean hidden = false;

    @Column(name = "CAL_SECURED", defaultValue = "0")
    public boolean secured = false;

    /**
     * This is stored in the CAL_PASSWORD column and mapped to the kCalEntityPassword and
     * kCalSyncablePassword keys, despite the field name.
     */
    @Column(name = "CAL_PASSWORD")
    public String secret = "";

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

    @Column(name = "CAL_CALDAV_ID")
    public String caldavId = "";

    @Column(name = "CAL_WEBDAV_REV")
    public String webDavRev = "";

    @Column(name = "CAL_CALDAV_ETAG")
    public String caldavETag = "";

    @Column(name = "CAL_CALDAV_IS_SHARED")
    public boolean caldavIsShared = false;

    @Column(name = "CAL_CALDAV_IS_SHARED_OWNER")
    public boolean caldavIsSharedOwner = false;

    @Column(name = "CAL_CALDAV_SUPPORTS_NON_VTODOS")
    public boolean caldavSupportsOtherThanTodos = false;

    @Column(name = "CAL_CALDAV_OWNER_EMAIL")
    public String caldavOwnerEmail = "";

    @Column(name = "CAL_CALDAV_PUBLISHED_URL")
    public String caldavPublishedURL = "";

    @Column(name = "CAL_CALDAV_IS_FAMILY")
    public boolean caldavIsFamilyShared = false;

    @Column(name = "CAL_OUTLOOK_ID")
    public String outlookId = "";

    /**
     * The colour is kept as three separate channel columns. buildRgbColor combines them, so each
     * channel is expected to lie within 0 to 255.
     */
    @Column(name = "CAL_COLOR_R")
    public int redColor;

    @Column(name = "CAL_COLOR_G")
    public int greenColor;

    @Column(name = "CAL_COLOR_B")
    public int blueColor;

    @Column(name = "CAL_SPECIAL_FOLDER", defaultValue = "0")
    public boolean specialFolder = false;

    @Column(name = "CAL_BIRTHDAY", defaultValue = "0")
    public boolean birthday = false;

    @Column(name = "CAL_ANNIVERSARY", defaultValue = "0")
    public boolean anniversary = false;

    @Column(name = "CAL_SMART_RANGE_FROM", defaultValue = "0")
    public long smartRangeFrom = 0;

    @Column(name = "CAL_SMART_RANGE_TO", defaultValue = "0")
    public long smartRangeTo = 0;

    @Column(name = "CAL_SMART_RANGE_EXC_SCHED", defaultValue = "0")
    public boolean smartRangeExcludesScheduled = false;

    @Column(name = "CAL_SKIP_FROM_SYNC")
    @Index(name = "IDX_CAL_SKIPFROMSYNC")
    public boolean skipFromSync = false;

    @Column(name = "CAL_IS_FOCUSED", defaultValue = "0")
    public boolean inFocusMode = false;

    /**
     * This is a String column whose default is the text "0", not the number 0. Both the field
     * initializer and the column default use that text.
     */
    @Column(name = "CAL_FOCUS_FILTER_STRING", defaultValue = "0")
    public String focusFilterString = "0";

    @Column(name = "CAL_EXCLUDE_COMPLETED", defaultValue = "0")
    public boolean excludeCompleted = false;

    @Column(name = "CAL_COMBINE_VIEWLIST", defaultValue = "0")
    public boolean combineViewList = false;

    @Column(name = "CAL_LIST_TYPE_INT", defaultValue = "0")
    @Index(name = "IDX_CAL_LIST_TYPE_INT")
    public int listType = 0;

    @Column(name = "CAL_PARENT_LIST_GROUP_UID")
    public String taskListGroupID = "";

    @Column(name = "CAL_PARENT_LIST_GROUP_NAME")
    public String taskListGroupName = "";

    @Column(name = "CAL_IS_EXPANDED", defaultValue = "0")
    public boolean expanded = false;

    @Column(name = "CAL_IS_ARCHIVED", defaultValue = "0")
    public boolean archived = false;

    @Column(name = "CAL_CALDAV_AFTER_SYNC")
    public String calDAVETagAfterSync = "";

    @Column(name = "CAL_CALDAV_SYNC_TOKEN")
    public String calDAVSyncToken = "";

    @Column(name = "CAL_CALDAV_USES_SYNC_TOKEN", defaultValue = "0")
    public boolean calDAVUsesSyncToken = false;

    @Column(name = "CAL_CALDAV_IMAGE_MANAGED_UID")
    public String calDAVImageManagedUID = "";

    @Column(name = "CAL_CALDAV_AUDIO_MANAGED_UID")
    public String calDAVAudioManagedUID = "";

    @Column(name = "CAL_LAST_USED_DATE")
    public long lastUsedDate  = 6406192800000L;

    /**
     * A value of -1 marks a counter as not loaded yet, which lets a real count of 0 be told apart
     * from no count.
     */
    private transient int lastUndoneCountValue = -1;
    private transient int lastOverdueCountValue = -1;
    private transient int lastDueTodayCountValue = -1;
    /**
     * didLoadCounters and loadingCounters are transient, so a deserialized or unparcelled copy
     * starts with them false and the counters at -1.
     */
    private transient boolean didLoadCounters = false;

    private transient boolean loadingCounters = false;

    /**
     * checkedIsSmartList records whether isSmartList has been worked out, because false is also a
     * valid cached answer.
     */
    private transient boolean isSmartList = false;

    private transient boolean checkedIsSmartList = false;

    /**
     * A value of -1 marks no cached colour. However, Color.rgb(255, 255, 255) also yields -1, so a
     * white list cannot be distinguished from "not cached" by this value alone.
     */
    private transient int cachedColor = -1;

    private transient int defaultListType = 0;

    /**
     * Creates a new instance of TaskList
     */
    public TaskList() {
    }

    /**
     * Color.rgb packs the channels with full alpha. For example, (255, 0, 0) gives 0xFFFF0000.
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
        // A null or empty token list yields an empty string, not the prefix alone.
        if (rawtokens != null && rawtokens.size() > 0) {
            StringBuilder query = new StringBuilder(prefix);

            // hadOperand is false at the start and after each "or" or "and". While it is false, an
            // "or" or "and" token is dropped, so operators with no operand before them, or doubled
            // operators, never reach the query.
            boolean hadOperand = false;
            // hadParentheses is set after "(", so the next token is appended with no leading
            // space, as in "(a".
            boolean hadParentheses = false;
            for (String token : rawtokens) {
                // Blank tokens are skipped. A null token is not checked and would throw here.
                if (token.trim().length() == 0)
                    continue;
                if (hadOperand ||
                        !(token.toLowerCase().equals("or")
                                || token.toLowerCase().equals("and"))) {
                    // A ")" is also appended with no space, as in "a)". The flag is cleared once
                    // the token after "(" is placed.
                    if (hadParentheses || token.equals(")")) {
                        query.append(token);
                        hadParentheses = false;
                    } else {
                        query.append(" ").append(token);
                    }

                    if (token.equals("("))
                        hadParentheses = true;

                    // Parentheses never count as operands. In "( or", the "or" is still dropped
                    // because hadOperand remains false.
                    if (!hadOperand && !token.equals("(") && !token.equals(")") && !token.toLowerCase().equals("or") && !token.toLowerCase().equals("and"))
                        hadOperand = true;
                    if (token.toLowerCase().equals("or") || token.toLowerCase().equals("and"))
                        hadOperand = false;
                }
            }
            // This removes empty groups left by "(" followed directly by ")". For example, prefix
            // "tag:" with tokens and, a, or, (, ) builds "tag: a or ()", which becomes "tag: a or
            // " here.
            String result = StringUtils.replace(query.toString(), "()", "");
            // An operator that directly precedes a closing parenthesis is removed in any case, so
            // "(a or)" becomes "(a)". Pattern.quote keeps the ")" literal in the regex.
            result = result.replaceAll("(?i)" + Pattern.quote(" or)"), ")");
            result = result.replaceAll("(?i)" + Pattern.quote(" and)"), ")");
            result = result.trim();

            // This strips one trailing "or". Continuing the example, "tag: a or" becomes "tag: a".
            // The stripped result is lowercased, prefix included, so the case of the output
            // depends on whether this branch runs.
            if (result.toLowerCase().endsWith(" or"))
                result = result.toLowerCase().substring(0, result.toLowerCase().lastIndexOf(" or")).trim();

            // This runs after the "or" check, so a text ending in "and or" loses only the "or" and
            // then keeps its "and". Only one operator of each kind is stripped.
            if (result.toLowerCase().endsWith(" and")) {
                result = result.toLowerCase().substring(0, result.toLowerCase().lastIndexOf(" and")).trim();
            }
            result = result.trim();

            return result;
        }
        return "";
    }

}
