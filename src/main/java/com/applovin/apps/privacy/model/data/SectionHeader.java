/*
 * A list row that carries only a title. The adapter binds it into the SECTION_HEADER layout.
 */
package com.applovin.apps.privacy.model.data;

public class SectionHeader
        implements DataListItem {

    private final String mTitle;

    public SectionHeader(final String title) {
        this.mTitle = title;
    }

    @Override
    public int getListItemType() {
        return SECTION_HEADER;
    }

    public String getTitle() {
        return mTitle;
    }
}
