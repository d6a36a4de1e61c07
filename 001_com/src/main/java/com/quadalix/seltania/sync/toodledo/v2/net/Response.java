/*
 * Wraps a parsed Toodledo reply that holds either a JSON object or a JSON array.
 */
package com.quadalix.seltania.sync.toodledo.v2.net;

import org.json.JSONArray;
import org.json.JSONObject;

public class Response {
    private Object value;

    public Response(JSONObject object) {
        this.value = object;
    }

    /**
     * Casts with no check; calling the accessor for the wrong kind throws ClassCastException.
     */
    public JSONObject asObject() {
        return (JSONObject) value;
    }

    public JSONArray asArray() {
        return (JSONArray) value;
    }

    public Response(JSONArray array) {
        this.value = array;
    }
}
