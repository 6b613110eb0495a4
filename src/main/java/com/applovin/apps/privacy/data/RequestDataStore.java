/*
 * Asks the privacy API to list a user's data and keeps the reply as a RequestDataToken in shared
 * preferences, through one lazily created instance. requestData sends the request, and when it
 * succeeds createToken wraps the response JSON with the idfa and saves it through TokenStore.
 * loadToken reads it back with Gson and may rewrite it.
 */
package com.applovin.apps.privacy.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.applovin.apps.privacy.model.RequestDataToken;
import com.applovin.apps.privacy.network.PrivacyApiClient;
import com.google.gson.Gson;

import org.json.JSONObject;

public class RequestDataStore extends TokenStore {
  private static RequestDataStore instance;

  private RequestDataStore() {}

  public static RequestDataStore getInstance() {
    if (instance == null) {
      instance = new RequestDataStore();
    }
    return instance;
  }

  public RequestDataToken loadToken(Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("com.applovin.apps.optout:tokens", Context.MODE_PRIVATE);
    final String json = prefs.getString("request_data_token_1", null);
    if (!TextUtils.isEmpty(json)) {
      // A token whose JSON holds a profile entry but whose getUserProfile is null is rebuilt
      // through the constructor from its idfa and JSON. It is then saved back, so the stored copy
      // is replaced by the rebuilt one.
      RequestDataToken token = new Gson().fromJson(json, RequestDataToken.class);
      if (token != null && token.getJSON() != null && token.getJSON().has("profile")
          && token.getUserProfile() == null) {
        token = new RequestDataToken(token.getIdfa(), token.getJSON());
        saveToken(token, context);
      }
      return token;
    }
    return null;
  }

  RequestDataToken createToken(String idfa, JSONObject json, Context context) {
    final RequestDataToken token = new RequestDataToken(idfa, json);
    saveToken(token, context);
    return token;
  }

  public void requestData(final String idfa, String token, final Context context, final RequestDataCallback callback) {
    PrivacyApiClient.listUserData(idfa, token, new PrivacyApiClient.ResponseCallback() {
      @Override
      public void onResponse(JSONObject response, int responseCode, int errorCode) {
        RequestDataToken requestToken;
        // errorCode -1 marks success. The callback runs on the network thread, after the token has
        // been saved.
        if (errorCode <= 0) {
          requestToken = createToken(idfa, response, context);
        } else {
          requestToken = null;
        }
        callback.onResult(requestToken, errorCode);
      }
    });
  }

  @Override
  String getPrefKey() {
    return "request_data_token_1";
  }

  public interface RequestDataCallback {
    void onResult(RequestDataToken requestToken, int errorCode);
  }
}
