/*
 * Signs in through LoginActivity by playing the redirect of its sign-in page, a WebView held in
 * the latest dialog, and checks what is stored with Hawk and which activity starts next. Other
 * tests cover the skip of sign-in when credentials are stored, a logout from the home screen that
 * clears the stored values, the sign-in cookie and the local devices and types, a refused or
 * unknown token, and the connection check with its alert.
 */
package com.dalsaria.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsaria.onboarding.Utilities.Constants;
import com.dalsaria.onboarding.Utilities.CustomAlertDialog;
import com.dalsaria.onboarding.View.HomeScreenActivity;
import com.dalsaria.onboarding.View.LoginActivity;
import com.orhanobut.hawk.Hawk;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 1 and 2: sign in through LoginActivity and CloudAuth, log out from the home screen */
public class SignInTest extends CloudTest {

    /** The sign-in page: the WebView of the latest dialog, or null when the latest dialog is another */
    private WebView signInPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Takes the first child of the dialog's content view; a dialog of another kind, such as an
        // alert, has no WebView there and gives null.
        Object child = dialog == null ? null : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return child instanceof WebView ? (WebView) child : null;
    }

    /** Plays the sign-in page's redirect with the given fragment */
    private void redirect(String fragment) {
        WebView page = signInPage();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Constants.AUTHORIZATION_URL));
        // Calls the page's WebViewClient as the WebView would on a redirect to REDIRECT_URI; the
        // fragment after # carries either the token or the error.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Constants.REDIRECT_URI + "#" + fragment);
    }

    private Intent nextStarted(final LoginActivity login) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place, so getNextStartedActivity below still returns
                // it.
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(login).getNextStartedActivity();
    }

    private void connected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network, marked available, whose detailed and plain states both follow the flag.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void assertInternetAlertShown() {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof CustomAlertDialog && alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_failure_message),
                ((TextView) alert.findViewById(R.id.errortext)).getText().toString());
    }

    @Test
    public void signInStoresTheTokenAndTheUserIdAndOpensTheHomeScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // expires_in is in seconds: 1209600 / 86400 = 14 days.
        redirect("access_token=" + token + "&token_type=bearer&expires_in=1209600");

        Intent next = nextStarted(login);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(token, Hawk.get("OnboardingAccessToken"));
        assertEquals(USER, Hawk.get("OnboardingUserId"));
        // The login ends itself once it has started the home screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void storedCredentialsSkipTheSignInAndLogoutFromHomeForgetsTheUser() throws Exception {
        signIn();
        // a start that is told to end (backpress) ends there
        LoginActivity back = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LoginActivity.class).putExtra("backpress", true)).setup().get();
        // With the backpress extra the activity ends at once and starts nothing, even though
        // credentials are stored.
        assertTrue(back.isFinishing());
        assertNull(shadowOf(back).getNextStartedActivity());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent home = nextStarted(login);
        // No dialog at all: with stored credentials the sign-in page is not shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());

        final HomeScreenActivity screen = Robolectric.buildActivity(HomeScreenActivity.class, home).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The home screen has loaded once the devices, their types and the user's e-mail
                // are all stored; logout is pressed only after that, so there is something to
                // clear.
                return db().getDevices().size() == 4 && !db().getAllDeviceTypes().isEmpty() && Hawk.contains("emailId");
            }
        });
        // A cookie on the sign-in host, so the check below shows it is gone after logout.
        CookieManager.getInstance().setCookie(Constants.AUTHORIZATION_URL, "session=alice");
        screen.findViewById(R.id.logout).performClick();
        Intent logout = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), logout.getComponent().getClassName());

        // The stored values are checked once LoginActivity is built from the logout intent.
        Robolectric.buildActivity(LoginActivity.class, logout).setup();
        assertFalse(Hawk.contains("OnboardingAccessToken"));
        assertFalse(Hawk.contains("OnboardingUserId"));
        assertFalse(Hawk.contains("emailId"));
        assertTrue(db().getDevices().isEmpty());
        assertTrue(db().getAllDeviceTypes().isEmpty());
        assertNull(CookieManager.getInstance().getCookie(Constants.AUTHORIZATION_URL));
        // The sign-in page is up again for the next user.
        assertTrue(signInPage() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedOrFailedSignInStoresNothingAndAClosedOneEndsTheLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        redirect("error=access_denied&error_description=User+denied");
        // A denial stores no token.
        assertFalse(Hawk.contains("OnboardingAccessToken"));

        // a token the cloud did not issue: users/self answers 401
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        redirect("access_token=not-issued&token_type=bearer");
        // Waits until no token is held after the 401 from users/self.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Hawk.contains("OnboardingAccessToken");
            }
        });
        Thread.sleep(200); // the call's thread then posts onInvalidCredentials to the main looper
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Hawk.contains("OnboardingUserId"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The activity stays open and starts nothing, so the user can sign in again.
        assertFalse(login.isFinishing());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Cancelling the sign-in dialog, as the back key does, ends the login.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void withoutConnectionTheInternetAlertShowsInsteadOfTheSignIn() throws Exception {
        connected(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertInternetAlertShown();
        assertNull(signInPage());
        // One dialog shown: the alert, with no sign-in page built.
        assertTrue(ShadowDialog.getShownDialogs().size() == 1);
        // OK on the alert ends the login.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(login.isFinishing());

        // connected at start, then the connection is lost while the sign-in page is up
        connected(true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(signInPage() != null);
        connected(false);
        // The activity learns of the lost connection through this broadcast; idling the main
        // looper delivers it, and the alert then shows.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertInternetAlertShown();
    }
}
