package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.Expose;

/**
 * This class is used to create Device for a particular Edge Node
 */
public class EdgeNodeDetails {
  @Expose
  public String dtid;
  @Expose
  public String name;
  @Expose
  public String uuid;
}
