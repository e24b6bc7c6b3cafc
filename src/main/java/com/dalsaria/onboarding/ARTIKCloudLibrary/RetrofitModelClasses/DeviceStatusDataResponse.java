/*
 * Maps a device status body: three timestamps, an availability string and a raw snapshot, each
 * with a paired getter and setter.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the information of device based on the particular sdid
 */
public class DeviceStatusDataResponse {
  /**
   * Each timestamp starts at -1, and Gson writes only the keys present in the JSON, so -1 remains
   * when the response leaves a key out and tells that case apart from a real time.
   */
  @SerializedName("lastMessageTs")
  private long lastMessageSent = -1;

  /**
   * The JSON key "lastActionTs" fills this field, read through getLastActionReceived.
   */
  @SerializedName("lastActionTs")
  private long lastActionReceived = -1;

  @SerializedName("lastTimeOnline")
  private long lastTimeOnline = -1;

  @SerializedName("availability")
  private String availability;

  /**
   * Kept as a JsonElement, so a snapshot of any shape is accepted without being parsed further.
   */
  @SerializedName("snapshot")
  private JsonElement snapshot;

  public long getLastMessageSent() {
    return lastMessageSent;
  }

  public void setLastMessageSent(long lastMessageSent) {
    this.lastMessageSent = lastMessageSent;
  }

  public long getLastActionReceived() {
    return lastActionReceived;
  }

  public void setLastActionReceived(long lastActionReceived) {
    this.lastActionReceived = lastActionReceived;
  }

  public long getLastTimeOnline() {
    return lastTimeOnline;
  }

  public void setLastTimeOnline(long lastTimeOnline) {
    this.lastTimeOnline = lastTimeOnline;
  }

  public String getAvailability() {
    return availability;
  }

  public void setAvailability(String availability) {
    this.availability = availability;
  }

  public JsonElement getSnapshot() {
    return snapshot;
  }

  public void setSnapshot(JsonElement snapshot) {
    this.snapshot = snapshot;
  }
}
