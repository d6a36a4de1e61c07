/*
 * Carries account settings read from a server JSON reply, built by the static fromJson rather than
 * by calling the setters one at a time. fromJson reads each key with getInt or getString, so a
 * missing required key throws JSONException and no object is returned; only subtasks is optional.
 * Integer flags such as showtabnums become booleans, the date-format code becomes a
 * SimpleDateFormat, and timezone is halved before it is stored.
 */
package com.quadalix.seltania.sync.toodledo.v2.model;

import com.quadalix.seltania.sync.toodledo.v2.util.ToodledoTimeUtils;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ToodledoAccountInfo {

  private String  userId;
  private String  alias;
  /**
   * Stored as the raw JSON integer, not turned into a boolean the way showTabNums is.
   */
  private int     pro;
  private int     hideMonths;
  private int     hotlistDueDate;
  private int     hotlistPriority;
  private boolean showTabNums;
  /**
   * Holds half the JSON timezone value, truncated toward zero by integer division.
   */
  private int     timezone;

  /**
   * The eight last-edit and last-delete fields hold values already converted by
   * ToodledoTimeUtils.toMillis in fromJson. The setters store whatever value they are given.
   */
  private long    lastEditFolder;
  private long    lastEditContext;
  private long    lastEditGoal;
  private long    lastEditLocation;
  private long    lastEditTask;
  private long    lastEditNotebook;
  private long    lastDeleteTask;
  private long    lastDeleteNotebook;

  /**
   * Built by dateFormatForCode. It is null on an instance made with the no-argument constructor
   * until setDateFormat is called.
   */
  private SimpleDateFormat dateFormat;

  /**
   * Has no setter. fromJson writes it directly, so it stays 0 on instances not built by fromJson.
   */
  private int subtaskSetting;

  public int getSubtaskSetting() {
    return subtaskSetting;
  }

  public ToodledoAccountInfo() {

  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setHotlistPriority(int hotlistPriority) {
    this.hotlistPriority = hotlistPriority;
  }

  public void setPro(int pro) {
    this.pro = pro;
  }

  /**
   * Any non-zero value counts as true, so 1 and 2 both give true and only 0 gives false.
   */
  public void setShowTabNums(int showTabNums) {
    this.showTabNums = (showTabNums != 0);
  }

  public void setTimezone(int timezone) {
    this.timezone = timezone;
  }

  public void setLastEditTask(long lastEditTask) {
    this.lastEditTask = lastEditTask;
  }

  public long getLastEditFolder() {
    return lastEditFolder;
  }

  public long getLastEditGoal() {
    return lastEditGoal;
  }

  public long getLastEditLocation() {
    return lastEditLocation;
  }

  public long getLastEditTask() {
    return lastEditTask;
  }

  public int getTimezone() {
    return timezone;
  }

  public String getUserId() {
    return userId;
  }

  public String getAlias() {
    return alias;
  }

  public boolean isShowTabNums() {
    return showTabNums;
  }

  public int getPro() {
    return pro;
  }

  public int getHideMonths() {
    return hideMonths;
  }

  public int getHotlistDueDate() {
    return hotlistDueDate;
  }

  public int getHotlistPriority() {
    return hotlistPriority;
  }

  public void setLastEditFolder(long lastEditFolder) {
    this.lastEditFolder = lastEditFolder;
  }

  public long getLastDeleteTask() {
    return lastDeleteTask;
  }

  public long getLastEditContext() {
    return lastEditContext;
  }

  public void setHotlistDueDate(int hotlistDueDate) {
    this.hotlistDueDate = hotlistDueDate;
  }

  public void setLastEditNotebook(long lastEditNotebook) {
    this.lastEditNotebook = lastEditNotebook;
  }

  public void setLastEditContext(long lastEditContext) {
    this.lastEditContext = lastEditContext;
  }

  public long getLastDeleteNotebook() {
    return lastDeleteNotebook;
  }

  public void setLastEditGoal(long lastEditGoal) {
    this.lastEditGoal = lastEditGoal;
  }

  public void setLastDeleteTask(long lastDeleteTask) {
    this.lastDeleteTask = lastDeleteTask;
  }

  public void setLastEditLocation(long lastEditLocation) {
    this.lastEditLocation = lastEditLocation;
  }

  public long getLastEditNotebook() {
    return lastEditNotebook;
  }

  public static ToodledoAccountInfo fromJson(JSONObject json) throws JSONException {
    ToodledoAccountInfo info = new ToodledoAccountInfo();

    info.setUserId(json.getString("userid"));
    info.setAlias(json.getString("alias"));
    info.setPro(json.getInt("pro"));

    // dateformat must be an integer. The pattern is chosen once here and kept with the account.
    info.setDateFormat(dateFormatForCode(json.getInt("dateformat")));

    // Integer division: a value of 7 stores 3 and -7 stores -3, so odd values lose their
    // remainder.
    info.setTimezone(json.getInt("timezone") / 2);

    info.setHideMonths(json.getInt("hidemonths"));
    info.setHotlistPriority(json.getInt("hotlistpriority"));
    info.setHotlistDueDate(json.getInt("hotlistduedate"));

    info.setShowTabNums(json.getInt("showtabnums"));

    // How the account shows subtasks (0 = off); accounts without subtasks don't send it.
    info.subtaskSetting = json.optInt("subtasks", 0);

    // All last-edit and last-delete values pass through ToodledoTimeUtils.toMillis, so the getters return
    // converted times, not the raw JSON integers.
    info.setLastEditFolder(ToodledoTimeUtils.toMillis(json
        .getInt("lastedit_folder")));

    info.setLastEditContext(ToodledoTimeUtils
        .toMillis(json.getInt("lastedit_context")));

    info.setLastEditGoal(ToodledoTimeUtils.toMillis(json.getInt("lastedit_goal")));

    info.setLastEditLocation(ToodledoTimeUtils
        .toMillis(json.getInt("lastedit_location")));

    info.setLastEditTask(ToodledoTimeUtils.toMillis(json.getInt("lastedit_task")));
    info.setLastDeleteTask(ToodledoTimeUtils.toMillis(json.getInt("lastdelete_task")));

    info.setLastEditNotebook(ToodledoTimeUtils
        .toMillis(json.getInt("lastedit_notebook")));

    info.setLastDeleteNotebook(ToodledoTimeUtils.toMillis(json
        .getInt("lastdelete_notebook")));

    return info;
  }

  /**
   * Returns a new SimpleDateFormat on each call, so accounts never share one instance. Codes 0 to
   * 3 pick their own patterns; any other code, including a negative one, falls to default.
   */
  private static SimpleDateFormat dateFormatForCode(int code) {
    switch (code) {

      case 0: {
        return new SimpleDateFormat("MM dd,yyyy");
      }

      case 1: {
        return new SimpleDateFormat("MM/dd/yyyy");
      }

      case 2: {
        return new SimpleDateFormat("dd/MM/yyyy");
      }

      case 3: {
        return new SimpleDateFormat("yyy-MM-dd");
      }

      // For example, a code of 4 or -1 gives the dd.MM.yyyy pattern.
      default: {
        return new SimpleDateFormat("dd.MM.yyyy");
      }
    }
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public SimpleDateFormat getDateFormat() {
    return dateFormat;
  }

  public void setDateFormat(SimpleDateFormat dateFormat) {
    this.dateFormat = dateFormat;
  }

  public void setHideMonths(int hideMonths) {
    this.hideMonths = hideMonths;
  }

  public void setLastDeleteNotebook(long lastDeleteNotebook) {
    this.lastDeleteNotebook = lastDeleteNotebook;
  }

}
