package com.dalsaria.onboarding.Utilities;

/**
 * Broadcast actions and ARTIK Cloud settings shared by the app
 */
public class Constants {
    public static final String AUTH_FAILURE = "authfailure";
    public static final String DEVICE_SHARE_SUCCESS = "devicesharesuccess";
    public static final String DEVICE_SHARE_FAILED = "devicesharefailed";

    public static final String ARTIK_API_URL = "https://api.artik.cloud/v1.1/";
    public static final String AUTHORIZATION_URL = "https://accounts.artik.cloud/authorize";
    // the application registered on ARTIK Cloud for this app, and the redirect URI set there
    public static final String CLIENT_ID = "onboarding-android";
    public static final String REDIRECT_URI = "artikonboarding://oauth2callback";
}
