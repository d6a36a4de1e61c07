/*
 * Plain holder for a goal's id, name, level, contributes value and archived flag, with no JSON
 * parsing of its own.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

public class ToodledoGoal {

  private int     id;
  private int     level;
  private int     contributes;
  private String  name;
  private boolean archived;

  public ToodledoGoal() {

  }

  /**
   * Delegates id and name to the two-argument constructor, then fills in the rest. Built with that
   * shorter constructor alone, level and contributes stay 0 and archived stays false.
   */
  public ToodledoGoal(int id, String name, int level, int contributes,
    boolean archived) {
    this(id, name);

    this.level = level;
    this.contributes = contributes;
    this.archived = archived;
  }

  public ToodledoGoal(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public int getLevel() {
    return level;
  }

  public int getContributes() {
    return contributes;
  }

  public String getName() {
    return name;
  }

  public boolean isArchived() {
    return archived;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setContributes(int contributes) {
    this.contributes = contributes;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }
}
