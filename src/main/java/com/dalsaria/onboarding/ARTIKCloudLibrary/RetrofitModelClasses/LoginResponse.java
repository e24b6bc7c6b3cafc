/*
 * Holds the signed-in user's profile, decoded from the data key of BaseResponse; after login,
 * CloudAuth stores its id as the user id.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to fetch the information of the logged in user
 */
public class LoginResponse {

  @SerializedName("id")
  private String id;

  @SerializedName("name")
  private String name;

  @SerializedName("email")
  private String email;

  @SerializedName("fullName")
  private String fullName;

  /**
   * The timestamps are longs, so a key missing from the reply leaves them at 0.
   */
  @SerializedName("createdOn")
  private long createdOn;

  @SerializedName("modifiedOn")
  private long modifiedOn;

  public String getId() {
    return id;
  }

  public String getEmail() {
    return email;
  }

  public String getFullName() {
    return fullName;
  }

  public long getCreatedOn() {
    return createdOn;
  }

  public long getModifiedOn() {
    return modifiedOn;
  }

}
