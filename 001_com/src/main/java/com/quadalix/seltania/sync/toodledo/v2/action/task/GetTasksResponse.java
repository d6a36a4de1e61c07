/*
 * Parses the task list reply. Element 0 holds the num and total counts, and every later element is
 * parsed into a ToodledoTask in reply order.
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

public class GetTasksResponse extends Response {
	private int num;
	private int total;
	private List<ToodledoTask> tasks = new ArrayList<ToodledoTask>();

	public GetTasksResponse(JSONArray data) {
		super(data);

		try {
			parseTasks(data);
		} catch (JSONException e) {
			throw new ToodledoException(e);
		}
	}

	private void parseTasks(JSONArray data) throws JSONException {
		// Element 0 must be an object with num and total readable as ints. Otherwise the
		// JSONException becomes ToodledoException, and an empty array fails here too.
		JSONObject countData = data.getJSONObject(0);
		this.num = countData.getInt("num");
		this.total = countData.getInt("total");

		if (data.length() > 1) {
			for (int i = 1; i < data.length(); i++) {
				JSONObject taskData = data.getJSONObject(i);

				tasks.add(new ToodledoTask(taskData));
			}
		}
	}

	/**
	 * Returns the count read from the reply, not tasks.size(). The two are only equal when the
	 * reply's num matches the number of task elements.
	 */
	public int getNum() {
		return num;
	}

	public List<ToodledoTask> getTasks() {
		return tasks;
	}

	public int getTotal() {
		return total;
	}
}
