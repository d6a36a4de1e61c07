/*
 * Holds the raw reply of a session check and adds no parsed fields of its own.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.auth;

import com.quadalix.seltania.sync.toodledo.v2.net.Response;

import org.json.JSONObject;

public class SessionValidationResponse extends Response {
    public SessionValidationResponse(JSONObject response) {
        super(response);
    }
}
