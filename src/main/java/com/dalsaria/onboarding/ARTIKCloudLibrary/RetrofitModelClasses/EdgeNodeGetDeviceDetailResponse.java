package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses;

/**
 * This class is used to fetch the Device information for a particular Edge Node
 */
public class EdgeNodeGetDeviceDetailResponse {
}
