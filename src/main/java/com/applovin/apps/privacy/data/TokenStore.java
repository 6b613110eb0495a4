/*
 * Serializes a Token with Gson and writes it to the shared tokens preferences file under the key a
 * subclass returns from getPrefKey. commit writes synchronously, so the calling thread waits for
 * the disk.
 */
package com.applovin.apps.privacy.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.applovin.apps.privacy.model.Token;
import com.google.gson.Gson;

public abstract class TokenStore {
  void saveToken(Token token, Context context) {
    final String json = new Gson().toJson(token);
    final SharedPreferences prefs = context.getSharedPreferences("com.applovin.apps.optout:tokens", Context.MODE_PRIVATE);
    prefs.edit().putString(getPrefKey(), json).commit();
  }

  abstract String getPrefKey();
}
