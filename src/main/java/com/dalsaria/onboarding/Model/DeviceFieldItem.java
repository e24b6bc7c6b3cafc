package com.dalsaria.onboarding.Model;

/**
 * A field of a device with its latest value, as the fields list shows it
 */
public class DeviceFieldItem {
    private final String name;
    private final String value;
    private final String description;

    public DeviceFieldItem(String name, String value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
