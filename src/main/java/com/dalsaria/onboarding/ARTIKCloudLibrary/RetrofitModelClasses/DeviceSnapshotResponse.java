package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the information from the response of SnapShot
 */
public class DeviceSnapshotResponse {

  @SerializedName("sdid")
  private String sdid;

  @SerializedName("data")
  private JsonElement data;

  /**
   * Gson does not call this constructor; it fills sdid and data directly from the JSON keys.
   */
  public DeviceSnapshotResponse(String sdid, JsonElement data) {
    this.sdid = sdid;
    this.data = data;
  }

  public String getSDID() {
    return sdid;
  }

  public JsonElement getData() {
    return data;
  }

}
