package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to wrap the DeviceResponse with its paging information, in the structure the server gives
 */
public class DeviceBaseResponse {
  @SerializedName("data")
  private DeviceResponse deviceResponse;

  @SerializedName("total")
  private int total;

  @SerializedName("offset")
  private int offset;

  @SerializedName("count")
  private int count;

  public DeviceResponse getDeviceResponse() {
    return deviceResponse;
  }

  public int getTotal() {
    return total;
  }

  public int getOffset() {
    return offset;
  }

  public int getCount() {
    return count;
  }

}
