/*
 * Builds the batch add request. getPath serializes each task in list order into one JSON array. It
 * hands that array to putParam as "tasks" and returns the bare add URL. The reply is parsed by
 * AddTasksResponse.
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

/**
 * Batch version of AddTaskRequest. Every task is serialized with the same useFolders setting, in
 * list order.
 */
public class AddTasksRequest extends Request<AddTasksResponse> {
	
	/**
	 * The constructor replaces this empty list with the caller's list, not a copy. A null list
	 * makes the loop in getPath throw NullPointerException, which the JSONException catch does not
	 * wrap.
	 */
	private List<ToodledoTask> tasks = new ArrayList<ToodledoTask>();
	private boolean useFolders;
	
	public AddTasksRequest(Session session, List<ToodledoTask> tasks, boolean useFolders) {
		super(session);
		this.tasks = tasks;
		this.useFolders = useFolders;
	}
	
	@Override
	protected Response parseResponse(Object data) {
		return new AddTasksResponse((JSONArray) data);
	}
	
	@Override
	protected String getPath() {
		try {
			JSONArray jsonArray = new JSONArray();
			
			for (ToodledoTask t : tasks) {
				JSONObject json = t.toJson(this.useFolders);
				jsonArray.put(json);
			}
			
			// Unlike the single-task request, the array goes through putParam rather than the
			// query string. An empty list sends "[]".
			putParam("tasks", jsonArray.toString());
			
			return "https://api.toodledo.com/2/tasks/add.php";
		} catch (JSONException e) {
			throw new ToodledoException(e);
		}
	}
}
