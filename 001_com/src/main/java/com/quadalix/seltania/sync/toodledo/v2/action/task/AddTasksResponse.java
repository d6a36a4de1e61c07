/*
 * Parses the reply to a batch add into one ToodledoTask per reply element, kept in reply order.
 * getTasks returns that list.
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

public class AddTasksResponse extends Response {
	private List<ToodledoTask> tasks = new ArrayList<ToodledoTask>();

	public AddTasksResponse(JSONArray data) {
		super(data);
		
		try {
			JSONObject j = null;
			
			for (int i = 0; i<data.length(); i++) {
				j = data.getJSONObject(i);
				
				// An element with errorCode becomes a task built from the code and errorDesc. It
				// also gets ref when the reply carries one. All other elements are parsed as full
				// tasks.
				if (j.has("errorCode")) {
					ToodledoTask t = new ToodledoTask(j.getInt("errorCode"), j.getString("errorDesc"));
					if (j.has("ref"))
						t.setRef(j.getString("ref"));
					tasks.add(t);
				} else {
					tasks.add(new ToodledoTask(j));
				}
			}
		} catch (JSONException e) {
			throw new ToodledoException(e);
		}
	}
	
	public List<ToodledoTask> getTasks() {
		return tasks;
	}
}
