package com.quadalix.seltania.model.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import java.io.Serializable;
import org.parceler.Parcel;

@Entity(table = "CALENDARS", inheritance = true, requiresIncrementalSaveOnly = true)
@Parcel(converter= ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable {


    @Column(name = "PK")
    @Id
    public long pk;

    /**
     * The list id is unique across rows through IDX_CAL_ID.
     */
    @Column(name="CAL_ID")
    @Index(name="IDX_CAL_ID", unique = true)
    public String id = "";

    @Column(name="CAL_NOTES")
    public String notes = "";

    @Column(name="CAL_TITLE")
    public String title = "";

    @Column(name="CAL_EDITABLE", defaultValue = "1")
    public boolean editable = true;

    @Column(name="CAL_VINDEX")
    public int displayOrder = 0;

    @Column(name="CAL_SHOW_IN_ALL", defaultValue = "1")
    public boolean appearInAll = true;

    @Column(name = "CAL_SHOW_IN_TODAY", defaultValue = "1")
    public boolean appearInToday = true;

    @Column(name="CAL_SHOW_IN_DONE", defaultValue = "1")
    public boolean appearInDone = true;

    @Column(name="CAL_IS_FOCUSED", defaultValue = "0")
    public boolean inFocusMode = false;

    @Column(name="CAL_SORT_BY_INT", defaultValue = "1")
    public int sortBy = 1;

    @Column(name="CAL_SORT_ORDER_INT", defaultValue = "0")
    public int sortOrder = 0;

    @Column(name="CAL_DELETED")
    @Index(name="IDX_CAL_DELETED")
    public boolean deleted = false;

    @Column(name="CAL_HIDDEN", defaultValue = "0")
    @Index(name="IDX_CAL_HIDDEN")
    public boolean hidden = false;

    @Column(name="CAL_SECURED", defaultValue = "0")
    public boolean secured = false;

    @Column(name="CAL_PASSWORD")
    public String secret = "";

    @Column(name="CAL_AUTOTWEET")
    public boolean autotweet = false;

    // Smart Lists Stuff
    @Column(name="CAL_SMART_SEARCH")
    public String smartSearch = "";

    @Column(name="CAL_SMART_SEARCH_CALENDAR_UID")
    public String smartSearchCalUID = "";

    @Column(name="CAL_SMART_SOUNDEX")
    public int smartSearchSoundex = 0;

    // Toodledo Stuff
    @Column(name = "CAL_TOODLEDO_ID")
    public String toodledoId = "";

    // WebDAV Stuff
    @Column(name = "CAL_WEBDAV_REV")
    public String webDavRev = "";

    // Outlook Stuff
    @Column(name = "CAL_OUTLOOK_ID")
    public String outlookId = "";

    @Column(name = "CAL_SPECIAL_FOLDER", defaultValue = "0")
    public boolean specialFolder = false;

    @Column(name = "CAL_BIRTHDAY", defaultValue = "0")
    public boolean birthday = false;

    @Column(name = "CAL_ANNIVERSARY", defaultValue = "0")
    public boolean anniversary = false;

    // Smart Lists Ranges
    @Column(name = "CAL_SMART_RANGE_FROM", defaultValue = "0")
    public long smartRangeFrom = 0;

    @Column(name="CAL_SMART_RANGE_TO", defaultValue = "0")
    public long smartRangeTo = 0;

    @Column(name="CAL_SMART_RANGE_EXC_SCHED", defaultValue = "0")
    public boolean smartRangeExcludesScheduled = false;

    /**
     * Indexed so lists kept out of sync can be queried directly.
     */
    @Column(name="CAL_SKIP_FROM_SYNC")
    @Index(name="IDX_CAL_SKIPFROMSYNC")
    public boolean skipFromSync = false;

    @Column(name="CAL_LIST_TYPE_INT", defaultValue = "0")
    @Index(name="IDX_CAL_LIST_TYPE_INT")
    public int listType = 0;

    // Task List Groups
    @Column(name="CAL_PARENT_LIST_GROUP_UID")
    public String taskListGroupID = "";

    @Column(name="CAL_PARENT_LIST_GROUP_NAME")
    public String taskListGroupName = "";

    // Date this list was last used
    @Column(name="CAL_LAST_USED_DATE")
    public long lastUsedDate = 6406192800000L;


    public void setLastUsedDate(long lastUsedDate) {
        if (this.lastUsedDate != lastUsedDate) {
            this.lastUsedDate = lastUsedDate;
            // The string passed to markDBColumnAsModified is the column key saved on the next
            // incremental save (the entity uses requiresIncrementalSaveOnly); a setter that
            // assigns the field without this call leaves the change unsaved.
            markDBColumnAsModified("63");
        }
    }

    /**
     * Color components are kept as separate ints; setRedColor and setGreenColor share the
     * modified-column key "10" and reset cachedColor so the combined color is rebuilt.
     */
    @Column(name="CAL_COLOR_R")
    public int redColor;

    @Column(name="CAL_COLOR_G")
    public int greenColor;

    public void setGreenColor(int colorComponent) {
        if (greenColor != colorComponent) {
            greenColor = colorComponent;
            // -1 forces the combined color to be computed again on next use.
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
     * Unlike most setters here, this and the other plain setters mark the column even when the
     * value is unchanged.
     */
    public void setId(String value) {
        this.id = value;
        markDBColumnAsModified("0");
    }

    public void setInFocusMode(boolean inFocusMode) {
        if (this.inFocusMode != inFocusMode) {
            this.inFocusMode = inFocusMode;
            markDBColumnAsModified("14");
        }
    }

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
     * pk is the row key and is never marked as modified.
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
        int lastRed = AppSettings.getInt(context, R.string.prefs_LastCalRedColor, 0);
        int lastGreen = AppSettings.getInt(context, R.string.prefs_LastCalGreenColor, 0);
        int lastBlue = AppSettings.getInt(context, R.string.prefs_LastCalBlueColor, 0);

        // Ten colors form a cycle: black (no stored color yet) or the gray fallback both restart
        // it at 50,137,210, each known color steps to the next, and any other stored value,
        // including the last entry 238,220,27, falls to gray 77,75,75, which then restarts the
        // cycle.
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

        // Stores the chosen color so the next new list continues the cycle from here.
        AppSettings.putInt(context, R.string.prefs_LastCalRedColor, getRedColor());
        AppSettings.putInt(context, R.string.prefs_LastCalGreenColor, getGreenColor());
        AppSettings.putInt(context, R.string.prefs_LastCalBlueColor, getBlueColor());
    }

    public void setRedColor(int colorComponent) {
        if (redColor != colorComponent) {
            redColor = colorComponent;
            cachedColor = -1;
            markDBColumnAsModified("10");
        }
    }

    public void setSecret(String secret) {
        this.secret = secret;
        markDBColumnAsModified("55");
    }

    public void setSecured(boolean secured) {
        if (this.secured != secured) {
            this.secured = secured;
            // secured shares key "55" with setSecret, so changing either marks the same column
            // entry as modified.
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
            // isSmartList follows whichever range bound was set last, so setting From to 0 clears
            // the flag even when smartRangeTo is still non-zero, and the reverse holds in
            // setSmartRangeTo.
            isSmartList = smartRangeFrom != 0;
            markDBColumnAsModified("49");
        }
    }

    public void setSmartRangeTo(long to) {
        if (smartRangeTo != to) {
            smartRangeTo = to;
            isSmartList = smartRangeTo != 0;
            markDBColumnAsModified("50");
        }
    }

    public void setSmartSearch(String smartSearch) {
        // While the entity is being loaded every value is taken as is; otherwise empty and null
        // count as equal, and a change of letter case alone is ignored and not marked as modified.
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
        // Like the range setters, this overwrites isSmartList from the search text alone, so
        // clearing the search clears the flag even if a date range is still set.
        isSmartList = !TextUtils.isEmpty(smartSearch);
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
    public void setValuesFromSyncableProperties(WebDAVFileContents webDAVFileContents, TodoDAO tdd) {
        // Missing contents or missing sync properties leave the list untouched; file and revision
        // are dereferenced without a check once syncProperties is present.
        if (webDAVFileContents == null || webDAVFileContents.syncProperties == null)
            return;

        // The revision is set before the other properties are copied from syncProperties.
        setWebDavRev(webDAVFileContents.file.revision.toString());
        setFromSyncableProperties(webDAVFileContents.syncProperties, tdd);
    }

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

    public static Drawable getEmptyListPlaceholderIcon(Context context, TaskList list) {
        if (context == null || list == null)
            return null;

        // Starts from the generic placeholder; a locked list wins over everything, then smart
        // lists, then system lists.
        Drawable np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderlist);

        if (AuthManager.INSTANCE.isListLocked(list))
            np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderlocked);
        else {
            if (list.isSmartList())
                np = context.getResources().getDrawable(R.drawable.vector_emptyplaceholdersearch);
            else {
                // These checks are not chained, so if a list matched several system kinds the last
                // match (Today) would decide the icon.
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

    public static int getEmptyListPlaceholderSubtitleResource(TaskList list) {

        // Checks run in a fixed priority: lock, then system list kinds, then focus mode; the first
        // match returns.
        if (AuthManager.INSTANCE.isListLocked(list))
            return R.string.v2_empty_locked_subtitle;

        if (SystemListUtils.isDoneList(list))
            return R.string.v2_empty_donelist_subtitle;

        // Inbox reuses the generic list subtitle, though it has its own title.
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

    public static int getEmptyListPlaceholderTitleResource(TaskList list) {
        if (AuthManager.INSTANCE.isListLocked(list))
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



    public int getDynDueTodayTaskCount(TodoDAO dao, boolean forceRefresh, boolean includeScheduled) {
        // Smart lists while smart lists are disabled, the Done list and the Scheduled list always
        // report 0 and drop the cached value so a later call recounts.
        if ((isSmartList() && !A2DOApplication.getInstance().isSmartListsEnabled()) ||
                SystemListUtils.isDoneList(this) ||
                (SystemListUtils.isScheduledList(this))) {
            lastDueTodayCountValue = -1;
            return 0;
        }

        // recounting refreshes the cached due-today value
        if (lastDueTodayCountValue == -1 || forceRefresh) {
            // The return value is dropped; this call is made only for its side effect of refilling
            // lastDueTodayCountValue, so the due-today figure is only as fresh as the last
            // not-done recount.
            getDynNotDoneTaskCount(dao, forceRefresh, includeScheduled);
        }

        return lastDueTodayCountValue;
    }

    public int getDynNotDoneTaskCount(TodoDAO dao, boolean forceRefresh) {
       // The boolean passed is forceRefresh in the middle slot, so the caller's flag lands in the
       // three-argument overload's includeScheduled position while its forceRefresh is always
       // false.
       return getDynNotDoneTaskCount(dao, false, forceRefresh);
    }


    /**
     * Count caches use -1 for "not counted yet"; they are transient, so they are not serialized
     * and start over at -1 once rebuilt.
     */
    private transient int lastOverdueCountValue = -1;
    private transient int lastDueTodayCountValue = -1;
    /**
     * Set only by the smart search and range setters, and transient, so it is not carried through
     * serialization.
     */
    private transient boolean isSmartList = false;
    // -1 until the combined color is computed again
    private transient int cachedColor = -1;


    public int getDynOverdueTaskCount(TodoDAO dao, boolean forceRefresh, boolean includeScheduled) {
        if (isSmartList() && !A2DOApplication.getInstance().isSmartListsEnabled()) {
            lastOverdueCountValue = -1;
            return 0;
        }

        // Overdue display mode 0 turns overdue counts off; the cache is cleared so switching the
        // mode back forces a recount.
        if (Integer.valueOf(A2DOApplication.getInstance().getOverdueDisplayMode()) == 0) {
            lastOverdueCountValue = -1;
            return 0;
        }

        // recounting refreshes the cached overdue value
        if (lastOverdueCountValue == -1 || forceRefresh) {
            // Called only to refill lastOverdueCountValue as a side effect; the not-done count it
            // returns is ignored here.
            getDynNotDoneTaskCount(dao, forceRefresh, includeScheduled);
        }

        return lastOverdueCountValue;
    }
}
