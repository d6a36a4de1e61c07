/*
 * Builds the request that looks up an existing account's user id by email and password, signed
 * with the app token.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.auth;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONObject;

public class AccountLookupRequest extends Request<AccountLookupResponse> {
    private String appId;
    private String appToken;
    private String email;
    private String password;

    public AccountLookupRequest(String appId, String appToken, String email, String password) {
        // No session is passed here, and the path carries the app id and signature instead.
        super(null);
        this.appId = appId;
        this.appToken = appToken;
        this.email = email;
        this.password = password;
    }

    @Override
    protected Response parseResponse(Object response) {
        return new AccountLookupResponse((JSONObject) response);
    }

    @Override
    protected String getPath() {
        // The signature is the MD5 of the email followed by the app token. Here the hash is
        // URI-encoded too, along with the email and password.
        return String.format("https://api.toodledo.com/2/account/lookup.php?appid=%s;sig=%s;email=%s;pass=%s",
                appId, encodeUri(Session.md5(email + appToken)), encodeUri(email), encodeUri(password));
    }
}
