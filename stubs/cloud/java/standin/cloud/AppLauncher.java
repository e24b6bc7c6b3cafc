/*
 * Launcher of the app under Robolectric (this app's host here), with the stand-in ARTIK Cloud:
 * starts the stand-in with its seed, launches LoginActivity, plays the sign-in page's redirect
 * with a token the stand-in issued, and prints what the home screen then lists.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalsaria.onboarding.Database.DatabaseAccessor;
import com.dalsaria.onboarding.Model.Device;
import com.dalsaria.onboarding.R;
import com.dalsaria.onboarding.Utilities.Constants;
import com.dalsaria.onboarding.View.HomeScreenActivity;
import com.dalsaria.onboarding.View.LoginActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StandInCloud cloud = StandInCloud.start(new File("stubs/cloud/seed.json"));
        System.setProperty("artik.api.url", cloud.baseUrl());
        System.out.println("Stand-in ARTIK Cloud at " + cloud.baseUrl());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView signIn = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        String token = cloud.issueToken("u1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6");
        shadowOf(signIn).getWebViewClient().shouldOverrideUrlLoading(signIn,
                Constants.REDIRECT_URI + "#access_token=" + token + "&token_type=bearer&expires_in=1209600");
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        System.out.println("Signed in, opening " + next.getComponent().getShortClassName());

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        ListView list = (ListView) home.findViewById(R.id.listview);
        for (int i = 0; i < 500 && list.getAdapter().getCount() <= 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Home screen lists " + (list.getAdapter().getCount() - 1) + " devices:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Device) {
                Device device = (Device) item;
                System.out.println("  " + device.getName() + " (" + DatabaseAccessor.getInstance().getDeviceType(device.getDtid()).getName() + ")");
            }
        }
        cloud.stop();
    }
}
