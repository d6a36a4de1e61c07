package com.quadalix.seltania.model.entity;
import android.text.TextUtils;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSObject;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.utils.Log;

import java.io.Serializable;
import java.util.regex.Pattern;
import org.parceler.Parcel;

/**
 * A list row in the CALENDARS table. The entity is saved incrementally, so a column is written
 * only after a setter has marked it as modified.
 */
@Entity(inheritance = true, requiresIncrementalSaveOnly = true, table = "CALENDARS")
@Parcel(converter= ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable
{
    @Index(name = "IDX_CAL_SYS")
    @Column(name = "CAL_SYSTEM", defaultValue = "0")
    public boolean focusList = false;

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

    @Column(name = "CAL_DELETED")
    @Index(name = "IDX_CAL_DELETED")
    public boolean deleted = false;

    @Column(name = "CAL_CREATION_DATE")
    public long creationDate = 6406192800000L;

    @Column(name = "CAL_AUTOTWEET")
    public boolean autotweet = false;

    @Column(name = "CAL_CALDAV_ID")
    public String caldavId = "";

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

    @Column(name = "CAL_BIRTHDAY", defaultValue = "0")
    public boolean birthday = false;

    @Column(name = "CAL_ANNIVERSARY", defaultValue = "0")
    public boolean anniversary = false;

    @Column(name = "CAL_FOCUS_FILTER_STRING", defaultValue = "0")
    public String focusFilterString = "0";

    @Column(name = "CAL_EXCLUDE_COMPLETED", defaultValue = "0")
    public boolean excludeCompleted = false;

    @Column(name = "CAL_COMBINE_VIEWLIST", defaultValue = "0")
    public boolean combineViewList = false;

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

    @Column(name = "CAL_COLOR_B")
    public int blueColor;

    @Column(name = "CAL_CALDAV_IMAGE_MANAGED_UID")
    public String calDAVImageManagedUID = "";

    @Column(name = "CAL_CALDAV_AUDIO_MANAGED_UID")
    public String calDAVAudioManagedUID = "";

    /**
     * A value of -1 means the counter has not been computed yet.
     */
    private transient int lastUndoneCountValue = -1;
    private transient int lastOverdueCountValue = -1;
    private transient int lastDueTodayCountValue = -1;
    /**
     * This flag is reset together with the counters by resetCounters.
     */
    private transient boolean didLoadCounters = false;
    /**
     * A value of -1 means the combined color has to be recomputed. setBlueColor sets it back to -1
     * whenever the blue component changes.
     */
    private transient int cachedColor = -1;
    private transient int defaultListType = 0;

    /**
     * This clears the cached counts so they are loaded again the next time they are needed. Only
     * in-memory state is touched.
     */
    public void resetCounters()
    {
        lastOverdueCountValue = -1;
        lastUndoneCountValue = -1;
        lastDueTodayCountValue = -1;
        didLoadCounters = false;
    }

    /**
     * This saves with a null first argument and false.
     */
    public synchronized TaskList save(EntityManager em)
    {
        return save(null, false, em);
    }

    public void setAnniversary(boolean anniversary)
    {
        // The column is marked only when the value actually changes, so setting the same value
        // does not add it to the next incremental save.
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
     * Changing the blue component also invalidates cachedColor.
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

    public void setCalDAVAudioManagedUID(String calDAVAudioManagedUID)
    {
        // This setter has no equality check, so it marks the column even when the value is
        // unchanged.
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
    }

    /**
     * The column is marked on every call, even when the value is the same.
     */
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
     * Outside initialization, null and "" count as equal, and non-empty emails are compared
     * without regard to case. A change that only differs in letter case is therefore not stored.
     */
    public void setCaldavOwnerEmail(String caldavOwnerEmail)
    {
        if (!isInitializing())
        {
            // Both values are empty, so nothing changes and nothing is marked.
            if (TextUtils.isEmpty(caldavOwnerEmail) && TextUtils.isEmpty(this.caldavOwnerEmail)) return;
            // The values differ only in letter case, so nothing changes and nothing is marked.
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
     * This is transient state and is not persisted or marked.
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
     * The same empty and case-insensitive rules as for the owner email apply here, comparing
     * filter strings.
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

    public void setFocusList(boolean focusList)
    {
        if (this.focusList != focusList)
        {
            this.focusList = focusList;
        }
    }

    /**
     * This applies a synced property dictionary to the list. The setters are called one after
     * another, so every changed column is marked for the next save.
     */
    @Override
    public void setFromSyncableProperties(NSMutableDictionary dict, TodoDAO dao)
    {
        // While the initializing flag is set, the email and focus-filter setters skip their
        // equality check, so they always store the value and mark the column.
        setInitializing(true);
        if (Log.c) Log.d("SYNC", "List setFromSyncableProperties: " + dict);
        // The uid is applied first, before the other properties.
        NSString nsObject = (NSString)dict.d("uid");
        if (nsObject != null) setId(nsObject.toString());

        nsObject = (NSString)dict.d("title");
        if (nsObject != null) setTitle(nsObject.toString());

        // A synced list is always made editable, whatever its previous state was.
        setEditable(true);

        nsObject = (NSString)dict.d("color");
        if (nsObject != null)
        {
            // Pattern.quote makes the comma a literal separator. Any color string that does not
            // split into exactly three parts is ignored, and the current color is kept.
            String[] split = nsObject.toString().split(Pattern.quote(","));
            if (split.length == 3)
            {
                // If all three components are zero, the event is only logged and the stored color
                // stays as it was.
                if ((Double.parseDouble(split[0].trim()) == 0) && (Double.parseDouble(split[1].trim()) == 0) && (Double.parseDouble(split[2].trim()) == 0))
                {
                    if (Log.a) Log.b("UPGRADE", "BLACK COLOR FOUND");
                }
                else
                {
                    try
                    {
                        // Each component is scaled from 0..1 to 0..255 and truncated, so "0.5"
                        // becomes 127 and "1" becomes 255. If a later component fails to parse,
                        // the earlier setters in this block have already applied their values.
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

        // When a key with an else branch is absent, the field is reset to a fixed value such as
        // "", false or null. Keys without an else branch leave the current value untouched.
        nsObject = (NSString)dict.d("notes");
        if (nsObject != null)
            setNotes(nsObject.toString());
        else
            setNotes("");

        NSObject hiddenObj = (NSString)dict.d("hidden");
        if (hiddenObj != null)
        {
            boolean hidden = hiddenObj.f();
            setHidden(hidden);
        }
        else
            setHidden(false);

        hiddenObj = (NSString)dict.d("isarchived");
        if (hiddenObj != null)
        {
            boolean hidden = hiddenObj.f();
            setArchived(hidden);
        }
        else
            setArchived(false);

        // If position is missing, the existing display order is kept.
        hiddenObj = (NSString)dict.d("position");
        if (hiddenObj != null)
        {
            int pos = hiddenObj.j();
            setDisplayOrder(pos);
        }

        hiddenObj = (NSString)dict.d("expanded");
        if (hiddenObj != null)
        {
            boolean hidden = hiddenObj.f();
            setExpanded(hidden);
        }
        else
            setExpanded(false);

        hiddenObj = (NSString)dict.d("isshowingall");
        if (hiddenObj != null)
        {
            // The dictionary says whether the list shows everything, so it is negated to get focus
            // mode. For example, isshowingall true means focus mode is off.
            setInFocusMode(!hiddenObj.f());
        }

        hiddenObj = (NSString)dict.d("sortorder");
        if (hiddenObj != null)
        {
            int pos = hiddenObj.j();
            setSortOrder(pos);
        }

        hiddenObj = (NSString)dict.d("sortfield");
        if (hiddenObj != null)
        {
            int pos = hiddenObj.j();
            setSortBy(pos);
        }

        hiddenObj = (NSString)dict.d("canshowinall");
        if (hiddenObj != null)
        {
            setAppearInAll(hiddenObj.f());
        }

        hiddenObj = (NSString)dict.d("excludecompleted");
        if (hiddenObj != null)
        {
            setExcludeCompleted(hiddenObj.f());
        }

        hiddenObj = (NSString)dict.d("combinelist");
        if (hiddenObj != null)
        {
            setCombineViewList(hiddenObj.f());
        }

        hiddenObj = (NSString)dict.d("canshowindone");
        if (hiddenObj != null)
        {
            setAppearInDone(hiddenObj.f());
        }

        hiddenObj = (NSString)dict.d("canshowintoday");
        if (hiddenObj != null)
        {
            setAppearInToday(hiddenObj.f());
        }

        nsObject = (NSString)dict.d("toodledouid");
        if (nsObject != null)
            setToodledoId(nsObject.toString());
        else
            setToodledoId(null);

        // If the key is absent, the field becomes null instead of the "" that new lists start
        // with.
        nsObject = (NSString)dict.d("mobilemeuid");
        if (nsObject != null)
            setCaldavId(nsObject.toString());
        else
            setCaldavId(null);

        nsObject = (NSString)dict.d("mobilemeetag");
        if (nsObject != null)
            setCaldavETag(nsObject.toString());
        else
            setCaldavETag(null);

        nsObject = (NSString)dict.d("mobilemesynctoken");
        if (nsObject != null)
            setCalDAVSyncToken(nsObject.toString());
        else
            setCalDAVSyncToken(null);

        nsObject = (NSString)dict.d("caldavimagemanageuid");
        // The image and audio UIDs are applied only when present; a missing key keeps the current
        // value.
        if (nsObject != null)
            setCalDAVImageManagedUID(nsObject.toString());

        nsObject = (NSString)dict.d("caldavaudiomanageuid");
        if (nsObject != null)
            setCalDAVAudioManagedUID(nsObject.toString());

        nsObject = (NSString)dict.d("mobilemeetagafter");
        if (nsObject != null)
            setCalDAVETagAfterSync(nsObject.toString());
        else
            setCalDAVETagAfterSync(null);

        nsObject = (NSString)dict.d("mobilemepublishurl");
        if (nsObject != null)
            setCaldavPublishedURL(nsObject.toString());
        else
            setCaldavPublishedURL(null);

        // For the shared flags, a missing key means false.
        hiddenObj = (NSString)dict.d("mobilemeisshared");
        if (hiddenObj != null)
            setCaldavIsShared(hiddenObj.f());
        else
            setCaldavIsShared(false);

        hiddenObj = (NSString)dict.d("mobilemeissharedowner");
        if (hiddenObj != null)
            setCaldavIsSharedOwner(hiddenObj.f());
        else
            setCaldavIsSharedOwner(false);

        hiddenObj = (NSString)dict.d("supportsnonvtodos");
        if (hiddenObj != null)
            setCaldavSupportsOtherThanTodos(hiddenObj.f());
        else
            setCaldavSupportsOtherThanTodos(false);

        // A missing owner email is stored as "", not null.
        nsObject = (NSString)dict.d("caldavowneremail");
        if (nsObject != null)
            setCaldavOwnerEmail(nsObject.toString());
        else
            setCaldavOwnerEmail("");

        // The special-folder, birthday, anniversary and autotweet flags are applied only when
        // present.
        hiddenObj = (NSString)dict.d("specialfolder");
        if (hiddenObj != null)
            setSpecialFolder(hiddenObj.f());

        hiddenObj = (NSString)dict.d("isbirth");
        if (hiddenObj != null)
            setBirthday(hiddenObj.f());

        hiddenObj = (NSString)dict.d("isanniversary");
        if (hiddenObj != null)
            setAnniversary(hiddenObj.f());

        hiddenObj = (NSString)dict.d("autotweet");
        if (hiddenObj != null)
            setAutotweet(hiddenObj.f());

        // Only a value of exactly 1 switches the list type to 6. Any other value, or no key at
        // all, leaves the current type unchanged.
        nsObject = (NSString)dict.d("isinboxcal");
        if (nsObject != null && nsObject.u() == 1)
            setListType(6);

        nsObject = (NSString)dict.d("smartsearch");
        if (nsObject != null)
            setSmartSearch(nsObject.toString());
        else
            setSmartSearch(null);

        nsObject = (NSString)dict.d("smartsearchcaluid");
        if (nsObject != null)
            setSmartSearchCalUID(nsObject.toString());
        else
            setSmartSearchCalUID(null);

        // The focus filter is set only when present, so a missing key keeps the current filter,
        // which defaults to "0".
        nsObject = (NSString)dict.d("focusfilterstring");
        if (nsObject != null)
            setFocusFilterString(nsObject.toString());

        hiddenObj = (NSString)dict.d("smartsearchusesoundex");
        // The boolean is stored as 1 or 0.
        if (hiddenObj != null)
            setSmartSearchSoundex(hiddenObj.f() ? 1 : 0);

        nsObject = (NSString)dict.d("smartrangefrom");
        if (nsObject != null)
        {
            // For example, 3600 becomes 3600000, while 5 is kept as 5.
            long l = (long)nsObject.i();
            if (l > 99) // values above 99 are seconds, stored as milliseconds
                setSmartRangeFrom(l*1000);
            else
                setSmartRangeFrom(l);
        }

        nsObject = (NSString)dict.d("smartrangeto");
        if (nsObject != null)
        {
            // The same threshold applies as for smartrangefrom, so 7200 becomes 7200000.
            long l = (long)nsObject.i();
            if (l > 99) // values above 99 are seconds, stored as milliseconds
                setSmartRangeTo(l*1000);
            else
                setSmartRangeTo(l);
        }

        hiddenObj = (NSString)dict.d("smartrangeexcludesstart");
        if (hiddenObj != null)
            setSmartRangeExcludesScheduled(hiddenObj.f());

        // The group UID and group name are applied only when they are present, so a missing parent
        // leaves the current grouping in place.
        nsObject = (NSString)dict.d("parentuid");
        if (nsObject != null)
        {
            if (Log.c) Log.d("SYNC", "Setting List Group UID: " + nsObject.toString());
            setTaskListGroupID(nsObject.toString());
        }

        nsObject = (NSString)dict.d("parentname");
        if (nsObject != null)
        {
            if (Log.c) Log.d("SYNC", "Setting List Group Name: " + nsObject.toString());
            setTaskListGroupName(nsObject.toString());
        }

        // This clears the flag so later edits from the UI go back to the normal change detection.
        setInitializing(false);
    }

}
