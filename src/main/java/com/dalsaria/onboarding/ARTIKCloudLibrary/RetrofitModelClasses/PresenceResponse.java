package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the presence information of a particular device
 */
public class PresenceResponse {

  /**
   * Both fields are primitives: missing keys read as false and 0, so absence looks like
   * disconnected at time 0.
   */
  @SerializedName("connected")
  private boolean connected;

  @SerializedName("lastSeenOn")
  private long lastSeenOn;

  public long getLastSeenOn() {
    return lastSeenOn;
  }

  public void setLastSeenOn(long lastSeenOn) {
    this.lastSeenOn = lastSeenOn;
  }

  public boolean isConnected() {
    return connected;
  }

  public void setConnected(boolean connected) {
    this.connected = connected;
  }
}
