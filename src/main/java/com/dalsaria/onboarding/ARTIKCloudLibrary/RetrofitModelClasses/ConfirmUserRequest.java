package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to set the body for confirming a device registration pin for a user
 */
public class ConfirmUserRequest {

  @SerializedName("uid")
  private String authorizedUserID;

  @SerializedName("pin")
  private String confirmationCode;

  public ConfirmUserRequest(String authorizedUserID, String confirmationCode) {
    this.authorizedUserID = authorizedUserID;
    this.confirmationCode = confirmationCode;
  }

}
