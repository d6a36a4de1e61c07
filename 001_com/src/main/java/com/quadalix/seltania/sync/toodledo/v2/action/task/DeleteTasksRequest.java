/*
 * Builds the delete request for a list of tasks. getPath sends only each task's id text, as a JSON
 * array encoded into the delete URL's query. DeleteTasksResponse reads the reply.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import java.util.List;

import org.json.JSONArray;

public class DeleteTasksRequest extends Request<DeleteTasksResponse> {
	
	private List<ToodledoTask> tasks;
	
	public DeleteTasksRequest(Session session, List<ToodledoTask> tasks) {
		super(session);
		this.tasks = tasks;
	}
	
	@Override
	protected Response parseResponse(Object data) {
		return new DeleteTasksResponse((JSONArray) data);
	}
	
	@Override
	protected String getPath() {
		
		try {
			JSONArray jsonArray = new JSONArray();
			
			for (int i = 0; i<tasks.size(); i++) {
				// Only getIdText is sent. For example, two tasks give a two-element array of their
				// id texts, in list order.
				jsonArray.put(tasks.get(i).getIdText());
			}
			
			return String.format("https://api.toodledo.com/2/tasks/delete.php?tasks=%s", encodeUri(jsonArray.toString()));
		} catch (Exception e) {
			throw new ToodledoException(e);
		}
	}
}
