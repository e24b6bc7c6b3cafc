/*
 * Holds one app-wide connectivity listener in a static field; setting another replaces it, and
 * null silences alerts because the receiver checks for null.
 */
package com.dalsaria.onboarding.Utilities;

/**
 * Keeps the listener that CheckConnectionReceiver tells about lost connections.
 */
public class Utility {

    private static CheckConnectionReceiver.ICheckConnection connectivityListener;

    public static void setConnectivityListener(CheckConnectionReceiver.ICheckConnection listener) {
        connectivityListener = listener;
    }

    public static CheckConnectionReceiver.ICheckConnection getConnectivityListener() {
        return connectivityListener;
    }
}
