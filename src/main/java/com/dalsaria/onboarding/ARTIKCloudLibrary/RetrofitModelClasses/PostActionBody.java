/*
 * Builds the request body for sending actions to one device: Gson writes it as {"ddid": id,
 * "type": "action", "data": {"actions": [...]}}, the inner object coming from ActionsBody.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to post the particular action to the DDID
 */
public class PostActionBody {
  @SerializedName("ddid")
  private String ddid;

  @SerializedName("type")
  private String type = "action";

  @SerializedName("data")
  ActionsBody data;

  public PostActionBody(String ddid, ActionsBody data) {
    this.ddid = ddid;
    this.data = data;
    // Sets type again although the field initializer already gives "action"; after construction
    // only setType changes it.
    this.type = "action";
  }


  public String getDdid() {

    return ddid;
  }

  public void setDdid(String ddid) {
    this.ddid = ddid;
  }

  public String getType() {

    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public ActionsBody getData() {

    return data;
  }

  public void setData(ActionsBody data) {
    this.data = data;
  }

}
