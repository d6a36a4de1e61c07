/*
 * Reads the single-task get reply. A task is built only when the array has exactly two elements.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import org.json.JSONArray;
import org.json.JSONException;

public class GetTaskResponse extends Response {
	private ToodledoTask task;

	public GetTaskResponse(JSONArray data) {
		super(data);

		try {
			// Element 1 holds the task. Any other length leaves task null, so getTask returns null
			// instead of throwing.
			if (data.length() == 2) {
				this.task = new ToodledoTask(data.getJSONObject(1));
			}
		} catch (JSONException e) {
			throw new ToodledoException(e);
		}
	}
	
	public ToodledoTask getTask() {
		return task;
	}
}
