/*
 * Holds one post-install event: its type name and when it last happened. It is Parcelable so that
 * event lists can travel inside a UserApplication parcel. The parcel constructor must read the
 * fields in the same order that writeToParcel writes them: first the string, then the long.
 */
package com.applovin.apps.privacy.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PostInstallEvent
        implements Parcelable {


    public static final Creator<PostInstallEvent> CREATOR = new Creator<PostInstallEvent>() {
        @Override
        public PostInstallEvent createFromParcel(Parcel in) {
            return new PostInstallEvent(in);
        }

        @Override
        public PostInstallEvent[] newArray(int size) {
            return new PostInstallEvent[size];
        }
    };
    private final String mEventType;
    private final Date mTimeStamp;

    protected PostInstallEvent(Parcel in) {
        mEventType = in.readString();
        // The timestamp crosses the parcel as epoch milliseconds and is rebuilt here as a new
        // Date.
        mTimeStamp = new Date(in.readLong());
    }

    public PostInstallEvent(String eventType, Date timeStamp) {
        mEventType = eventType;
        mTimeStamp = timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEventType);
        // mTimeStamp must be non-null here, because getTime is called on it.
        dest.writeLong(mTimeStamp.getTime());
    }

    public String getEventType() {
        return mEventType;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }
}
