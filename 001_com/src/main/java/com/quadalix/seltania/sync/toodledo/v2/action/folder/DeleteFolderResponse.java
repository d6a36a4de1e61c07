/*
 * Holds the JSON object reply to a folder delete without reading any fields from it.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.folder;

import com.quadalix.seltania.sync.toodledo.v2.net.Response;

import org.json.JSONObject;

public class DeleteFolderResponse extends Response {

	public DeleteFolderResponse(JSONObject responseJSON) {
		super(responseJSON);
	}

}
