/*
 * Wraps the reply to a context add, reading the first element of the JSON array as the created
 * ToodledoContext.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.context;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoContext;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import org.json.JSONArray;
import org.json.JSONException;

public class AddContextResponse extends Response {

	private ToodledoContext context;

	public AddContextResponse(JSONArray responseJSON) {
		super(responseJSON);
		// An empty array or a non-object first element makes getJSONObject throw, and that failure
		// is rethrown as ToodledoException.
		try {
			context = new ToodledoContext(responseJSON.getJSONObject(0));
		} catch (JSONException e) {
			throw new ToodledoException(e);
		}
	}

	public ToodledoContext getContext() {
		return context;
	}


}
