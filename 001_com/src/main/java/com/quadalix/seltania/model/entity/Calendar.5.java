/*
 * Calendar is a list entity stored in the CALENDARS table and made parcelable, and it converts its
 * settings to and from a property-list dictionary used for sync. getSyncableProperties builds a
 * new NSMutableDictionary whose values are all strings, with flags written as "1"/"0" and numbers
 * formatted under Locale.ENGLISH. setFromSyncableProperties reads many of the same keys back,
 * wrapped in setIsInitializing(true) and setIsInitializing(false). setValuesFromSyncableProperties
 * unwraps a WebDAVFileContents, records its revision and then delegates to it. Two static helpers
 * check and trim smart-search query strings.
 */
package com.quadalix.seltania.model.entity;
import android.text.TextUtils;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.model.types.CalendarType;
import com.quadalix.seltania.model.types.SortBy;
import com.quadalix.seltania.model.types.SortingOrder;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.sync.dropbox.meta.WebDAVFileContents;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import org.parceler.Parcel;

@Entity(table = "CALENDARS", inheritance = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = ListParcelConverter.class)
public class Calendar extends AbstractSyncableObject implements Serializable {
    /**
     * The column default "0" and the field initializer both start a calendar collapsed;
     * CAL_IS_ARCHIVED below follows the same pattern.
     */
    @Column (name = "CAL_IS_EXPANDED", defaultValue = "0")
    public boolean isExpanded = false;

    @Column(name = "CAL_IS_ARCHIVED", defaultValue = "0")
    public boolean isArchived = false;

    /**
     * A new dictionary is built on each call. Optional text fields are passed to a only when they
     * are non-null and non-empty, so an empty value produces no key at all rather than an empty
     * string.
     */
    @Override
    public NSMutableDictionary getSyncableProperties() {
        NSMutableDictionary root = new NSMutableDictionary();

        root.a("entity", "calendar");
        root.a("uid", getId());

        // The title key is always written, with "NO NAME" when the title is null.
        if (getTitle() != null)
            root.a("title", getTitle());
        else
            root.a("title", "NO NAME");

        // The type value is the same constant for every calendar, whatever its CalendarType.
        root.a("type", "CalCalendarTypeLocal");

        if (isEditable())
            root.a("readonly", "0");
        else
            root.a("readonly", "1");

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is; every numeric value
        // below is formatted the same way.
        root.a("status", String.format(Locale.ENGLISH, "%d", getSyncStatus().getType()));

        if (isDeleted())
            root.a("deleted", "1");
        else
            root.a("deleted", "0");

        // Integer division turns milliseconds into whole seconds, so 5123 becomes "5". The color
        // key after datestampnorm prints each 0–255 channel as a six-decimal fraction: red 255,
        // green 128, blue 0 gives "1.000000,0.501961,0.000000".
        root.a("datestamp", String.format(Locale.ENGLISH, "%d", getLastModified() / 1000));
        root.a("datestampnorm", String.format(Locale.ENGLISH, "%d", TimeUtils.a(getLastModified(), false)));

        // Color components are stored as fractions of 255
        root.a("color", String.format(Locale.ENGLISH, "%f,%f,%f", getRedColor() / 255.0, getGreenColor() / 255.0, getBlueColor() / 255.0));

        // Empty notes are left out here and come back as "" when read, because
        // setFromSyncableProperties clears notes when the key is absent.
        if ((getNotes() != null) && (getNotes().length() > 0))
            root.a("notes", getNotes());

        // The parent group uid and name are written only when set, and read back only when
        // present, so a missing key never clears an existing parent.
        if (getParentGroupUID() != null && getParentGroupUID().length() > 0) {
            root.a("parentuid", getParentGroupUID());
        }

        if (getParentGroupName() != null && getParentGroupName().length() > 0) {
            root.a("parentname", getParentGroupName());
        }


        if (isHidden())
            root.a("hidden", "1");
        else
            root.a("hidden", "0");

        if (isArchived())
            root.a("isarchived", "1");
        else
            root.a("isarchived", "0");

        // The vertical index is sent as the position key.
        root.a("position", String.format(Locale.ENGLISH, "%d", getVerticalIndex()));

        // isshowingall is the inverse of focus mode: focus on writes "0". The read side negates
        // the value again.
        if (getIsFocusModeON() == true)
            root.a("isshowingall", "0");
        else
            root.a("isshowingall", "1");


        // The read side maps sortorder 0 to ASC and anything else to DESC, and uses sortfield as
        // an index into SortBy.values(). A round trip therefore holds only where toInteger matches
        // that mapping.
        root.a("sortorder", String.format(Locale.ENGLISH, "%d", getSortOrder().toInteger()));
        root.a("sortfield", String.format(Locale.ENGLISH, "%d", getSortBy().toInteger()));

        if (isAppearInAll())
            root.a("canshowinall", "1");
        else
            root.a("canshowinall", "0");

        if (isExcludeCompleted())
            root.a("excludecompleted", "1");
        else
            root.a("excludecompleted", "0");

        if (isCombineViewList())
            root.a("combinelist", "1");
        else
            root.a("combinelist", "0");

        if (isAppearInDone())
            root.a("canshowindone", "1");
        else
            root.a("canshowindone", "0");

        if (isAppearInToday())
            root.a("canshowintoday", "1");
        else
            root.a("canshowintoday", "0");

        // The outlookuid key is written but never read by setFromSyncableProperties. The CalDAV
        // identifiers below are written under keys that start with "mobileme".
        if ((getOutlookId() != null) && (getOutlookId().length() > 0))
            root.a("outlookuid", getOutlookId());

        if ((getToodledoId() != null) && (getToodledoId().length() > 0))
            root.a("toodledouid", getToodledoId());

        if ((getCaldavId() != null) && (getCaldavId().length() > 0))
            root.a("mobilemeuid", getCaldavId());


        if ((getCaldavETag() != null) && (getCaldavETag().length() > 0))
            root.a("mobilemeetag", getCaldavETag());


        if ((getCalDAVSyncToken() != null) && (getCalDAVSyncToken().length() > 0))
            root.a("mobilemesynctoken", getCalDAVSyncToken());


        if ((getCalDAVImageManagedUID() != null) && (getCalDAVImageManagedUID().length() > 0))
            root.a("caldavimagemanageuid", getCalDAVImageManagedUID());


        if ((getCalDAVAudioManagedUID() != null) && (getCalDAVAudioManagedUID().length() > 0))
            root.a("caldavaudiomanageuid", getCalDAVAudioManagedUID());


        if ((getCalDAVETagAfterSync() != null) && (getCalDAVETagAfterSync().length() > 0))
            root.a("mobilemeetagafter", getCalDAVETagAfterSync());


        if ((getCaldavPublishedURL() != null) && (getCaldavPublishedURL().length() > 0))
            root.a("mobilemepublishurl", getCaldavPublishedURL());


        if (isCaldavIsShared())
            root.a("mobilemeisshared", "1");
        else
            root.a("mobilemeisshared", "0");

        if (isSpecialFolder())
            root.a("specialfolder", "1");
        else
            root.a("specialfolder", "0");

        if (isBirthday())
            root.a("isbirth", "1");
        else
            root.a("isbirth", "0");

        if (isAnniversary())
            root.a("isanniversary", "1");
        else
            root.a("isanniversary", "0");

        if (isAutotweet())
            root.a("autotweet", "1");
        else
            root.a("autotweet", "0");


        // These flags come from SystemListUtils checks on this calendar rather than from stored
        // fields. Of them, and of issmartcalendar, only isinboxcal is read back; the others are
        // not read by setFromSyncableProperties.
        if (SystemListUtils.f(this))
            root.a("starred", "1");
        else
            root.a("starred", "0");

        if (isExpanded())
            root.a("expanded", "1");
        else
            root.a("expanded", "0");

        if (SystemListUtils.c(this))
            root.a("isscheduled", "1");
        else
            root.a("isscheduled", "0");

        if (SystemListUtils.d(this))
            root.a("isallcal", "1");
        else
            root.a("isallcal", "0");

        if (SystemListUtils.h(this))
            root.a("isinboxcal", "1");
        else
            root.a("isinboxcal", "0");

        if (SystemListUtils.g(this))
            root.a("istodaycal", "1");
        else
            root.a("istodaycal", "0");

        if (SystemListUtils.e(this))
            root.a("donecal", "1");
        else
            root.a("donecal", "0");

        if (isSmartCalendar())
            root.a("issmartcalendar", "1");
        else
            root.a("issmartcalendar", "0");


        if ((getSmartSearch() != null) && (getSmartSearch().length() > 0))
            root.a("smartsearch", getSmartSearch());


        if ((getSmartSearchCalUID() != null) && (getSmartSearchCalUID().length() > 0))
            root.a("smartsearchcaluid", getSmartSearchCalUID());


        if ((getFocusFilterString() != null) && (getFocusFilterString().length() > 0))
            root.a("focusfilterstring", getFocusFilterString());


        root.a("smartsearchusesoundex", String.format(Locale.ENGLISH, "%d", getSmartSearchSoundex()));

        // Range values above 99 are divided by 1000, and the read side multiplies by 1000 when the
        // parsed value is above 99. So 100000 is written as "100" and read back as 100000, while
        // values up to 99 pass through unchanged both ways.
        if (getSmartRangeFrom() > 99)
            root.a("smartrangefrom", String.format(Locale.ENGLISH, "%d", getSmartRangeFrom() / 1000));
        else
            root.a("smartrangefrom", String.format(Locale.ENGLISH, "%d", getSmartRangeFrom()));


        if (getSmartRangeTo() > 99)
            root.a("smartrangeto", String.format(Locale.ENGLISH, "%d", getSmartRangeTo() / 1000));
        else
            root.a("smartrangeto", String.format(Locale.ENGLISH, "%d", getSmartRangeTo()));

        if (isSmartRangeExcludesScheduled())
            root.a("smartrangeexcludesstart", "1");
        else
            root.a("smartrangeexcludesstart", "0");

        return root;
    }

    @Override
    public void setValuesFromSyncableProperties(WebDAVFileContents objContents, TodoDAO todoDAO) {
        if ((objContents == null) || (objContents.b == null)) {
            return;
        }

        setWebDavRev(objContents.a.m.toString());
        setFromSyncableProperties(objContents.b, todoDAO);
    }

    @Override
    public void setFromSyncableProperties(NSMutableDictionary properties, TodoDAO todoDAO) {
        setIsInitializing(true);

        // The string concatenation happens only when Log.d is set.
        if (Log.d)
            Log.d("SYNC", "Calendar setFromSyncableProperties: " + properties);


        NSString prop = (NSString) properties.c("uid");
        if (prop != null)
            this.setId(prop.toString());

        prop = (NSString) properties.c("title");
        if (prop != null)
            this.setTitle(prop.toString());

        // The readonly key written by getSyncableProperties is never consulted; every synced
        // calendar becomes editable.
        this.setEditable(true);

        prop = (NSString) properties.c("color");
        if ((prop != null)) {
            // Pattern.quote makes the comma a literal split. A value without exactly three parts
            // leaves the current color unchanged.
            String ca[] = prop.toString().split(Pattern.quote(","));
            if (ca.length != 3) // Could not be parsed, ignore color...
            {
            } else {
                // A pure black color is ignored
                if ((Double.parseDouble(ca[0].trim()) == 0) && (Double.parseDouble(ca[1].trim()) == 0) && (Double.parseDouble(ca[2].trim()) == 0)) {
                    // When all three components are zero, the current color is kept instead of
                    // being replaced with black.
                    Log.b("2Do", "BLACK COLOR FOUND");
                } else {
                    try {

                        // Each fraction is scaled by 255 and truncated: "0.501961" gives
                        // 128.000055, so the channel is 128, while "0.5" gives 127.5, so the
                        // channel is 127.
                        this.setRedColor((int)(Double.parseDouble(ca[0].trim()) * 255.0));
                        this.setGreenColor((int)(Double.parseDouble(ca[1].trim()) * 255.0));
                        this.setBlueColor((int)(Double.parseDouble(ca[2].trim()) * 255.0));

                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }


        // Notes are cleared to "" when the key is absent, which matches getSyncableProperties
        // omitting empty notes.
        prop = (NSString) properties.c("notes");
        if (prop != null)
            this.setNotes(prop.toString());
        else
            this.setNotes("");

        prop = (NSString) properties.c("hidden");
        if (prop != null)
            this.setHidden(prop.v());
        else
            this.setHidden(false);

        prop = (NSString) properties.c("isarchived");
        if (prop != null)
            this.setIsArchived(prop.v());
        else
            this.setIsArchived(false);

        prop = (NSString) properties.c("position");
        if (prop != null)
            this.setVerticalIndex(prop.y());

        prop = (NSString) properties.c("expanded");
        if (prop != null)
            this.setIsExpanded(prop.v());
        else
            // Calendars default to non-expanded
            this.setIsExpanded(false);

        // Negating the flag restores focus mode from isshowingall, the reverse of the mapping in
        // getSyncableProperties.
        prop = (NSString) properties.c("isshowingall");
        if (prop != null)
            this.setFocusModeIsON(!prop.v());

        // Only 0 means ascending; every other number, including negatives, means descending.
        prop = (NSString) properties.c("sortorder");
        if (prop != null) {
            if (prop.y() == 0)
                this.setSortOrder(SortingOrder.ASC);
            else
                this.setSortOrder(SortingOrder.DESC);
        }

        prop = (NSString) properties.c("sortfield");
        if (prop != null)
            try {
                // An index outside SortBy.values(), or any other exception thrown here, falls back
                // to SortBy.DUE.
                this.setSortBy(SortBy.values()[prop.y()]);
            } catch (Exception ex) {
                this.setSortBy(SortBy.DUE);
            }

        prop = (NSString) properties.c("canshowinall");
        if (prop != null)
            this.setAppearInAll(prop.v());

        prop = (NSString) properties.c("excludecompleted");
        if (prop != null)
            this.setExcludeCompleted(prop.v());

        prop = (NSString) properties.c("combinelist");
        if (prop != null)
            this.setCombineViewList(prop.v());

        prop = (NSString) properties.c("canshowindone");
        if (prop != null)
            this.setAppearInDone(prop.v());

        prop = (NSString) properties.c("canshowintoday");
        if (prop != null)
            this.setAppearInToday(prop.v());


        // When these keys are absent, the ids, ETags, sync token and published URL are set to
        // null, so data from a remote copy cannot linger.
        prop = (NSString) properties.c("toodledouid");
        if (prop != null)
            this.setToodledoId(prop.toString());
        else
            this.setToodledoId(null);


        prop = (NSString) properties.c("mobilemeuid");
        if (prop != null)
            this.setCaldavId(prop.toString());
        else
            this.setCaldavId(null);


        prop = (NSString) properties.c("mobilemeetag");
        if (prop != null)
            this.setCaldavETag(prop.toString());
        else
            this.setCaldavETag(null);


        prop = (NSString) properties.c("mobilemesynctoken");
        if (prop != null)
            this.setCalDAVSyncToken(prop.toString());
        else
            this.setCalDAVSyncToken(null);


        // Unlike the fields around them, the image and audio managed UIDs are kept when their keys
        // are absent.
        prop = (NSString) properties.c("caldavimagemanageuid");
        if (prop != null)
            this.setCalDAVImageManagedUID(prop.toString());


        prop = (NSString) properties.c("caldavaudiomanageuid");
        if (prop != null)
            this.setCalDAVAudioManagedUID(prop.toString());


        prop = (NSString) properties.c("mobilemeetagafter");
        if (prop != null)
            this.setCalDAVETagAfterSync(prop.toString());
        else
            this.setCalDAVETagAfterSync(null);


        prop = (NSString) properties.c("mobilemepublishurl");
        if (prop != null)
            this.setCaldavPublishedURL(prop.toString());
        else
            this.setCaldavPublishedURL(null);


        prop = (NSString) properties.c("mobilemeisshared");
        if (prop != null)
            this.setCaldavIsShared(prop.v());
        else
            this.setCaldavIsShared(false);

        prop = (NSString) properties.c("specialfolder");
        if (prop != null)
            this.setSpecialFolder(prop.v());

        prop = (NSString) properties.c("isbirth");
        if (prop != null)
            this.setBirthday(prop.v());

        prop = (NSString) properties.c("isanniversary");
        if (prop != null)
            this.setAnniversary(prop.v());

        prop = (NSString) properties.c("autotweet");
        if (prop != null)
            this.setAutotweet(prop.v());

        // The type is set to INBOX_CALENDAR only when q() gives 1; any other value, or a missing
        // key, leaves the current type alone.
        prop = (NSString) properties.c("isinboxcal");
        if ((prop != null) && (prop.q() == 1)) {
            this.setCalendarType(CalendarType.INBOX_CALENDAR);
        }


        // The smart search and its calendar uid are cleared when absent, but the focus filter
        // string below is kept.
        prop = (NSString) properties.c("smartsearch");
        if (prop != null)
            this.setSmartSearch(prop.toString());
        else
            this.setSmartSearch(null);


        prop = (NSString) properties.c("smartsearchcaluid");
        if (prop != null)
            this.setSmartSearchCalUID(prop.toString());
        else
            this.setSmartSearchCalUID(null);


        prop = (NSString) properties.c("focusfilterstring");
        if (prop != null)
            this.setFocusFilterString(prop.toString());


        // Any flag value is stored as the integer 1 or 0.
        prop = (NSString) properties.c("smartsearchusesoundex");
        if (prop != null)
            this.setSmartSearchSoundex(prop.v() == true ? 1 : 0);


        // The parsed number is truncated to a long before the ×1000 rule is applied, so 100
        // becomes 100000 and 99 stays 99.
        prop = (NSString) properties.c("smartrangefrom");
        if (prop != null) {
            long d = (long) prop.j();

            if (d > 99)
                this.setSmartRangeFrom(d * 1000);
            else
                this.setSmartRangeFrom(d);
        }

        prop = (NSString) properties.c("smartrangeto");
        if (prop != null) {
            long d = (long) prop.j();

            if (d > 99)
                this.setSmartRangeTo(d * 1000);
            else
                this.setSmartRangeTo(d);
        }


        prop = (NSString) properties.c("smartrangeexcludesstart");
        if (prop != null)
            this.setSmartRangeExcludesScheduled(prop.v());


        prop = (NSString) properties.c("parentuid");
        if (prop != null) {
            setParentGroupUID(prop.toString());
        }

        prop = (NSString) properties.c("parentname");
        if (prop != null) {
            setParentGroupName(prop.toString());
        }

        // Initialization is switched off only after every property has been applied.
        setIsInitializing(false);
    }

    /**
     * The list is rebuilt on every call, and the match is exact and case-sensitive, so "Today"
     * does not match "today". A null argument returns false.
     */
    public static boolean isStringBuiltInSearchType(String search) {
        List<String> filters = Arrays.asList("proj", "chck", "call", "sms", "email", "browse",
                "visit", "google", "action", "audio", "pict", "repeat", "overdue", "tasksoverdue",
                "hiprio", "medprio",
                "lowprio", "task", "today", "tomorrow", "thisweek", "duetoday", "duetomorrow",
                "duethisweek", "starttoday", "starttomorrow", "startthisweek", "anytoday",
                "anytomorrow", "anythisweek", "donetoday", "doneyesterday", "donethisweek", "note",
                "prio", "noprio", "due", "subtasks", "alltasks", "starred", "alarms", "nodue",
                "nostart", "start", "anytag", "notag", "anylocation", "nolocation", "duration",
                "inprogress", "capturedmail", "emptyproj", "emptychck", "paused", "scheduled");

        return filters.contains(search);
    }

    /**
     * The search string must be non-null. For example, "Buy Milk tags:home" returns "buy milk":
     * the kept words come from the lowercased copy. A string with no structured token keeps its
     * original case after trimming.
     */
    public static String extractUserEnteredSearchQueryFromString(String search) {
        // The (?i) flag makes the removal case-insensitive, and Pattern.quote makes the braces
        // literal. Only these two phrases, each with a leading space, are removed.
        search = search.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "");
        search = search.replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "");
        search = search.trim();

        // Splitting on single spaces turns runs of spaces into empty tokens. Those tokens are
        // kept, and the join below restores the spacing.
        String[] parts = search.toLowerCase().split(" ");
        int tgtIdx = -1;
        for(int i=0; i < parts.length; i++) {
            String s = parts[i].trim();
            // Scanning stops at the first token with one of these prefixes. If that is the first
            // token, the result is the empty string.
            if(s.startsWith("type:") || s.startsWith("locations:") || s.startsWith("tags:") || s.startsWith("groups:")) {
                tgtIdx = i;
                break;
            }
        }
        if(tgtIdx != -1) {
            // The result is built from the lowercased parts, not the original string, and is
            // trimmed again after joining.
            search = TextUtils.join(" " , Arrays.copyOfRange(parts, 0, tgtIdx)).trim();
        }
        return search;
    }

}
