package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * This class is used to set the body for creating or updating a rule
 */
public class RuleBody {

  @SerializedName("name")
  private String name;

  @SerializedName("description")
  private String description;

  @SerializedName("rule")
  private JsonObject rule;

  @SerializedName("enabled")
  private Boolean enabled;

  public RuleBody(String name, String description, JsonObject rule) {
    this.name = name;
    this.description = description;
    this.rule = rule;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

}
