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

    public void setEnabled(boolean enabled);

    /**
     * Creates a session with "-" as device id and name and "Android" as client; createSessionFull
     * passes them.
     */
    public Session createSession(String appId, String userId, String password, String appToken);

    /**
     * Creates a session, additionally passing the app version, OS and device.
     */
    public Session createSessionFull(String userId, String password, String appId, String appToken, String version, String device, String os);

    public boolean isSessionValid(Session session);

    /**
     * Creates a Toodledo account and returns its user id.
     */
    public String createAccount(String appId, String appToken, String email, String password);

    /**
     * Looks up the user id of the account with this email and password.
     */
    public String lookupAccount(String appId, String appToken, String email, String password);

    /**
     * Returns information about authorized user account.
     */
    public ToodledoAccountInfo getAccountInfo(Session session);

    /**
     * Retrieves tasks for authorized user account.
     */
    public GetTasksResponse getTasks(Session session);

    /**
     * Retrieves the tasks deleted after the given time.
     */
    public List<ToodledoTask> getDeletedTasks(Session session, long deletedAfter);

    /**
     * Retrieves the task with the specified ID, with the optional fields named in "fields".
     */
    public ToodledoTask getTask(Session session, int id, String... fields);

    /**
     * Retrieves deleted objects, along with the date/time that they were deleted.
     */
    public List<DeletedToodledoObject> getDeletedObjects(Session session, long after);

    public ToodledoTask addTask(Session session, ToodledoTask toodledoTask, boolean useFolders);

    public ToodledoTask editTask(Session session, ToodledoTask toodledoTask, boolean useFolders);

    /**
     * Deletes several tasks in one request and returns the deleted tasks the server reports.
     */
    public List<ToodledoTask> deleteTasks(Session session, List<ToodledoTask> toodledoTasks);

    /**
     * Adds several tasks in one request.
     */
    public List<ToodledoTask> addTasks(Session session, List<ToodledoTask> toodledoTasks, boolean useFolders);

    /**
     * Edits several tasks in one request.
     */
    public List<ToodledoTask> editTasks(Session session, List<ToodledoTask> toodledoTasks, boolean useFolders);

    /**
     * Lists are folders when isFolder is true, else contexts.
     */
    public List<? extends AbstractToodledoList> getLists(Session session, boolean isFolder);

    public AbstractToodledoList addList(Session session, AbstractToodledoList toodledoList, boolean isFolder);

    public AbstractToodledoList addListNamed(Session session, String listName, boolean isPrivate, boolean isFolder);

    public void editList(Session session, AbstractToodledoList toodledoList, boolean isFolder);

    public void editListFields(Session session, int listId, String name, Boolean archived, Boolean isPrivate, boolean isFolder);

    public void deleteLists(Session session, boolean isFolder, int... listIds);

    public List<ToodledoFolder> getFolders(Session session);

    public ToodledoFolder addFolder(Session session, ToodledoFolder folder);

    public ToodledoFolder addFolderNamed(Session session, String name, boolean isPrivate);

    public void editFolder(Session session, ToodledoFolder folder);

    public void editFolderFields(Session session, int folderId, String name, Boolean archived, Boolean isPrivate);

    public void deleteFolders(Session session, int... ids);

    public List<ToodledoContext> getContexts(Session session);

    public ToodledoContext addContext(Session session, ToodledoContext toodledoContext);

    public ToodledoContext addContextNamed(Session session, String name);

    public void editContext(Session session, ToodledoContext toodledoContext);

    public void renameContext(Session session, int id, String name);

    public void deleteContexts(Session session, int... contextIds);

    public List<ToodledoLocation> getLocations(Session session);

    public ToodledoLocation addLocation(Session session, String name, String description, double latitude, double longitude);

    public void editLocation(Session session, int locationId, String name, String description, Double latitude, Double longitude);

    public void deleteLocation(Session session, ToodledoLocation location);

    public void deleteLocations(Session session, int... locationIds);

    public List<ToodledoGoal> getGoals(Session session);

    public void editGoal(Session session, int goalId, String name, Integer contributes, Integer level, Boolean archived);

    public void deleteGoal(Session session, ToodledoGoal goal);

    public void deleteGoals(Session session, int... goalIds);

    public List<ToodledoNotebook> getNotebooks(Session session);

    public ToodledoNotebook getNotebook(Session session, int notebookId);

    public List<ToodledoNotebook> queryNotebooks(Session session, Long before, Long after, Integer comp, Integer num);

    public List<ToodledoNotebook> findNotebooks(Session session, String... titles);

    public ToodledoNotebook addNotebook(Session session, String title, Boolean privateNotebook, Integer folderId, Long added, String text);

    public List<ToodledoNotebook> addNotebooks(Session session, ToodledoNotebook... notebooks);

    public void editNotebook(Session session, ToodledoNotebook notebook, String... fields);

    public void renameNotebook(Session session, int notebookId, String title);

    public void deleteNotebook(Session session, ToodledoNotebook notebook);

    public void deleteNotebooks(Session session, int... notebookIds);

    /**
     * Retrieves tasks matching the given filters; a null filter is left out.
     */
    public GetTasksResponse query(Session session, Long modBefore, Long modAfter, Boolean completed, Integer start, Integer num, String... fields);

    public void setItemOrder(Session session, String type, int id, int order);

    /**
     * Sets the number of API calls made back to 0.
     */
    public void resetCallCount();

    /**
     * The number of API calls made since the last resetCallCount.
     */
    int getCallCount();

}
