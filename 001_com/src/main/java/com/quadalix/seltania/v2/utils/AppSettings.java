/*
 * Static helpers over the app's default SharedPreferences. Methods taking an int resolve it as a
 * string resource id through getKey; the ByKey variants take the key string directly. Getters
 * return the caller's default when the key is absent, or false, 0 or an empty string in the forms
 * without one. Writers use apply, which updates memory at once and queues the disk write, except
 * where commit is chosen, which writes before returning and blocks the calling thread.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings("unused")
public class AppSettings {
  public static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context) ;
  }

  public static boolean getBooleanSetting(Context context, int settingKeyId) {
    // Absent key gives false; a value stored under another type makes getBoolean throw
    // ClassCastException.
    return getPreferences(context).getBoolean(getKey(context, settingKeyId), false);
  }

  public static int getIntSetting(Context context, int settingKeyId) {
    return getPreferences(context).getInt(getKey(context, settingKeyId), 0);
  }

  /**
   * The id must name a string resource; otherwise getString throws Resources.NotFoundException.
   */
  protected static String getKey(Context context, int settingKeyId) {
    String key = context.getString(settingKeyId);
    return key;
  }

  public static String getStringSetting(Context context, int settingKeyId) {
    // An absent key and a stored empty string both read as "", so use hasSetting to tell them
    // apart.
    return getPreferences(context).getString(getKey(context, settingKeyId), "");
  }

  public static boolean hasSetting(Context context, int settingKeyId) {
    // True for any stored value, including false, 0 or "", which the plain getters cannot
    // distinguish from unset.
    return getPreferences(context).contains(getKey(context, settingKeyId));
  }

  public static void setLongSetting(Context context, int settingKeyId, long value) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putLong(getKey(context, settingKeyId), value);
    editor.apply();
  }

  public static void setStringSettingAndCommit(Context context, int settingKeyId, String value) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putString(getKey(context, settingKeyId), value);
    editor.commit();
  }

  public static boolean getBooleanByKey(Context context, String key) {
    return getBooleanByKeyOrDefault(context, key, false);
  }

  public static boolean getBooleanByKeyOrDefault(Context context, String key, boolean defaultValue) {
    return getPreferences(context).getBoolean(key, defaultValue);
  }

  public static boolean getBooleanSettingOrDefault(Context context, int settingKeyId, boolean defaultValue) {
    // Unlike the other getters, a type mismatch or unknown resource id here returns the default
    // instead of propagating the exception.
    try {
      return getPreferences(context).getBoolean(getKey(context, settingKeyId), defaultValue);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static int getIntByKeyOrDefault(Context context, String key, int defaultValue) {
    return getPreferences(context).getInt(key, defaultValue);
  }

  public static void setStringByKey(Context context, String key, String value) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putString(key, value);
    editor.apply();
  }

  public static void setBooleanSetting(Context context, int settingKeyId, boolean value) {
    // Always applies asynchronously; call putBooleanSetting with true when the value must be on
    // disk before continuing.
    putBooleanSetting(context, settingKeyId, value, false);
  }

  public static int getIntSettingOrDefault(Context context, int settingKeyId, int defValue) {
    return getPreferences(context).getInt(getKey(context, settingKeyId), defValue);
  }

  public static float getFloatSetting(Context context, int settingKeyId, float defValue) {
    return getPreferences(context).getFloat(getKey(context, settingKeyId), defValue);
  }

  public static long getLongSetting(Context context, int settingKeyId, long defValue) {
    return getPreferences(context).getLong(getKey(context, settingKeyId), defValue);
  }

  public static String getStringByKeyOrDefault(Context context, String key, String defaultValue) {
    return getPreferences(context).getString(key, defaultValue);
  }

  public static void setStringSetting(Context context, int settingKeyId, String value) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putString(getKey(context, settingKeyId), value);
    editor.apply();
  }

  public static String getStringSettingOrDefault(Context context, int settingKeyId, String defValue) {
    return getPreferences(context).getString(getKey(context, settingKeyId), defValue);
  }

  public static void putBooleanSetting(Context context, int settingKeyId, boolean value, boolean waitForCommit) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putBoolean(getKey(context, settingKeyId), value);
    // commit blocks until the write finishes, which matters when the process may end right
    // afterwards.
    if (waitForCommit) editor.commit();
    else editor.apply();
  }

  @SuppressWarnings("WeakerAccess")
  public static void setIntSetting(Context context, int settingKeyId, int value) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putInt(getKey(context, settingKeyId), value);
    editor.apply();
  }

  @SuppressWarnings("WeakerAccess")
  public static void setIntByKey(Context context, String key, int value) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putInt(key, value);
    editor.apply();
  }

  @SuppressWarnings("WeakerAccess")
  public static void setFloatSetting(Context context, int settingKeyId, float value) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putFloat(getKey(context, settingKeyId), value);
    editor.apply();
  }

  public static void setBooleanByKey(Context context, String key, boolean value) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  @SuppressWarnings("WeakerAccess")
  public static void removeSetting(Context context, int settingKeyId, boolean waitForCommit) {
    SharedPreferences.Editor editor = getPreferences(context).edit();
    editor.remove(getKey(context, settingKeyId));
    if (waitForCommit) editor.commit();
    else editor.apply();
  }
}
