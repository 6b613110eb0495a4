/*
 * Wraps one key-value pair of device data as a DEVICE_DATA list row. The adapter shows the key and
 * the value's string form.
 */
package com.applovin.apps.privacy.model.data;

import java.util.Map;

public class DeviceData
        implements DataListItem {

    private final Map.Entry<String, Object> mDeviceData;

    public DeviceData(final Map.Entry<String, Object> deviceData) {
        this.mDeviceData = deviceData;
    }

    public Map.Entry<String, Object> getData() {
        return mDeviceData;
    }

    @Override
    public int getListItemType() {
        return DEVICE_DATA;
    }
}
