/*
 * A context list. The JSON constructor always tags it TYPE_CONTEXT, while the other constructors
 * take whatever type the caller passes to the shared base.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ToodledoContext extends AbstractToodledoList {

    public ToodledoContext() {
        super();
    }

    public ToodledoContext(int type) {
        super(type);
    }

    public ToodledoContext(int id, String name, int type) {
        super(id, name, type);
    }

    public ToodledoContext(JSONObject json) throws JSONException {
        super(json, AbstractToodledoList.TYPE_CONTEXT);
    }

}
