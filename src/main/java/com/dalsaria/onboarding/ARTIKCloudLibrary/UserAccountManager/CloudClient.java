package com.dalsaria.onboarding.ARTIKCloudLibrary.UserAccountManager;

/**
 * The screen that asked for the ARTIK Cloud sign-in and hears how it ended
 */
public interface CloudClient {
    void onLoginCompleted(String accessToken, String uid);

    void onInvalidCredentials();

    void onLoginCanceled();
}
