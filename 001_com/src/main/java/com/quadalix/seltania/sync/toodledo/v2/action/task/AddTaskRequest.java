/*
 * Builds the request that adds one task and reads its reply. getPath turns the task into JSON with
 * toJson(useFolders) and wraps it in a one-element array. It puts the encoded array text into the
 * add URL's query string. parseResponse passes the reply array to AddTaskResponse.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTaskRequest extends Request<AddTaskResponse> {
	
	private ToodledoTask task;
	private boolean useFolders;
	
	public AddTaskRequest(Session session, ToodledoTask task, boolean useFolders) {
		super(session);
		this.task = task;
		this.useFolders = useFolders;
	}
	
	@Override
	protected Response parseResponse(Object data) {
		// The cast requires the reply body to be a JSONArray, and any other type fails here with
		// ClassCastException.
		return new AddTaskResponse((JSONArray) data);
	}
	
	@Override
	protected String getPath() {
		try {
			JSONObject json = task.toJson(this.useFolders);
			JSONArray jsonArray = new JSONArray();
			
			jsonArray.put(json);
			
			return String.format("https://api.toodledo.com/2/tasks/add.php?tasks=%s", encodeUri(jsonArray.toString()));
		} catch (JSONException e) {
			// ToodledoException is unchecked, since the constructors here throw it without
			// declaring it. So a serialization failure leaves getPath with no checked exception.
			throw new ToodledoException(e);
		}
	}
}
