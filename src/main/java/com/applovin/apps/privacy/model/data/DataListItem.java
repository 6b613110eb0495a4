/*
 * Row kinds for the data list; each constant also serves as a RecyclerView view type.
 */
package com.applovin.apps.privacy.model.data;

public interface DataListItem
{
    int SECTION_HEADER = 0;
    int DEVICE_DATA = 2;
    int DEVICE_DATA_PLACEHOLDER = 1;
    int USER_APPLICATION_PLACEHOLDER = 3;
    int USER_APPLICATION = 4;

    int getListItemType();
}
