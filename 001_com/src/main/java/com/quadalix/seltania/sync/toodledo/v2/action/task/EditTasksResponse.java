/*
 * Parses the batch edit reply into one ToodledoTask per element, in reply order, so positions line
 * up with the elements the reply lists.
 */
package com.quadalix.seltania.sync.toodledo.v2.action.task;

import com.quadalix.seltania.sync.toodledo.v2.model.ToodledoTask;
import com.quadalix.seltania.sync.toodledo.v2.net.Response;
import com.quadalix.seltania.sync.toodledo.v2.net.ToodledoException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTasksResponse extends Response {
    private List<ToodledoTask> tasks = new ArrayList<ToodledoTask>();

    public EditTasksResponse(JSONArray data) {
        super(data);

        try {
            JSONObject j = null;

            for (int i = 0; i<data.length(); i++) {
                j = data.getJSONObject(i);

                // An error element gives a task holding only errorCode and errorDesc, and no ref
                // is read. Other elements are parsed as full tasks.
                if (j.has("errorCode")) {
                    tasks.add(new ToodledoTask(j.getInt("errorCode"), j.getString("errorDesc")));
                } else {
                    tasks.add(new ToodledoTask(j));
                }
            }
        } catch (JSONException e) {
            throw new ToodledoException(e);
        }
    }

    public List<ToodledoTask> getTasks() {
        return tasks;
    }
}
