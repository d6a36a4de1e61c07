/*
 * Builds the request for a new session token. The path carries the user id, app id, optional
 * client details and a signature, while the password stays in the request and goes to
 * NewSessionResponse to sign the returned token. The four-argument constructor sets the required
 * fields, and the seven-argument one chains to it and then adds version, OS and device.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.auth;

import com.quadalix.seltania.sync.toodledo.v2.net.Request;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.Session;

import org.json.JSONObject;

public class NewSessionRequest extends Request<NewSessionResponse> {
    private String userId;
    private String appId;
    private String appToken;
    private String password;
    private String version;
    private String os;
    private String device;

    /**
     * Version, OS and device are optional, and any left null are omitted from the path.
     */
    public NewSessionRequest(String userId, String password, String appId, String appToken, String version, String os, String device) {
        this(userId, password, appId, appToken);
        this.version = version;
        this.os = os;
        this.device = device;
    }

    @Override
    protected Response parseResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        return new NewSessionResponse(appToken, password, jsonObject);
    }

    @Override
    protected String getPath() {
        StringBuffer requestString = new StringBuffer("https://api.toodledo.com/2/account/token.php?");

        requestString.append("userid=");
        requestString.append(userId);

        requestString.append(";appid=");
        requestString.append(appId);

        // Each optional part is URI-encoded and appended only when it is not null.
        if (version != null) {
            requestString.append(";vers=");
            requestString.append(encodeUri(version));
        }

        if (os != null) {
            requestString.append(";os=");
            requestString.append(encodeUri(os));
        }

        if (device != null) {
            requestString.append(";device=");
            requestString.append(encodeUri(device));
        }

        // The signature comes last and is the MD5 of the user id followed by the app token. For
        // example, user "u1", app "app" and only os "Android" set give
        // token.php?userid=u1;appid=app;os=Android;sig= followed by the hash of "u1" plus the
        // token.
        requestString.append(";sig=").append(Session.md5(userId + appToken));

        return requestString.toString();
    }

    /**
     * This is the base constructor, so version, OS and device stay null and no session is passed.
     */
    public NewSessionRequest(String userId, String password, String appId, String appToken) {
        super(null);
        this.userId = userId;
        this.appId = appId;
        this.appToken = appToken;
        this.password = password;
    }
}
