/*
 * Represents one task in both directions of sync: the JSONObject constructor reads a server reply,
 * and toJson writes the fields sent for an add or edit. Parsing converts times with
 * ToodledoTimeUtils.toMillis and, for most date fields, shifts them into a time zone through
 * TimeUtils.utcToZoneMillis; toJson writes them back through ToodledoTimeUtils.toSeconds. Folder
 * and context are kept side by side, but only one of them is written, chosen by the caller's
 * editByFolder flag; setFolderOrContext and getFolderOrContextId choose between them the same way.
 * Transient fields carry an error reply or details of the local task the entry came from.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

import android.text.TextUtils;

import com.quadalix.seltania.sync.toodledo.v2.util.ToodledoTimeUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ToodledoTask {

  /**
   * transient keeps these local-only fields out of Java serialization. The error fields are
   * assigned only by the (int, String) constructor, for an error entry of a batch reply; the local
   * fields describe the app's task the entry was made from.
   */
  private transient int      errorCode;
  private transient String   errorDescription;
  private transient int      localTaskType;
  private transient boolean  localChild;
  private transient String   localParentId;

  /**
   * idText mirrors id as a string. setId and the int constructor update both, while the (int,
   * String) error constructor leaves id at 0 and idText null.
   */
  private int                id;
  private String             idText;

  private long               dueDate;
  private long               startDate;
  private ToodledoTaskPriority         priority;
  private int                folder;
  private int                context;
  private int                timer;
  /**
   * parentText follows parent only through setParent. It stays null until then, for example on a
   * task parsed from JSON with no parent key.
   */
  private int                parent;
  private int                children;
  private int                order;
  private String             parentText;
  private long               added;
  private long               completed;
  private long               deletedTime;
  private ToodledoTaskStatus status;
  private long               startTime;
  private long               dueTime;
  /**
   * Defaults to OPTIONALLY, which is kept when parsed JSON has no duedatemod key.
   */
  private DueDateModifier    dueDateModifier = DueDateModifier.OPTIONALLY;

  private String             tag;
  private String             title;
  private String             note;
  private String             meta;
  private String             ref;
  /**
   * A null or empty value means the user's zone; getTimezoneId fills it in on first read.
   */
  private String timezoneId;

  private boolean            starred;

  private int                remind;
  private String             repeat;
  private RepeatModifier     repeatFrom;
  private int                length;
  private int                goal;
  private int                location;
  private long               modified;
  private int                position;
  private boolean            pinned;
  /**
   * sortKey, position and pinned are neither read from nor written to JSON here; they are set only
   * through their setters.
   */
  private String             sortKey;

  public ToodledoTask() {
  }

  public long getStartDate() {
    return startDate;
  }

  public long getStartTime() {
    return startTime;
  }

  public ToodledoTaskStatus getStatus() {
    return status;
  }

  public String getTag() {
    return tag;
  }

  public int getId() {
    return id;
  }

  public String getIdText() {
    return idText;
  }

  public TimeZone getTimeZone() {
    // getTimezoneId runs first and replaces a null or empty id with the user's zone id. This
    // method therefore falls back to TimeUtils.getUserTimeZone only when that id is empty too.
    return TextUtils.isEmpty(getTimezoneId()) ? TimeUtils.getUserTimeZone() : TimeZone.getTimeZone(getTimezoneId());
  }

  /**
   * Reading has a side effect: a null or empty id is replaced by TimeUtils.getUserTimeZoneId and
   * kept. Later calls return the stored value even if the user's zone changes.
   */
  public String getTimezoneId() {
    if ((timezoneId == null) || (timezoneId.length() == 0))
      timezoneId = TimeUtils.getUserTimeZoneId();

    return timezoneId;
  }

  public int getTimer() {
    return timer;
  }

  public long getDeletedTime() {
    return deletedTime;
  }

  public String getTitle() {
    return title;
  }

  public boolean isPinned() {
    return pinned;
  }

  public boolean isStarred() {
    return starred;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setChildren(int children) {
    this.children = children;
  }

  public int getPosition() {
    return position;
  }

  public void setRef(String ref) {
    this.ref = ref;
  }

  public void setGoal(int goal) {
    this.goal = goal;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void setLocation(int location) {
    this.location = location;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Also rebuilds parentText; for example, setParent(42) makes parentText "42".
   */
  public void setParent(int parent) {
    this.parent = parent;
    this.parentText = "" + parent;
  }

  public void setRemind(int remind) {
    this.remind = remind;
  }

  /**
   * Keeps idText in step; for example, setId(7) gives idText "7".
   */
  public void setId(int id) {
    this.id = id;
    this.idText = "" + id;
  }

  @Deprecated
  public int getFolder() {
    return folder;
  }

  public int getGoal() {
    return goal;
  }

  public long getModified() {
    return modified;
  }

  public int getLength() {
    return length;
  }

  public int getLocation() {
    return location;
  }

  public String getMeta() {
    return meta;
  }

  public String getNote() {
    return note;
  }

  public int getOrder() {
    return order;
  }

  public int getParent() {
    return parent;
  }

  public String getParentText() {
    return parentText;
  }

  public ToodledoTaskPriority getPriority() {
    return priority;
  }

  public String getRef() {
    return ref;
  }

  public int getRemind() {
    return remind;
  }

  public RepeatModifier getRepeatFrom() {
    return repeatFrom;
  }

  public String getRepeat() {
    return repeat;
  }

  public void setDueDateModifier(DueDateModifier dueDateModifier) {
    this.dueDateModifier = dueDateModifier;
  }

  public void setCompleted(long completed) {
    this.completed = completed;
  }

  @Deprecated
  public void setContext(int context) {
    this.context = context;
  }

  @Deprecated
  public void setFolder(int folder) {
    this.folder = folder;
  }

  public void setRepeat(String repeat) {
    this.repeat = repeat;
  }

  @Deprecated
  public int getContext() {
    return context;
  }

  public long getDueDate() {
    return dueDate;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setTimer(int timer) {
    this.timer = timer;
  }

  /**
   * Used for an error entry. Every other field keeps its default, so id is 0 and dueDateModifier
   * is OPTIONALLY.
   */
  public ToodledoTask(int errorCode, String errorDescription) {
    this.errorCode = errorCode;
    this.errorDescription = errorDescription;
  }

  public void setRepeatFrom(RepeatModifier repeatFrom) {
    this.repeatFrom = repeatFrom;
  }

  public void setMeta(String meta) {
    this.meta = meta;
  }

  public void setDueDate(long dueDate) {
    this.dueDate = dueDate;
  }

  public int getChildren() {
    return children;
  }

  public void setModified(long modified) {
    this.modified = modified;
  }

  public void setStartDate(long startDate) {
    this.startDate = startDate;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public DueDateModifier getDueDateModifier() {
    return dueDateModifier;
  }

  public long getDueTime() {
    return dueTime;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  public void setStatus(ToodledoTaskStatus status) {
    this.status = status;
  }

  public String getSortKey() {
    return sortKey;
  }

  public void setStarred(boolean starred) {
    this.starred = starred;
  }

  public void setDueTime(long dueTime) {
    this.dueTime = dueTime;
  }

  public long getCompleted() {
    return completed;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public void setTimezoneId(String timezoneId) {
    this.timezoneId = timezoneId;
  }

  public void setDeletedTime(long deletedTime) {
    this.deletedTime = deletedTime;
  }

  public void setPriority(ToodledoTaskPriority priority) {
    this.priority = priority;
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }

  public void setNote(String note) {
    this.note = note;
  }

  /**
   * Builds the upload form of the task. Optional fields fall into three groups. id, added,
   * priority, meta and ref are left out when unset. title, tag, note and repeat get a filler value
   * when empty. The date fields and completed are always written.
   */
  public JSONObject toJson(boolean editByFolder) throws JSONException {

    JSONObject jsonObject = new JSONObject();

    // A task without a positive id, such as a new one still at 0, is sent without an id key.
    if (id > 0)
      jsonObject.put("id", id);

    if (!TextUtils.isEmpty(title)) {
      jsonObject.put("title", title);
    } else {
      // An empty or null title is sent as the literal No Title rather than left out.
      jsonObject.put("title", "No Title");
    }

    if (!TextUtils.isEmpty(tag)) {
      jsonObject.put("tag", tag);
    } else {
      jsonObject.put("tag", "");
    }

    // Only one of folder and context is sent; the other field is ignored for this call even if it
    // is set.
    if (editByFolder) {
      jsonObject.put("folder", folder);
    } else {
      jsonObject.put("context", context);
    }

    // parent and order are sent as stored, 0 included.
    jsonObject.put("parent", parent);
    jsonObject.put("order", order);

    // The four date and time fields are always written through ToodledoTimeUtils.toSeconds, even when they are
    // 0.
    jsonObject
        .put("duedate", ToodledoTimeUtils.toSeconds(dueDate));
    jsonObject
        .put("startdate", ToodledoTimeUtils.toSeconds(startDate));

    jsonObject
        .put("duetime", ToodledoTimeUtils.toSeconds(dueTime));
    jsonObject.put("starttime",
        ToodledoTimeUtils.toSeconds(startTime));

    // With a repeat rule, repeatfrom is written only when repeatFrom is set. With no repeat
    // rule, repeat is sent as "" and repeatfrom as 0.
    if (!TextUtils.isEmpty(repeat)) {
      jsonObject.put("repeat", repeat);
      if (repeatFrom != null)
        jsonObject.put("repeatfrom", repeatFrom.getCode());
    } else {
      jsonObject.put("repeat", "");
      jsonObject.put("repeatfrom", 0);
    }

    // With no priority set, the key is omitted.
    if (priority != null)
      jsonObject.put("priority", priority.getCode());

    // Written as a JSON boolean, while the JSON constructor reads star as an int and treats any
    // non-zero value as true.
    jsonObject.put("star", starred);

    // A completion time of 0 or below is sent as 0 without conversion; a positive one goes through
    // toSeconds.
    if (completed > 0) {
      jsonObject.put("completed", ToodledoTimeUtils
          .toSeconds(completed));
    } else
      jsonObject.put("completed", 0);

    // added is omitted when it is 0 or negative, unlike completed, which is sent as 0.
    if (added > 0)
      jsonObject
          .put("added", ToodledoTimeUtils.toSeconds(added));

    if (!TextUtils.isEmpty(note))
      jsonObject.put("note", note);
    else
      jsonObject.put("note", "");

    if (!TextUtils.isEmpty(meta))
      jsonObject.put("meta", meta);

    if (!TextUtils.isEmpty(ref))
      jsonObject.put("ref", ref);

    return jsonObject;
  }

  public long getAdded() {
    return added;
  }

  public ToodledoTask(int id) {
    this.id = id;
    this.idText = "" + id;
  }

  public void setAdded(long added) {
    this.added = added;
  }

  /**
   * isFolder picks which of the two deprecated fields is written, and getFolderOrContextId reads
   * back from the same one. The other field is left as it was.
   */
  public void setFolderOrContext(int folderOrContextId, boolean isFolder) {
    if (isFolder)
      setFolder(folderOrContextId);
    else
      setContext(folderOrContextId);
  }

  public int getFolderOrContextId(boolean isFolder) {
    return isFolder ? getFolder() : getContext();
  }

  /**
   * Parses a server task. id is required, and a missing id throws JSONException; every other key
   * is read only when present, so an absent key keeps the field's default. The codes for
   * duedatemod, repeatfrom, status and priority go through the enums' fromCode, which throws
   * IllegalArgumentException for an unknown code.
   */
  public ToodledoTask(JSONObject json) throws JSONException {

    // The zone is taken before timezoneid is read further down. With timezoneId still null here,
    // getTimezoneId stores and returns the user's zone id, and every shifted date below uses that
    // zone; a later timezoneid key only replaces the stored id.
    TimeZone timeZone = TimeZone.getTimeZone(getTimezoneId());

    setId(json.getInt("id"));

    if (json.has("title"))
      setTitle(json.getString("title"));

    if (json.has("tag"))
      setTag(json.getString("tag"));

    if (json.has("folder"))
      setFolder(json.getInt("folder"));

    if (json.has("context"))
      setContext(json.getInt("context"));

    if (json.has("goal"))
      setGoal(json.getInt("goal"));

    if (json.has("location"))
      setLocation(json.getInt("location"));

    if (json.has("parent"))
      setParent(json.getInt("parent"));

    if (json.has("children"))
      setChildren(json.getInt("children"));

    if (json.has("order"))
      setOrder(json.getInt("order"));

    // Date fields are converted with ToodledoTimeUtils.toMillis and then shifted into timeZone.
    if (json.has("duedate")) {
      setDueDate(TimeUtils.utcToZoneMillis(timeZone, ToodledoTimeUtils
          .toMillis(json.getInt("duedate"))));
    }

    if (json.has("duedatemod")) {
      setDueDateModifier(DueDateModifier.fromCode(json
          .getInt("duedatemod")));
    }

    if (json.has("startdate")) {
      setStartDate(TimeUtils.utcToZoneMillis(timeZone, ToodledoTimeUtils
          .toMillis(json.getInt("startdate"))));
    }

    if (json.has("duetime")) {
      setDueTime(TimeUtils.utcToZoneMillis(timeZone, ToodledoTimeUtils

          .toMillis(json.getInt("duetime"))));
    }

    if (json.has("starttime")) {
      setStartTime(TimeUtils.utcToZoneMillis(timeZone, ToodledoTimeUtils
          .toMillis(json.getInt("starttime"))));
    }

    if (json.has("remind"))
      setRemind(json.getInt("remind"));

    if (json.has("repeatfrom")) {
      setRepeatFrom(RepeatModifier.fromCode(json
          .getInt("repeatfrom")));
    }

    if (json.has("repeat"))
      setRepeat(json.getString("repeat"));

    if (json.has("status")) {
      setStatus(ToodledoTaskStatus.fromCode(json
          .getInt("status")));
    }

    if (json.has("length"))
      setLength(json.getInt("length"));

    if (json.has("priority")) {

      setPriority(ToodledoTaskPriority.fromCode(json
          .getInt("priority")));
    }

    // star arrives as an int; any non-zero value, such as 1, sets starred to true.
    if (json.has("star"))
      setStarred(json.getInt("star") != 0);

    // modified is converted with toMillis but, unlike the date fields, is not shifted into
    // timeZone.
    if (json.has("modified")) {
      setModified(ToodledoTimeUtils.toMillis(json
          .getInt("modified")));
    }

    // completed and added get the same zone shift as the date fields.
    if (json.has("completed"))
      setCompleted(TimeUtils.utcToZoneMillis(timeZone, ToodledoTimeUtils
          .toMillis(json.getInt("completed"))));

    if (json.has("added"))
      setAdded(TimeUtils.utcToZoneMillis(timeZone, ToodledoTimeUtils
          .toMillis(json.getInt("added"))));

    if (json.has("timer"))
      setTimer(json.getInt("timer"));

    if (json.has("note"))
      setNote(json.getString("note"));

    // Overwrites the user default stored while timeZone was computed above. Dates already parsed
    // keep that earlier zone.
    if (json.has("timezoneid"))
      setTimezoneId(json.getString("timezoneid"));

    if (json.has("meta"))
      setMeta(json.getString("meta"));

    if (json.has("ref"))
      setRef(json.getString("ref"));

  }

  public void setSortKey(String sortKey) {
    this.sortKey = sortKey;
  }

  public int getLocalTaskType() {
    return localTaskType;
  }

  public void setLocalTaskType(int localTaskType) {
    this.localTaskType = localTaskType;
  }

  public boolean isLocalChild() {
    return localChild;
  }

  public void setLocalChild(boolean localChild) {
    this.localChild = localChild;
  }

  public String getLocalParentId() {
    return localParentId;
  }

  public void setLocalParentId(String localParentId) {
    this.localParentId = localParentId;
  }
}
