/*
 * Maps one device type entry: its id, name, description and two flags; only the flag read from
 * "rsp" can be changed through a setter.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the information of a particular Device Type
 */
public class DeviceTypeListResponse {

  /**
   * The JSON key "id" lands here and is read back through getDtid.
   */
  @SerializedName("id")
  private String dtid;

  @SerializedName("name")
  private String name;

  @SerializedName("description")
  private String description;

  /**
   * The "rsp" key fills sdr, read through isSdr; like hasCloudConnector it stays false when the
   * key is missing.
   */
  @SerializedName("rsp")
  private boolean sdr;

  @SerializedName("hasCloudConnector")
  private boolean hasCloudConnector;

  public String getDtid() {
    return dtid;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public boolean getHasCloudConnector() {
    return hasCloudConnector;
  }

  public boolean isSdr() {
    return sdr;
  }

  public void setSdr(boolean sdr) {
    this.sdr = sdr;
  }
}
