/*
 * Turns a JSON primitive into a Boolean for Gson. A JSON boolean is taken as it is, and the
 * strings "true" and "false" match in any case. Any other primitive is read as an int, where 0
 * means false and 1 means true.
 */
package com.quadalix.seltania.sync.caldav.kit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

// Description: Custom JSON Deserialized that will properly handle boolean items
// to parse into TRUE or FALSE values

class CustomBooleanTypeAdapter
        implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT,
                               JsonDeserializationContext context)
            throws JsonParseException {

        Boolean retval = null;

        if(((JsonPrimitive) json).isBoolean())
            retval = json.getAsBoolean();
        else
        if(((JsonPrimitive) json).isString())
        {
            // Any other string, such as "yes", leaves retval null.
            if(json.getAsString().equalsIgnoreCase("true"))
                retval = true;
            else
            if(json.getAsString().equalsIgnoreCase("false"))
                retval = false;
        }
        else
        {
            // Only numbers reach here; any int other than 0 or 1, such as 2, leaves retval null.
            switch(json.getAsInt())
            {
                case 0:
                    retval = false;
                    break;

                case 1:
                    retval = true;
                    break;
            }
        }

        return retval;
    }

}
