/*
 * Forwards messages to android.util.Log at a level chosen by a private switch. The public methods
 * only use ERROR, and the two-argument logError passes a null Throwable, which leaves out the
 * stack trace.
 */
package com.applovin.apps.privacy.core;

import android.util.Log;

/**
 * Writes messages to android.util.Log at the level given.
 */
public class Logger {
  private static void log(LogLevel level, String tag, String message, Throwable t) {
    switch (level) {
      case DEBUG:
        Log.d(tag, message, t);
        break;
      case INFO:
        Log.i(tag, message, t);
        break;
      case ERROR:
        Log.e(tag, message, t);
        break;
    }
  }

  public static void logError(String tag, String message) {
    log(LogLevel.ERROR, tag, message, null);
  }

  public static void logError(String tag, String message, Throwable t) {
    log(LogLevel.ERROR, tag, message, t);
  }

  private enum LogLevel {
    DEBUG, INFO, ERROR
  }
}
