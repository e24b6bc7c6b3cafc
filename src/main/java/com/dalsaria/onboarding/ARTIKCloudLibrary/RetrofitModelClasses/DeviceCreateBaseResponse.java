package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to wrap the DeviceCreateResponse to finally place it in the structure the server gives
 */
public class DeviceCreateBaseResponse {
  /**
   * The server nests the created device under "data"; Gson leaves this null when that key is
   * absent.
   */
  @SerializedName("data")
  private DeviceCreateResponse deviceCreateResponse;

  public DeviceCreateResponse getDeviceCreateResponse() {
    return deviceCreateResponse;
  }

  public void setDeviceCreateResponse(DeviceCreateResponse deviceCreateResponse) {
    this.deviceCreateResponse = deviceCreateResponse;
  }

}
