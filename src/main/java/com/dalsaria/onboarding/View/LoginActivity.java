/*
 * Decides at launch whether to reuse a stored session or start a cloud sign-in, then hands off to
 * the home screen. onCreate first checks two intent extras: "backpress" closes the screen at once,
 * and "logout" logs the cloud session out and starts CloudAuth with false. Otherwise
 * signUpLoginCloudAccount checks the saved credentials and either jumps home or starts CloudAuth
 * with true, showing a dialog first when offline. The activity is the CloudClient callback target
 * and the connectivity listener handed to Utility. A receiver for Wi-Fi and connectivity
 * broadcasts is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.dalsaria.onboarding.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsaria.onboarding.ARTIKCloudLibrary.UserAccountManager.Cloud;
import com.dalsaria.onboarding.ARTIKCloudLibrary.UserAccountManager.CloudAuth;
import com.dalsaria.onboarding.ARTIKCloudLibrary.UserAccountManager.CloudClient;
import com.dalsaria.onboarding.R;
import com.dalsaria.onboarding.Utilities.CheckConnectionReceiver;
import com.dalsaria.onboarding.Utilities.ConnectionDetector;
import com.dalsaria.onboarding.Utilities.CustomAlertDialog;
import com.dalsaria.onboarding.Utilities.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orhanobut.hawk.Hawk;

public class LoginActivity extends Activity implements CloudClient, CheckConnectionReceiver.ICheckConnection {
    private static final String TAG = "LoginActivity";

    private CheckConnectionReceiver connectionEnableReceiver;
    private IntentFilter mIntentFilter;
    public final int ACCOUNT_ACTIVITY_RESULT = 10;
    private Tracker mTracker = null;
    private CustomAlertDialog alertDialog;
    /**
     * Static, so it is shared by every instance of this activity; it is reassigned both on the
     * logout path and in signUpLoginCloudAccount.
     */
    private static Cloud cloud;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.black_color_background));

        // Obtain the shared Tracker instance.
        ARTIKApplication application = (ARTIKApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Login");

        //intent filter for broadcast receivers
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        Utility.setConnectivityListener(this);
        connectionEnableReceiver = new CheckConnectionReceiver();
        Bundle extras = getIntent().getExtras();
        // Finishing here, before registerReceiver runs, means onDestroy later unregisters a
        // receiver that was never registered.
        if(extras != null && extras.getBoolean("backpress")) {
            finish();
            return;
        }

        if(extras != null && extras.getBoolean("logout")) {
            // after a process restart no sign-in has set the account yet
            cloud = Cloud.setInstance(this);
            // When setInstance returns null, the logout request falls through to the normal
            // sign-in below.
            if(cloud != null) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("User").setAction("Logout").build());
                cloud.logout();
                new CloudAuth(this, false);
                // Returning here also skips registerReceiver, which onDestroy tolerates.
                return;
            }
        }

        // Any exception from the sign-in path is printed and swallowed, so the receiver is still
        // registered.
        try {
            signUpLoginCloudAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerReceiver(connectionEnableReceiver, mIntentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mTracker != null) {
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Cancels any showing dialog and drops the reference, so a new one can replace it; with no
     * dialog it only clears the field.
     */
    private void dismissAlertDialog() {
        if(alertDialog != null) {
            alertDialog.cancel();
        }
        alertDialog = null;
    }

    private void signUpLoginCloudAccount() {
        cloud = Cloud.setInstance(this);
        // Both values come back null when nothing is stored, which forces the sign-in branch.
        final String deviceAccessToken = Hawk.get("OnboardingAccessToken", null);
        final String userId = Hawk.get("OnboardingUserId", null);

        // try to load stored credentials from a previous session
        if (cloud.loadCredentials() && (deviceAccessToken != null) && (userId != null)) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("User").setAction("Login").build());
            navigateToHome(deviceAccessToken);
        } else {
            // When offline, the OK button re-checks connectivity instead of giving up immediately.
            if (!ConnectionDetector.isConnectingToInternet(this)) {
                dismissAlertDialog();
                alertDialog = new CustomAlertDialog(this, null,
                        getResources().getString(R.string.internet_failure_message), "");
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                final Context mContext = LoginActivity.this;

                alertDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ConnectionDetector.isConnectingToInternet(mContext)) {
                            // Removing the token means the stored-session check above cannot pass
                            // again until a new token is saved.
                            Hawk.delete("OnboardingAccessToken");
                            new CloudAuth(LoginActivity.this, true);
                        } else {
                            // Still offline when OK is pressed, so the activity closes.
                            finish();
                        }
                    }
                });
                alertDialog.show();
            } else {
                Hawk.delete("OnboardingAccessToken");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("User").setAction("Authenticate").build());
                new CloudAuth(LoginActivity.this, true);
            }
        }


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Throws IllegalArgumentException on the paths where onCreate returned before
            // registering, hence the empty catch.
            unregisterReceiver(connectionEnableReceiver);
        }  catch(IllegalArgumentException e) {

        }
        dismissAlertDialog();
    }

    /**
     * Ignores both arguments: unlike navigateToHome, no token extra is passed. A failure to start
     * the home screen is only logged.
     */
    @Override
    public void onLoginCompleted(String accessToken, String uid) {
        // navigate to the home screen
        try {
            Intent intent = new Intent(LoginActivity.this,
                    HomeScreenActivity.class);
            // Clearing the task removes this activity from the back stack, so Back on the home
            // screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onInvalidCredentials() {

    }

    private void navigateToHome(String accessToken) {
        // navigate to the home screen
        Intent intent = new Intent(LoginActivity.this,
                HomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The token read from Hawk reaches the home screen under the key "AccessToken".
        intent.putExtra("AccessToken", accessToken);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoginCanceled() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void showAlert(Boolean showDialog){
        Log.d(TAG, "showAlert called -- ");
        // Skipped while the activity is finishing, and also when showDialog is false.
        if(!isFinishing() && showDialog){
            dismissAlertDialog();
            alertDialog = new CustomAlertDialog(LoginActivity.this, null,
                    getResources().getString(R.string.internet_failure_message),"");
            TextView errortext2 = (TextView) alertDialog.findViewById(R.id.errortext2);
            // Blanks the dialog's secondary text. Here OK always closes the activity, unlike the
            // retry dialog in signUpLoginCloudAccount.
            errortext2.setText("");
            alertDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void showBluetoothAlert(Boolean enable) {

    }

    @Override
    public void onStart(){
        super.onStart();
    }

}
