package com.quadalix.seltania.sync.toodledo.v2;

import com.quadalix.seltania.sync.toodledo.v2.action.task.GetTasksResponse;
import com.quadalix.seltania.sync.toodledo.v2.model.AbstractToodledoList;
import com.quadalix.seltania.sync.toodledo.v2.model.DeletedToodledoObject;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoAccountInfo;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoContext;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoFolder;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoGoal;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoLocation;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoNotebook;
import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import java.util.List;

/**
 * Operations against the Toodledo v2 API. Every call except session creation and signature
 * computation takes a Session. The account and token requests in this package pass a null session
 * to Request because they run before any session exists.
 */
public interface Toodledo2Api {

    public void setDebugMode(boolean debugMode);

    /**
     * Creates a session from email and password only. createDeviceSession also reports the app
     * version, OS and device.
     */
    public Session createSession(String appId, String appToken, String email, String password);

    /**
     * Creates a session, additionally passing the app version, OS and device.
     */
    public Session createDeviceSession(String appId, String appToken, String email, String password, String version, String os, String device);

    public boolean isSessionValid(Session session);

    /**
     * Takes the user id, where computeSignature takes the email. The token request in this package
     * signs userId followed by appToken. The account lookup and create requests sign email
     * followed by appToken. Keep that concatenation order, or the signature no longer matches.
     */
    public String computeUserSignature(String userId, String appId, String appToken, String password);

    public String computeSignature(String appId, String appToken, String email, String password);
    /**
     * Returns information about authorized user account.
     */
    public ToodledoAccountInfo getAccountInfo(Session session);

    /**
     * Retrieves tasks for authorized user account.
     */
    public GetTasksResponse getAllTasks(Session session);

    /**
     * Retrieves tasks modified since the given time.
     * @param since the time to retrieve changes from
     */
    public List<ToodledoTask> getTasksSince(Session session, long since);

    /**
     * Retrieves the fields provided in the "fields" parameter for task with the specified ID.
     * @param id
     * @param fields
     */
    public ToodledoTask getTaskFields(Session session, int id, String... fields);

    /**
     * Retrieves deleted objects, along with the date/time that they were deleted.
     * @param after
     */
    public List<DeletedToodledoObject> getDeletedObjects(Session session, long after);

    /**
     * Add a single task
     * @param toodledoTask
     * @param returnTags
     */
    public ToodledoTask addTask(Session session, ToodledoTask toodledoTask, boolean returnTags);

    /**
     * Updates a single task
     * @param toodledoTask
     * @param returnTags
     */
    public ToodledoTask updateTask(Session session, ToodledoTask toodledoTask, boolean returnTags);

    /**
     * Add several tasks at once
     * @param toodledoTasks
     */
    public List<ToodledoTask> addTasks(Session session, List<ToodledoTask> toodledoTasks);

    /**
     * Add multiple tasks per call
     * @param returnTags
     * @param toodledoTasks
     */
    public List<ToodledoTask> addTasksBatch(Session session, List<ToodledoTask> toodledoTasks, boolean returnTags);

    /**
     * Edit multiple tasks in a single request
     * @param toodledoTasks
     * @param returnTags whether the tags of each task should be returned
     */
    public List<ToodledoTask> updateTasks(Session session, List<ToodledoTask> toodledoTasks, boolean returnTags);

    /**
     * Add a list of notebooks
     * @param notebooks
     * @return the created notebooks
     */
    public List<ToodledoNotebook> addNotebooks(Session session, ToodledoNotebook... notebooks);

    /**
     * Add a list of Notebooks by name
     * @param names
     */
    public List<ToodledoNotebook> addNotebooksNamed(Session session, String... names);

    /**
     * Marks tasks as completed or not completed
     * @param session
     * @param completed
     * @param completedIds
     */
    public void setTasksCompleted(Session session, boolean completed, int... completedIds);

    /**
     * Delete tasks
     * @param session
     * @param ids
     */
    public void deleteTasks(Session session, int... ids);

    /**
     * Updates a list's meta-information
     * @param toodledoList
     * @param offset
     */
    public AbstractToodledoList updateList(Session session, AbstractToodledoList toodledoList, boolean offset);

    /**
     * Deletes a list
     * @param session
     * @param toodledoList
     * @param offset
     */
    public void deleteList(Session session, AbstractToodledoList toodledoList, boolean offset);

    /**
     * Retrieves information on a list (folder,context,goal,location).
     * @param session
     * @param listType
     * @param after
     * @param includeArchived
     */
    public AbstractToodledoList fetchList(Session session, String listType, boolean after, boolean includeArchived);

    /**
     * Get all lists
     * @param session
     * @param includeArchived
     */
    public List<? extends AbstractToodledoList> getLists(Session session, boolean includeArchived);

    /**
     * Retrieves the folders of the authorized user account.
     * @param session
     */
    public List<ToodledoFolder> getFolders(Session session);

    /**
     * Add a folder
     * @param session
     * @param folder
     */
    public ToodledoFolder addFolder(Session session, ToodledoFolder folder);

    /**
     * Update a folder
     * @param session
     * @param folder
     */
    public void updateFolder(Session session, ToodledoFolder folder);

    /**
     * Rename a Folder
     * @param session
     * @param id
     * @param name
     */
    public void renameFolder(Session session, int id, String name);

    /**
     * Delete Folders
     * @param session
     * @param ids
     */
    public void deleteFolders(Session session, int... ids);

    /**
     * Retrieves the contexts of the authorized user account.
     * @param session
     */
    public List<ToodledoContext> getContexts(Session session);

    /**
     * Save a single context
     * @param session
     * @param toodledoContext
     */
    public void updateContext(Session session, ToodledoContext toodledoContext);

    /**
     * Edit Context
     * @param session
     * @param toodledoContext
     */
    public ToodledoContext editContext(Session session, ToodledoContext toodledoContext);

    /**
     * Creates a context with the given name.
     * @param session
     * @param names The name of a Context
     */
    public ToodledoContext createContext(Session session, String names);

    /**
     * Delete Contexts
     * @param session
     * @param contextIds
     */
    public void deleteContexts(Session session, int... contextIds);

    /**
     * Creates a folder
     * @param session
     * @param title The title of a folder (name)
     * @param privateFolder whether the folder is private
     */
    public ToodledoFolder createFolder(Session session, String title, boolean privateFolder);

    /**
     * Retrieves the locations of the authorized user account.
     * @param session
     */
    public List<ToodledoLocation> getLocations(Session session);

    /**
     * Creates a location.
     * @param session
     * @param address
     * @param city
     * @param latitude
     * @param longitude
     */
    public ToodledoLocation createLocation(Session session, String address, String city, double latitude, double longitude);

    /**
     * update a location by passing in a location ID and the updated information about the object.
     * @param session
     * @param location
     */
    public void updateLocation(Session session, ToodledoLocation location);

    /**
     * delete one or more locations by passing in one or more locations IDs.
     * @param session
     * @param locationIds
     */
    public void deleteLocations(Session session, int... locationIds);

    /**
     * Retrieves the goals of the authorized user account.
     * @param session
     */
    public List<ToodledoGoal> getGoals(Session session);

    /**
     * Updates a goal
     * @param session
     * @param goal
     */
    public void updateGoal(Session session, ToodledoGoal goal);

    /**
     * delete one or more goals by passing one or more goal IDs.
     * @param session
     * @param goalIds
     */
    public void deleteGoals(Session session, int... goalIds);

    /**
     * Retrieves a list of Notebooks for the authenticated Toodledo account.
     * @param session
     */
    public List<ToodledoNotebook> getNotebooks(Session session);

    /**
     * Gets a Notebook (notes) from the server
     * @param session
     * @param notebookId The note ID of the notes you're trying to retrieve
     */
    public ToodledoNotebook getNotebook(Session session, int notebookId);

    /**
     * Creates a Notebook (note)
     * @param session
     * @param title
     * @param privateNotebook
     * @param folderId
     * @param added
     * @param text
     */
    public ToodledoNotebook createNotebook(Session session, String title, Boolean privateNotebook, Integer folderId, Long added, String text);

    /**
     * Retrieves a filtered list of Notebooks.
     * @param session
     * @param after
     * @param deleted
     * @param pos
     * @param num
     */
    public List<ToodledoNotebook> getNotebooksFiltered(Session session, Long after, Long deleted, Integer pos, Integer num);

    /**
     * Edits a Notebook (note)
     * @param session
     * @param notebook the Notebook with updated fields
     */
    public void updateNotebook(Session session, ToodledoNotebook notebook);

    /**
     * Edits certain fields of a Notebook (notes)
     * @param session
     * @param notebook The Toodledo Notebook with full or partial information
     * @param fields
     */
    public void updateNotebookFields(Session session, ToodledoNotebook notebook, String... fields);

    /**
     * set the name of a notebook.
     * @param session
     * @param notebookID
     * @param notebookName
     */
    public void setNotebookName(Session session, int notebookID, String notebookName);

    /**
     * Retrieves tasks matching the given filters.
     * @param session
     * @param pos
     * @param num
     * @param modifiedAfter
     * @param completedAfter
     * @param showCompleted
     * @param fields
     */
    public GetTasksResponse getTasksFiltered(Session session, Long pos, Long num, Boolean modifiedAfter, Integer completedAfter, Integer showCompleted, String... fields);

    /**
     * Executes sort on tasks.
     * @param session
     * @param oldIds IDs of tasks that will be sorted
     * @param by
     * @param pivot
     */
    public void setTaskSort(Session session, String oldIds, int by, int pivot);

    /**
     * Sets the location of a task.
     * @param session
     * @param taskId ID of the task to relate the location to
     * @param taskLatitude
     * @param taskLongitude
     * @param addedAddress
     * @param addedContext
     */
    public void setTaskLocation(Session session, int taskId, String taskLatitude, String taskLongitude, Double addedAddress, Double addedContext);

    /**
     * Set priority for a single task
     * @param session
     * @param taskId The ID of the task to be updated.
     * @param taskPriorityLabel
     * @param value
     * @param pinTaskOrder
     * @param asString
     */
    public void setTaskPriority(Session session, int taskId, String taskPriorityLabel, Integer value, Integer pinTaskOrder, Boolean asString);

    /**
     * Set task flags
     * @param session
     * @param taskIds
     * @param taskFlagLabel
     * @param flagStatus
     * @param flagType
     */
    public void setTaskFlags(Session session, int taskIds, String taskFlagLabel, Boolean flagStatus, Boolean flagType);

    /**
     * Set task flags including updated version
     * @param session
     * @param taskIds
     * @param taskFlagLabel
     * @param flagStatus
     * @param flagType
     * @param returnVersion
     */
    public void setTaskFlagsSync(Session session, int taskIds, String taskFlagLabel, Boolean flagStatus, Boolean flagType, boolean returnVersion);

    public void reset();

    int getVersion();

}
