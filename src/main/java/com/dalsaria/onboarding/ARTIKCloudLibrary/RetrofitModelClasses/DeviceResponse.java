package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to fetch the information of devices
 */
public class DeviceResponse {
  /**
   * Defaults to an empty list, so a response without "devices" yields no entries instead of null.
   */
  @SerializedName("devices")
  private List<DeviceListResponse> devices = new ArrayList<>();

  public List<DeviceListResponse> getDevices() {
    return devices;
  }

  public void setDevices(List<DeviceListResponse> devices) {
    this.devices = devices;
  }

}
