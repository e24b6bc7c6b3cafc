/*
 * Maps one message: its "mid", the "sdid" it came from, the "ts" timestamp and the payload under
 * "data", each with a getter and setter.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch Message information of a particular cloud
 */
public class MessageResponse {

  @SerializedName("mid")
  private String mid;

  @SerializedName("sdid")
  private String sdid;

  @SerializedName("ts")
  private long ts;

  /**
   * Held as a raw JsonElement, so payloads of any field layout parse without a matching class, and
   * callers pull out the values they need.
   */
  @SerializedName("data")
  private JsonElement data;

  public String getSdid() {
    return sdid;
  }

  public long getTs() {
    return ts;
  }

  public JsonElement getData() {
    return data;
  }

  public String getMid() {
    return mid;
  }

  public void setMid(String mid) {
    this.mid = mid;
  }

  public void setSdid(String sdid) {
    this.sdid = sdid;
  }

  public void setTs(long ts) {
    this.ts = ts;
  }

  public void setData(JsonElement data) {
    this.data = data;
  }
}
