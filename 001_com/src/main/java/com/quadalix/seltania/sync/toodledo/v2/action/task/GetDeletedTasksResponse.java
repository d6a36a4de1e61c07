/*
 * Reads the deleted-tasks reply into bare ToodledoTask objects that carry only an id. getTasks
 * returns them in reply order.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeletedTasksResponse extends Response {
	private List<ToodledoTask> tasks = new ArrayList<ToodledoTask>();

	public GetDeletedTasksResponse(JSONArray data) {
		super(data);

		try {
			parseDeletedTasks(data);
		} catch (JSONException e) {
			throw new ToodledoException(e);
		}
	}

	private void parseDeletedTasks(JSONArray data) throws JSONException {
		// Element 0 is skipped. An array of length 0 or 1 leaves the list empty without reading
		// anything, so an empty reply does not throw.
		if (data.length() > 1) {
			for (int i = 1; i < data.length(); i++) {
				JSONObject taskData = data.getJSONObject(i);

				// Only setId is called, so every other field keeps whatever the no-argument
				// constructor gives it.
				ToodledoTask task = new ToodledoTask();
				task.setId(taskData.getInt("id"));
				tasks.add(task);
			}
		}
	}

	public List<ToodledoTask> getTasks() {
		return tasks;
	}
}
