/*
 * Builds the request that deletes one folder by its numeric id and casts the reply to a
 * JSONObject, unlike the array replies of add and edit.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.folder;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONObject;

public class DeleteFolderRequest extends Request<DeleteFolderResponse> {

  int folderId;
  
  public DeleteFolderRequest(Session session, int folderId) {
		super(session);
    this.folderId = folderId;
	}

	@Override
	protected Response parseResponse(Object responseObject) {
		return new DeleteFolderResponse((JSONObject) responseObject);
	}

	@Override
	protected String getPath() {
		// The id needs no encoding; for id 15 the path ends "delete.php?id=15".
		return String.format("https://api.toodledo.com/2/folders/delete.php?id=%s",
	      folderId
      );
	}
}
