package com.dalsaria.onboarding.ARTIKCloudLibrary.UserAccountManager;

import android.content.Context;

import com.dalsaria.onboarding.Database.DatabaseAccessor;
import com.orhanobut.hawk.Hawk;

/**
 * The signed-in ARTIK Cloud account: its stored credentials and its logout
 */
public class Cloud {
    private static Cloud instance;

    public static Cloud setInstance(Context context) {
        if (instance == null) {
            instance = new Cloud();
        }
        return instance;
    }

    /**
     * @return true when a signed-in user's token and user id are stored
     */
    public boolean loadCredentials() {
        return Hawk.contains("OnboardingAccessToken") && Hawk.contains("OnboardingUserId");
    }

    /**
     * Forgets the credentials, the user's details and the cloud data cached for the user
     */
    public void logout() {
        Hawk.deleteAll();
        DatabaseAccessor databaseAccessor = DatabaseAccessor.getInstance();
        databaseAccessor.deleteALLARTIKModule();
        databaseAccessor.deleteALLDeviceTypes();
        databaseAccessor.deleteRules();
    }
}
