/*
 * Turns model changes into asynchronous events on the shared RxBus. Every notify method except
 * notifyNearbyRangeChanged first stamps the last data-modification time in the application
 * settings, then posts an event that carries entity ids. The task methods also attach the Task
 * objects themselves to the event, so subscribers can read them without looking them up. The
 * nested classes hold string constants for message names and property keys.
 */
package com.quadalix.seltania.svc;

import androidx.annotation.NonNull;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.svc.broadcastevents.list.EventListAdded;
import com.quadalix.seltania.svc.broadcastevents.list.EventListUpdated;
import com.quadalix.seltania.svc.broadcastevents.listgroup.EventListGroupAdded;
import com.quadalix.seltania.svc.broadcastevents.listgroup.EventListGroupDeleted;
import com.quadalix.seltania.svc.broadcastevents.listgroup.EventListGroupUpdated;
import com.quadalix.seltania.svc.broadcastevents.location.EventLocationAdded;
import com.quadalix.seltania.svc.broadcastevents.location.EventLocationDeleted;
import com.quadalix.seltania.svc.broadcastevents.location.EventLocationNearbyRangeChanged;
import com.quadalix.seltania.svc.broadcastevents.location.EventLocationUpdated;
import com.quadalix.seltania.svc.broadcastevents.tag.EventTagAdded;
import com.quadalix.seltania.svc.broadcastevents.tag.EventTagDeleted;
import com.quadalix.seltania.svc.broadcastevents.tag.EventTagUpdated;
import com.quadalix.seltania.svc.broadcastevents.taggroup.EventTagGroupAdded;
import com.quadalix.seltania.svc.broadcastevents.taggroup.EventTagGroupDeleted;
import com.quadalix.seltania.svc.broadcastevents.taggroup.EventTagGroupUpdated;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType.EventTaskUpdateScope;
import com.quadalix.seltania.svc.broadcastevents.task.EventTasksDeleted;
import com.quadalix.seltania.svc.broadcastevents.task.EventTasksUpdated;
import com.quadalix.seltania.v2.utils.RxBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BroadcastManager {
  /**
   * Stores the current wall-clock time in milliseconds. Each caller runs this before building its
   * event, so the timestamp is written before the event is queued.
   */
  public static void recordChangeTime() {
    A2DOApplication.getSettings().setLastDataModTime(System.currentTimeMillis());
  }

  /**
   * A null group does not throw here; the event is posted with a null id. The list and list-group
   * methods all follow this rule.
   */
  public static void notifyListGroupAdded(TaskListGroup group) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventListGroupAdded((group != null) ? group.getId() : null));
  }

  public static void notifyListGroupUpdated(TaskListGroup group) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventListGroupUpdated((group != null) ? group.getId() : null));
  }

  public static void notifyListGroupDeleted(TaskListGroup group) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventListGroupDeleted((group != null) ? group.getId() : null));
  }

  /**
   * Like the list-group methods, a null list yields an event with a null id.
   */
  public static void notifyListAdded(TaskList list) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventListAdded((list != null) ? list.getId() : null));
  }

  public static void notifyListUpdated(TaskList list) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventListUpdated((list != null) ? list.getId() : null));
  }

  /**
   * The property-name list is handed to the event as given, so subscribers can tell which list
   * fields changed rather than treating it as a full update.
   */
  public static void notifyListPropertiesUpdated(TaskList list, List<String> updatedPropertes) {
    recordChangeTime();
    RxBus.instance.postAsync(
        new EventListUpdated((list != null) ? list.getId() : null, updatedPropertes));
  }

  /**
   * Does not call recordChangeTime, so the last-modification time stays unchanged, and the event
   * carries no id.
   */
  public static void notifyNearbyRangeChanged() {
    RxBus.instance.postAsync(new EventLocationNearbyRangeChanged());
  }

  /**
   * Unlike the other tag-group methods, this one tolerates null and posts a null id.
   */
  public static void notifyTagGroupDeleted(TagGroup group) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventTagGroupDeleted((group != null) ? group.getId() : null));
  }

  /**
   * Calls group.getId() without a null check, so a null group throws NullPointerException after
   * the change time is already recorded but before any event is posted.
   */
  public static void notifyTagGroupAdded(TagGroup group) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventTagGroupAdded(group.getId()));
  }

  public static void notifyTagGroupUpdated(TagGroup group) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventTagGroupUpdated(group.getId()));
  }

  /**
   * The posted event carries no id, unlike notifyTagAdded and notifyTagDeleted, which each name
   * one tag.
   */
  public static void notifyTagUpdated(List<Tag> tags) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventTagUpdated());
  }

  /**
   * Dereferences tag directly, so a null tag throws after recordChangeTime has run.
   */
  public static void notifyTagAdded(Tag tag) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventTagAdded(tag.getId()));
  }

  public static void notifyTagDeleted(Tag tag) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventTagDeleted(tag.getId()));
  }

  /**
   * As with tags, this posts a single event without ids.
   */
  public static void notifyLocationUpdated(List<Location> locations) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventLocationUpdated());
  }

  /**
   * A null location throws NullPointerException after the change time is recorded, and no event is
   * posted.
   */
  public static void notifyLocationAdded(Location location) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventLocationAdded(location.getId()));
  }

  public static void notifyLocationDeleted(Location location) {
    recordChangeTime();
    RxBus.instance.postAsync(new EventLocationDeleted(location.getId()));
  }

  /**
   * Builds the id list in the same order as updatedTasks. For example, tasks with ids "a" and "b"
   * give ["a", "b"]. An empty list still records the change time and posts an event with no ids.
   */
  public static void notifyTasksUpdated(
      @NonNull List<Task> updatedTasks, int updateType, EventTaskUpdateScope scope) {
    recordChangeTime();

    ArrayList<String> taskIDs = new ArrayList<>();

    for (Task task : updatedTasks) {
      taskIDs.add(task.getId());
    }

    // The event receives both the ids and the original Task list, so ids and tasks line up index
    // by index.
    AbstractEventTaskType event = new EventTasksUpdated(taskIDs, updateType, scope);
    event.setTasks(updatedTasks);

    RxBus.instance.postAsync(event);
  }

  /**
   * Works like notifyTasksUpdated but has no update type. A single scope value is passed despite
   * the parameter name.
   */
  public static void notifyTasksDeleted(
      @NonNull List<Task> deletedTasks, EventTaskUpdateScope scopes) {
    recordChangeTime();

    ArrayList<String> taskIDs = new ArrayList<>();

    for (Task task : deletedTasks) {
      taskIDs.add(task.getId());
    }

    // Attaching deletedTasks lets subscribers see the removed tasks' data even after they are gone
    // from storage.
    AbstractEventTaskType event = new EventTasksDeleted(taskIDs, scopes);
    event.setTasks(deletedTasks);

    RxBus.instance.postAsync(event);
  }

  /**
   * For callers that only have ids. No Task objects are attached, so subscribers must not rely on
   * the event's tasks here.
   */
  public static void notifyTaskIdsUpdated(
      @NonNull ArrayList<String> taskIDs, int updateType, EventTaskUpdateScope scope) {

    recordChangeTime();

    EventTasksUpdated event = new EventTasksUpdated(taskIDs, updateType, scope);

    RxBus.instance.postAsync(event);
  }

  /**
   * Uses the single-id constructor. The task is attached as a fixed-size one-element list from
   * Arrays.asList, so the event's task list cannot be resized.
   */
  public static void notifyTaskUpdated(
      @NonNull Task task, int updateType, EventTaskUpdateScope scope) {
    recordChangeTime();
    AbstractEventTaskType event = new EventTasksUpdated(task.getId(), updateType, scope);
    event.setTasks(Arrays.asList(task));
    RxBus.instance.postAsync(event);
  }

  /**
   * String message names, each equal to its own constant name, e.g. SYNC_START is "SYNC_START".
   */
  public static final class BroadcastMessages {
    public static final String SYNC_START = "SYNC_START";
    public static final String SYNC_END = "SYNC_END";
    public static final String SYNC_ERROR = "SYNC_ERROR";
    public static final String SYNC_UPDATE = "SYNC_UPDATE";
    public static final String SYNC_STATUS_CHANGED = "SYNC_STATUS_CHANGED";

    public static final String CALS_UPDATED = "CALS_UPDATED";
    public static final String CALS_ADDED = "CALS_ADDED";
    public static final String CALS_REMOVED = "CALS_REMOVED";

    public static final String MESSAGE_CALENDAR_GROUP_UPDATED = "MESSAGE_CALENDAR_GROUP_UPDATED";
    public static final String MESSAGE_CALENDAR_GROUP_ADDED = "MESSAGE_CALENDAR_GROUP_ADDED";
    public static final String MESSAGE_CALENDAR_GROUP_REMOVED = "MESSAGE_CALENDAR_GROUP_REMOVED";
    public static final String TASKS_UPDATED = "TASKS_UPDATED";
    public static final String TASKS_ALERTED = "TASKS_ALERTED";
    public static final String TASKS_ADDED = "TASKS_ADDED";
    public static final String TASKS_REMOVED = "TASKS_REMOVED";
    public static final String TASKS_DONE = "TASKS_DONE";
    public static final String TASKS_RECURRING_DONE = "TASKS_RECURRING_DONE";
    public static final String TASKS_UNDONE = "TASKS_UNDONE";

    public static final String MESSAGE_TAG_GROUP_UPDATED = "MESSAGE_TAG_GROUP_UPDATED";
    public static final String MESSAGE_TAG_GROUP_ADDED = "MESSAGE_TAG_GROUP_ADDED";
    public static final String MESSAGE_TAG_GROUP_REMOVED = "MESSAGE_TAG_GROUP_REMOVED";

    public static final String MESSAGE_TAG_UPDATED = "MESSAGE_TAG_UPDATED";
    public static final String MESSAGE_TAG_ADDED = "MESSAGE_TAG_ADDED";
    public static final String MESSAGE_TAG_REMOVED = "MESSAGE_TAG_REMOVED";

    public static final String MESSAGE_LOCATION_UPDATED = "MESSAGE_LOCATION_UPDATED";
    public static final String MESSAGE_LOCATION_ADDED = "MESSAGE_LOCATION_ADDED";
    public static final String MESSAGE_LOCATION_REMOVED = "MESSAGE_LOCATION_REMOVED";
    public static final String MESSAGE_PROJECT_VIEW_DID_SHOW = "MESSAGE_PROJECT_VIEW_DID_SHOW";
    public static final String MESSAGE_PROJECT_VIEW_DID_HIDE = "MESSAGE_PROJECT_VIEW_DID_HIDE";
  }

  public static final class TagGroupEventProperties {
    public static final String NAME_PROPERTY = "MESSAGE_NAME";
    public static final String ID_PROPERTY = "MESSAGE_ID";
  }

  public static final class ListGroupEventProperties {
    public static final String NAME_PROPERTY = "MESSAGE_NAME";
    public static final String ID_PROPERTY = "MESSAGE_ID";
  }

  public static final class ListEventProperties {
    public static final String NAME_PROPERTY = "MESSAGE_NAME";
    public static final String ID_PROPERTY = "MESSAGE_ID";
  }

  public static final class TodoEvents {
    /**
     * A single action string shared by every message; the kind of message is told apart by the
     * NAME_PROPERTY value rather than by the action.
     */
    public static final String BROADCAST_ACTION = "com.quadalix.seltania.MESSAGE";
  }

  public static final class TodoEventProperties {
    public static final String NAME_PROPERTY = "MESSAGE_NAME";
    public static final String ID_PROPERTY = "MESSAGE_ID";
    /**
     * The extra key alongside name and id, used for naming which task property changed.
     */
    public static final String TASK_PROPERTY_UPDATED = "TASK_PROPERTY_UPDATED";
  }
}
