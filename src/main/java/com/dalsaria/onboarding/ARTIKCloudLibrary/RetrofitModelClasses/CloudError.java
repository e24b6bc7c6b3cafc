/*
 * Holds the JSON object found under the "error" key of a cloud response, and lets it be read or
 * replaced through a getter and setter.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * This class holds the error
 */
public class CloudError {
  @SerializedName("error")
  JSONObject error;

  public CloudError(JSONObject error) {
    this.error = error;
  }

  public JSONObject getError() {
    return error;
  }

  public void setError(JSONObject error) {
    this.error = error;
  }

}
