package com.applovin.apps.privacy.core;

/**
 * log() has an empty body, so every message is dropped. Callers still pay for building the message
 * strings.
 */
public class Logger {
  // Logging is disabled; messages are discarded.
  private static void log(LogLevel level, String tag, String message, Throwable t) {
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
