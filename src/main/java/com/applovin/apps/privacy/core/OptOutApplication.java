/*
 * Loads Config as the application starts so that later settings reads find their keys.
 */
package com.applovin.apps.privacy.core;

import android.app.Application;

public class OptOutApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    Config.load(this);
  }
}
