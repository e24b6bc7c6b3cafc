package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to set the body for sharing a device with another user by e-mail
 */
public class ShareDeviceRequest {

  @SerializedName("email")
  private String email;

  public ShareDeviceRequest(String email) {
    this.email = email;
  }

}
