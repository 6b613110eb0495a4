/*
 * Loads key-value settings from the raw config resource into one static Properties table and
 * parses values out of it on every getter call, so load must run before any getter. An absent key
 * makes getInt and getLong throw NumberFormatException, while getBoolean returns false.
 */
package com.applovin.apps.privacy.core;

import android.content.Context;

import com.applovin.apps.privacy.R;

import java.io.InputStream;
import java.util.Properties;

public class Config {
  private static final Properties properties = new Properties();

  public static int getInt(String key) {
    return Integer.valueOf(properties.getProperty(key));
  }

  public static long getLong(String key) {
    return Long.valueOf(properties.getProperty(key));
  }

  public static boolean getBoolean(String key) {
    return Boolean.valueOf(properties.getProperty(key));
  }

  public static void load(Context context) {
    try (InputStream rawResource = context.getResources().openRawResource(R.raw.config)) {
      properties.load(rawResource);
    } catch (Throwable t) {
      Logger.logError("Configuration", "Unable to load configuration", t);
    }
  }
}
