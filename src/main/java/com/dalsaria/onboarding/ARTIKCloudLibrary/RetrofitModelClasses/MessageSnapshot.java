/*
 * Maps a snapshot response: the "sdids" string, a size and a list of per-device snapshots under
 * "data"; only size and the list have getters.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to fetch the snapshot information of Messages
 */
public class MessageSnapshot {

  @SerializedName("sdids")
  private String sdids;

  @SerializedName("size")
  private int size;

  /**
   * Starts empty, so the list is still usable when "data" is missing.
   */
  @SerializedName("data")
  private List<DeviceSnapshotResponse> devices = new ArrayList<>();

  public int getSize() {
    return size;
  }

  public List<DeviceSnapshotResponse> getDevicesSnapShotResponse() {
    return devices;
  }
}
