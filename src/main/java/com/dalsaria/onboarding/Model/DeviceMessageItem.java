package com.dalsaria.onboarding.Model;

/**
 * A value of a device's message; shown like a field, with how long ago it was sent as its description
 */
public class DeviceMessageItem extends DeviceFieldItem {

    public DeviceMessageItem(String name, String value, String timeAgo) {
        super(name, value, timeAgo);
    }
}
