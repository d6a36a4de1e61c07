/*
 * Builds the request that edits one task. getPath serializes the task, wraps it in a one-element
 * JSON array and encodes it into the edit URL's query string. EditTaskResponse parses element 0 of
 * the reply.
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

public class EditTaskRequest extends Request<EditTaskResponse> {
	
	private ToodledoTask task;
	private boolean useFolders;
	
	public EditTaskRequest(Session session, ToodledoTask task, boolean useFolders) {
		super(session);
		this.task = task;
		this.useFolders = useFolders;
	}
	
	@Override
	protected Response parseResponse(Object data) {
		return new EditTaskResponse((JSONArray) data);
	}
	
	@Override
	protected String getPath() {
		try {
			JSONObject json;
			
			// useFolders is handed to toJson, and its effect on the output is decided there.
			json = task.toJson(useFolders);
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(json);
			
			// The request has the same shape as the single add, differing only in the endpoint and
			// the response class. A JSONException from toJson becomes the unchecked
			// ToodledoException.
			return String.format("https://api.toodledo.com/2/tasks/edit.php?tasks=%s", encodeUri(jsonArray.toString()));
		} catch (JSONException e) {
			throw new ToodledoException(e);
		}
	}
}
