/*
 * Builds the batch edit request. getPath serializes every task in list order with one useFolders
 * setting and passes the array to putParam as "tasks". The URL it returns has no query.
 * EditTasksResponse parses the reply.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTasksRequest extends Request<EditTasksResponse> {
    
    /**
     * The constructor replaces this empty list with the caller's list, so the field only stays
     * empty if the constructor is bypassed.
     */
    private List<ToodledoTask> tasks = new ArrayList<ToodledoTask>();
    private boolean useFolders;
    
    public EditTasksRequest(Session session, List<ToodledoTask> tasks, boolean useFolders) {
        super(session);
        this.tasks = tasks;
        this.useFolders = useFolders;
    }
    
    @Override
    protected Response parseResponse(Object data) {
        return new EditTasksResponse((JSONArray) data);
    }
    
    /**
     * Returns the same list the caller passed in. Changes made to it before getPath runs change
     * what is sent.
     */
    public List<ToodledoTask> getTasks() { return(tasks); }
    
    @Override
    protected String getPath() {
        try {
            JSONArray jsonArray = new JSONArray();
            
            for (ToodledoTask t : tasks) {
                JSONObject json = t.toJson(this.useFolders);
                jsonArray.put(json);
            }
            
            // Each call to getPath serializes the list again and calls putParam once more with the
            // new array text.
            putParam("tasks", jsonArray.toString());
            
            return "https://api.toodledo.com/2/tasks/edit.php";
        } catch (JSONException e) {
            throw new ToodledoException(e);
        }
    }
}
