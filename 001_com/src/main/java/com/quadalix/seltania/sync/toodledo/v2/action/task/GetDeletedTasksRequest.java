package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;
import com.quadalix.seltania.sync.toodledo.v2.util.ToodledoTimeUtils;

import org.json.JSONArray;

public class GetDeletedTasksRequest extends Request<GetDeletedTasksResponse> {

	private long after;

	/**
	 * Lists tasks deleted after the given time. after passes through ToodledoTimeUtils.toSeconds
	 * before it is placed in the query.
	 */
	public GetDeletedTasksRequest(Session session, long after) {
		super(session);
		this.after = after;
	}

	@Override
	protected Response parseResponse(Object data) {
		return new GetDeletedTasksResponse((JSONArray) data);
	}

	@Override
	protected String getPath() {
		return String.format(
				"https://api.toodledo.com/2/tasks/deleted.php?after=%s",
				ToodledoTimeUtils.toSeconds(after));
	}
}
