/*
 * Builds the request that fetches the folders for the session; it adds no parameters of its own
 * and parses the JSON array reply into a GetFoldersResponse.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.folder;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONArray;

public class GetFoldersRequest extends Request<GetFoldersResponse> {

	public GetFoldersRequest(Session session) {
		super(session);
	}

	@Override
	protected Response parseResponse(Object responseObject) {
		return new GetFoldersResponse((JSONArray) responseObject);
	}

	@Override
	protected String getPath() {
		return "https://api.toodledo.com/2/folders/get.php?";
	}

}
