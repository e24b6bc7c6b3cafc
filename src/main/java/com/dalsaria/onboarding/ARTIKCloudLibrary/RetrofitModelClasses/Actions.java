package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * This class holds one action (its name and parameters) sent to a particular DDID
 */
public class Actions {

  @SerializedName("name")
  private String name;

  @SerializedName("parameters")
  private JsonObject parameters;

  public Actions(String name, JsonObject parameters) {
    this.name = name;
    this.parameters = parameters;
  }

}
