package com.quadalix.seltania.sync.toodledo.v2.action.folder;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoFolder;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the JSON array reply of a folders fetch into a list of ToodledoFolder objects, parsing it
 * in the constructor so getFolders only hands back the filled list.
 */
public class GetFoldersResponse extends Response {

	private List<ToodledoFolder> folders = new ArrayList<ToodledoFolder>();
	
	public GetFoldersResponse(JSONArray responseJSON) {
		super(responseJSON);
		parseFolders();
	}

	/**
	 * Reads the array through the inherited asArray and keeps array order; the first element that
	 * fails in any way stops parsing with a ToodledoException.
	 */
	private void parseFolders() {
		JSONArray jsonArr = asArray();
		for(int i = 0; i < jsonArr.length(); i++) {
			try {
				JSONObject folder = jsonArr.getJSONObject(i);
				folders.add(new ToodledoFolder(folder));
			} catch (Throwable t) {
				throw new ToodledoException(t);
			}
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller alter this response.
	 */
	public List<ToodledoFolder> getFolders() {
		return folders;
	}




}
