/*
 * Reads a JSON primitive as an Integer flag for Gson. A JSON boolean becomes 1 or 0, and so do the
 * strings "true" and "false" in any case. Any number is passed through as an int.
 */
package com.quadalix.seltania.sync.caldav.kit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

// Description: Custom JSON Deserializer that will properly handle boolean as integer
// items to parse into TRUE or FALSE values properly

class CustomIntBooleanTypeAdapter
        implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context)
            throws JsonParseException {

        Integer retval = null;

        if(((JsonPrimitive) json).isBoolean())
        {
            Boolean aBoolean = json.getAsBoolean();
            retval = (aBoolean) ? 1 : 0;
        }
        else
        if(((JsonPrimitive) json).isString())
        {
            // Any other string, such as "yes", leaves retval null.
            if(json.getAsString().equalsIgnoreCase("true"))
                retval = 1;
            else
            if(json.getAsString().equalsIgnoreCase("false"))
                retval = 0;
        }
        else
            retval = json.getAsInt();

        // Unlike the Boolean adapter, numbers are not limited to 0 and 1, so 5 comes back as 5.
        return retval;
    }

}
