/*
 * Turns a profile JSON object into device data and an application list for display, and keeps the
 * whole profile as a JSON string. Device data is parsed with Gson into a map, and the top-level
 * idfa is added to it. Applications without a name are dropped. isEmpty is true only when both the
 * device map and the application list are null or empty.
 */
package com.applovin.apps.privacy.model.data;

import android.text.TextUtils;

import com.applovin.apps.privacy.core.JsonUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile {

    private final List<UserApplication> mApplications;
    private final Map<String, Object> mDeviceData;
    private final String mFullProfile;

    public UserProfile(final JSONObject profile)
    {
        // Keeps the unmodified source JSON as text for getFullProfile, separate from the derived
        // fields.
        mFullProfile = JsonUtils.toJsonString(profile);
        mDeviceData = generateDeviceDataFromProfile(profile);
        mApplications = generateApplicationsDataFromProfile(profile);
    }

    private List<UserApplication> generateApplicationsDataFromProfile(final JSONObject profile) {
        if (profile == null)
        {
            return null;
        }

        // A missing applications array becomes an empty one, so a non-null profile always yields a
        // list rather than null.
        JSONArray applicationsJson = JsonUtils.getJsonArray(profile, "applications", new JSONArray());
        List<UserApplication> applications = new ArrayList<>(applicationsJson.length());
        for (int i = 0; i < applicationsJson.length(); i++) {
            JSONObject applicationJson = JsonUtils.getJsonObjectAt(applicationsJson, i, null);
            UserApplication userApplication = new UserApplication(applicationJson);
            // Entries without an app_name are left out, so every listed application has a name to
            // show.
            if (TextUtils.isEmpty(userApplication.getAppName())) {
                continue;
            }
            applications.add(userApplication);
        }

        return applications;
    }

    private Map<String, Object> generateDeviceDataFromProfile(final JSONObject profile) {
        JSONObject deviceData = JsonUtils.getJsonObject(profile, "device", null);
        Gson gson = new Gson();
        // Gson maps the device object into a map of generic values; with Object as the value type,
        // JSON numbers come back as Double.
        Map<String, Object> parsedDeviceData = gson.fromJson(JsonUtils.toJsonString(deviceData), new TypeToken<HashMap<String, Object>>() {}.getType());

        // When Gson returns null, an empty map is used instead so the idfa can still be added.
        if (parsedDeviceData == null) {
            parsedDeviceData = new HashMap<>(1);
        }

        // Include the IDFA in the device data
        String idfa = JsonUtils.getString(profile, "idfa", null);
        if (!TextUtils.isEmpty(idfa)) {
            parsedDeviceData.put("idfa", idfa);
        }

        return parsedDeviceData;
    }

    public List<UserApplication> getApplications() {
        return mApplications;
    }

    public Map<String, Object> getDeviceData() {
        return mDeviceData;
    }

    public String getFullProfile() {
        return mFullProfile;
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(mDeviceData)
                && CollectionUtils.isEmpty(mApplications);
    }
}
