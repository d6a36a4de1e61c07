/*
 * Checks whether an existing session still works by requesting the account details with it.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.auth;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONObject;

public class SessionValidationRequest extends Request<SessionValidationResponse> {
    public SessionValidationRequest(Session session) {
        super(session);
    }

    @Override
    protected Response parseResponse(Object response) {
        return new SessionValidationResponse((JSONObject) response);
    }

    @Override
    protected String getPath() {
        // This is the same account get endpoint that AccountInfoRequest uses.
        return "https://api.toodledo.com/2/account/get.php?";
    }
}
