/*
 * Builds the request that deletes one context by its numeric id; unlike add and edit, the reply is
 * cast to a JSONObject rather than an array.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.context;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONObject;

public class DeleteContextRequest extends Request<DeleteContextResponse> {
	
  int contextId;

  public DeleteContextRequest(Session session, int contextId) {
		super(session);
    this.contextId = contextId;
	}

	@Override
	protected Response parseResponse(Object responseObject) {
		return new DeleteContextResponse((JSONObject) responseObject);
	}

	@Override
	protected String getPath() {
		// The int id goes in through %s without encoding, so id 42 gives a path ending
		// "delete.php?id=42".
		return String.format("https://api.toodledo.com/2/contexts/delete.php?id=%s",
	    contextId
      );
	}
	
}
