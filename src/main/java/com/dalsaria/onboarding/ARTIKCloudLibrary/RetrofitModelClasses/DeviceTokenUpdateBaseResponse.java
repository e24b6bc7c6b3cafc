package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to wrap the DeviceTokenUpdateResponse to finally place it in the structure the server gives
 */
public class DeviceTokenUpdateBaseResponse {
  @SerializedName("data")
  private DeviceTokenUpdateResponse deviceTokenUpdateResponse;

  public DeviceTokenUpdateResponse getDeviceTokenUpdateResponse() {
    return deviceTokenUpdateResponse;
  }

}
