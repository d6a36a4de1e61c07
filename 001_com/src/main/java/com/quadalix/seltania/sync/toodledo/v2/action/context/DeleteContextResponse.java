/*
 * Holds the JSON object reply to a context delete without reading any fields from it.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.context;

import com.quadalix.seltania.sync.toodledo.v2.net.Response;

import org.json.JSONObject;

public class DeleteContextResponse extends Response {

	public DeleteContextResponse(JSONObject responseJSON) {
		super(responseJSON);
	}


}
