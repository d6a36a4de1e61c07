/*
 * A folder list that adds private, archived and sort-order values to the shared id and name. Every
 * constructor leaves it typed TYPE_FOLDER; the no-argument one gets this from the default 0, which
 * equals TYPE_FOLDER.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ToodledoFolder extends AbstractToodledoList {

  private boolean privateFolder;
  private boolean archived;
  private int order;

  public ToodledoFolder() {
    super();
  }

  /**
   * The int setters treat any non-zero value as true, matching the JSON flags read below.
   */
  public void setArchived(int archived) {
    this.archived = (archived != 0);
  }

  public void setPrivate(int privateFolder) {
    this.privateFolder = (privateFolder != 0);
  }

  public boolean isArchived() {
    return archived;
  }

  public boolean isPrivate() {
    return privateFolder;
  }

  public ToodledoFolder(int id, String name, boolean privateFolder,
    boolean archived) {
    super(id, name, AbstractToodledoList.TYPE_FOLDER);

    this.privateFolder = privateFolder;
    this.archived = archived;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public ToodledoFolder(int id, String name) {
    super(id, name, AbstractToodledoList.TYPE_FOLDER);
  }

  public ToodledoFolder(JSONObject json) throws JSONException {
    super(json, AbstractToodledoList.TYPE_FOLDER);

    // archived, private and ord are required; a missing one throws JSONException.
    setArchived(json.getInt("archived"));
    setPrivate(json.getInt("private"));
    setOrder(json.getInt("ord"));
  }
}
