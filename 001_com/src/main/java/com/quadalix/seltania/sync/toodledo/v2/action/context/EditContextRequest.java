/*
 * Builds the request that renames a context, taking the id and name either directly or from a
 * ToodledoContext, and parses the JSON array reply into an EditContextResponse.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.context;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoContext;
import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONArray;

public class EditContextRequest extends Request<EditContextResponse> {
	
  private int contextId;
  private String name;

  public EditContextRequest(Session session, ToodledoContext context) {
    this(session, context.getId(), context.getName());
  }

	public EditContextRequest(Session session, int contextId, String name) {
		super(session);
    
    this.contextId = contextId;
    this.name = name;
    
    // A null or empty name is replaced by "No Name", so getPath always has a non-null name to
    // encode.
    if((name == null) || (name.length() == 0))
      this.name = "No Name";
	}

	@Override
	protected Response parseResponse(Object responseObject) {
		return new EditContextResponse((JSONArray) responseObject);
	}

	@Override
	protected String getPath() {
		// The two parameters are joined with ';', so for id 7 the query begins "id=7;name="
		// followed by the encoded name.
		return String.format("https://api.toodledo.com/2/contexts/edit.php?id=%s;name=%s",
	      contextId,
        encodeUri(name)
    );
	}
}
