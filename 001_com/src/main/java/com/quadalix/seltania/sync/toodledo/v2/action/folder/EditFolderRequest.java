/*
 * Builds the request that changes a folder's name, private flag or archived flag, sending only the
 * fields that are non-null, and parses the JSON array reply into an EditFolderResponse.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.folder;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoFolder;
import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONArray;

public class EditFolderRequest extends Request<EditFolderResponse> {

  private int folderId;
	private String name;
	/**
	 * Boxed Booleans let null mark a flag to be left out of the query; only the id is sent in
	 * every case.
	 */
	private Boolean isPrivate;
	private Boolean isArchived;

  /**
   * Copies the name, both flags and the id from the folder, so each of these that is non-null gets
   * sent.
   */
  public EditFolderRequest(Session session, ToodledoFolder folder) {
    super(session);
    this.name = folder.getName();
    this.isPrivate = folder.isPrivate();
    this.isArchived = folder.isArchived();
    this.folderId = folder.getId();
  }
  
  public EditFolderRequest(Session session, int folderId, String folderTitle, Boolean isPrivate, Boolean isArchived) {
    super(session);
    this.name = folderTitle;
    this.isPrivate = isPrivate;
    this.isArchived = isArchived;
    this.folderId = folderId;
  }
  
  @Override
  protected Response parseResponse(Object responseObject) {
    return new EditFolderResponse((JSONArray) responseObject);
  }

  @Override
  protected String getPath() {
    // The id always comes first, and each optional parameter follows after a ';'. For id 3, a null
    // name, isPrivate true and isArchived false, the path ends
    // "edit.php?id=3;private=1;archived=0".
    StringBuffer sb = new StringBuffer("https://api.toodledo.com/2/folders/edit.php?id=");
    sb.append(folderId);
    
    if(name != null){
      sb.append(";");
      sb.append("name=");
      sb.append(encodeUri(name));
    }
    
    if(isPrivate != null) { 
      sb.append(";");
      sb.append("private=");
      // The Boolean is sent as 1 or 0.
      sb.append(isPrivate ? 1 : 0);
    }
    
    if(isArchived != null) { 
      sb.append(";");
      sb.append("archived=");
      sb.append(isArchived ? 1 : 0);
    }
      
    return sb.toString();
  }

}
