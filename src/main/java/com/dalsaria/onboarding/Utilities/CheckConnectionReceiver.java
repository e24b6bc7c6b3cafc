package com.dalsaria.onboarding.Utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives connectivity and wifi changes; tells the listener set with
 * Utility.setConnectivityListener when the device is no longer connected.
 */
public class CheckConnectionReceiver extends BroadcastReceiver {

    public interface ICheckConnection {
        void showAlert(Boolean showDialog);

        void showBluetoothAlert(Boolean enable);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ICheckConnection listener = Utility.getConnectivityListener();
        if (listener != null && !ConnectionDetector.isConnectingToInternet(context)) {
            listener.showAlert(true);
        }
    }
}
