package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the status of a particular device
 */
public class DeviceStatusResponse {
  @SerializedName("did")
  private String did;

  @SerializedName("data")
  private DeviceStatusDataResponse deviceStatusDataResponse;

  public String getDid() {
    return did;
  }

  public DeviceStatusDataResponse getDeviceStatusDataResponse() {
    return deviceStatusDataResponse;
  }

}
