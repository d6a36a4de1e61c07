package com.quadalix.seltania.model.entity;

import android.graphics.Color;
import android.text.TextUtils;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.model.types.SortBy;
import com.quadalix.seltania.model.types.SortingOrder;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import java.io.Serializable;
import java.util.UUID;
import org.parceler.Parcel;

@Entity(table = "CALENDARS", requiresIncrementalSaveOnly = true, inheritance = true)
@Parcel(converter = ListParcelConverter.class)
public class Calendar extends AbstractSyncableObject implements Serializable {

    /**
     * id starts as an empty string, not null. getId generates a value only for temporary objects,
     * and the unique index on this column means two stored calendars cannot share an id.
     */
    @Column(name = "CAL_ID")
    @Index(name = "IDX_CAL_ID", unique = true)
    public String id = "";

    @Column(name = "CAL_NOTES")
    public String notes = "";

    @Column(name = "CAL_TITLE")
    public String title = "";

    @Column(name = "CAL_EDITABLE", defaultValue = "1")
    public boolean editable = true;

    @Column(name = "CAL_VINDEX")
    public int verticalIndex = 0;

    @Column(name = "CAL_SHOW_IN_ALL", defaultValue = "1")
    public boolean appearInAll = true;

    @Column(name = "CAL_SHOW_IN_TODAY", defaultValue = "1")
    public boolean appearInToday = true;

    @Column(name = "CAL_SHOW_IN_DONE", defaultValue = "1")
    public boolean appearInDone = true;

    @Column(name = "CAL_SORT_BY", defaultValue = "1")
    public SortBy sortBy = SortBy.DUE;

    @Column(name = "CAL_SORT_ORDER", defaultValue = "0")
    public SortingOrder sortOrder = SortingOrder.ASC;

    @Column(name = "CAL_DELETED")
    @Index(name = "IDX_CAL_DELETED")
    public boolean deleted = false;

    @Column(name = "CAL_HIDDEN", defaultValue = "0")
    @Index(name = "IDX_CAL_HIDDEN")
    public boolean hidden = false;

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

    @Column(name = "CAL_CALDAV_ETAG")
    public String caldavETag = "";

    @Column(name = "CAL_CALDAV_IS_SHARED")
    public boolean caldavIsShared = false;

    @Column(name = "CAL_CALDAV_PUBLISHED_URL")
    public String caldavPublishedURL = "";

    @Column(name = "CAL_OUTLOOK_ID")
    public String outlookId = "";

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

    @Column(name = "CAL_IS_FOCUSED", defaultValue = "0")
    public boolean isFocused = false;

    @Column(name = "CAL_FOCUS_FILTER_STRING")
    public String focusFilterString = "";

    @Column(name = "CAL_EXCLUDE_COMPLETED", defaultValue = "0")
    public boolean excludeCompleted = false;

    @Column(name = "CAL_COMBINE_VIEWLIST", defaultValue = "0")
    public boolean combineViewList = false;

    @Column(name = "CAL_PARENT_LIST_GROUP_UID")
    public String parentGroupUID = "";

    @Column(name =  "CAL_PARENT_LIST_GROUP_NAME")
    public String parentGroupName = "";

    @Column(name = "CAL_IS_EXPANDED", defaultValue = "0")
    public boolean isExpanded;

    @Column(name = "CAL_IS_ARCHIVED", defaultValue = "0")
    public boolean isArchived;

    @Column(name = "CAL_CALDAV_AFTER_SYNC")
    public String calDAVETagAfterSync = "";

    @Column(name = "CAL_CALDAV_SYNC_TOKEN")
    public String calDAVSyncToken = "";

    @Column(name = "CAL_CALDAV_IMAGE_MANAGED_UID")
    public String calDAVImageManagedUID = "";

    @Column(name = "CAL_CALDAV_AUDIO_MANAGED_UID")
    public String calDAVAudioManagedUID = "";

    //Counters
    private transient int lastUndoneCountValue = -1;
    /**
     * Like the undone count above it and the due-today count below it, this field is transient, so
     * Java serialization leaves it out. -1 means the count has not been computed or does not
     * apply. resetCounters puts all three back to -1, and getDynNotDoneTaskCount recomputes when
     * it finds one still at -1.
     */
    private transient int lastOverdueCountValue = -1;
    private transient int lastDueTodayCountValue = -1;

    /**
     * A temporary calendar whose id is null or empty gets one here: a random UUID with its hyphens
     * removed and its letters upper-cased, which gives 32 hex characters. The new id goes through
     * setId, so the id column is marked modified. A non-temporary calendar with an empty id is
     * returned unchanged.
     */
    public String getId() {
        if (isTemporary())
            if (id == null || id.length() == 0)
                setId(UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
        return id;
    }

    /**
     * Marks the id column on every call, even when the new id equals the old one.
     */
    public void setId(String id) {
        this.id = id;
        markDBColumnAsModified("0");
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {

        // The update is skipped when both the old and new titles are empty (null and "" count as
        // the same) or when they differ only in letter case. Renaming "Work" to "work" is
        // therefore not stored unless isInitializing() is true, which lets every value through.
        if (!isInitializing() && ((TextUtils.isEmpty(title) && TextUtils.isEmpty(this.title)) || (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(this.title) && title.equalsIgnoreCase(this.title))))
            return;
        this.title = title;
        markDBColumnAsModified("1");
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        // Boolean and numeric setters in this class follow this pattern: an unchanged value
        // returns early, so the column is marked modified only on a real change.
        if (this.editable == editable)
            return;

        this.editable = editable;
        markDBColumnAsModified("4");
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        if (this.deleted == deleted)
            return;

        this.deleted = deleted;
        markDBColumnAsModified("7");
    }

    public String getNotes() {
        return notes == null ? "" : notes;
    }

    public void setNotes(String notes) {
        // Unlike the comparing setters, setNotes stores the value and marks its column even when
        // nothing changed.
        this.notes = notes;
        markDBColumnAsModified("11");
    }

    public String getParentGroupUID() {
        return parentGroupUID == null ? "" : parentGroupUID;
    }

    public void setParentGroupUID(String parentGroupUID) {
        // Uses the same rule as setTitle: an empty-to-empty change or a case-only change is
        // ignored outside initialization.
        if (!isInitializing() && ((TextUtils.isEmpty(parentGroupUID) && TextUtils.isEmpty(this.parentGroupUID)) || (!TextUtils.isEmpty(parentGroupUID) && !TextUtils.isEmpty(this.parentGroupUID) && parentGroupUID.equalsIgnoreCase(this.parentGroupUID))))
            return;
        this.parentGroupUID = parentGroupUID;
        markDBColumnAsModified("52");
    }

    public String getParentGroupName() {
        return parentGroupName == null ? "" : parentGroupName;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        if (this.hidden == hidden)
            return;

        this.hidden = hidden;
        markDBColumnAsModified("12");
    }

    public boolean isArchived() {
        return this.isArchived;
    }

    public int getVerticalIndex() {
        return verticalIndex;
    }

    public boolean getIsFocusModeON() {
        return isFocused;
    }

    public void setFocusModeIsON(boolean focused) {
        if (this.isFocused == focused)
            return;

        this.isFocused = focused;
        markDBColumnAsModified("14");
    }

    public SortingOrder getSortOrder() {
        // A null sortOrder is replaced by ASC and kept in the field. The column is not marked
        // modified for this default.
        if (sortOrder == null)
            sortOrder = SortingOrder.ASC;
        return sortOrder;
    }


    public SortBy getSortBy() {
        // Same lazy default as getSortOrder, with DUE in place of null and no column marked.
        if (sortBy == null)
            sortBy = SortBy.DUE;
        return sortBy;
    }

    public boolean isAppearInAll() {
        return appearInAll;
    }

    public void setAppearInAll(boolean appearInAll) {
        if (this.appearInAll == appearInAll)
            return;

        this.appearInAll = appearInAll;
        markDBColumnAsModified("17");
    }

    public boolean isExcludeCompleted() {
        return excludeCompleted;
    }

    public boolean isCombineViewList() {
        return combineViewList;
    }

    public void setCombineViewList(boolean combine) {
        if (this.combineViewList == combine)
            return;

        this.combineViewList = combine;
        markDBColumnAsModified("19");
    }

    public boolean isAppearInDone() {
        return appearInDone;
    }

    public boolean isAppearInToday() {
        return appearInToday;
    }

    public String getOutlookId() {
        return outlookId == null ? "" : outlookId;
    }

    public void setOutlookId(String outlookId) {
        this.outlookId = outlookId;
        markDBColumnAsModified("22");
    }


    public String getToodledoId() {
        return toodledoId == null ? "" : toodledoId;
    }

    public String getCaldavId() {
        return caldavId == null ? "" : caldavId;
    }

    public void setCaldavId(String caldavId) {
        this.caldavId = caldavId;
        markDBColumnAsModified("26");
    }



    public String getCaldavETag() {
        return caldavETag == null ? "" : caldavETag;
    }

    public void setCaldavETag(String etag) {
        this.caldavETag = etag;
        markDBColumnAsModified("25");
    }

    public String getCalDAVSyncToken() {
        return calDAVSyncToken == null ? "" : calDAVSyncToken;
    }

    public void setCalDAVSyncToken(String calDAVSyncToken) {
        this.calDAVSyncToken = calDAVSyncToken;
        markDBColumnAsModified("27");
    }

    public String getCalDAVImageManagedUID() {
        return calDAVImageManagedUID == null ? "" : calDAVImageManagedUID;
    }

    public void setCalDAVImageManagedUID(String calDAVImageManagedUID) {
        this.calDAVImageManagedUID = calDAVImageManagedUID;
        markDBColumnAsModified("28");
    }

    public String getCalDAVAudioManagedUID() {
        return calDAVAudioManagedUID == null ? "" : calDAVAudioManagedUID;
    }

    public String getCalDAVETagAfterSync() {
        return calDAVETagAfterSync == null ? "" : calDAVETagAfterSync;
    }

    public String getCaldavPublishedURL() {
        return caldavPublishedURL == null ? "" : caldavPublishedURL;
    }

    public void setCaldavPublishedURL(String caldavPublishedURL) {
        this.caldavPublishedURL = caldavPublishedURL;
        markDBColumnAsModified("31");
    }

    public boolean isCaldavIsShared() {
        return caldavIsShared;
    }

    public void setCaldavIsShared(boolean caldavIsShared) {
        if (this.caldavIsShared == caldavIsShared)
            return;

        this.caldavIsShared = caldavIsShared;
        markDBColumnAsModified("32");
    }

    public boolean isSpecialFolder() {
        return specialFolder;
    }

    public void setSpecialFolder(boolean specialFolder) {
        if (this.specialFolder == specialFolder)
            return;

        this.specialFolder = specialFolder;
        markDBColumnAsModified("33");
    }

    public boolean isBirthday() {
        return birthday;
    }

    public void setBirthday(boolean birthday) {
        if (this.birthday == birthday)
            return;

        this.birthday = birthday;
        markDBColumnAsModified("34");
    }

    public boolean isAnniversary() {
        return anniversary;
    }

    public boolean isAutotweet() {
        return autotweet;
    }

    public void setAutotweet(boolean autotweet) {
        if (this.autotweet == autotweet)
            return;

        this.autotweet = autotweet;
        markDBColumnAsModified("36");
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isSmartCalendar() {
        // A calendar counts as smart when it has a non-empty search string or a non-zero start or
        // end to its range. For example, an empty smartSearch with smartRangeTo 5 is smart.
        // TextUtils.isEmpty also treats a null smartSearch as empty.
        return (!TextUtils.isEmpty(smartSearch)) || (getSmartRangeFrom() != 0) || (getSmartRangeTo() != 0);
    }

    public String getSmartSearch() {
        return smartSearch == null ? "" : smartSearch;
    }

    public void setSmartSearch(String smartSearch) {
        // Uses the same empty-or-case-insensitive comparison as setTitle, so changing "urgent" to
        // "URGENT" is ignored unless the object is initializing.
        if (!isInitializing() && ((TextUtils.isEmpty(smartSearch) && TextUtils.isEmpty(this.smartSearch)) || (!TextUtils.isEmpty(smartSearch) && !TextUtils.isEmpty(this.smartSearch) && smartSearch.equalsIgnoreCase(this.smartSearch))))
            return;
        this.smartSearch = smartSearch;
        markDBColumnAsModified("45");
    }

    public String getSmartSearchCalUID() {
        return smartSearchCalUID == null ? "" : smartSearchCalUID;
    }

    public String getFocusFilterString() {
        return focusFilterString == null ? "" : focusFilterString;
    }

    public void setFocusFilterString(String focusSearch) {
        // Uses the same comparison rule as setTitle, here applied to the focus filter string.
        if (!isInitializing() && ((TextUtils.isEmpty(focusSearch) && TextUtils.isEmpty(this.focusFilterString)) || (!TextUtils.isEmpty(focusSearch) && !TextUtils.isEmpty(this.focusFilterString) && focusSearch.equalsIgnoreCase(this.focusFilterString))))
            return;

        this.focusFilterString = focusSearch;
        markDBColumnAsModified("48");
    }

    public int getSmartSearchSoundex() {
        return smartSearchSoundex;
    }

    public void setSmartSearchSoundex(int smartSearchSoundex) {
        if (this.smartSearchSoundex == smartSearchSoundex)
            return;

        this.smartSearchSoundex = smartSearchSoundex;
        markDBColumnAsModified("46");
    }

    public long getSmartRangeFrom() {
        return smartRangeFrom;
    }

    public void setSmartRangeFrom(long smartRangeFrom) {
        if (this.smartRangeFrom == smartRangeFrom)
            return;

        this.smartRangeFrom = smartRangeFrom;
        markDBColumnAsModified("49");
    }

    public long getSmartRangeTo() {
        return smartRangeTo;
    }

    public void setSmartRangeTo(long smartRangeTo) {
        if (this.smartRangeTo == smartRangeTo)
            return;

        this.smartRangeTo = smartRangeTo;
        markDBColumnAsModified("50");
    }

    public boolean isSmartRangeExcludesScheduled() {
        return smartRangeExcludesScheduled;
    }

    public void setSmartRangeExcludesScheduled(boolean smartRangeExcludesScheduled) {
        if (this.smartRangeExcludesScheduled == smartRangeExcludesScheduled)
            return;

        this.smartRangeExcludesScheduled = smartRangeExcludesScheduled;
        markDBColumnAsModified("59");
    }

    public void setSmartSearchCalUID(String smartSearchCalUID) {
        this.smartSearchCalUID = smartSearchCalUID;
        markDBColumnAsModified("47");
    }

    public void setAnniversary(boolean anniversary) {
        if (this.anniversary == anniversary)
            return;

        this.anniversary = anniversary;
        markDBColumnAsModified("35");
    }

    public void setCalDAVETagAfterSync(String calDAVETagAfterSync) {
        this.calDAVETagAfterSync = calDAVETagAfterSync;
        markDBColumnAsModified("30");
    }

    public void setCalDAVAudioManagedUID(String calDAVAudioManagedUID) {
        this.calDAVAudioManagedUID = calDAVAudioManagedUID;
        markDBColumnAsModified("29");
    }

    public void setToodledoId(String toodledoId) {
        this.toodledoId = toodledoId;
        markDBColumnAsModified("23");
    }

    public void setAppearInToday(boolean appearInToday) {
        if (this.appearInToday == appearInToday)
            return;

        this.appearInToday = appearInToday;
        markDBColumnAsModified("21");
    }

    public void setAppearInDone(boolean appearInDone) {
        if (this.appearInDone == appearInDone)
            return;

        this.appearInDone = appearInDone;
        markDBColumnAsModified("20");
    }

    public void setExcludeCompleted(boolean excludeCompleted) {
        if (this.excludeCompleted == excludeCompleted)
            return;

        this.excludeCompleted = excludeCompleted;
        markDBColumnAsModified("18");
    }

    /**
     * Enum constants compare by identity, so setting the same constant again does nothing. A null
     * argument is stored as null, and getSortBy later turns it back into DUE.
     */
    public void setSortBy(SortBy sortBy) {
        if (this.sortBy == sortBy)
            return;
        this.sortBy = sortBy;
        markDBColumnAsModified("16");
    }

    /**
     * Works the same way as setSortBy. A stored null becomes ASC on the next getSortOrder call.
     */
    public void setSortOrder(SortingOrder sortOrder) {
        if (this.sortOrder == sortOrder)
            return;
        this.sortOrder = sortOrder;
        markDBColumnAsModified("15");
    }

    public void setVerticalIndex(int verticalIndex) {
        if (this.verticalIndex == verticalIndex)
            return;
        this.verticalIndex = verticalIndex;
        markDBColumnAsModified("13");
    }

    public void setParentGroupName(String parentGroupName) {
        // Uses the same comparison rule as setTitle for the parent group name.
        if (!isInitializing() && ((TextUtils.isEmpty(parentGroupName) && TextUtils.isEmpty(this.parentGroupName)) || (!TextUtils.isEmpty(parentGroupName) && !TextUtils.isEmpty(this.parentGroupName) && parentGroupName.equalsIgnoreCase(this.parentGroupName))))
            return;
        this.parentGroupName = parentGroupName;
        markDBColumnAsModified("53");
    }


    @Column(name = "CAL_COLOR_R")
    public int redColor;

    @Column(name = "CAL_COLOR_G")
    public int greenColor;

    @Column(name = "CAL_COLOR_B")
    public int blueColor;

    @Column(name = "CAL_SYSTEM")
    @Index(name = "IDX_CAL_SYS")
    public boolean system;

    public int getRedColor() {
        return redColor;
    }

    /**
     * All three colour channel setters use the same column key, so changing any one channel marks
     * the same entry.
     */
    public void setRedColor(int redColor) {
        if (this.redColor == redColor)
            return;

        this.redColor = redColor;
        markDBColumnAsModified("10");
    }

    public int getGreenColor() {
        return greenColor;
    }

    public void setGreenColor(int greenColor) {
        if (this.greenColor == greenColor)
            return;

        this.greenColor = greenColor;
        markDBColumnAsModified("10");
    }

    public int getBlueColor() {
        return blueColor;
    }

    public void setBlueColor(int blueColor) {
        if (this.blueColor == blueColor)
            return;

        this.blueColor = blueColor;
        markDBColumnAsModified("10");
    }

    public int getTransparentColor() {
        // Color.argb packs alpha, red, green and blue into one int and expects each component in 0
        // to 255. With alpha 0 the result is fully transparent: red 255, green 128, blue 0 gives
        // 0x00FF8000.
        return Color.argb(0, getRedColor(), getGreenColor(), getBlueColor());
    }

    public int getSolidColor() {
        // Uses the same channels with alpha 255, so the example above gives the opaque value
        // 0xFFFF8000.
        return Color.argb(255, getRedColor(), getGreenColor(), getBlueColor());
    }

    public boolean isFocusCalendar() {
        // The focus-calendar flag is stored in the CAL_SYSTEM column, the system field.
        return system;
    }

    public void setIsFocusCalendar(boolean system) {
        if (this.system != system)
            this.system = system;
    }

    /**
     * Clears the three cached counts and the loaded flag, so the next getDynNotDoneTaskCount call
     * queries again. isLoadingCounters is not touched here.
     */
    public void resetCounters() {
        lastOverdueCountValue = -1;
        lastUndoneCountValue = -1;
        lastDueTodayCountValue = -1;
        hasLoadedCounters = false;
    }

    /**
     * Stores counts computed elsewhere and ends any loading state. hasLoadedCounters becomes true
     * only when none of the three values is -1, so overwriteCounts(5, -1, 2) leaves it false.
     */
    public void overwriteCounts(int notDone, int overdue, int dueToday) {
        lastUndoneCountValue = notDone;
        lastOverdueCountValue = overdue;
        lastDueTodayCountValue = dueToday;
        isLoadingCounters = false;
        if ( (notDone == -1) || (overdue == -1) || (dueToday == -1) )
            hasLoadedCounters = false;
        else
            hasLoadedCounters = true;
    }

    public int getDynNotDoneTaskCount(TodoDAO dao) {
        // Passes the calendar's focus-mode flag as excludeFutureSubtasks.
        return getDynNotDoneTaskCount(dao, getIsFocusModeON());
    }

    public int getDynNotDoneTaskCount(TodoDAO dao, boolean excludeFutureSubtasks) {
        // Never forces a recount, so values that are already cached are reused whenever none of
        // them needs a query.
        return getDynNotDoneTaskCount(dao, false, excludeFutureSubtasks);
    }

    public boolean hasLoadedCounters() {
        return hasLoadedCounters;
    }

    public int getDynNotDoneTaskCount(TodoDAO dao, boolean forceRecount, boolean excludeFutureSubtasks) {
        // A call that arrives while a count is in progress returns -1 at once instead of starting
        // a second round of DAO queries.
        if (isLoadingCounters)
            return -1;

        isLoadingCounters = true;

        // A smart calendar returns 0 with every count at -1 unless A2DOApplication.b().A() is
        // true. hasLoadedCounters is still set, so callers see a finished load even though no
        // count is known.
        if ((isSmartCalendar()) && (!A2DOApplication.b().A())) {
            lastUndoneCountValue = -1;
            lastOverdueCountValue = -1;
            lastDueTodayCountValue = -1;
            hasLoadedCounters = true;
            isLoadingCounters = false;
            return 0;
        }

        // This second early exit runs only when both SystemListUtils checks pass. It leaves the
        // counters in the same state as the smart-calendar exit above.
        if (SystemListUtils.i(this))
            if (SystemListUtils.e(this))
            {
                lastUndoneCountValue = -1;
                lastOverdueCountValue = -1;
                lastDueTodayCountValue = -1;
                hasLoadedCounters = true;
                isLoadingCounters = false;
                return 0;
            }

        // badgeMode selects which counts are queried: 0 queries neither the undone nor the overdue
        // count, 1 queries only overdue, and 2 queries both. For example, in mode 1
        // lastUndoneCountValue ends as -1, and that is what the method returns.
        int badgeMode = Integer.valueOf(A2DOApplication.b().y());
        // The due-today count applies only to a calendar that fails both SystemListUtils checks
        // and is not smart. Otherwise it stays at -1 and does not by itself trigger a recount.
        boolean shouldRecalcDueToday = (!SystemListUtils.e(this))
                && (!SystemListUtils.c(this))
                && (!isSmartCalendar());

        boolean shouldRecalcOverdue = badgeMode != 0;
        boolean shouldRecalcUndone = badgeMode == 2;

        // A recount happens when the undone or overdue count is -1, when the due-today count is -1
        // and applies, or when forceRecount is set. In modes 0 and 1 the undone count stays -1, so
        // this branch runs on every call.
        if ((lastUndoneCountValue == -1) || (lastOverdueCountValue == -1) || ((lastDueTodayCountValue == -1) && shouldRecalcDueToday) || forceRecount) {
            // Only mode 2 takes the undone count from dao.c; the other modes store -1.
            lastUndoneCountValue = shouldRecalcUndone ? dao.c(this, excludeFutureSubtasks) : -1;

            // When mode 2 counted zero undone tasks, the overdue count is set to 0 without calling
            // dao.d. Otherwise dao.d runs in modes 1 and 2, and mode 0 gets -1.
            if ((shouldRecalcUndone)
                    && (lastUndoneCountValue == 0))
                lastOverdueCountValue = 0;
            else
                lastOverdueCountValue = shouldRecalcOverdue ? dao.d(this, excludeFutureSubtasks) : -1;

            // The due-today count is -1 when it does not apply. It is 0 when mode 2 counted zero
            // undone tasks, which skips dao.e, and otherwise it comes from dao.e.
            if (!shouldRecalcDueToday)
                lastDueTodayCountValue = -1;
            else
                if ((shouldRecalcUndone)
                        && (lastUndoneCountValue == 0))
                    lastDueTodayCountValue = 0;
                else
                    lastDueTodayCountValue = dao.e(this, excludeFutureSubtasks);

            // In mode 2, when both the undone and overdue counts are positive and
            // A2DOApplication.b().z() is false, overdue tasks are taken out of the undone count.
            // For example, 10 undone and 3 overdue returns 7.
            if ( (shouldRecalcUndone)
                    && (lastUndoneCountValue > 0)
                    && (!A2DOApplication.b().z())
                    && (lastOverdueCountValue > 0)
                    )
            {
                if (
                        (lastUndoneCountValue > 0)
                        )
                    lastUndoneCountValue-=lastOverdueCountValue;
            }
            // The loaded flag is set only when a recount ran. When the cached values are used, it
            // keeps whatever value it had before.
            hasLoadedCounters = true;
        }
        // Clearing the guard here lets later calls run again. The value returned is the cached or
        // freshly computed undone count, which can be -1.
        isLoadingCounters = false;
        return lastUndoneCountValue;
    }

    public int getDynOverdueTaskCount(TodoDAO dao, boolean excludeFutureSubtasks) {
        // Delegates with forceRecount set to false, so cached counts are reused when possible.
        return getDynOverdueTaskCount(dao, false, excludeFutureSubtasks);
    }

}
