package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to fetch the status of a list of devices
 */
public class DeviceStatus {
  @SerializedName("data")
  private List<DeviceStatusResponse> devices = new ArrayList<>();

  public List<DeviceStatusResponse> getDevices() {
    return devices;
  }

}
