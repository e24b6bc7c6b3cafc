package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the device token issued for a particular device
 */
public class DeviceTokenUpdateResponse {

  @SerializedName("accessToken")
  private String accessToken;

  @SerializedName("uid")
  private String uid;

  @SerializedName("did")
  private String did;

  public String getDid() {
    return did;
  }

  public String getAccessToken() {
    return accessToken;
  }

}
