/*
 * Describes one application from a user's profile. It is built from a JSON object and shown as a
 * USER_APPLICATION row in the data list. The JSON constructor copies four string fields and turns
 * the post_install_events array into PostInstallEvent objects. The class is also Parcelable, so
 * writeToParcel and the parcel constructor must keep the same field order: four strings followed
 * by the typed event list. Any added field must be placed at the same position in both.
 */
package com.applovin.apps.privacy.model.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.applovin.apps.privacy.core.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserApplication implements Parcelable, DataListItem {

    private final String mName;
    private final String mIconUrl;
    private final String mPackageName;
    private final String mPlayStoreUrl;
    /**
     * Null when the JSON has no post_install_events array. Otherwise it is a list, which may be
     * empty when every entry was filtered out.
     */
    private List<PostInstallEvent> mPostInstallEvents;

    public UserApplication(final JSONObject userApplication) {
        mName = JsonUtils.getString(userApplication, "app_name", null);
        mIconUrl = JsonUtils.getString(userApplication, "icon_url", null);
        mPackageName = JsonUtils.getString(userApplication, "package_name", null);
        mPlayStoreUrl = JsonUtils.getString(userApplication, "market_url", null);
        mPostInstallEvents = generatePostInstallEvents(userApplication);
    }

    /**
     * Skips entries that are not objects, entries with an empty or missing event_type, and entries
     * whose last_event_ts reads as 0 or less (0 is the default passed in). Example: {event_type:
     * open, last_event_ts: 1500000000} becomes an event at 1500000000000 ms, while an entry with
     * ts 0 is dropped.
     */
    private List<PostInstallEvent> generatePostInstallEvents(final JSONObject userApplication) {
        JSONArray postInstallEvents = JsonUtils.getJsonArray(userApplication, "post_install_events", null);
        if (postInstallEvents == null) {
            return null;
        }

        // The capacity is the raw array length, so skipped entries only leave the list shorter
        // than its capacity.
        List<PostInstallEvent> events = new ArrayList<>(postInstallEvents.length());
        for (int i = 0; i < postInstallEvents.length(); i++) {
            JSONObject installEventJson = JsonUtils.getJsonObjectAt(postInstallEvents, i, null);
            if (installEventJson == null) {
                continue;
            }

            String eventType = JsonUtils.getString(installEventJson, "event_type", null);
            long lastEventDateSeconds = JsonUtils.getLong(installEventJson, "last_event_ts", 0);
            // Converts seconds to milliseconds, because Date counts in milliseconds.
            long lastEventDateMillis = TimeUnit.SECONDS.toMillis(lastEventDateSeconds);
            // Both checks must pass, so a valid type with no timestamp is still dropped.
            if (!TextUtils.isEmpty(eventType) && lastEventDateMillis > 0) {
                PostInstallEvent event = new PostInstallEvent(eventType, new Date(lastEventDateMillis));
                events.add(event);
            }
        }

        return events;
    }

    protected UserApplication(Parcel in) {
        mName = in.readString();
        mIconUrl = in.readString();
        mPackageName = in.readString();
        mPlayStoreUrl = in.readString();
        // Reads back the typed list written by writeTypedList. A null list written there comes
        // back as null.
        mPostInstallEvents = in.createTypedArrayList(PostInstallEvent.CREATOR);
    }

    public static final Creator<UserApplication> CREATOR = new Creator<UserApplication>() {
        @Override
        public UserApplication createFromParcel(Parcel in) {
            return new UserApplication(in);
        }

        @Override
        public UserApplication[] newArray(int size) {
            return new UserApplication[size];
        }
    };

    @Override
    public int getListItemType() {
        return USER_APPLICATION;
    }

    public String getAppName()
    {
        return mName;
    }

    public String getAppIconUrl()
    {
        return mIconUrl;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    private String getPlayStoreUrl()
    {
        return mPlayStoreUrl;
    }

    public List<PostInstallEvent> getPostInstallEvents() {
        return mPostInstallEvents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mIconUrl);
        dest.writeString(mPackageName);
        dest.writeString(mPlayStoreUrl);
        dest.writeTypedList(mPostInstallEvents);
    }
}
