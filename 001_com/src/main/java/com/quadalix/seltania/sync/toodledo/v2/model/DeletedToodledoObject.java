/*
 * Records the id of a deleted item and when it was deleted, read from JSON or built directly.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

import com.quadalix.seltania.sync.toodledo.v2.util.ToodledoTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletedToodledoObject {

  private int  id;
  private long timestamp;

  public DeletedToodledoObject() {

  }

  public DeletedToodledoObject(int id, long timestamp) {
    super();
    this.id = id;
    this.timestamp = timestamp;
  }

  public DeletedToodledoObject(JSONObject json) throws JSONException {
    this.id = json.getInt("id");

    // timestamp is optional in the JSON. Without it the field keeps its default of 0; when present
    // it goes through ToodledoTimeUtils.toMillis.
    if (json.has("timestamp")) {
      timestamp =
          ToodledoTimeUtils.toMillis(json.getInt("timestamp"));
    }
  }

  public int getId() {
    return id;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
