/*
 * Wraps the account JSON reply and converts it to a ToodledoAccountInfo once, while the response
 * is being built.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.account;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoAccountInfo;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoResponse extends Response {
    ToodledoAccountInfo accountInfo;

    public AccountInfoResponse(JSONObject response) {
        super(response);
        try {
            this.accountInfo = ToodledoAccountInfo.fromJson(response);
        } catch (JSONException e) {
            throw new ToodledoException(e);
        }
    }

    public ToodledoAccountInfo getAccountInfo() {
        return accountInfo;
    }
}
