/*
 * Robolectric tests for HomeScreenActivity with an account that starts with four devices. open
 * signs in and builds the activity; shown asks the ListView adapter for each row's view and reads
 * its device name, returning an empty list while the list is hidden. chip measures and lays out a
 * row so its nested actions RecyclerView creates its children, then picks one by its label. Tests
 * change the cloud directly through call to reach the refresh, deletion and refusal paths, then
 * read the result from the list, the dialogs or the device's last messages.
 */
package com.dalsaria.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall.FetchDevicesHandling;
import com.dalsaria.onboarding.Controller.DevicesAdapter;
import com.dalsaria.onboarding.Model.Device;
import com.dalsaria.onboarding.Utilities.CustomActionsDialog;
import com.dalsaria.onboarding.Utilities.CustomAlertDialog;
import com.dalsaria.onboarding.Utilities.CustomMessageSuccessDialog;
import com.dalsaria.onboarding.View.HomeScreenActivity;
import com.dalsaria.onboarding.View.OpenSourceLicenseInformtionActivity;
import com.dalsaria.onboarding.View.RulesActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: device list, drawer filter, adding a device, quick actions, licences */
public class HomeScreenTest extends CloudTest {

    /**
     * Order does not matter: waitForList compares by size and containsAll.
     */
    private static final List<String> SEEDED = Arrays.asList(
            "Living Room Light", "Kitchen Light", "Hall Thermostat", "Garden Weather");

    private HomeScreenActivity open() {
        signIn();
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    private ListView list(HomeScreenActivity home) {
        return (ListView) home.findViewById(R.id.listview);
    }

    /** The device names on the rows of the list, as they are drawn */
    private List<String> shown(ListView list) {
        List<String> names = new ArrayList<String>();
        // A hidden list counts as showing nothing, which the empty-message test relies on.
        if (list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.deviceName);
            // Rows whose layout has no deviceName view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private void waitForList(final ListView list, final List<String> names) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> now = shown(list);
                // Size plus containsAll matches regardless of order; a list of the right size
                // missing any expected name fails.
                return now.size() == names.size() && now.containsAll(names);
            }
        });
    }

    /** The action chip of that name on the device's row, once the row shows it */
    private View chip(final ListView list, final String device, final String action) throws Exception {
        // A one-element array lets the anonymous Callable hand the found view back out.
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
                    TextView name = (TextView) row.findViewById(R.id.deviceName);
                    if (name == null || !device.equals(name.getText().toString())) {
                        continue;
                    }
                    // An exact 2000 px width with unbounded height; without measure and layout the
                    // nested RecyclerView creates no children and the search finds nothing.
                    row.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    row.layout(0, 0, 2000, row.getMeasuredHeight());
                    RecyclerView actions = (RecyclerView) row.findViewById(R.id.actions);
                    for (int c = 0; c < actions.getChildCount(); c++) {
                        TextView text = (TextView) actions.getChildAt(c).findViewById(R.id.text_action_name);
                        if (action.equals(text.getText().toString())) {
                            found[0] = actions.getChildAt(c);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Set once the condition above has returned true.
        return found[0];
    }

    private String lastMessagesOf(String did) throws Exception {
        // The device's last five messages, where the actions sent show up.
        return call("GET", "messages/last?count=5&sdids=" + did, null);
    }

    @Test
    public void listShowsTheUsersDevicesAndPullToRefreshBringsNewOnes() throws Exception {
        HomeScreenActivity home = open();
        ListView list = list(home);
        waitForList(list, SEEDED);
        assertEquals(View.GONE, home.findViewById(R.id.message).getVisibility());

        // Posted straight to the cloud, so only a refresh can bring it into the list.
        call("POST", "devices", "{\"uid\":\"" + USER + "\",\"dtid\":\"dtSmartLight\",\"name\":\"Desk Lamp\"}");
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout);
        final List<String> heard = listen("refreshed");
        ((SwipeRefreshLayout.OnRefreshListener) home.getFragmentManager()
                .findFragmentById(R.id.content_frame)).onRefresh();
        // The refresh indicator is turned on at once, before any answer.
        assertTrue(swipe.isRefreshing());
        List<String> all = new ArrayList<String>(SEEDED);
        all.add("Desk Lamp");
        waitForList(list, all);
        // The refreshed broadcast must come and the indicator must stop.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty() && !swipe.isRefreshing();
            }
        });
    }

    @Test
    public void aRefreshWithNoDevicesLeftShowsTheEmptyMessage() throws Exception {
        HomeScreenActivity home = open();
        waitForList(list(home), SEEDED);
        // Deletes all four starting devices in the cloud, leaving the account empty.
        for (String id : new String[]{"dLivingRoomLight", "dKitchenLight", "dHallThermostat", "dGardenWeather"}) {
            call("DELETE", "devices/" + id, null);
        }
        final List<String> heard = listen("refreshed");
        ((SwipeRefreshLayout.OnRefreshListener) home.getFragmentManager()
                .findFragmentById(R.id.content_frame)).onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        assertEquals(View.VISIBLE, home.findViewById(R.id.message).getVisibility());
        // With no devices the list is hidden and the message shown instead.
        assertEquals(View.GONE, list(home).getVisibility());
    }

    @Test
    public void aDeviceDeletedOnItsScreenIsGoneWhenHomeComesBack() throws Exception {
        signIn();
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        ListView list = list(home.get());
        waitForList(list, SEEDED);
        // the device screen is in front and deletes the device
        home.pause().stop();
        // A separate handler deletes the device, as the device screen would.
        new FetchDevicesHandling(RuntimeEnvironment.getApplication()).deleteDevice("dKitchenLight");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db().getDevice("dKitchenLight") == null;
            }
        });
        // Coming back runs restart, resume and postResume, after which the list must no longer
        // show the deleted device.
        home.restart().resume().postResume();
        waitForList(list, Arrays.asList("Living Room Light", "Hall Thermostat", "Garden Weather"));
    }

    @Test
    public void theDeviceRowsAdapterTellsItsObserversOfANewList() throws Exception {
        HomeScreenActivity home = open();
        waitForList(list(home), SEEDED);
        // Starts from an empty list with null as the third argument.
        DevicesAdapter adapter = new DevicesAdapter(home, new ArrayList<Device>(), null);
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.updateDeviceList(db().getDevices());
        // One updateDeviceList call notifies observers exactly once.
        assertEquals(1, changes[0]);
    }

    @Test
    public void drawerFiltersByDeviceTypeAndBackToAll() throws Exception {
        final HomeScreenActivity home = open();
        ListView list = list(home);
        waitForList(list, SEEDED);
        final ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        final int[] thermostat = {-1};
        // Finds the drawer entry labelled Thermostat, since its index depends on the loaded device
        // types.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                    View entry = drawer.getAdapter().getView(i, null, drawer);
                    if ("Thermostat".equals(((TextView) entry.findViewById(R.id.sliderText)).getText().toString())) {
                        thermostat[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        home.findViewById(R.id.back).performClick();
        // Position and id are both the entry's index.
        drawer.performItemClick(drawer.getAdapter().getView(thermostat[0], null, drawer), thermostat[0], thermostat[0]);
        waitForList(list, Arrays.asList("Hall Thermostat"));
        // The content frame's title shows the chosen type.
        assertEquals("Thermostat", ((TextView) home.findViewById(R.id.content_frame).findViewById(R.id.title)).getText().toString());

        // Entry 0 shows all devices again.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        waitForList(list, SEEDED);
    }

    @Test
    public void addDeviceRefusesAnEmptyNameAndListsTheNewDevice() throws Exception {
        HomeScreenActivity home = open();
        ListView list = list(home);
        waitForList(list, SEEDED);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for all four device types so the dialog's type spinner has them.
                return db().getAllDeviceTypes().size() == 4;
            }
        });
        home.findViewById(R.id.add).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.device_name) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.device_name);
        Spinner type = (Spinner) dialog.findViewById(R.id.device_type);

        // A name of only spaces counts as empty: an error is set and the dialog stays open.
        name.setText("   ");
        dialog.findViewById(R.id.add).performClick();
        assertNotNull(name.getError());
        assertTrue(dialog.isShowing());

        // Selects the Thermostat type by its label rather than a fixed index.
        for (int i = 0; i < type.getAdapter().getCount(); i++) {
            if ("Thermostat".equals(type.getAdapter().getItem(i))) {
                type.setSelection(i);
            }
        }
        name.setText("Bedroom Thermostat");
        dialog.findViewById(R.id.add).performClick();
        assertFalse(dialog.isShowing());
        List<String> all = new ArrayList<String>(SEEDED);
        all.add("Bedroom Thermostat");
        waitForList(list, all);
        String devices = call("GET", "users/" + USER + "/devices?offset=0&count=100", null);
        assertTrue(devices, devices.contains("\"dtid\":\"dtThermostat\",\"name\":\"Bedroom Thermostat\""));
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts
        // occurrences; exactly one proves the device was posted once.
        assertEquals(1, devices.split("Bedroom Thermostat", -1).length - 1);
    }

    @Test
    public void quickActionsArePostedTypedAsTheManifestSaysAndTheAnswerIsShown() throws Exception {
        HomeScreenActivity home = open();
        ListView list = list(home);
        waitForList(list, SEEDED);

        // no parameters: posted at once
        chip(list, "Kitchen Light", "setOn").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomMessageSuccessDialog;
            }
        });
        assertTrue(lastMessagesOf("dKitchenLight").contains("{\"actions\":[{\"name\":\"setOn\",\"parameters\":{}}]}"));
        ShadowDialog.getLatestDialog().dismiss();

        // parameters: asked for, then sent as the manifest's Integer
        chip(list, "Living Room Light", "setLevel").performClick();
        // The parameters dialog opens on the click itself, so no wait is needed here.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CustomActionsDialog);
        ViewGroup parameters = (ViewGroup) ask.findViewById(R.id.parameters);
        EditText level = null;
        // Takes the last EditText among the dialog's children as the level input.
        for (int i = 0; i < parameters.getChildCount(); i++) {
            if (parameters.getChildAt(i) instanceof EditText) {
                level = (EditText) parameters.getChildAt(i);
            }
        }
        level.setText("42");
        ask.findViewById(R.id.send).performClick();
        assertFalse(ask.isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomMessageSuccessDialog;
            }
        });
        assertTrue(lastMessagesOf("dLivingRoomLight").contains(
                "{\"actions\":[{\"name\":\"setLevel\",\"parameters\":{\"level\":42}}]}"));

        // no parameters section, refused by the cloud (the device is gone there): the failure is shown
        call("DELETE", "devices/dGardenWeather", null);
        chip(list, "Garden Weather", "reset").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomAlertDialog;
            }
        });
        // The refusal shows the action_failed text in the alert.
        assertEquals(home.getString(R.string.action_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errortext)).getText().toString());
    }

    @Test
    public void drawerOpensRulesAndLicencesWhoseBackReturnsHome() throws Exception {
        HomeScreenActivity home = open();
        home.findViewById(R.id.menu_rules).performClick();
        // The rules entry starts RulesActivity.
        assertEquals(RulesActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.menu_licenses).performClick();
        Intent licences = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenSourceLicenseInformtionActivity.class.getName(), licences.getComponent().getClassName());
        // Built from the very intent the home screen sent.
        OpenSourceLicenseInformtionActivity screen =
                Robolectric.buildActivity(OpenSourceLicenseInformtionActivity.class, licences).setup().get();
        screen.findViewById(R.id.back).performClick();
        // Back on the licences screen starts the home screen and finishes the licences screen.
        assertEquals(HomeScreenActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
