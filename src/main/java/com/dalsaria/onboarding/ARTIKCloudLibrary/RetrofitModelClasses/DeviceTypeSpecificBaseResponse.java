package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to wrap the DeviceTypeListResponse to finally place it in the structure the server gives
 */
public class DeviceTypeSpecificBaseResponse {
  /**
   * One device type under "data", unlike DeviceTypeBaseResponse, whose "data" holds a list
   * wrapper.
   */
  @SerializedName("data")
  private DeviceTypeListResponse deviceTypeResponse;

  public DeviceTypeListResponse getDeviceTypeResponse() {
    return deviceTypeResponse;
  }

}
