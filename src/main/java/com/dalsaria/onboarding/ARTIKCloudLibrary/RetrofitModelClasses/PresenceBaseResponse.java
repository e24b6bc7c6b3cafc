package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to wrap the PresenceResponse to finally place it in the structure the server gives
 */
public class PresenceBaseResponse {
  @SerializedName("sdid")
  private String sdid;

  /**
   * Presence details are nested under "data", with sdid beside them at the top level; either is
   * null when absent.
   */
  @SerializedName("data")
  PresenceResponse presenceResponse;

  public String getSdid() {
    return sdid;
  }

  public void setSdid(String sdid) {
    this.sdid = sdid;
  }

  public PresenceResponse getPresenceResponse() {
    return presenceResponse;
  }

  public void setPresenceResponse(PresenceResponse presenceResponse) {
    this.presenceResponse = presenceResponse;
  }
}
