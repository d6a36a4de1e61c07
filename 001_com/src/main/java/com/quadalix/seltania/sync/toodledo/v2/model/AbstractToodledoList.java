/*
 * Holds the id and name shared by folder and context lists, tagged with a type constant.
 * Subclasses pass TYPE_FOLDER or TYPE_CONTEXT. The JSON constructor needs both the id and name
 * keys and throws JSONException when either is missing.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractToodledoList {
  public static final int  TYPE_FOLDER = 0;
  public static final int  TYPE_CONTEXT = 1;

  /**
   * Set only by the constructors; no getter or setter exposes it.
   */
  private int              type;
  private int              id;
  private String           name;

  public AbstractToodledoList() {
  }

  public AbstractToodledoList(int type) {
    this.type = type;
  }

  public AbstractToodledoList(int id, String name, int type) {
    this(type);

    setId(id);
    setName(name);
  }

  public AbstractToodledoList(JSONObject json, int type) throws JSONException {
    this(type);

    setId(json.getInt("id"));
    setName(json.getString("name"));
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }
}
