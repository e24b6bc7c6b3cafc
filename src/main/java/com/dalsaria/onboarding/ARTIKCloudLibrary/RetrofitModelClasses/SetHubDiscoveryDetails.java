package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

import com.google.gson.annotations.Expose;

/**
 * This class is used to set the discovery state of a hub
 */
public class SetHubDiscoveryDetails {
  @Expose
  public String discoverystarted;
}
