/*
 * Builds the request that fetches the contexts for the session; it adds no parameters of its own
 * and parses the JSON array reply into a GetContextsResponse.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.context;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONArray;

public class GetContextsRequest extends Request<GetContextsResponse> {

	public GetContextsRequest(Session session) {
		super(session);
	}

	@Override
	protected Response parseResponse(Object responseObject) {
		return new GetContextsResponse((JSONArray) responseObject);
	}

	@Override
	protected String getPath() {
		return "https://api.toodledo.com/2/contexts/get.php?";
	}
	
}
