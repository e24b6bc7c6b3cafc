/*
 * Tests FetchDevicesHandling on its own against the cloud reached through CloudTest's call,
 * checking what ends up in the database, in Hawk storage and in the broadcasts collected by
 * listen. Each test signs in through signedIn before it creates a handler. answered waits until a
 * cloud reply is queued on the main looper without running it, so a test can change the cloud
 * between a request and the handling of its reply, then run the queue by idling the looper.
 */
package com.dalsaria.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall.FetchDevicesHandling;
import com.dalsaria.onboarding.Utilities.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The data layer: FetchDevicesHandling against the stand-in cloud, into the database */
public class FetchDevicesHandlingTest extends CloudTest {

    private FetchDevicesHandling signedIn() {
        // Signs in before the handler is built on the application context.
        signIn();
        return new FetchDevicesHandling(RuntimeEnvironment.getApplication());
    }

    /** Waits, without running them, until the cloud's answers wait on the main looper */
    private void answered() throws Exception {
        // Up to 500 tries of 20 ms, about ten seconds, stopping as soon as the main looper has
        // work queued; after the last try it returns without failing.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void fetchDevicesPagesThroughAllDevicesIntoTheDatabase() throws Exception {
        // Together with the four devices the account starts with, these twelve make the sixteen
        // the count waits for.
        for (int i = 0; i < 12; i++) {
            call("POST", "devices", "{\"uid\":\"" + USER + "\",\"dtid\":\"dtSmartLight\",\"name\":\"Lamp " + i + "\"}");
        }
        final FetchDevicesHandling fetch = signedIn();
        fetch.fetchDevices();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fetch.countDevices() == 16;
            }
        });
        // The database's sixteenth row is expected to be the last lamp posted, so the list arrives
        // in creation order.
        assertEquals("Lamp 11", fetch.getDevice(db().getDevices().get(15).getId()).getName());
    }

    @Test
    public void userLoginStoresTheUserAndABadTokenIsAnAuthFailure() throws Exception {
        signedIn().userLogin();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Hawk.contains("emailId");
            }
        });
        // userLogin stores the user's email and name in Hawk.
        assertEquals("alice@example.com", Hawk.get("emailId"));
        assertEquals("Alice Example", Hawk.get("name"));

        // Replaces the stored token with one the cloud never issued; a fresh handler is built
        // after this.
        Hawk.put("OnboardingAccessToken", "not-issued");
        final List<String> heard = listen(Constants.AUTH_FAILURE);
        FetchDevicesHandling refused = new FetchDevicesHandling(RuntimeEnvironment.getApplication());
        refused.userLogin();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });

        // the device types are refused too: nothing stored, no crash
        refused.loadUserDeviceTypes();
        // Lets the refused answer queue, then idle runs it, so the empty check comes after the
        // refusal was handled.
        answered();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.getDeviceTypes().isEmpty());
    }

    @Test
    public void aDeviceGoneBeforeItsTokenIsIssuedIsAFailedCreation() throws Exception {
        // Listens for success as well, so a wrong success would be recorded.
        final List<String> heard = listen("devicecreatedsuccess", "devicecreatedfailed");
        signedIn().addDevice("Porch Light", "dtSmartLight");
        // The creation reply is queued but not yet handled when the device is deleted in the cloud
        // below.
        answered();
        JsonArray devices = JsonParser.parseString(call("GET", "users/" + USER + "/devices?offset=0&count=100", null))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("devices");
        // The last device in the user's list is taken as the one just created.
        String did = devices.get(devices.size() - 1).getAsJsonObject().get("id").getAsString();
        call("DELETE", "devices/" + did, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard.contains("devicecreatedfailed");
            }
        });
        assertFalse(heard.contains("devicecreatedsuccess"));
    }

    @Test
    public void presenceConfirmationAndStoredDevicesFollowTheCloud() throws Exception {
        final FetchDevicesHandling fetch = signedIn();
        fetch.fetchDevice("dLivingRoomLight");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fetch.getDevice("dLivingRoomLight") != null;
            }
        });
        assertEquals("Living Room Light", fetch.getDevice("dLivingRoomLight").getName());
        // Only the one fetched device is stored, so the count is 1.
        assertEquals(1, fetch.countDevices());

        // the light's last message is its last time seen
        final List<String> heard = listen("device_presence_updated", "sdrconfirmuser", "devicecreatedfailed",
                "devicetypesloaded", "refreshed");
        fetch.getPresence("dLivingRoomLight");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard.contains("device_presence_updated");
            }
        });
        String presence = call("GET", "devices/dLivingRoomLight/presence", null);
        // Pulls the digits of lastSeenOn out of the presence JSON.
        long lastSeenOn = Long.parseLong(presence.replaceAll(".*\"lastSeenOn\":(\\d+).*", "$1"));
        assertEquals(0, db().updateLastSeen("dLivingRoomLight", lastSeenOn));

        // the pending pin confirms once
        fetch.confirmUser(USER, "A1B2C3");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard.contains("sdrconfirmuser");
            }
        });
        // Confirming the same pin a second time is reported through devicecreatedfailed.
        fetch.confirmUser(USER, "A1B2C3");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard.contains("devicecreatedfailed");
            }
        });

        // Loading from the database broadcasts both devicetypesloaded and refreshed.
        fetch.fetchDevicesFromDB();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return heard.contains("devicetypesloaded") && heard.contains("refreshed");
            }
        });
    }
}
