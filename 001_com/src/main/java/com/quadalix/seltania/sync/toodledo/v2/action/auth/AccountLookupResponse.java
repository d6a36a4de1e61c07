/*
 * Reads the looked-up account's user id from the userid field and turns a missing field into a
 * ToodledoException.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.auth;

import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLookupResponse extends Response {
    private String userId;

    public AccountLookupResponse(JSONObject response) {
        super(response);
        try {
            // getString throws when userid is absent, so a response that was built holds a user
            // id.
            this.userId = response.getString("userid");
        } catch (JSONException e) {
            throw new ToodledoException(e);
        }
    }

    public String getUserId() {
        return userId;
    }
}
