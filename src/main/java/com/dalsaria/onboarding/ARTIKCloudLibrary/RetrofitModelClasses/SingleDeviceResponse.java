package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to wrap the DeviceListResponse of a single device in the structure the server gives
 */
public class SingleDeviceResponse {
  @SerializedName("data")
  private DeviceListResponse deviceResponse;

  public DeviceListResponse getDeviceResponse() {
    return deviceResponse;
  }

}
