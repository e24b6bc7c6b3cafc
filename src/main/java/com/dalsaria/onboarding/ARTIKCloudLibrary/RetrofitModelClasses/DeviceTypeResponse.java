package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to fetch the information of a particular Device type
 */
public class DeviceTypeResponse {

  /**
   * Empty by default, so a body without "deviceTypes" gives zero device types rather than null.
   */
  @SerializedName("deviceTypes")
  private List<DeviceTypeListResponse> deviceTypeListResponses = new ArrayList<>();

  public List<DeviceTypeListResponse> getDeviceTypeListResponses() {
    return deviceTypeListResponses;
  }
}
