package com.quadalix.seltania.sync.toodledo.v2.action.context;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoContext;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the JSON array reply of a contexts fetch into a list of ToodledoContext objects, parsing
 * it in the constructor so getContexts only hands back the filled list.
 */
public class GetContextsResponse extends Response {

	private List<ToodledoContext> contexts = new ArrayList<ToodledoContext>();
	
	public GetContextsResponse(JSONArray responseJSON) {
		super(responseJSON);
		parseContexts();
	}

	/**
	 * Reads the array through the inherited asArray and keeps the elements in array order; the
	 * first element that fails in any way stops parsing with a ToodledoException.
	 */
	private void parseContexts() {
		JSONArray jsonArr = asArray();
		for(int i = 0; i < jsonArr.length(); i++) {
			try {
				JSONObject context = jsonArr.getJSONObject(i);
				contexts.add(new ToodledoContext(context));
			} catch (Throwable t) {
				throw new ToodledoException(t);
			}
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller alter this response.
	 */
	public List<ToodledoContext> getContexts() {
		return contexts;
	}
}
