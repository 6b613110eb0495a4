package com.applovin.apps.privacy.model;

import com.applovin.apps.privacy.core.JsonUtils;

/**
 * Token returned by an erase request. Both flags come from the JSON and fall back to a default
 * when the key is absent.
 */
public class EraseDataToken
        extends Token {

    /**
     * Initialize a token downloaded from the backend.
     *
     * @param idfa The IDFA that was used to create this token.
     * @param json The raw JSON string representing the token.
     */
    public EraseDataToken(final String idfa, final String json) {
        super(idfa, json);
    }

    /**
     * @return True if the data associated with this token was erased. False otherwise.
     */
    public boolean hasErasedData() {
        // Missing key reads as false, so data is not reported erased unless the JSON says so.
        return JsonUtils.getBoolean(getJSON(), "data_erased", false);
    }

    /**
     * @return True if the data of this token should be erased automatically. False if the data should be erased by the user.
     */
    public boolean shouldAutomaticallyEraseData() {
        // Missing key reads as true, so erasure counts as automatic unless the JSON turns it off.
        return JsonUtils.getBoolean(getJSON(), "automatically_erase_data", true);
    }
}
