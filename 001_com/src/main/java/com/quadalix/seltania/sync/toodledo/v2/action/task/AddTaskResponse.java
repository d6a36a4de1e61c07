/*
 * Reads the reply to a single add: the constructor parses element 0 of the array into a
 * ToodledoTask. An empty array or a non-object first element ends in ToodledoException.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import org.json.JSONArray;
import org.json.JSONException;

public class AddTaskResponse extends Response {
	
	private ToodledoTask task;
	
	public AddTaskResponse(JSONArray data) {
		super(data);
		
		try {
			task = new ToodledoTask(data.getJSONObject(0));
		} catch (JSONException e) {
			throw new ToodledoException(e);
		}
	}
	
	public ToodledoTask getTask() {
		return task;
	}
}
