/*
 * Plain holder for a notebook's id, name, description, order, archived flag, and edit and delete
 * times. It has only the implicit no-argument constructor, so all values arrive through setters.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

public class ToodledoNotebook {

  private int  id;
  private String name;
  private String description;
  private int  order;
  private boolean archived;
  /**
   * Both times default to 0 until set. The class does not convert them, so they carry whatever
   * unit the caller uses.
   */
  private long lastEditTime;

  private long lastDeleteTime;

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(int id) {
    this.id = id;
  }

  public long getLastDeleteTime() {
    return lastDeleteTime;
  }

  public int getId() {
    return id;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public boolean isArchived() {
    return archived;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }

  public int getOrder() {
    return order;
  }

  public long getLastEditTime() {
    return lastEditTime;
  }

  public void setLastDeleteTime(long lastDeleteTime) {
    this.lastDeleteTime = lastDeleteTime;
  }

  public void setLastEditTime(long lastEditTime) {
    this.lastEditTime = lastEditTime;
  }
}
