/*
 * A list row with no content whose view type is whatever constant the caller passes in, such as a
 * placeholder type.
 */
package com.applovin.apps.privacy.model.data;

public class Placeholder
        implements DataListItem {

    private final int mPlaceholderItemType;

    public Placeholder(final int placeholderItemType) {
        mPlaceholderItemType = placeholderItemType;
    }

    @Override
    public int getListItemType() {
        return mPlaceholderItemType;
    }
}
