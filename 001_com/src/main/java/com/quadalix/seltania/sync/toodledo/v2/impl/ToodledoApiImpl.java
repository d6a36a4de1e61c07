/*
 * Implements the Toodledo2Api interface by wrapping each operation in a request object from the
 * action packages, executing it and unwrapping the useful part of its response. Each method that
 * sends a request adds one to callCount for that request before executing it, so a request that
 * throws is still counted. Batch methods such as addTasks, editTasks and deleteTasks send the
 * whole list in one counted request, while deleteContexts and deleteFolders send and count one
 * request per id. The list methods take an isFolder flag and route to the folder or context
 * variant, so callers can handle both through AbstractToodledoList. A Session from createSession
 * or createSessionFull is passed into the later calls that need it.
 */
package com.quadalix.seltania.sync.toodledo.v2.impl;

import com.quadalix.seltania.sync.toodledo.v2.Toodledo2Api;
import com.quadalix.seltania.sync.toodledo.v2.action.account.AccountInfoRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.account.AccountInfoResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.auth.AccountCreateRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.auth.AccountCreateResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.auth.AccountLookupRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.auth.AccountLookupResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.auth.NewSessionRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.auth.NewSessionResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.auth.SessionValidationRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.context.AddContextRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.context.AddContextResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.context.DeleteContextRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.context.EditContextRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.context.GetContextsRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.context.GetContextsResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.folder.AddFolderRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.folder.AddFolderResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.folder.DeleteFolderRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.folder.EditFolderRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.folder.GetFoldersRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.folder.GetFoldersResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.task.AddTaskRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.AddTaskResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.task.AddTasksRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.AddTasksResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.task.DeleteTasksRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.DeleteTasksResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.task.EditTaskRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.EditTaskResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.task.EditTasksRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.EditTasksResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.task.GetDeletedTasksRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.GetDeletedTasksResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.task.GetTaskRequest;
import com.quadalix.seltania.sync.toodledo.v2.action.task.GetTaskResponse;
import com.quadalix.seltania.sync.toodledo.v2.action.task.GetTasksRequest;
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
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import java.util.List;

public class ToodledoApiImpl implements Toodledo2Api {
    // number of API calls made since the last reset
    private int callCount = 0;
    private boolean enabled = true;

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void resetCallCount() {
        // Only the counter is cleared, so a caller can measure traffic per period by reading
        // getCallCount and then resetting.
        callCount = 0;
    }

    @Override
    public String createAccount(String appId, String appToken, String email, String password) {
        // Counted before the request runs, so an account creation that throws still adds one; only
        // the user id is taken from the response.
        callCount++;
        AccountCreateRequest request = new AccountCreateRequest(appId, appToken, email, password);
        AccountCreateResponse response = request.execute();
        return response.getUserId();
    }

    @Override
    public List<ToodledoGoal> getGoals(Session session) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public List<ToodledoLocation> getLocations(Session session) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    /**
     * This adds 1 to the call count per invocation, inside query. A count of 4 after three
     * getTasks calls and one other call is expected.
     */
    @Override
    public GetTasksResponse getTasks(Session session) {
        // Passes modAfter 0 and leaves the other filters null. Unlike most getters here, it
        // returns the whole GetTasksResponse rather than a list taken from it.
        return query(session, null, 0L, null, null, null);
    }

    @Override
    @Deprecated
    public List<ToodledoFolder> getFolders(Session session) {
        // Still used by getLists for folders, so a getLists call with isFolder true counts here as
        // one call.
        callCount++;

        final GetFoldersRequest getFoldersRequest = new GetFoldersRequest(session);
        final GetFoldersResponse getFoldersResponse = getFoldersRequest.execute();
        return getFoldersResponse.getFolders();
    }

    @Override
    @Deprecated
    public List<ToodledoContext> getContexts(Session session) {
        // Reached from getLists when isFolder is false; it counts one call and returns the list
        // held by the response.
        callCount++;

        final GetContextsRequest getContextsRequest = new GetContextsRequest(session);
        final GetContextsResponse getContextsResponse = getContextsRequest.execute();
        return getContextsResponse.getContexts();
    }

    @Override
    public int getCallCount() {
        // The total covers every request since construction or the last resetCallCount, including
        // requests that threw.
        return callCount;
    }

    @Override
    public boolean isSessionValid(Session session) {
        // ToodledoException is rethrown from a method with no throws clause, so it must be
        // unchecked. True means only that execute returned without throwing; the response itself
        // is not read.
        try {
            callCount++;
            SessionValidationRequest sessionValidationRequest = new SessionValidationRequest(session);
            sessionValidationRequest.execute();
            return true;
        } catch (ToodledoException e) {
            // Only error code 2 is taken as an invalid session and turned into false; any other
            // code propagates, so a caller still sees failures that are not about the session.
            if (e.getErrorCode() != 2)
                throw e;
            return false;
        }
    }

    @Override
    public Session createSession(String appId, String userId, String pass, String token) {
        // createSession takes appId first, but createSessionFull wants userId, password, appId,
        // appToken, so the arguments are reordered here. Version and device are fixed to "-" and
        // os to "Android".
        return createSessionFull(userId, pass, appId, token, "-","-", "Android");
    }

    @Override
    public void deleteGoals(Session session, int... goalIds) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public void deleteLocations(Session session, int... locationsIds) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public Session createSessionFull(String userId, String password, String appId, String appToken, String version, String device, String os) {
        callCount++;
        // NewSessionRequest takes os before device, which is the reverse of this method's
        // parameter order. Keep the swap when editing, or the two values are sent in each
        // other's place.
        final NewSessionRequest newSessionRequest = new NewSessionRequest(userId, password, appId, appToken, version, os, device);
        // One call is counted per session request; the Session object comes from the response.
        final NewSessionResponse newSessionResponse = newSessionRequest.execute();
        return newSessionResponse.getSession();
    }

    @Override
    @Deprecated
    public void deleteContexts(Session session, int... ids) {
        // Sends one DeleteContextRequest per id, counting each before it runs. An empty ids array
        // sends nothing and leaves the count unchanged. Ids {4, 9} give two requests and a count
        // two higher. If a request throws, the loop stops: earlier ids were already sent, the
        // failing one is counted and later ones are never sent. Unlike deleteFolders, no id is
        // filtered out here.
        for (int id : ids) {
            callCount++;
            new DeleteContextRequest(session, id).execute();
        }
    }

    @Override
    public String lookupAccount(String appId, String appToken, String email, String password) {
        callCount++;
        // Same shape as createAccount but builds an AccountLookupRequest; only the user id from
        // the response is returned.
        final AccountLookupRequest accountLookupRequest = new AccountLookupRequest(appId, appToken, email, password);
        final AccountLookupResponse accountLookupResponse = accountLookupRequest.execute();
        return accountLookupResponse.getUserId();
    }

    @Override
    public ToodledoAccountInfo getAccountInfo(Session session) {
        // One counted request; the account info object is taken from the response.
        callCount++;
        final AccountInfoRequest accountInfoRequest = new AccountInfoRequest(session);
        final AccountInfoResponse accountInfoResponse = accountInfoRequest.execute();
        return accountInfoResponse.getAccountInfo();
    }

    @Override
    public List<ToodledoNotebook> getNotebooks(Session session) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public List<? extends AbstractToodledoList> getLists(Session session, boolean isFolder) {
        // Both branches go to the deprecated single-type getters, which each count one call.
        if (isFolder)
            return getFolders(session);
        else
            return getContexts(session);
    }

    @Override
    public AbstractToodledoList addList(Session session, AbstractToodledoList list, boolean isFolder) {
        // The cast happens while the arguments are evaluated, before addFolder or addContext runs.
        // A list whose type does not match the flag throws ClassCastException and adds nothing to
        // the count.
        if (isFolder)
            return addFolder(session, (ToodledoFolder) list);
        else
            return addContext(session, (ToodledoContext) list);
    }

    @Override
    public AbstractToodledoList addListNamed(Session session, String listName, boolean isPrivate, boolean isFolder) {
        // isPrivate reaches only the folder path; addContextNamed takes a name alone, so the flag
        // has no effect for contexts.
        if (isFolder)
            return addFolderNamed(session, listName, isPrivate);
        else
            return addContextNamed(session, listName);
    }

    @Override
    @Deprecated
    public ToodledoFolder addFolder(Session session, ToodledoFolder folder) {
        callCount++;
        final AddFolderRequest addFolderRequest = new AddFolderRequest(session, folder);
        final AddFolderResponse addFolderResponse = addFolderRequest.execute();
        return addFolderResponse.getFolder();
    }

    @Override
    public void deleteLists(Session session, boolean isFolder, int... listIds) {
        // The varargs array is forwarded unchanged. The folder path skips non-positive ids, while
        // the context path sends every id it is given.
        if (isFolder)
            deleteFolders(session, listIds);
        else
            deleteContexts(session, listIds);
    }

    @Override
    @Deprecated
    public void deleteFolders(Session session, int... folderIds) {
        for (int id : folderIds) {
            // Ids of zero or below are skipped and not counted. For ids {3, 0, -1, 7}, two
            // DeleteFolderRequests are sent and the count rises by two.
            if (id > 0) {
                callCount++;
                new DeleteFolderRequest(session, id).execute();
            }
        }
    }

    @Override
    public void editList(Session session, AbstractToodledoList list, boolean isFolders) {
        // Same cast rule as addList: a mismatch between flag and object type throws
        // ClassCastException before any request is counted.
        if (isFolders)
            editFolder(session, (ToodledoFolder) list);
        else
            editContext(session, (ToodledoContext) list);
    }

    @Override
    @Deprecated
    public void editContext(Session session, ToodledoContext context) {
        callCount++;
        // The whole context object goes into the request; nothing from the response is returned.
        new EditContextRequest(session, context).execute();
    }

    /**
     * For contexts only the name is applied. The archived and isPrivate values are dropped without
     * any effect.
     */
    @Override
    public void editListFields(Session session, int listId, String name, Boolean archived, Boolean isPrivate, boolean isFolder) {
        if (isFolder)
            editFolderFields(session, listId, name, archived, isPrivate);
        else
            renameContext(session, listId, name);
    }

    @Override
    @Deprecated
    public void renameContext(Session session, int id, String name) {
        callCount++;
        // Uses the id-and-name constructor of EditContextRequest, so the caller does not need a
        // full ToodledoContext.
        new EditContextRequest(session, id, name).execute();
    }

    @Override
    @Deprecated
    public ToodledoFolder addFolderNamed(Session session, String name, boolean isPrivate) {
        callCount++;
        // Builds the folder from the name and privacy flag instead of a folder object; the folder
        // returned is the one held by the response.
        final AddFolderRequest addFolderRequest = new AddFolderRequest(session, name, isPrivate);
        final AddFolderResponse addFolderResponse = addFolderRequest.execute();
        return addFolderResponse.getFolder();
    }

    /**
     * All tasks go in one request and count as one call. useFolders is passed through to the
     * request.
     */
    @Override
    public List<ToodledoTask> addTasks(Session session, List<ToodledoTask> tasks, boolean useFolders) {
        callCount++;
        final AddTasksRequest addTasksRequest = new AddTasksRequest(session, tasks, useFolders);
        final AddTasksResponse addTasksResponse = addTasksRequest.execute();
        // The returned list comes from the response, not from the tasks passed in.
        return addTasksResponse.getTasks();
    }

    @Override
    @Deprecated
    public void editFolder(Session session, ToodledoFolder folder) {
        callCount++;
        // Sends the full folder object and returns nothing from the response.
        new EditFolderRequest(session, folder).execute();
    }


    @Override
    public ToodledoTask editTask(Session session, ToodledoTask task, boolean useFolders) {
        callCount++;
        // Single-task version of editTasks; useFolders is passed through, and the task returned is
        // the one from the response.
        final EditTaskRequest editTaskRequest = new EditTaskRequest(session, task, useFolders);
        final EditTaskResponse editTaskResponse = editTaskRequest.execute();
        return editTaskResponse.getTask();
    }

    @Override
    @Deprecated
    public void editFolderFields(Session session, int folderId, String name, Boolean archived, Boolean isPrivate) {
        callCount++;
        // archived and isPrivate are boxed and go to the request unchanged, null included, along
        // with the id and name.
        new EditFolderRequest(session, folderId, name, archived, isPrivate).execute();
    }


    @Override
    public List<ToodledoTask> getDeletedTasks(Session session, long deletedAfter) {
        callCount++;
        // deletedAfter is a primitive long, so a value must always be given; it is passed to the
        // request as is.
        final GetDeletedTasksRequest getDeletedTasksRequest = new GetDeletedTasksRequest(session, deletedAfter);
        final GetDeletedTasksResponse getDeletedTasksResponse = getDeletedTasksRequest.execute();
        return getDeletedTasksResponse.getTasks();
    }

    @Override
    @Deprecated
    public ToodledoContext addContextNamed(Session session, String name) {
        callCount++;
        // Same request class as addContext, but built from a name only; the context comes from the
        // response.
        final AddContextRequest addContextRequest = new AddContextRequest(session, name);
        final AddContextResponse addContextResponse = addContextRequest.execute();
        return addContextResponse.getContext();
    }

    @Override
    @Deprecated
    public ToodledoContext addContext(Session session, ToodledoContext context) {
        callCount++;
        // Sends a full ToodledoContext through the other AddContextRequest constructor and returns
        // the context from the response.
        final AddContextRequest addContextRequest = new AddContextRequest(session, context);
        final AddContextResponse addContextResponse = addContextRequest.execute();
        return addContextResponse.getContext();
    }

    @Override
    public void deleteNotebooks(Session session, int... notebooksIds) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public void setItemOrder(Session session, String type, int id, int ord) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public void deleteGoal(Session session, ToodledoGoal goal) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public void editGoal(Session session, int goalId, String name, Integer contributes, Integer level, Boolean archived) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public ToodledoLocation addLocation(Session session, String name, String description, double lat, double lon) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public void deleteLocation(Session session, ToodledoLocation location) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public void editLocation(Session session, int locationId, String name, String description, Double lat, Double lon) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    /**
     * modBefore, modAfter, completed, start and num are boxed so that any of them can be null.
     * fields is varargs, so leaving it out sends an empty array.
     */
    @Override
    public GetTasksResponse query(Session session, Long modBefore, Long modAfter, Boolean completed, Integer start, Integer num, String... fields) {
        callCount++;
        // Every filter and field name reaches GetTasksRequest unchanged. getTasks relies on this
        // method for both the request and its count.
        final GetTasksRequest getTasksRequest = new GetTasksRequest(session, modBefore, modAfter, completed, start, num, fields);
        return getTasksRequest.execute();
    }

    @Override
    public ToodledoTask getTask(Session session, int taskId, String... fields) {
        callCount++;
        // fields is varargs, so leaving it out passes an empty array. One call is counted and the
        // task is taken from the response.
        final GetTaskRequest getTaskRequest = new GetTaskRequest(session, taskId , fields);
        return getTaskRequest.execute().getTask();
    }

    @Override
    public List<ToodledoTask> deleteTasks(Session session, List<ToodledoTask> tasks) {
        callCount++;
        // The whole list goes in one request and counts as one call, whatever its size; the list
        // returned comes from the response.
        final DeleteTasksRequest deleteTasksRequest = new DeleteTasksRequest(session, tasks);
        final DeleteTasksResponse deleteTasksResponse = deleteTasksRequest.execute();
        return deleteTasksResponse.getTasks();
    }

    @Override
    public ToodledoTask addTask(Session session, ToodledoTask task, boolean useFolders) {
        callCount++;
        // Single-task version of addTasks; useFolders is passed through to the request.
        final AddTaskRequest addTaskRequest = new AddTaskRequest(session, task, useFolders);
        final AddTaskResponse addTaskResponse = addTaskRequest.execute();
        return addTaskResponse.getTask();
    }

    @Override
    public List<ToodledoTask> editTasks(Session session, List<ToodledoTask> tasks, boolean useFolders) {
        callCount++;
        // Batch version of editTask: all tasks go in one request that counts as one call, and the
        // list returned comes from the response.
        final EditTasksRequest editTasksRequest = new EditTasksRequest(session, tasks, useFolders);
        final EditTasksResponse editTasksResponse = editTasksRequest.execute();
        return editTasksResponse.getTasks();
    }

    @Override
    public List<ToodledoNotebook> queryNotebooks(Session session, Long before, Long after, Integer comp, Integer num) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public ToodledoNotebook getNotebook(Session session, int notebookId) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public ToodledoNotebook addNotebook(Session session, String title, Boolean privateNotebook, Integer folderId, Long added, String text) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public List<ToodledoNotebook> findNotebooks(Session session, String... titles) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public List<ToodledoNotebook> addNotebooks(Session session, ToodledoNotebook... notebooks) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public void deleteNotebook(Session session, ToodledoNotebook notebook) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public void editNotebook(Session session, ToodledoNotebook notebook, String... fields) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public void renameNotebook(Session session, int notebookId, String title) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public List<DeletedToodledoObject> getDeletedObjects(Session session, long deletedAfter) {
        callCount++;
        throw new UnsupportedOperationException("Not implemented yet.");
    }
}
