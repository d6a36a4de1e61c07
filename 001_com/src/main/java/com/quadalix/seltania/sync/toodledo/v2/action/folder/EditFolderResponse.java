/*
 * Wraps the reply to a folder edit, taking the first element of the JSON array as the updated
 * ToodledoFolder.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.folder;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoFolder;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import org.json.JSONArray;
import org.json.JSONException;

public class EditFolderResponse extends Response {

	private ToodledoFolder folder;

	public EditFolderResponse(JSONArray responseJSON) {
		super(responseJSON);
		// A JSONException from an empty array or a non-object element is rethrown as
		// ToodledoException, so no response exists without a folder.
		try {
			folder = new ToodledoFolder(responseJSON.getJSONObject(0));
		} catch (JSONException e) {
			throw new ToodledoException(e);
		}
	}

	public ToodledoFolder getFolder() {
		return folder;
	}
}
