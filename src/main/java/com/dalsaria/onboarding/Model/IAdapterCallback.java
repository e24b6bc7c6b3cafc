package com.dalsaria.onboarding.Model;

/**
 * Callbacks from the device list rows
 */
public interface IAdapterCallback {
    void deviceActivity(int position);

    void actionClicked(Device device, String actionName);
}
