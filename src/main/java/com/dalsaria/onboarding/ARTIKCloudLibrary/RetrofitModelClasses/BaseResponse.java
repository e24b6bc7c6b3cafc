package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to wrap the LoginResponse to finally place it in the structure the server gives
 */
public class BaseResponse {
  @SerializedName("data")
  private LoginResponse loginResponse;

  public LoginResponse getLoginResponse() {
    return loginResponse;
  }

}
