/*
 * Plain holder for one version of a device type's manifest: the type id, the version number and
 * the fields and actions as JSON objects. Each value is set and read through its own setter and
 * getter, with no checks, and the JSON objects are kept as the references given.
 */
package com.dalsaria.onboarding.Model;

import org.json.JSONObject;

/**
 * The fields and actions of one version of a device type's manifest
 */
public class DeviceManifest {
    private String dtid;
    private int version;
    private JSONObject fields;
    private JSONObject actions;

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

    public JSONObject getFields() {
        return fields;
    }

    public void setFields(JSONObject fields) {
        this.fields = fields;
    }

    public JSONObject getActions() {
        return actions;
    }

    public void setActions(JSONObject actions) {
        this.actions = actions;
    }
}
