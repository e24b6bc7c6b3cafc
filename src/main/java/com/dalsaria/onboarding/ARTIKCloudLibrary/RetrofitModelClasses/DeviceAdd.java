package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to set the body for creating a device of a particular DTID
 */
public class DeviceAdd {

  @SerializedName("uid")
  private String uid;

  @SerializedName("dtid")
  private String dtid;

  @SerializedName("name")
  private String name;

  public DeviceAdd(String uid, String dtid, String name) {
    this.uid = uid;
    this.dtid = dtid;
    this.name = name;
  }

}
