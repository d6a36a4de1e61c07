/*
 * Builds the request that creates a folder, either from a name plus private flag or from a whole
 * ToodledoFolder, and parses the JSON array reply into an AddFolderResponse.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.folder;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoFolder;
import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONArray;

public class AddFolderRequest extends Request<AddFolderResponse> {
	
	private ToodledoFolder folder;

	public AddFolderRequest(Session session, String folderName, boolean privateFolder) {
		super(session);
		folder = new ToodledoFolder();
		folder.setName(folderName);
		// The flag is stored as 1 or 0 through setPrivate, while getPath reads it back through
		// isPrivate.
		folder.setPrivate(privateFolder ? 1 : 0);
	}
	
	public AddFolderRequest(Session session, ToodledoFolder folder) {
		super(session);
		this.folder = folder;
	}

	@Override
	protected Response parseResponse(Object responseObject) {
		return new AddFolderResponse((JSONArray) responseObject);
	}

	@Override
	protected String getPath() {
		// Name, private flag and order are joined with ';'; the flag becomes "1" or "0" and the
		// order is formatted with %s.
		return String.format("https://api.toodledo.com/2/folders/add.php?name=%s;private=%s;ord=%s",
	    encodeUri(folder.getName()),
      folder.isPrivate() ? "1" : "0",
      folder.getOrder()
      );
	}
	
}
