/*
 * Reads typed values out of org.json objects and arrays without letting JSONException escape. Each
 * getter first checks for a null container and an absent key, and on a type mismatch it logs and
 * falls back to the caller's default. parseJsonObject and toJsonString convert between strings and
 * objects and pass null through. getBoolean leans on getInt as a second attempt when the value is
 * not a boolean.
 */
package com.applovin.apps.privacy.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility to help with JSON operations
 */
public class JsonUtils {
  /**
   * A null array returns the default without logging. An index out of range, or an element that is
   * not an object, throws inside getJSONObject and also yields the default, this time with a
   * logged error.
   */
  public static JSONObject getJsonObjectAt(JSONArray jsonArray, int index, JSONObject defaultObj) {
    if (jsonArray != null) {
      try {
        return jsonArray.getJSONObject(index);
      } catch (JSONException e) {
        Logger.logError("JSONUtils", "Failed to retrieve JSON property at index = " + index);
        return defaultObj;
      }
    }
    return defaultObj;
  }

  /**
   * These getters return the default when the object is null, the key is absent, or the value has
   * the wrong type. Errors go to Logger.
   */
  public static JSONObject getJsonObject(JSONObject jsonObj, String key, JSONObject defaultObj) {
    if (jsonObj != null && jsonObj.has(key)) {
      try {
        return jsonObj.getJSONObject(key);
      } catch (JSONException e) {
        Logger.logError("JSONUtils", "Failed to retrieve JSON property for key = " + key);
        return defaultObj;
      }
    }
    return defaultObj;
  }

  /**
   * Unlike the getters this has no default: a null string and text that is not a JSON object both
   * give null, so callers must check the result.
   */
  public static JSONObject parseJsonObject(String jsonString) {
    if (jsonString == null) return null;
    try {
      return new JSONObject(jsonString);
    } catch (JSONException e) {
      Logger.logError("JSONUtils", "Encountered error while mapping String to JSONObject", e);
      return null;
    }
  }

  public static JSONArray getJsonArray(JSONObject jsonObj, String key, JSONArray defaultArr) {
    if (jsonObj != null && jsonObj.has(key)) {
      try {
        return jsonObj.getJSONArray(key);
      } catch (JSONException e) {
        Logger.logError("JSONUtils", "Failed to retrieve JSON property for key = " + key);
        return defaultArr;
      }
    }
    return defaultArr;
  }

  public static String getString(JSONObject jsonObj, String key, String defaultString) {
    if (jsonObj != null && jsonObj.has(key)) {
      try {
        return jsonObj.getString(key);
      } catch (JSONException e) {
        Logger.logError("JSONUtils", "Failed to retrieve string property for key = " + key);
        return defaultString;
      }
    }
    return defaultString;
  }

  public static Boolean getBoolean(JSONObject jsonObj, String key, Boolean defaultBoolean) {
    if (jsonObj != null && jsonObj.has(key)) {
      try {
        return jsonObj.getBoolean(key);
      } catch (JSONException e) {
        Logger.logError("JSONUtils", "Unable to parse boolean for key = " + key + "... Attempting to parse it as an int");
        // Retries the value as an int, mapping the boolean default to 1 or 0 and any positive
        // result to true. A stored 5 gives true and a stored 0 or -3 gives false. A value that is
        // no number falls back to the int default, and so back to the default boolean.
        return getInt(jsonObj, key, defaultBoolean.booleanValue() ? 1 : 0) > 0;
      }
    }
    return defaultBoolean;
  }

  public static int getInt(JSONObject jsonObj, String key, int defaultInt) {
    if (jsonObj != null && jsonObj.has(key)) {
      try {
        return jsonObj.getInt(key);
      } catch (JSONException e) {
        Logger.logError("JSONUtils", "Failed to retrieve int property for key = " + key);
        return defaultInt;
      }
    }
    return defaultInt;
  }

  public static long getLong(JSONObject jsonObj, String key, long defaultLong) {
    if (jsonObj != null && jsonObj.has(key)) {
      try {
        return jsonObj.getLong(key);
      } catch (JSONException e) {
        Logger.logError("JSONUtils", "Failed to retrieve int property for key = " + key);
        return defaultLong;
      }
    }
    return defaultLong;
  }

  public static String toJsonString(JSONObject jsonObj) {
    if (jsonObj == null) return null;
    return jsonObj.toString();
  }
}
