/*
 * Builds the request that asks the Toodledo API to create a context, either from a bare name or
 * from an existing ToodledoContext, and turns the JSON array reply into an AddContextResponse.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.context;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoContext;
import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONArray;

public class AddContextRequest extends Request<AddContextResponse> {
	/**
	 * Only this context's name reaches the server, because getPath reads no other field.
	 */
	ToodledoContext context;

	public AddContextRequest(Session session, String contextName) {
		super(session);
		context = new ToodledoContext();
		context.setName(contextName);
	}

	public AddContextRequest(Session session, ToodledoContext context) {
		super(session);
		this.context = context;
	}

	@Override
	protected Response parseResponse(Object responseObject) {
		return new AddContextResponse((JSONArray) responseObject);
	}

	@Override
	protected String getPath() {
		return String.format("https://api.toodledo.com/2/contexts/add.php?name=%s",
	    encodeUri(context.getName())
      );
	}

}
