package com.quadalix.seltania.model.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.model.types.CalendarType;
import com.quadalix.seltania.model.types.SortBy;
import com.quadalix.seltania.model.types.SortingOrder;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileMetaData;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import java.io.Serializable;
import org.parceler.Parcel;

/**
 * The class is mapped by the ORM to CALENDARS and made parcelable through Parceler with
 * ListParcelConverter. It also implements Serializable, which is why the two count caches below
 * are marked transient.
 */
@Entity(table = "CALENDARS", inheritance = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = ListParcelConverter.class)

public class Calendar extends AbstractSyncableObject implements Serializable {

    /**
     * Primary key column. setPk assigns it without calling markDBColumnAsModified, unlike the
     * other setters in this class.
     */
    @Id
    @Column(name = "PK")
    public              long   pk;
    /**
     * A unique index backs this id, and equals and hashCode rely on it alone. It starts as an
     * empty string, not null, so the calls to id.equals and id.hashCode work on a fresh instance.
     */
    @Index(name = "IDX_CAL_ID", unique = true)
    @Column(name = "CAL_ID")
    public              String id                          = "";
    @Column(name = "CAL_NOTES")
    public              String notes                       = "";
    @Column(name = "CAL_TITLE")
    public              String title                       = "";
    @Column(name = "CAL_EDITABLE", defaultValue = "1")
    public              boolean editable                    = true;
    @Column(name = "CAL_VINDEX")
    public              int    verticalIndex               = 0;
    @Column(name = "CAL_SHOW_IN_ALL", defaultValue = "1")
    public              boolean appearInAll                = true;
    @Column(name = "CAL_SHOW_IN_TODAY", defaultValue = "1")
    public              boolean appearInToday              = true;
    @Column(name = "CAL_SHOW_IN_DONE", defaultValue = "1")
    public              boolean appearInDone               = true;
    @Column(name = "CAL_SORT_BY", defaultValue = "1")
    public              SortBy sortBy                     = SortBy.DUE;
    @Column(name = "CAL_SORT_ORDER", defaultValue = "0")
    public              SortingOrder sortOrder                  = SortingOrder.ASC;
    @Index(name = "IDX_CAL_DELETED")
    @Column(name = "CAL_DELETED")
    public              boolean deleted                     = false;
    @Column(name = "CAL_CREATION_DATE")
    public              long creationDate                  = 6406192800000L;
    @Index(name = "IDX_CAL_HIDDEN")
    @Column(name = "CAL_HIDDEN", defaultValue = "0")
    public              boolean hidden                      = false;
    @Column(name = "CAL_SECURED", defaultValue = "0")
    public              boolean secured                     = false;
    /**
     * Kept in the CAL_PASSWORD column. getSecret turns a null value into an empty string, so
     * callers never receive null from it.
     */
    @Column(name = "CAL_PASSWORD")
    public              String secret                      = "";
    @Column(name = "CAL_AUTOTWEET")
    public              boolean autotweet                   = false;
    @Column(name = "CAL_SMART_SEARCH")
    public              String smartSearch                 = "";
    @Column(name = "CAL_SMART_SEARCH_CALENDAR_UID")
    public              String smartSearchCalUID           = "";
    @Column(name = "CAL_SMART_SOUNDEX")
    public              int    smartSearchSoundex          = 0;
    @Column(name = "CAL_TOODLEDO_ID")
    public              String toodledoId                  = "";
    @Column(name = "CAL_WEBDAV_REV")
    public              String webDavRev                   = "";
    @Column(name = "CAL_CALDAV_IS_FAMILY")
    public              boolean caldavIsFamilyShared        = false;
    @Column(name = "CAL_OUTLOOK_ID")
    public              String outlookId                   = "";

    @Column(name = "CAL_SPECIAL_FOLDER", defaultValue = "0")
    public              boolean specialFolder              = false;

    @Column(name = "CAL_BIRTHDAY", defaultValue = "0")
    public              boolean birthday                   = false;

    @Column(name = "CAL_ANNIVERSARY", defaultValue = "0")
    public              boolean anniversary                = false;

    @Column(name = "CAL_SMART_RANGE_FROM", defaultValue = "0")
    public              long smartRangeFrom                = 0;

    @Column(name = "CAL_SMART_RANGE_TO", defaultValue = "0")
    public              long smartRangeTo                  = 0;

    @Column(name = "CAL_SMART_RANGE_EXC_SCHED", defaultValue = "0")
    public              boolean smartRangeExcludesScheduled       = false;

    @Index(name = "IDX_CAL_SKIPFROMSYNC")
    @Column(name = "CAL_SKIP_FROM_SYNC")
    public              boolean skipFromSync               = false;

    @Column(name = "CAL_IS_FOCUSED", defaultValue = "0")
    public              boolean isFocused                  = false;

    /**
     * The schema default "0" and the Java initializer NORMAL_CALENDAR both give new rows and new
     * objects the same type only if that enum value is stored as 0. setCalendarType compares by
     * reference, which is exact for enum constants.
     */
    @Index(name = "IDX_CAL_LIST_TYPE")
    @Column(name = "CAL_LIST_TYPE", defaultValue = "0")
    public              CalendarType calendarType = CalendarType.NORMAL_CALENDAR;

    @Column(name = "CAL_IS_EXPANDED", defaultValue = "0")
    public              boolean isExpanded                  = false;

    @Column(name = "CAL_IS_ARCHIVED", defaultValue = "0")
    public              boolean isArchived                  = false;

    @Column(name = "CAL_CALDAV_USES_SYNC_TOKEN", defaultValue = "0")
    public              boolean calDAVUsesSyncToken         = false;

    /**
     * A value of -1 means the overdue count has not been computed. The count getters set it back
     * to -1 whenever they return 0 early, so the next call that passes the guards recomputes it.
     */
    private transient int lastOverdueCountValue       = -1;
    /**
     * The due-today cache follows the same -1 rule. It is filled by the same
     * getDynNotDoneTaskCount call that fills the overdue cache.
     */
    private transient int lastDueTodayCountValue      = -1;

    /**
     * The setter changes the field and reports the column only when the value really differs, so
     * assigning the current value leaves nothing marked as modified. The guarded setters below
     * follow the same pattern.
     */
    public void setIsArchived(boolean isArchived) {
        if (this.isArchived != isArchived) {
            this.isArchived = isArchived;
            markDBColumnAsModified("51");
        }
    }

    public void setIsExpanded(boolean isExpanded) {
        if (this.isExpanded != isExpanded) {
            this.isExpanded = isExpanded;
            markDBColumnAsModified("38");
        }
    }

    public long getCreationDate() {
        return creationDate;
    }

    /**
     * Guarded like setIsArchived, so the column is marked only when the timestamp actually
     * changes.
     */
    public void setCreationDate(long creationDate) {
        if (this.creationDate != creationDate) {
            this.creationDate = creationDate;
            markDBColumnAsModified("62");
        }
    }

    /**
     * Combines the red, green and blue components through Color.rgb, so the alpha of the result is
     * always 255.
     */
    public int getColor() {
        return Color.rgb(getRedColor(), getGreenColor(), getBlueColor());
    }

    /**
     * Returns 0 and clears the cache when this is a smart calendar and A() is false, or when y()
     * returns 0. Otherwise it returns the cached overdue count, and refreshes it first when the
     * cache is -1 or calculate is true. excludeArchive is only passed on to the refresh.
     */
    public int getDynOverdueTaskCount(TodoDAO dao, boolean calculate, boolean excludeArchive) {
        int cnt = 0;

        if (isSmartCalendar() && (!A2DOApplication.b().A())) {
            lastOverdueCountValue = -1;
            return cnt;
        }

        int setting = A2DOApplication.b().y();
        // Integer.valueOf boxes the setting, and == with the int literal unboxes it again, so this
        // is a plain numeric test against 0.
        if (Integer.valueOf(setting) == 0) {
            lastOverdueCountValue = -1;
            return cnt;
        }

        // the overdue count is refreshed as a side effect of counting not-done tasks
        if ((lastOverdueCountValue == -1) || (calculate)) {
            getDynNotDoneTaskCount(dao, calculate, excludeArchive);
        }

        // Returns the field as it stands after any refresh. When calculate is false and the cache
        // is already set, no DAO work happens.
        cnt = lastOverdueCountValue;

        return cnt;
    }

    /**
     * Passes calculate=false, so a cached value is reused and a query runs only while the cache is
     * still -1.
     */
    public int getDynDueTodayTaskCount(TodoDAO dao, boolean excludeArchive) {
        return getDynDueTodayTaskCount(dao, false, excludeArchive);
    }

    /**
     * Follows the same caching scheme as getDynOverdueTaskCount, but checks different guards. It
     * has no y() setting check, and it adds two SystemListUtils exclusions.
     */
    public int getDynDueTodayTaskCount(TodoDAO dao, boolean calculate, boolean excludeArchive) {
        int cnt = 0;

        // && binds tighter than ||, so this reads as (smart && !A()) || e(this) || c(this). Either
        // SystemListUtils check alone forces 0, whether or not the list is smart.
        if (isSmartCalendar() && (!A2DOApplication.b().A()) || (SystemListUtils.e(this)) || (SystemListUtils.c(this))) {
            lastDueTodayCountValue = -1;
            return cnt;
        }

        // Refreshing through the not-done count fills both caches at once, so a later overdue
        // query with calculate=false can reuse that result.
        if ((lastDueTodayCountValue == -1) || (calculate)) {
            getDynNotDoneTaskCount(dao, calculate, excludeArchive);
        }
        cnt = lastDueTodayCountValue;

        return cnt;
    }

    public long getPk() {
        return pk;
    }

    public boolean isCaldavIsFamilyShared() {
        return caldavIsFamilyShared;
    }

    public boolean isSkipFromSync() {
        return skipFromSync;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        if (this.secured != secured) {
            this.secured = secured;
            markDBColumnAsModified("55");
        }
    }

    /**
     * Null is turned into an empty string so that callers can compare or hash the result without a
     * null check.
     */
    public String getSecret() {
        return secret == null ? "" : secret;
    }

    public CalendarType getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(CalendarType calendarType) {
        if (this.calendarType != calendarType) {
            this.calendarType = calendarType;
            markDBColumnAsModified("61");
        }
    }

    public String getWebDavRev() {
        // Null is turned into an empty string, the same way getSecret does.
        return webDavRev == null ? "" : webDavRev;
    }

    /**
     * Unlike the guarded setters, this one marks the column even when the new value equals the old
     * one. setCalDAVUsesSyncToken and setSecret behave the same way.
     */
    public void setWebDavRev(String webDavRev) {
        this.webDavRev = webDavRev;
        markDBColumnAsModified("56");
    }

    public boolean isCalDAVUsesSyncToken() {
        return calDAVUsesSyncToken;
    }

    public void setCalDAVUsesSyncToken(boolean calDAVUsesSyncToken) {
        this.calDAVUsesSyncToken = calDAVUsesSyncToken;
        markDBColumnAsModified("58");
    }

    public void setSecret(String secret) {
        this.secret = secret;
        markDBColumnAsModified("55");
    }

    public void setSkipFromSync(boolean skipFromSync) {
        if (this.skipFromSync != skipFromSync) {
            this.skipFromSync = skipFromSync;
            markDBColumnAsModified("54");
        }
    }

    public void setCaldavIsFamilyShared(boolean caldavIsFamilyShared) {
        if (this.caldavIsFamilyShared != caldavIsFamilyShared) {
            this.caldavIsFamilyShared = caldavIsFamilyShared;
            markDBColumnAsModified("32");
        }
    }

    /**
     * Assigns the key directly and does not call markDBColumnAsModified.
     */
    public void setPk(long pk) {
        this.pk = pk;
    }

    /**
     * Passes the current color components to the four-argument isColorDark overload. withAlpha is
     * forwarded unchanged.
     */
    public boolean isColorDark(boolean withAlpha) {
        return isColorDark(getRedColor(), getGreenColor(), getBlueColor(), withAlpha);
    }

    public Drawable getEmptyListPlaceholderIcon(Context context) {
        return getEmptyListPlaceholderIcon(context, Calendar.this);
    }

    /**
     * Returns null when context or list is null. Otherwise it starts from the generic placeholder.
     * The lock check comes first, then the smart-list check. In the else branch the ifs are
     * independent, so a later match replaces an earlier one. For example, a list that passes both
     * e and g ends with the today icon.
     */
    public static Drawable getEmptyListPlaceholderIcon(Context context, Calendar list) {
        Drawable drawable = null;
        if ((context != null) && (list != null)) {
            drawable = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderlist);
            if (AuthManager.b(list)) {
                drawable = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderlocked);
            }
            else
                if (list.isSmartCalendar()) {
                    drawable = context.getResources().getDrawable(R.drawable.vector_emptyplaceholdersearch);
                }
                else {
                    if (SystemListUtils.e(list)) {
                        drawable = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderdone);
                    }
                    if (SystemListUtils.h(list)) {
                        drawable = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderinbox);
                    }
                    if (SystemListUtils.c(list)) {
                        drawable = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderscheduled);
                    }
                    if (SystemListUtils.f(list)) {
                        drawable = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderstarred);
                    }
                    if (SystemListUtils.g(list)) {
                        drawable = context.getResources().getDrawable(R.drawable.vector_emptyplaceholdertoday);
                    }
                }
        }
        return drawable;
    }

    public Drawable getEmptyListPlaceholderBackground(Context context) {
        return getEmptyListPlaceholderIconBackgroundDrawable(context, Calendar.this);
    }

    /**
     * mutate() gives this drawable its own state, so the tint does not change other drawables
     * loaded from the same resource. The list's color is applied first as a base tint. A category
     * color then replaces it, with the same precedence as the icon method: lock, then smart, then
     * the last matching check.
     */
    public static Drawable getEmptyListPlaceholderIconBackgroundDrawable(Context context, Calendar list) {
        Drawable drawable = null;
        if ((context != null) && (list != null)) {
            drawable = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderbackground).mutate();
            DrawableCompat.setTint(drawable, list.getColor());

            if (AuthManager.b(list)) { 
                DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_locked));
            }
            else
                if (list.isSmartCalendar()) {
                    DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_search));
                }
                else {
                    if (SystemListUtils.e(list)) {
                        DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_done));
                    }
                    if (SystemListUtils.h(list)) {
                        DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_inbox));
                    }
                    if (SystemListUtils.c(list)) {
                        DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_scheduled));
                    }
                    if (SystemListUtils.f(list)) {
                        DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_starred));
                    }
                    if (SystemListUtils.g(list)) {
                        DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_today));
                    }
                }
        }
        return drawable;
    }

    public int getEmptyListPlaceholderTitleResource() {
        return getEmptyListPlaceholderTitleResource(Calendar.this);
    }

    /**
     * Early returns make the first match win here, in the order lock, e, h, c, f, g. The icon
     * method lets the last match win instead. This method has no smart-list branch, so an unlocked
     * smart list gets the generic title.
     */
    public static int getEmptyListPlaceholderTitleResource(Calendar list) {
        if (AuthManager.b(list)) {
            return R.string.locked;
        }

        if (SystemListUtils.e(list)) {
            return R.string.v2_empty_donelist_title;
        }

        if (SystemListUtils.h(list)) {
            return R.string.v2_empty_inboxlist_title;
        }

        if (SystemListUtils.c(list)) {
            return R.string.v2_empty_scheduledlist_title;
        }

        if (SystemListUtils.f(list)) {
            return R.string.v2_empty_starredlist_title;
        }

        if (SystemListUtils.g(list)) {
            return R.string.v2_empty_today_title;
        }

        return R.string.v2_empty_list_title;
    }

    public int getEmptyListPlaceholderSubtitleResource() {
        return getEmptyListPlaceholderSubtitleResource(Calendar.this);
    }

    /**
     * The h case returns the same generic subtitle as the fallback. Only the lock, e, c, f and g
     * cases give a distinct string.
     */
    public static int getEmptyListPlaceholderSubtitleResource(Calendar list) {
        if (AuthManager.b(list)) {
            return R.string.v2_empty_locked_subtitle;
        }
        if (SystemListUtils.e(list)) {
            return R.string.v2_empty_donelist_subtitle;
        }
        else
            if (SystemListUtils.h(list)) {
                return R.string.v2_empty_list_subtitle;
            }
            else
                if (SystemListUtils.c(list)) {
                    return R.string.v2_empty_scheduledlist_subtitle;
                }
                else
                    if (SystemListUtils.f(list)) {
                        return R.string.v2_empty_starredlist_subtitle;
                    }
                    else {
                        if (SystemListUtils.g(list)) {
                            return R.string.v2_empty_today_subtitle;
                        }
                    }
        return R.string.v2_empty_list_subtitle;
    }

    /**
     * Packs the components with full alpha. For example, (50, 137, 210) gives 0xFF3289D2.
     */
    public static int buildRgbColor(int red, int green, int blue) {
        return Color.rgb(red, green, blue);
    }

    // cycles through a fixed palette, starting after the last color handed out
    public void setRandomNewColor(Context ctx) {
        // Reads the color handed out last, with 0 as the default for each component. An app that
        // has never assigned a color therefore reads (0, 0, 0).
        int  r = AppSettings.a(ctx, R.string.prefs_LastCalRedColor, 0);
        int g = AppSettings.a(ctx, R.string.prefs_LastCalGreenColor, 0);
        int b = AppSettings.a(ctx, R.string.prefs_LastCalBlueColor, 0);

        // Both the empty state (0, 0, 0) and the fallback gray (77, 75, 75) restart the cycle at
        // (50, 137, 210). After that, each stored color leads to the next one in the chain.
        if (((r == 0) && (g == 0) && (b == 0)) || ((r == 77) && (g == 75) && (b == 75))) {
            setRedColor(50);
            setGreenColor(137);
            setBlueColor(210);
        }
        else if ((r == 50) && (g == 137) && (b == 210)) {
            setRedColor(55);
            setGreenColor(148);
            setBlueColor(23);
        }
        else if ((r == 55) && (g == 148) && (b == 23)) {
            setRedColor(105);
            setGreenColor(70);
            setBlueColor(205);
        }
        else if ((r == 105) && (g == 70) && (b == 205)) {
            setRedColor(117);
            setGreenColor(113);
            setBlueColor(91);
        }
        else if ((r == 117) && (g == 113) && (b == 91)) {
            setRedColor(163);
            setGreenColor(33);
            setBlueColor(36);
        }
        else if ((r == 163) && (g == 33) && (b == 36)) {
            setRedColor(225);
            setGreenColor(139);
            setBlueColor(0);
        }
        else if ((r == 225) && (g == 139) && (b == 0)) {
            setRedColor(176);
            setGreenColor(141);
            setBlueColor(170);
        }
        else if ((r == 176) && (g == 141) && (b == 170)) {
            setRedColor(133);
            setGreenColor(139);
            setBlueColor(111);
        }
        else if ((r == 133) && (g == 139) && (b == 111)) {
            setRedColor(238);
            setGreenColor(220);
            setBlueColor(27);
        }
        else {
            setRedColor(77);
            setGreenColor(75);
            setBlueColor(75);
        }

        // Writing the new color back is what moves the cycle forward. Without it, every call would
        // read the same stored value and pick the same color.
        AppSettings.b(ctx, R.string.prefs_LastCalRedColor, getRedColor());
        AppSettings.b(ctx, R.string.prefs_LastCalGreenColor, getGreenColor());
        AppSettings.b(ctx, R.string.prefs_LastCalBlueColor, getBlueColor());
    }

    /**
     * Equality needs the exact same runtime class, because of getClass, and an equal id. Two
     * instances that still hold the default empty id therefore compare as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Calendar calendar = (Calendar) o;

        return (id.equals(calendar.id));

    }

    /**
     * Hashes only the id, which matches equals. Changing id while the object sits in a hash-based
     * collection would move it to a different bucket.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // The secret is left out, so the output of this method can end up wherever it is logged.
        return "Calendar id=" + id + ", pk=" + pk + ", notes=" + notes + ", title=" + title + ", editable=" + editable
                + ", verticalIndex=" + verticalIndex + ", appearInAll=" + appearInAll + ", appearInToday="
                + appearInToday + ", appearInDone=" + appearInDone + ", isFocused=" + isFocused + ", sortBy=" + sortBy + ", sortOrder=" + sortOrder + ", deleted=" + deleted
                + ", lastModified=" + getLastModified() + ", hidden=" + hidden + ", syncStatus=" + getSyncStatus() + ", secured=" + secured + ", autotweet="
                + autotweet + ", smartSearch=" + smartSearch + ", smartSearchCalUID=" + smartSearchCalUID + ", smartSearchSoundex=" + smartSearchSoundex
                + ", smartRangeExcludesScheduled=" + smartRangeExcludesScheduled + ", toodledoId=" + toodledoId + ", outlookId=" + outlookId
                + ", specialFolder=" + specialFolder
                + ", birthday=" + birthday + ", anniversary=" + anniversary + ", smartRangeFrom=" + smartRangeFrom + ", smartRangeTo=" + smartRangeTo
                + ", skipFromSync=" + skipFromSync;
    }

    /**
     * Builds the WebDAV payload: the metadata carries the calendar id, the operation code and the
     * literal "col".
     */
    @Override
    public WebDAVFileContents getSyncablePropertiesForWebDAVWithOP(final String op, TodoDAO context) {
        WebDAVFileContents retVal = new WebDAVFileContents();

        WebDAVFileMetaData metaData = new WebDAVFileMetaData();
        // Each value is wrapped in an NSString, the PLIST type that the WebDAV metadata fields
        // take.
        metaData.d = new NSString(getId());
        metaData.h = new NSString(op);
        metaData.i = new NSString("col");

        // a delete operation carries no properties
        if (!op.equals("d")) {
            // Any op other than "d" attaches the current syncable properties. With "d", only the
            // metadata is sent.
            retVal.b = getSyncableProperties();
        }

        retVal.a = metaData;
        return retVal;
    }
}
