/*
 * Builds the request that creates a new account and reads the new user id from the reply. The app
 * id, signature, email and password all go in the query string.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.auth;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONObject;

public class AccountCreateRequest extends Request<AccountCreateResponse> {
    private String appId;
    private String appToken;
    private String email;
    private String password;

    public AccountCreateRequest(String appId, String appToken, String email, String password) {
        // No session is passed here, and the path carries the app id and signature instead.
        super(null);
        this.appId = appId;
        this.appToken = appToken;
        this.email = email;
        this.password = password;
    }

    @Override
    protected Response parseResponse(Object response) {
        return new AccountCreateResponse((JSONObject) response);
    }

    @Override
    protected String getPath() {
        return String.format("https://api.toodledo.com/2/account/create.php?appid=%s;sig=%s;email=%s;pass=%s",
                appId, Session.md5(email + appToken), encodeUri(email), encodeUri(password));
    }
}
