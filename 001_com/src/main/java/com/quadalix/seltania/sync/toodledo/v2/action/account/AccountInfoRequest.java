/*
 * Builds the request for the signed-in user's account details and turns the server's reply into an
 * AccountInfoResponse.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.account;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONObject;

public class AccountInfoRequest extends Request<AccountInfoResponse> {

    public AccountInfoRequest(Session session) {
        super(session);
    }

    @Override
    protected Response parseResponse(Object response) {
        // The parsed body must be a JSON object, because the cast fails on any other type.
        return new AccountInfoResponse((JSONObject) response);
    }

    @Override
    protected String getPath() {
        return ("https://api.toodledo.com/2/account/get.php?");
    }
}
