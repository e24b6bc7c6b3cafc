/*
 * Runs the ARTIK Cloud implicit-grant sign-in in a WebView inside a dialog, which the constructor
 * builds and shows at once. The WebView client watches for the redirect URI. onRedirect then
 * closes the dialog, takes the token from the URL fragment, stores it in Hawk and calls users/self
 * to learn the user id. Every outcome reaches the activity through CloudClient: completed with the
 * token and uid, invalid credentials, or canceled when the dialog is canceled.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.UserAccountManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitApi.ApiClient;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitApi.ConnectionApis;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.BaseResponse;
import com.dalsaria.onboarding.Utilities.Constants;
import com.orhanobut.hawk.Hawk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ARTIK Cloud sign-in (OAuth2 implicit grant) shown in a WebView over the activity,
 * which must be a CloudClient. On the redirect it stores the access token and the user id
 * and calls the client back.
 */
public class CloudAuth {
    private final Activity activity;
    private final CloudClient client;
    private final Dialog dialog;

    /**
     * @param keepSession false right after a logout: the previous user's sign-in session is dropped
     */
    public CloudAuth(Activity activity, boolean keepSession) {
        this.activity = activity;
        // The activity must implement CloudClient; otherwise this cast throws ClassCastException
        // during construction.
        this.client = (CloudClient) activity;
        if (!keepSession) {
            // Clears every WebView cookie so the sign-in page cannot reuse a stored session; the
            // null argument means no completion callback is wanted.
            CookieManager.getInstance().removeAllCookies(null);
        }
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages other than the redirect load normally in the WebView.
                if (!url.startsWith(Constants.REDIRECT_URI)) {
                    return false;
                }
                onRedirect(Uri.parse(url));
                // Returning true stops the WebView from loading the redirect URI itself.
                return true;
            }
        });
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                client.onLoginCanceled();
            }
        });
        webView.loadUrl(Constants.AUTHORIZATION_URL + "?client=mobile&response_type=token&client_id="
                + Constants.CLIENT_ID + "&redirect_uri=" + Uri.encode(Constants.REDIRECT_URI));
        dialog.show();
    }

    private void onRedirect(Uri redirect) {
        dialog.dismiss();
        // the implicit grant answers in the fragment: #access_token=...&token_type=bearer&expires_in=...
        String fragment = redirect.getEncodedFragment();
        // Prefixing ? lets Uri read the fragment as a query string, so
        // access_token=abc&token_type=bearer yields abc; a missing fragment or a missing key gives
        // null.
        final String accessToken = fragment == null ? null : Uri.parse("?" + fragment).getQueryParameter("access_token");
        if (accessToken == null) {
            // error=access_denied or no token
            client.onInvalidCredentials();
            return;
        }
        // The token is stored before the uid. Cloud.loadCredentials needs both keys, so a token
        // alone does not count as signed in, and onFailure deletes it again.
        Hawk.put("OnboardingAccessToken", accessToken);
        ConnectionApis connectionApis = ApiClient.getApiClient(Constants.ARTIK_API_URL).create(ConnectionApis.class);
        connectionApis.login("application/json", "Bearer " + accessToken).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Any status other than 200 goes through onFailure with a null Throwable, so the
                // stored token is removed and the client is told the credentials are invalid.
                if (response.code() != 200) {
                    onFailure(call, null);
                    return;
                }
                final String uid = response.body().getLoginResponse().getId();
                Hawk.put("OnboardingUserId", uid);
                // The client is always called back on the UI thread, whichever thread Retrofit
                // delivers on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        client.onLoginCompleted(accessToken, uid);
                    }
                });
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Hawk.delete("OnboardingAccessToken");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        client.onInvalidCredentials();
                    }
                });
            }
        });
    }
}
