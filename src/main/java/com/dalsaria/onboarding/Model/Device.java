/*
 * A plain mutable record of one device as the app keeps it in its database. Every field starts as
 * null or 0 until its setter runs, and nothing here checks the values.
 */
package com.dalsaria.onboarding.Model;

/**
 * A device of the user as the app keeps it in its database
 */
public class Device {
    private String id;
    private String name;
    private String dtid;
    private int version;
    private long createdOn;
    private long lastSeen;
    private long lastUpdated;
    /**
     * The latest message snapshot is held as a single String; this class does not parse it.
     */
    private String messageSnapshot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDtid() {
        return dtid;
    }

    public void setDtid(String dtid) {
        this.dtid = dtid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * createdOn is a long, like the createdOn that DeviceListResponse decodes from the server.
     */
    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getMessageSnapshot() {
        return messageSnapshot;
    }

    public void setMessageSnapshot(String messageSnapshot) {
        this.messageSnapshot = messageSnapshot;
    }
}
