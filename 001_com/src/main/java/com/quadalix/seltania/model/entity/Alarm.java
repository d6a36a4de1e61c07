/*
 * Stores one task reminder as a row in the ALARMS table and converts it to and from three wire
 * forms: a compact JSON sharing map, a plist-style sync dictionary, and an Android Parcel through
 * the companion wrapper. nextAlarmTime has two meanings, split at the 63072000000 threshold: large
 * values are absolute epoch milliseconds and small values are offsets from the owning task's due
 * date. Every reader branches on that split. Setters mark the alarm dirty unless initializing is
 * set, and the ORM lifecycle hooks turn initializing on and off around loads and creates. preSave
 * uses dirty to stamp lastModified. The editor-style update methods read the transient
 * dateToUseFromTask and timeToUseFromTask, so callers must set those first.
 */
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;

import com.quadalix.PLISTParser.type.NSMutableDictionary;
import com.quadalix.PLISTParser.type.NSString;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.SORM.annotations.PostCreate;
import com.quadalix.SORM.annotations.PostLoad;
import com.quadalix.SORM.annotations.PostSave;
import com.quadalix.SORM.annotations.PreCreate;
import com.quadalix.SORM.annotations.PreLoad;
import com.quadalix.SORM.annotations.PreSave;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.v2.utils.AlarmTypeUtils;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.MutableDateTime;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
@Entity (table = "ALARMS")
public class Alarm implements Serializable {
    // Keys of the sync dictionary. getSyncablePropertiesWithTaskDueTime writes them and
    // setFromSyncableProperties reads them back, so the two sides must keep using the same
    // strings.
    public static final String kAlarmSyncableUID = "uid";
    public static final String kAlarmSyncableTaskUID = "taskuid";
    public static final String kAlarmSyncableAction = "action";
    public static final String kAlarmSyncableIsBirthday = "isbirthday";
    public static final String kAlarmSyncableIsAnniversary = "isanniversary";
    public static final String kAlarmSyncableIsSnooze = "issnooze";
    public static final String kAlarmSyncableIsDeleted = "deleted"; // Soft Delete
    public static final String kAlarmSyncableIsAutomatic = "isauto";
    public static final String kAlarmSyncableIsRelativeToDuetime = "relduetime";
    public static final String kAlarmSyncableRelativeTrigger = "reltrig";
    public static final String kAlarmSyncableLastRelativeTrigger = "lreltrig";
    public static final String kAlarmSyncableAbsoluteTriggerDate = "absdate";
    public static final String kAlarmSyncableAbsoluteTrigger1970 = "absdateint";
    public static final String kAlarmSyncableAbsoluteTriggerUTC = "absdateutc";
    public static final String kAlarmSyncableRelativeToDueTimeTrigger = "relduetrig";
    public static final String kAlarmSyncableEmail = "email";
    public static final String kAlarmSyncableSound = "sound";
    public static final String kAlarmSyncableStatus = "status";
    public static final String kAlarmSyncableURL = "url";
    public static final String kAlarmSyncableOutlookUID = "outlookuid";

    public static final long serialVersionUID = 1L;

    @Column(name = "PK")
    @Id
    public long pk;

    // Business identity of the alarm. equals compares only this value, case-insensitively, and the
    // unique index rejects a second row with the same id.
    @Column(name = "AL_ID", isNullable = false, isUnique = true)
    @Index(name = "IDX_AL_ID", unique = true)
    public String id = "";

    // Action code. fillDetailsFrom and getSharingMap translate it to and from the one-letter JSON
    // "a" value, and AlarmTypeUtils translates it for the sync dictionary.
    @Column(defaultValue = "0", name = "AL_TYPE_INT")
    public int alarmType = 0;

    // Starts at construction time. preSave overwrites it with the wall clock whenever the alarm is
    // dirty at save.
    @Column(name = "AL_LAST_MODIFIED")
    public long lastModified = TimeUtils.nowMillis();
    @Column(name = "AL_DELETED")
    public boolean deleted = false;

    @Column(name = "AL_SOUND")
    public String sound = "";
    @Column(name = "AL_EMAIL")
    public String email = "";
    @Column(name = "AL_URL")
    public String url = "";

    @Column(name = "AL_OUTLOOK_ID")
    public String outlookId = "";       // Used for Outlook Tasks
    @Column(name = "AL_TOODLEDO_ID")
    public String toodledoId = "";      // Used for Toodledo Tasks

    @Column(name = "AL_BIRTHDAY")
    public boolean birthday = false;
    @Column(name = "AL_SNOOZE")
    public boolean snooze = false;

    @Column(name = "AL_IS_AUTO")
    public boolean auto = false;

    @Column(name = "AL_IS_RELATIVE_DUE_TIME")
    public boolean relativeToDueTime = false;

    @Column(name = "AL_ANNIVERSARY")
    public boolean anniversary = false;

    // Either an absolute instant in epoch millis or a signed offset in millis from the task's due
    // date. For example, -900000 means 15 minutes before the due date, or before the due time when
    // relativeToDueTime is set.
    @Column(name = "AL_NEXT_ALARM_TIME")
    public long nextAlarmTime = 0L;

    // Links the alarm to its Task by string id. getTask resolves it lazily and resetId clears it.
    @Column(name = "AL_TASK_ID")
    @Index(name = "IDX_AL_TASKID")
    public String taskId = "";

    // Cached owning task. getTask refetches it whenever the cached task's id no longer matches
    // taskId.
    public transient Task task;
    // A temporary alarm gets a random id on its first getId call and produces an empty sharing
    // map. postSave clears the flag.
    public transient boolean temporary = false;
    // Due date and time that the editor methods (setRelativeAlertMinutes, updateFromPreset,
    // updateFromSpinners, updateOnTimePicked) compute against. They are filled in by the caller,
    // not from the database.
    public transient long dateToUseFromTask;
    public transient int timeToUseFromTask;
    // While true, setters change values without setting dirty. It is set during ORM loads and
    // creates and during setFromSyncableProperties.
    public transient boolean initializing;
    public transient boolean dirty;

    // Used at the end of setFromSyncableProperties, where initializing would otherwise have kept
    // dirty false.
    private void setDirty() {
        dirty = true;
    }

    // Equality rests only on the id, ignoring case. For a temporary alarm with no id, calling
    // getId here assigns one as a side effect.
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Alarm))
            return false;

        return (getId().equalsIgnoreCase(((Alarm)o).getId()));
    }

    // Reads a sharing map of the kind getSharingMap writes. Missing keys leave fields untouched,
    // but dirty is set regardless. Each key group has its own try, so a bad value resets only that
    // group.
    public void fillDetailsFrom(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        dirty = true;
        try {
            if (jsonObject.has("a")) {
                String action = jsonObject.getString("a");
                // "d" maps to 1, "s" to 0 and "m" to 2; any other letter falls back to 0.
                if (action.equals("d"))
                    alarmType = 1;
                else if (action.equals("s"))
                    alarmType = 0;
                else if (action.equals("m"))
                    alarmType = 2;
                else
                    alarmType = 0;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            alarmType = 0;
        }

        try {
            // "ab" wins over "rt" when both are present. It is converted from sync-date form in
            // the alarm's time zone, which getTimeZone takes from the task.
            if (jsonObject.has("ab")) {
                nextAlarmTime = TimeUtils.utcToZoneMillis(getTimeZone(), jsonObject.getLong("ab"), true);
            }
            else if (jsonObject.has("rt")) {
                nextAlarmTime = jsonObject.getLong("rt") * 1000L;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            nextAlarmTime = 0;
        }

        try {
            if (jsonObject.has("rd")) {
                relativeToDueTime = jsonObject.getBoolean("rd");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            nextAlarmTime = 0;
        }
    }

    // Resolves the alarm to an absolute instant. For example, with dueDate D, relativeToDueTime
    // true, a due time of 17:00 and an offset of -900000, it returns D at 17:00 minus 15 minutes,
    // in the task's zone. Without the flag or without a due time, midnight of D is the base.
    public long getAlarmDateWithDueDateAndDueTime(long dueDate, int dueTime) {
        // Values above this threshold are absolute times; smaller ones are offsets from the due date
        if (getNextAlarmTime() > TimeUtils.TWO_YEARS_MILLIS)
            return getNextAlarmTime();

        if (!TimeUtils.isUnset(dueDate)) {
            LocalTime dueTimeVal = new LocalTime(0, 0);

            if (isRelativeToDueTime() && !TimeUtils.isUnset(dueTime))
                dueTimeVal = TimeUtils.intToLocalTime(dueTime);

            return TimeUtils.withTimeMillis(dueDate, dueTimeVal, getTimeZone()) + getNextAlarmTime();
        }
        // Far-future date used when there is no due date
        return TimeUtils.NO_DATE_MILLIS;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public long getDateToUseFromTask() {
        return dateToUseFromTask;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    // A temporary alarm with an empty id gets a random one here and keeps it, so repeated calls
    // agree. A persisted alarm with a null id just reads as "".
    public String getId() {
        if (isTemporary() && (id == null || id.length() == 0)) {
            setId(StringUtils.randomId());
        }
        return id == null ? "" : id;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getNextAlarmTime() {
        return nextAlarmTime;
    }

    public String getOutlookId() {
        return outlookId == null ? "" : outlookId;
    }

    public long getPk() {
        return pk;
    }

    // pk values below Integer.MAX_VALUE are returned as they are. Larger values are narrowed with
    // an int cast and then reduced by Integer.MAX_VALUE.
    public int getPkInteger() {
        if (pk >= Integer.MAX_VALUE)
            return (int)pk - Integer.MAX_VALUE;
        else
            return (int)pk;
    }

    // Builds the compact JSON shared with other devices; a temporary alarm yields an empty object.
    // An absolute time goes out as "ab" in sync-date form with "rt" set to "0". An offset goes out
    // as seconds in "rt", plus the "rd" flag; for example, -900000 ms becomes rt "-900". The
    // method returns null if a put throws.
    public JSONObject getSharingMap(long alarmBase) {
        JSONObject base = new JSONObject();
        try {
            if (!isTemporary()) {
                if (getAlarmType() == 1)
                    base.put("a", "d");
                else if (getAlarmType() == 0)
                    base.put("a", "s");
                else if (getAlarmType() == 2)
                    base.put("a", "m");

                if (isBirthday())
                    base.put("ib", "1");
                if (isAnniversary())
                    base.put("ia", "1");

                long nextAlarmTime = getNextAlarmTime();

                if (nextAlarmTime > TimeUtils.TWO_YEARS_MILLIS) {
                    // The no-date sentinel is sent unconverted.
                    if (!TimeUtils.isUnset(nextAlarmTime))
                        nextAlarmTime = TimeUtils.zoneToUtcMillis(getTimeZone(), nextAlarmTime, true);

                    base.put("ab", "" + nextAlarmTime);
                    base.put("rt", "0");
                } else {
                    base.put("rt", "" + (nextAlarmTime / 1000));
                    base.put("rd", relativeToDueTime);
                }
            }
            return base;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getSound() {
        return sound == null ? "" : sound;
    }

    // Flags are written as "1"/"0" using Locale.ENGLISH so the digits are always ASCII. Fields
    // that are empty or unset are simply left out, except the flags, which are always present.
    public NSMutableDictionary getSyncablePropertiesWithTaskDueTime(int taskDueTime) {
        NSMutableDictionary dict = new NSMutableDictionary();
        dict.put("entity", "alarm");
        dict.put(kAlarmSyncableUID, getId());
        dict.put(kAlarmSyncableTaskUID, getTaskId());
        dict.put(kAlarmSyncableAction, AlarmTypeUtils.formatAlarmActionType(getAlarmType()));
        dict.put(kAlarmSyncableIsBirthday, String.format(Locale.ENGLISH, "%d", isBirthday() ? 1 : 0));
        dict.put(kAlarmSyncableIsSnooze, String.format(Locale.ENGLISH, "%d", isSnooze() ? 1 : 0));
        dict.put(kAlarmSyncableIsAutomatic, String.format(Locale.ENGLISH, "%d", isAuto() ? 1 : 0));
        dict.put(kAlarmSyncableIsRelativeToDuetime, String.format(Locale.ENGLISH, "%d", isRelativeToDueTime() ? 1 : 0));
        dict.put(kAlarmSyncableIsAnniversary, String.format(Locale.ENGLISH, "%d", isAnniversary() ? 1 : 0));
        dict.put(kAlarmSyncableIsDeleted, String.format(Locale.ENGLISH, "%d", isDeleted() ? 1 : 0));

        if (getOutlookId() != null && getOutlookId().length() > 0)
            dict.put(kAlarmSyncableOutlookUID, getOutlookId());
        // Offset branch. reltrig and lreltrig carry the offset plus a value taken from the task's
        // due time whenever the alarm is relative to due time and the task has a time. relduetrig
        // keeps the raw offset. All three are in whole seconds.
        if (getNextAlarmTime() < TimeUtils.TWO_YEARS_MILLIS) {
            long absoluteTrigger = getNextAlarmTime();
            if (isRelativeToDueTime() && !TimeUtils.isUnset(taskDueTime)) {
                LocalTime time = TimeUtils.intToLocalTime(taskDueTime);
                absoluteTrigger +=time.getMillisOfDay();
            }

            dict.put(kAlarmSyncableRelativeTrigger, String.format(Locale.ENGLISH, "%d", absoluteTrigger / 1000L));
            dict.put(Alarm.kAlarmSyncableLastRelativeTrigger, String.format(Locale.ENGLISH, "%d", absoluteTrigger / 1000));
            dict.put(kAlarmSyncableRelativeToDueTimeTrigger, String.format(Locale.ENGLISH, "%d", getNextAlarmTime() / 1000));
        }
        else {
            // Absolute branch: absdateint holds the sync-date form for the task's zone and
            // absdateutc holds plain epoch seconds. setFromSyncableProperties prefers absdateutc.
            dict.put(kAlarmSyncableAbsoluteTrigger1970, String.format(Locale.ENGLISH, "%d", TimeUtils.zoneToUtcMillis(getTimeZone(), getNextAlarmTime(), true)));
            dict.put(kAlarmSyncableAbsoluteTriggerUTC, String.format(Locale.ENGLISH, "%d", getNextAlarmTime()/1000));
        }

        if (Log.FILE_LOGGING_ENABLED)
            Log.verbose("SYNC", "Got Syncable Alarm Props: " + dict.toString());

        return dict;
    }

    // Returns the cached task, or looks it up through the data manager. getTimeZone falls back to
    // the default zone when this yields null.
    public Task getTask() {
        if (task == null || !task.getId().equals(getTaskId())) {
            task = A2DOApplication.getTodoDAO().getTaskById(getTaskId());
        }

        return task;
    }

    public String getTaskId() {
        return taskId == null ? "" : taskId;
    }

    public int getTimeToUseFromTask() {
        return timeToUseFromTask;
    }

    public TimeZone getTimeZone() {
        return ((getTask() != null) ? getTask().getDynTimeZone() : TimeUtils.getUserTimeZone());
    }

    public String getToodledoId() {
        return toodledoId == null ? "" : toodledoId;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    // A deleted alarm is never active. An absolute alarm stays active until it is more than one
    // second in the past. An offset alarm needs a due date: for example, due midnight plus an
    // offset of 3600000 is still active at 00:30.
    public boolean isAlarmActive(long taskDueDate, int taskDueTime) {
        if (isDeleted())
            return false;

        long nextAlarmTime = getNextAlarmTime();

        if (nextAlarmTime > TimeUtils.TWO_YEARS_MILLIS) {
            return nextAlarmTime >= (TimeUtils.nowMillis() - 1000);
        }
        else {
            if (TimeUtils.isUnset(taskDueDate))
                return false;

            LocalTime dueTimeVal = new LocalTime(0, 0);

            if (isRelativeToDueTime() && !TimeUtils.isUnset(taskDueTime))
                dueTimeVal = TimeUtils.intToLocalTime(taskDueTime);

            long nextAlarmDate = TimeUtils.withTimeMillis(taskDueDate, dueTimeVal, getTimeZone());
            return ((nextAlarmDate + nextAlarmTime) >= (TimeUtils.nowMillis() - 1000));
        }
    }

    public boolean isAnniversary() {
        return anniversary;
    }

    public boolean isAuto() {
        return auto;
    }

    public boolean isBirthday() {
        return birthday;
    }

    public boolean isDeleted() {
        return deleted;
    }

    // Looser than equals: alarms with different ids still match if both the stored time and the
    // action code are equal.
    public boolean isEqualToAlarm(Alarm another) {
        if (another == null) return false;

        if (equals(another))
            return true;

        return getNextAlarmTime() == another.getNextAlarmTime() && getAlarmType() == another.getAlarmType();
    }

    public boolean isInitializing() {
        return initializing;
    }

    public boolean isRelativeToDueTime() {
        return relativeToDueTime;
    }

    public boolean isSnooze() {
        return snooze;
    }

    public boolean isTemporary() {
        return temporary;
    }

    // A create finishes the same way as a save: flags are cleared and the alarm stops being
    // temporary.
    @PostCreate
    public void postCreate(Alarm self) {
        postSave(self);
    }

    @PostLoad
    public void postLoad(Alarm self) {
        self.initializing = false;
        self.dirty = false;
    }

    @PostSave
    public void postSave(Alarm self) {
        self.dirty = false;
        self.initializing = false;
        self.setTemporary(false);
    }

    // preLoad sets initializing so id assignment does not mark dirty. An empty id is replaced with
    // a random one before the row is inserted, and initializing is cleared afterwards.
    @PreCreate
    public void preCreate(Alarm self) {
        preLoad(self);
        if (TextUtils.isEmpty(self.getId())) {
            self.setId(StringUtils.randomId());
        }
        self.initializing = false;
    }

    @PreLoad
    public void preLoad(Alarm self) {
        self.initializing = true;
    }

    // When dirty, lastModified is refreshed and its field name is added to the list so the ORM
    // writes it alongside the other fields. dirty is cleared even when no list is given.
    @PreSave
    public void preSave(List<String> fieldsToSave) {
        if (fieldsToSave != null) {
            if (dirty) {
                setLastModified(System.currentTimeMillis());
                fieldsToSave.add("lastModified");
            }
        }
        dirty = false;
    }

    // Detaches the alarm from its row and task: pk becomes 0, the id is freshly random, and taskId
    // reads as "" afterwards. None of this marks it dirty.
    public void resetId() {
        pk = 0;
        id = StringUtils.randomId();
        taskId = null;
    }

    // String and type setters mark dirty even when the value is unchanged, whereas the boolean and
    // time setters below first compare against the old value.
    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;

        if (!initializing)
            dirty = true;
    }

    public void setAnniversary(boolean anniversary) {
        if (this.anniversary != anniversary) {
            this.anniversary = anniversary;
            if (!initializing)
                dirty = true;
        }
    }

    public void setAuto(boolean auto) {
        if (this.auto != auto) {
            this.auto = auto;
            if (!initializing)
                dirty = true;
        }
    }

    public void setBirthday(boolean birthday) {
        if (this.birthday != birthday) {
            this.birthday = birthday;
            if (!initializing)
                dirty = true;
        }
    }

    public void setDateToUseFromTask(long dateToUseFromTask) {
        this.dateToUseFromTask = dateToUseFromTask;
    }

    public void setDeleted(boolean deleted) {
        if (this.deleted != deleted) {
            this.deleted = deleted;
            if (!initializing)
                dirty = true;
        }
    }

    public void setEmail(String email) {
        this.email = email;

        if (!initializing)
            dirty = true;
    }

    // Applies a sync dictionary. The initializing flag keeps the individual setters from marking
    // dirty, but setDirty at the end marks the alarm dirty regardless of what changed. For the
    // trigger, absdateutc seconds take precedence, then absdateint in sync-date form, then reltrig
    // seconds.
    public void setFromSyncableProperties(NSMutableDictionary syncDict) {
        initializing = true;

        if (syncDict.containsKey(kAlarmSyncableAction)) {
            if (Log.FILE_LOGGING_ENABLED)
                Log.verbose("Sync", "Creating NEW ALARM of Type: " + AlarmTypeUtils.parseAlarmActionType(syncDict.objectForKey(kAlarmSyncableAction)
                    .toString()));
            setAlarmType(AlarmTypeUtils.parseAlarmActionType(syncDict.objectForKey(kAlarmSyncableAction)
                    .toString()));
        }

        if (syncDict.containsKey(kAlarmSyncableIsBirthday))
            setBirthday(syncDict.objectForKey(kAlarmSyncableIsBirthday).boolValue());

        if (syncDict.containsKey(kAlarmSyncableIsAnniversary))
            setAnniversary(syncDict.objectForKey(kAlarmSyncableIsAnniversary).boolValue());

        if (syncDict.containsKey(kAlarmSyncableIsSnooze))
            setSnooze(syncDict.objectForKey(kAlarmSyncableIsSnooze).boolValue());

        if (syncDict.containsKey(kAlarmSyncableIsDeleted))
            setDeleted(syncDict.objectForKey(kAlarmSyncableIsDeleted).boolValue());

        if (syncDict.containsKey(kAlarmSyncableIsAutomatic))
            setAuto(syncDict.objectForKey(kAlarmSyncableIsAutomatic).boolValue());

        if (syncDict.containsKey(kAlarmSyncableIsRelativeToDuetime))
            setRelativeToDueTime(syncDict.objectForKey(kAlarmSyncableIsRelativeToDuetime).boolValue());

        if (syncDict.containsKey(kAlarmSyncableOutlookUID))
            setOutlookId(syncDict.objectForKey(kAlarmSyncableOutlookUID).toString());

        if (syncDict.containsKey(kAlarmSyncableAbsoluteTriggerUTC)) {
            setNextAlarmTime(syncDict.objectForKey(kAlarmSyncableAbsoluteTriggerUTC).longValue() * 1000);
        }
        else if (syncDict.containsKey(kAlarmSyncableAbsoluteTrigger1970)) {
            long nextAlarmTime = syncDict.objectForKey(kAlarmSyncableAbsoluteTrigger1970).longValue();
            nextAlarmTime = TimeUtils.utcToZoneMillis(getTimeZone(), nextAlarmTime, true);
            setNextAlarmTime(nextAlarmTime);
        }
        else if (syncDict.containsKey(kAlarmSyncableRelativeTrigger)) {
            setNextAlarmTime(syncDict.objectForKey(kAlarmSyncableRelativeTrigger).longValue() * 1000);
        }

        // The relative-to-due-time flag survives only when lreltrig equals the trigger just read
        // and relduetrig is present; the raw relduetrig offset then replaces it. For example,
        // lreltrig "3600", a trigger of 3600000 and relduetrig "-900" give an offset of -900000
        // that stays relative. Otherwise the flag is cleared.
        if (getNextAlarmTime() < TimeUtils.TWO_YEARS_MILLIS && isRelativeToDueTime()) {
            NSString lastRelTrigger = (NSString) syncDict.objectForKey(kAlarmSyncableLastRelativeTrigger);

            if (lastRelTrigger != null) {
                double relTriggerDouble = lastRelTrigger.doubleValue();
                if ( (relTriggerDouble * 1000) == getNextAlarmTime() && syncDict.objectForKey
                        (kAlarmSyncableRelativeToDueTimeTrigger) != null) {
                    setNextAlarmTime(1000 * (long) syncDict.objectForKey(kAlarmSyncableRelativeToDueTimeTrigger)
                            .doubleValue());
                } else {
                    setRelativeToDueTime(false);
                }
            }
            else {
                setRelativeToDueTime(false);
            }
        }
        else {
            setRelativeToDueTime(false);
        }

        setDirty();
        initializing = false;
    }

    // Does not mark dirty, so an id change alone does not refresh lastModified.
    public void setId(String id) {
        this.id = id;
    }

    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setNextAlarmTime(long nextAlarmTime) {
        if (this.nextAlarmTime != nextAlarmTime) {
            this.nextAlarmTime = nextAlarmTime;

            if (!initializing)
                dirty = true;
        }
    }

    public void setOutlookId(String outlookId) {
        this.outlookId = outlookId;

        if (!initializing)
            dirty = true;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    // Places the alert days, hours and minutes away from the due instant built from
    // dateToUseFromTask and timeToUseFromTask, negating all three when before is true. It stores
    // the difference as a relative offset, so the alarm moves with the due date later.
    public void setRelativeAlertMinutes(int minutes, int hours, int days, boolean before) {
        int multiplier = before ? -1 : 1;

        TimeZone timeZone = getTimeZone();
        LocalTime dueTimeLocal = TimeUtils.intToLocalTime(getTimeToUseFromTask());
        // Both the due instant and the shifted date use the task's zone.
        long dueDateAbs = TimeUtils.withTimeMillis(getDateToUseFromTask(), dueTimeLocal, timeZone);
        long alertDate = TimeUtils.addDays(multiplier * days, dueDateAbs);
        MutableDateTime newDateTime = TimeUtils.withTime(alertDate, dueTimeLocal, timeZone).toMutableDateTime();
        newDateTime.addHours(multiplier * hours);
        newDateTime.addMinutes(multiplier * minutes);
        long newDate = newDateTime.getMillis();
        long difference = newDate - dueDateAbs;
        setRelativeToDueTime(true);
        setNextAlarmTime(difference);
    }

    public void setRelativeToDueTime(boolean relativeToDueTime) {
        if (this.relativeToDueTime != relativeToDueTime) {
            this.relativeToDueTime = relativeToDueTime;
            if (!initializing)
                dirty = true;
        }
    }

    public void setSnooze(boolean snooze) {
        if (this.snooze != snooze) {
            this.snooze = snooze;
            if (!initializing)
                dirty = true;
        }
    }

    public void setSound(String sound) {
        this.sound = sound;

        if (!initializing)
            dirty = true;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;

        if (!initializing)
            dirty = true;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public void setTimeToUseFromTask(int timeToUseFromTask) {
        this.timeToUseFromTask = timeToUseFromTask;
    }

    public void setToodledoId(String toodledoId) {
        this.toodledoId = toodledoId;

        if (!initializing)
            dirty = true;
    }

    public void setUrl(String url) {
        this.url = url;

        if (!initializing)
            dirty = true;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "pk=" + pk +
                ", id='" + id + '\'' +
                ", action=" + alarmType +
                ", lastModified=" + lastModified +
                ", deleted=" + deleted +
                ", outlookId='" + outlookId + '\'' +
                ", toodledoId='" + toodledoId + '\'' +
                ", birthday=" + birthday +
                ", anniversary=" + anniversary +
                ", nextAlarmTime=" + nextAlarmTime +
                ", taskId='" + taskId + '\'' +
                ", temporary=" + temporary +
                '}';
    }

    // preset is a signed minute count, with 0 meaning at the due time. Whole hours and days are
    // passed as hours or days, so -1440 becomes one day before. A missing date is replaced by now.
    // An unknown preset still sets the relative flag but leaves the offset unchanged.
    public void updateFromPreset(int preset) {
        setRelativeToDueTime(true);

        if (TimeUtils.isUnset(getDateToUseFromTask()))
            setDateToUseFromTask(TimeUtils.nowMillis());

        if (preset == 0) {
            setRelativeAlertMinutes(0, 0, 0, true);
        }
        else
        if (preset == -5) {
            setRelativeAlertMinutes( 5, 0, 0, true);
        }
        else
        if (preset == -10) {
            setRelativeAlertMinutes(10, 0, 0, true);
        }
        else
        if (preset == -15) {
            setRelativeAlertMinutes(15, 0, 0, true);
        }
        else
        if (preset == -30) {
            setRelativeAlertMinutes(30, 0, 0, true);
        }
        else
        if (preset == -60) {
            setRelativeAlertMinutes( 0, 1, 0, true);
        }
        else
        if (preset == -120) {
            setRelativeAlertMinutes( 0, 2, 0, true);
        }
        else
        if (preset == -360) {
            setRelativeAlertMinutes( 0, 6, 0, true);
        }
        else
        if (preset == -720) {
            setRelativeAlertMinutes( 0, 12, 0, true);
        }
        else
        if (preset == -1440) {
            setRelativeAlertMinutes(0, 0, 1, true);
        }
        else
        if (preset == -2880) {
            setRelativeAlertMinutes(0, 0, 2, true);
        }
    }

    // Produces an absolute alarm: it keeps the current alarm's time of day and moves the date by
    // value times spinnerType days from dateToUseFromTask, in the task's zone. The relative flag
    // is cleared first, so an existing offset is resolved against midnight rather than against the
    // due time.
    public void updateFromSpinners(int value, int spinnerType) {
        setRelativeToDueTime(false);

        // Zero is caught here explicitly in addition to the no-date check.
        if (getDateToUseFromTask() == 0L || TimeUtils.isUnset(getDateToUseFromTask()))
            setDateToUseFromTask(TimeUtils.nowMillis());

        TimeZone timeZone = getTimeZone();
        long alertDate = getDateToUseFromTask();
        long nextAlarmTime = getAlarmDateWithDueDateAndDueTime(getDateToUseFromTask(), getTimeToUseFromTask());
        LocalTime nextAlarmTimeLocal = TimeUtils.timeOfDay(nextAlarmTime);

        int multiplier = spinnerType;

        // The zone offset of the base date is subtracted from the combined date-time before
        // storing.
        setNextAlarmTime(TimeUtils.withTimeMillis(TimeUtils.addDays(multiplier*value, alertDate, timeZone), nextAlarmTimeLocal, timeZone) - timeZone.getOffset(alertDate));
    }

    // Keeps the time of day of an existing absolute alarm. Offsets and unset times fall back to
    // midnight on the picked date.
    public void updateOnDatePicked(LocalDate pickedDate) {
        setRelativeToDueTime(false);

        TimeZone timeZone = getTimeZone();

        LocalTime dueTimeVal = new LocalTime(0, 0);

        if (getNextAlarmTime() >= TimeUtils.TWO_YEARS_MILLIS) {
            dueTimeVal = TimeUtils.timeOfDay(getNextAlarmTime(), timeZone);
        }

        setNextAlarmTime(TimeUtils.withTimeMillis(TimeUtils.dateToMillis(pickedDate, timeZone), dueTimeVal, timeZone));
    }

    // Always ends as an absolute alarm with the relative flag cleared.
    public void updateOnTimePicked(LocalTime newTime, boolean isRelative, int currentDirection, int numberType) {
        long nextAlarmTime = 0;
        TimeZone timeZone = getTimeZone();

        // Non-relative picks shift the task date by currentDirection times numberType days,
        // combine it with newTime, and subtract the zone offset of the unshifted date.
        if (!isRelative) {
            long timeToUseSource = getDateToUseFromTask();
            long timeToUse = TimeUtils.addDays(currentDirection*numberType, timeToUseSource);
            long combinedDateTime = TimeUtils.withTimeMillis(timeToUse, newTime, timeZone);
            nextAlarmTime = combinedDateTime - timeZone.getOffset(timeToUseSource);
        }
        else {
            // Relative picks keep the date of an existing absolute alarm, or use today when the
            // alarm holds an offset.
            long alarmToUse = getNextAlarmTime();
            if (alarmToUse < TimeUtils.TWO_YEARS_MILLIS)
                alarmToUse = TimeUtils.nowMillis();

            nextAlarmTime = TimeUtils.withTimeMillis(alarmToUse, newTime, timeZone);
        }
        setRelativeToDueTime(false);
        setNextAlarmTime(nextAlarmTime);
    }
}
