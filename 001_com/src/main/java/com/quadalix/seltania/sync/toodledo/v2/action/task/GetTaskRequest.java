/*
 * Builds the get URL for one task id, optionally followed by a comma-joined list of fields.
 * GetTaskResponse parses the reply.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONArray;

public class GetTaskRequest extends Request<GetTaskResponse> {
	
	private int id;
	private String[] fields;
	
	public GetTaskRequest(Session session, int id, String... fields) {
		super(session);
		this.id = id;
		this.fields = fields;
	}
	
	@Override
	protected Response parseResponse(Object data) {
		return new GetTaskResponse((JSONArray) data);
	}
	
	@Override
	protected String getPath() {
		StringBuffer url = new StringBuffer("https://api.toodledo.com/2/tasks/get.php?id=" + this.id);
		
		if (this.fields != null && this.fields.length > 0) {
			// For example, id 42 with fields "duedate" and "tag" gives
			// "get.php?id=42;fields=duedate,tag". Null or no fields add no fields segment. Field
			// names are appended without encoding.
			url.append(";fields=");
			
			for (int i = 0; i<this.fields.length; i++) {
				if (i > 0)
					url.append(",");
				url.append(this.fields[i]);
			}
		}
		
		return url.toString();
	}
}
