package com.applovin.apps.privacy.model;

import com.applovin.apps.privacy.core.JsonUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Represents a user data service token.
 */
public class Token {

    /**
     * Both fields are final and set only in the constructor, so a token never changes after it is
     * created.
     */
    private final String mIdfa;
    private final String mJSON;

    /**
     * Initialize a token downloaded from the backend.
     *
     * @param idfa The IDFA that was used to create this token.
     * @param json The raw JSON string representing the token.
     */
    public Token(final String idfa, final String json) {
        this.mIdfa = idfa;
        this.mJSON = json;
    }

    /**
     * @return The time in milliseconds at which the token will become active (e.g. the end of any processing period).
     */
    public long getActiveDateMillis() {
        // Missing key gives 0. For example, 1,700 seconds becomes 1,700,000 ms.
        long activeDateSeconds = JsonUtils.getLong(getJSON(), "active_date_seconds", 0);
        return TimeUnit.SECONDS.toMillis(activeDateSeconds);
    }

    /**
     * @return The unique identifier of this token.
     */
    public String getId() {
        // Null is the fallback value when the JSON has no "token" key.
        return JsonUtils.getString(getJSON(), "token", null);
    }

    /**
     * @return The IDFA that was used to create this token.
     */
    public String getIdfa() {
        return mIdfa;
    }

    /**
     * @return A JSON object representing the raw JSON string backing this token
     */
    public JSONObject getJSON() {
        // Parsed from the stored string on every call, so each getter pays for a full parse.
        return JsonUtils.parseJsonObject(mJSON);
    }

    /**
     * @return True if the token is processing (e.g. the active date has not yet been reached).
     */
    public boolean isProcessing() {
        // Positive while the active date is still ahead. With no active date (0) this is always
        // negative, so the token is not processing.
        long timeUntilActive = getActiveDateMillis() - System.currentTimeMillis();

        // The exact active instant still counts as processing.
        return timeUntilActive >= 0;
    }
}
