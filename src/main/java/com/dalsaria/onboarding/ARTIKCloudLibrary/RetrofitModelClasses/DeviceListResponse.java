package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the information of a particular device
 */
public class DeviceListResponse {

  @SerializedName("id")
  private String id;

  @SerializedName("uid")
  private String uid;

  @SerializedName("dtid")
  private String dtid;

  @SerializedName("name")
  private String name;

  @SerializedName("manifestVersion")
  private int manifestVersion;

  @SerializedName("createdOn")
  private long createdOn;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDtid() {
    return dtid;
  }

  public int getManifestVersion() {
    return manifestVersion;
  }

  /**
   * @return the creation time of the device in milliseconds
   */
  public long isCreatedOn() {
    return createdOn;
  }

}
