/*
 * Maps a manifest response body: the "version" number and a "properties" object whose fields and
 * actions stay as raw JSON inside DeviceManifestProperties.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the information of a particular manifest
 */
public class DeviceManifestResponse {

  /**
   * As an int, this stays 0 when the response has no version key.
   */
  @SerializedName("version")
  int version;

  @SerializedName("properties")
  DeviceManifestProperties properties;

  public void setVersion(int version) {
    this.version = version;
  }

  public void setProperties(DeviceManifestProperties properties) {
    this.properties = properties;
  }

  public int getVersion() {

    return version;
  }

  public DeviceManifestProperties getProperties() {

    return properties;
  }
}
