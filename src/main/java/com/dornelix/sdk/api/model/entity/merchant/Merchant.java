/*
 * Adds a device registry to a merchant, keyed by device id in a LinkedHashMap so getDeviceIds
 * iterates in first-insert order.
 */
package com.dornelix.sdk.api.model.entity.merchant;

import com.dornelix.sdk.api.model.entity.Device;
import com.dornelix.sdk.api.model.entity.MerchantSimple;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * A merchant with the devices registered for it.
 */
public class Merchant extends MerchantSimple implements Device.DevicesHolder {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Device> mDevices = new LinkedHashMap<>();

    @Override
    public void addDevice(Device device) {
        // Adding a device whose id is already present replaces the stored one but keeps its
        // original position in that order.
        mDevices.put(device.getId(), device);
    }

    @Override
    public Device getDevice(String id) {
        return mDevices.get(id);
    }

    @Override
    public Set<String> getDeviceIds() {
        return mDevices.keySet();
    }
}
