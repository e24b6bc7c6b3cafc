/*
 * Mutable record of a device type as the app stores it: id, name, description and two flags. The
 * description and the sdr flag have setters but no getters in this class.
 */
package com.dalsaria.onboarding.Model;

/**
 * A device type (DTID) as the app keeps it in its database
 */
public class DeviceType {
    private String dtid;
    private String name;
    private String description;
    /**
     * Starts false, the Java default for a boolean field, until setHasCloudConnector is called.
     */
    private boolean hasCloudConnector;
    private boolean sdr;

    public String getDtid() {
        return dtid;
    }

    public void setDtid(String dtid) {
        this.dtid = dtid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getHasCloudConnector() {
        return hasCloudConnector;
    }

    public void setHasCloudConnector(boolean hasCloudConnector) {
        this.hasCloudConnector = hasCloudConnector;
    }

    public void setSDR(boolean sdr) {
        this.sdr = sdr;
    }
}
