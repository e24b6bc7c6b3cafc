package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the fields and actions of the particular DTID
 */
public class DeviceManifestProperties {

  /**
   * Kept as raw JsonElement, so any JSON shape is accepted; callers must check whether fields and
   * actions are objects, arrays or JSON null.
   */
  @SerializedName("fields")
  JsonElement fields;

  @SerializedName("actions")
  JsonElement actions;

  public JsonElement getFields() {
    return fields;
  }

  public JsonElement getActions() {
    return actions;
  }

  public void setFields(JsonElement fields) {
    this.fields = fields;
  }

  public void setActions(JsonElement actions) {
    this.actions = actions;
  }
}
