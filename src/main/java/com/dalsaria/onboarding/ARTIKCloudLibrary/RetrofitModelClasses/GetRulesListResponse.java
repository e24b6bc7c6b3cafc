package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to fetch the list of rules of the user
 */
public class GetRulesListResponse {
  @SerializedName("data")
  private List<RuleResponse> rules = new ArrayList<>();

  public List<RuleResponse> getRules() {
    return rules;
  }

}
