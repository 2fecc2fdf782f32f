/*
 * Lazily created singleton around the preferences file "com.tortalin.ntuc", opened in private
 * mode. Its typed setters each write one key, and its typed getters report an absent key as null.
 * Every setter opens its own editor and commits synchronously.
 */
package com.tortalin.ntuc;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {

  private static AppConfig instance;
  protected SharedPreferences theSharedPreferences;
  protected static final String DEFAULT_STRING_VALUE = "";
  protected static final int DEFAULT_INTEGER_VALUE = 0;
  protected static final float DEFAULT_FLOAT_VALUE = 0;
  protected static final long DEFAULT_LONG_VALUE = 0;
  protected static final boolean DEFAULT_BOOLEAN_VALUE = false;

  private AppConfig(Context context) {
    this.theSharedPreferences =
        context
            .getSharedPreferences("com.tortalin.ntuc", Context.MODE_PRIVATE);
  }

  /**
   * The Context from the first call builds the instance; later calls return that instance and
   * ignore their argument.
   */
  public static AppConfig getAppConfig(Context context) {
    if (instance == null) {
      instance = new AppConfig(context);
    }
    return instance;
  }

  /**
   * Only the string setter returns the commit result; the other setters drop it.
   */
  public Boolean setPreferenceString(String key, String value) {
    SharedPreferences.Editor editor = theSharedPreferences.edit();
    editor.putString(key, value);
    return editor.commit();
  }

  public void setPreferenceLong(String key, long value) {
    SharedPreferences.Editor editor = theSharedPreferences.edit();
    editor.putLong(key, value);
    editor.commit();
  }

  public void setPreferenceInt(String key, int value) {
    SharedPreferences.Editor editor = theSharedPreferences.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public void setPreferenceFloat(String key, float value) {
    SharedPreferences.Editor editor = theSharedPreferences.edit();
    editor.putFloat(key, value);
    editor.commit();
  }

  public void setPreferenceBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = theSharedPreferences.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public String getPreferenceString(String key) {
    // The contains check lets callers tell a missing key, returned as null, apart from a stored
    // empty string. Each getter follows the same pattern, so callers never see the DEFAULT_ values
    // for missing keys.
    if (!theSharedPreferences.contains(key)) {
      return null;
    }
    return theSharedPreferences.getString(key, DEFAULT_STRING_VALUE);
  }

  public Long getPreferenceLong(String key) {
    if (!theSharedPreferences.contains(key)) {
      return null;
    }
    return theSharedPreferences.getLong(key, DEFAULT_LONG_VALUE);
  }

  public Integer getPreferenceInt(String key) {
    if (!theSharedPreferences.contains(key)) {
      return null;
    }
    return theSharedPreferences.getInt(key, DEFAULT_INTEGER_VALUE);
  }

  public Float getPreferenceFloat(String key) {
    if (!theSharedPreferences.contains(key)) {
      return null;
    }
    return theSharedPreferences.getFloat(key, DEFAULT_FLOAT_VALUE);
  }

  public Boolean getPreferenceBoolean(String key) {
    if (!theSharedPreferences.contains(key)) {
      return null;
    }
    return theSharedPreferences.getBoolean(key, DEFAULT_BOOLEAN_VALUE);
  }

  /**
   * After removal, the matching getter returns null again for this key.
   */
  public void removePreference(String key) {
    android.content.SharedPreferences.Editor editor = theSharedPreferences.edit();
    editor.remove(key);
    editor.commit();
  }
}
