/*
 * Turns the token reply into a usable Session by reading the token field, pairing it with the app
 * token and signing it with the user's password.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.auth;

import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSessionResponse extends Response {
    private String appToken;
    private Session session;

    public NewSessionResponse(String appToken, String password, JSONObject response) {
        super(response);
        this.appToken = appToken;
        try {
            // The session is signed right after it is created. A missing token field ends in a
            // ToodledoException, so no half-built session is returned.
            session = new Session(appToken, asObject().getString("token"));
            session.sign(password);
        } catch (JSONException e) {
            throw new ToodledoException(e);
        }
    }

    public Session getSession() {
        return session;
    }
}
