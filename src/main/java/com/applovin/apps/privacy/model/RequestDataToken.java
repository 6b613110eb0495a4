package com.applovin.apps.privacy.model;

import com.applovin.apps.privacy.core.JsonUtils;
import com.applovin.apps.privacy.model.data.UserProfile;

import org.json.JSONObject;

/**
 * Token returned by a data request. It may carry the user profile that was found for the IDFA.
 */
public class RequestDataToken
        extends Token {

    private UserProfile mUserProfile;

    /**
     * Initialize a token downloaded from the backend.
     *
     * @param idfa             The IDFA that was used to create this token.
     * @param token_definition The raw token definition used to create the token.
     */
    public RequestDataToken(final String idfa, final JSONObject token_definition) {
        // The whole definition is kept as a string. Getters in Token re-parse it on demand.
        super(idfa, JsonUtils.toJsonString(token_definition));

        // The profile is parsed once here. A token without a "profile" object keeps a null
        // profile.
        JSONObject profileJson = JsonUtils.getJsonObject(token_definition, "profile", null);
        mUserProfile = profileJson == null ? null : new UserProfile(profileJson);
    }

    /**
     * @return The user profile associated with this token (if present), otherwise <i>null</i>.
     */
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    /**
     * @return True if the data of this token should be retrieved automatically. False if the data should be retrieved by the user.
     */
    public boolean shouldAutomaticallyRetrieveData() {
        // Missing key reads as true, the same default as the erase flag.
        return JsonUtils.getBoolean(getJSON(), "automatically_retrieve_data", true);
    }
}
