package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class is used to set the body for posting actions to the particular DDID
 */
public class ActionsBody {

  /**
   * Gson writes this list as the JSON array under "actions"; a null list is left out unless null
   * serialization is on.
   */
  @SerializedName("actions")
  private ArrayList<Actions> actions;

  /**
   * The list is stored without copying, so later changes to it appear when the body is sent.
   */
  public ActionsBody(ArrayList<Actions> actions) {
    this.actions = actions;
  }

}
