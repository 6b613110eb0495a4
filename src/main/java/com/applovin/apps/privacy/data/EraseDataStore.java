/*
 * Asks the privacy API to delete a user's data and keeps the server's reply as an EraseDataToken
 * in shared preferences, through one lazily created instance. eraseData sends the request. When it
 * succeeds, createToken stores the response as a JSON string and saves it through TokenStore under
 * the key that loadToken later reads back with Gson.
 */
package com.applovin.apps.privacy.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.applovin.apps.privacy.core.JsonUtils;
import com.applovin.apps.privacy.model.EraseDataToken;
import com.applovin.apps.privacy.network.PrivacyApiClient;
import com.google.gson.Gson;

import org.json.JSONObject;

public class EraseDataStore extends TokenStore {
  private static EraseDataStore instance;

  private EraseDataStore() {}

  public static EraseDataStore getInstance() {
    if (instance == null) {
      instance = new EraseDataStore();
    }
    return instance;
  }

  public EraseDataToken loadToken(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("com.applovin.apps.optout:tokens", Context.MODE_PRIVATE);
    // This literal must match getPrefKey, which saveToken writes under. A missing or empty entry
    // returns null.
    final String json = prefs.getString("erase_data_token_1", null);
    if (!TextUtils.isEmpty(json)) {
      return new Gson().fromJson(json, EraseDataToken.class);
    }
    return null;
  }

  EraseDataToken createToken(String idfa, JSONObject json, Context context) {
    final EraseDataToken token = new EraseDataToken(idfa, JsonUtils.toJsonString(json));
    saveToken(token, context);
    return token;
  }

  public void eraseData(final String idfa, String token, final Context context, final EraseDataCallback callback) {
    PrivacyApiClient.deleteUserData(idfa, token, new PrivacyApiClient.ResponseCallback() {
      @Override
      public void onResponse(JSONObject response, int responseCode, int errorCode) {
        EraseDataToken eraseToken;
        // Success is signalled by -1 and failure by a positive code. The token is saved before the
        // callback runs, and the callback runs on the network thread, not the main thread.
        if (errorCode <= 0) {
          eraseToken = createToken(idfa, response, context);
        } else {
          eraseToken = null;
        }
        callback.onResult(eraseToken, errorCode);
      }
    });
  }

  @Override
  String getPrefKey() {
    return "erase_data_token_1";
  }

  public interface EraseDataCallback {
    void onResult(EraseDataToken eraseToken, int errorCode);
  }
}
