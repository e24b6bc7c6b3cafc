package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to wrap the DeviceManifestResponse to finally place it in the structure the server gives
 */
public class DeviceManifestBaseResponse {
  /**
   * Filled from the "data" key; stays null when the response lacks it, so check before use.
   */
  @SerializedName("data")
  DeviceManifestResponse deviceManifestResponse;

  public DeviceManifestResponse getDeviceManifestResponse() {
    return deviceManifestResponse;
  }
}
