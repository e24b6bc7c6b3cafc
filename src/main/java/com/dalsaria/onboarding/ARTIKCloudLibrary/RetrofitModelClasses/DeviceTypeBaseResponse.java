package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to wrap the DeviceTypeResponse to finally place it in the structure the server gives
 */
public class DeviceTypeBaseResponse {

  /**
   * Holds one DeviceTypeResponse from "data"; the actual list sits inside it under "deviceTypes".
   */
  @SerializedName("data")
  DeviceTypeResponse deviceTypeResponseList;

  public void setDeviceTypeResponseList(DeviceTypeResponse deviceTypeResponseList) {
    this.deviceTypeResponseList = deviceTypeResponseList;
  }

  public DeviceTypeResponse getDeviceTypeResponseList() {
    return deviceTypeResponseList;
  }
}
