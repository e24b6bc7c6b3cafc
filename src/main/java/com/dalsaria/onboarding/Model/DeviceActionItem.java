package com.dalsaria.onboarding.Model;

/**
 * An action of a device's manifest as the actions list shows it
 */
public class DeviceActionItem {
    private final String name;
    private final String description;

    public DeviceActionItem(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
