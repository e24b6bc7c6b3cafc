package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the id of a newly created device
 */
public class DeviceCreateResponse {
  @SerializedName("id")
  private String did;

  public String getDid() {
    return did;
  }

}
