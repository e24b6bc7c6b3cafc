/*
 * Robolectric tests that drive DeviceActivity for a device the account already has. open signs in,
 * runs FetchDevicesHandling.fetchDevices until the database holds the device, then builds the
 * activity with the device id and name as intent extras. The helpers read the three ViewPager tabs
 * by binding every adapter position into a fresh view holder and flattening each row to an
 * "id|value|description" string, so tests compare plain strings. Actions are clicked on bound rows
 * and checked through the latest toast or dialog and through the device's last messages read back
 * with call. Menu items go to onOptionsItemSelected as RoboMenuItem, and each resulting dialog is
 * taken from ShadowDialog.getLatestDialog.
 */
package com.dalsaria.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall.FetchDevicesHandling;
import com.dalsaria.onboarding.Utilities.CustomActionsDialog;
import com.dalsaria.onboarding.Utilities.CustomAlertDialog;
import com.dalsaria.onboarding.Utilities.CustomMessageDialog;
import com.dalsaria.onboarding.Utilities.CustomMessageSuccessDialog;
import com.dalsaria.onboarding.View.DeviceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device screen (jobs 7 and 8): its tabs, sending actions, and the delete / info / share menu */
public class DeviceScreenTest extends CloudTest {

    /**
     * Matches the relative time a row shows as its description, such as "1 year ago" or "7 years
     * ago"; the optional s covers the singular.
     */
    private static final String AGO = "\\d+ years? ago";
    /**
     * Set by open, which every test calls first, so the helpers below take it as non-null.
     */
    private DeviceActivity activity;

    /** Signs in, loads the devices from the cloud as the home screen does, opens the device's screen */
    private void open(final String did) throws Exception {
        signIn();
        // The fetch finishes later, which is why the next step waits until the device row is in
        // the database.
        new FetchDevicesHandling(RuntimeEnvironment.getApplication()).fetchDevices();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db().getDevice(did) != null;
            }
        });
        // The name is read from the database row, so this line depends on the wait above; without
        // it getDevice returns null and getName throws.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra("deviceId", did).putExtra("deviceName", db().getDevice(did).getName());
        // setup() takes the activity through create, start and resume, so its views and pager
        // fragments exist before the helpers look them up.
        activity = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
    }

    /** The RecyclerView of a tab's fragment */
    private RecyclerView list(int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // Relies on getItem handing back a fragment whose view is already created; a fragment
        // without a view would make getView null and the lookup throw.
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return (RecyclerView) view.findViewById(R.id.list);
    }

    /** The rows a tab shows, "id|value|description" each (value empty where the row has none) */
    private List<String> rows(int tab) {
        RecyclerView recycler = list(tab);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Each position is bound into a new holder rather than read from on-screen children, so
        // rows outside the visible area are included too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = bind(recycler, i).itemView;
            TextView value = (TextView) row.findViewById(R.id.value);
            // Action rows have no R.id.value view, which gives strings like "setOn||Turn the light
            // on" with an empty middle part.
            rows.add(text(row, R.id.id) + "|" + (value == null ? "" : value.getText()) + "|" + text(row, R.id.description));
        }
        return rows;
    }

    /**
     * The raw Adapter type is used, so bindViewHolder is an unchecked call.
     */
    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder bind(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // Uses the position's own view type, so rows with different layouts get a holder of the
        // matching kind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(View view, int id) {
        // Assumes the view holds a TextView with that id; a missing id throws a
        // NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a tab */
    private void select(int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
    }

    private void waitForRows(final int tab, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A matching count is not enough: the first row must also have stopped reading
                // "Unavailable", so the latest values have arrived. With count 0 an empty list
                // passes the size check and get(0) throws, so this is only for counts above zero.
                return rows(tab).size() == count && !rows(tab).get(0).contains("Unavailable");
            }
        });
    }

    private void waitForDialog(final Class<? extends Dialog> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The type check alone could pass on an earlier dialog of that type that is
                // already closed, hence the isShowing check.
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private void waitForToast(final int text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The latest toast text remains until ShadowToast.reset, so waiting twice for the
                // same text needs a reset in between.
                return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void tabsShowTheManifestFieldsWithTheLatestValuesTheActionsAndTheLastMessages() throws Exception {
        open("dLivingRoomLight");
        assertEquals("Living Room Light", text(activity.findViewById(R.id.toolbar), R.id.title));
        // The device screen hides the logout control shown elsewhere.
        assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());

        select(0);
        waitForRows(0, 3);
        List<String> fields = rows(0);
        // Field rows follow the manifest's field order and carry each field's latest value.
        assertTrue(fields.get(0), fields.get(0).matches("state\\|false\\|" + AGO));
        assertTrue(fields.get(1), fields.get(1).matches("level\\|75\\|" + AGO));
        assertTrue(fields.get(2), fields.get(2).matches("colorName\\|white\\|" + AGO));

        // Action rows have no value, only the action name and its description.
        waitForRows(1, 4);
        assertEquals(Arrays.asList("setOn||Turn the light on", "setOff||Turn the light off",
                "setLevel||Set the brightness", "setColorName||Set the colour by name"), rows(1));

        // the three messages, newest first, one row per value
        select(2);
        // Three messages give five rows because a message with several fields adds one row per
        // field.
        waitForRows(2, 5);
        List<String> messages = new ArrayList<String>();
        for (String row : rows(2)) {
            assertTrue(row, row.matches(".*\\|" + AGO));
            // Strips the final "|time" part, so "state|false|7 years ago" becomes "state|false".
            messages.add(row.replaceAll("\\|[^|]*$", ""));
        }
        assertEquals(Arrays.asList("state|false", "level|75", "state|true", "level|40", "colorName|white"), messages);
    }

    @Test
    public void fieldsNeverSentAreUnavailable() throws Exception {
        open("dKitchenLight");
        select(0);
        // Waits on the count alone, because waitForRows would never be satisfied while every row
        // reads "Unavailable".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(0).size() == 3;
            }
        });
        assertEquals(Arrays.asList("state|Unavailable|Not yet updated", "level|Unavailable|Not yet updated",
                "colorName|Unavailable|Not yet updated"), rows(0));

        // and it has no messages to show
        final List<String> heard = listen("deviceactivityrefreshed");
        select(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        // Zero rows is read only after the refresh broadcast, so it reflects a finished load
        // rather than one not yet started.
        assertEquals(0, rows(2).size());
    }

    @Test
    public void actionsAreSentAtOnceOrWithTheirTypedParametersFromTheDialog() throws Exception {
        open("dLivingRoomLight");
        waitForRows(1, 4);
        RecyclerView actions = list(1);

        // setOn has no parameters: no dialog, straight to the cloud
        bind(actions, 0).itemView.performClick();
        waitForToast(R.string.action_success);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomActionsDialog);
        // Reads the device's last five messages back from the cloud to check the exact action
        // sent.
        assertTrue(call("GET", "messages/last?count=5&sdids=dLivingRoomLight", null)
                .contains("{\"actions\":[{\"name\":\"setOn\",\"parameters\":{}}]}"));

        // setLevel asks for its Integer parameter and sends it as a number
        ShadowToast.reset();
        bind(actions, 2).itemView.performClick();
        waitForDialog(CustomActionsDialog.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog lists each parameter as a label followed by its input field, so child 0 is
        // the label and child 1 the EditText.
        LinearLayout parameters = (LinearLayout) dialog.findViewById(R.id.parameters);
        assertEquals("level", ((TextView) parameters.getChildAt(0)).getText().toString());
        ((EditText) parameters.getChildAt(1)).setText("42");
        dialog.findViewById(R.id.send).performClick();
        // The dialog closes on send, before the cloud has answered.
        assertFalse(dialog.isShowing());
        waitForToast(R.string.action_success);
        assertTrue(call("GET", "messages/last?count=5&sdids=dLivingRoomLight", null)
                .contains("{\"actions\":[{\"name\":\"setLevel\",\"parameters\":{\"level\":42}}]}"));
    }

    @Test
    public void anActionWithoutAParametersSectionIsSentAtOnce() throws Exception {
        // This device's first action, reset, has no parameters section in its manifest.
        open("dGardenWeather");
        waitForRows(1, 2);
        bind(list(1), 0).itemView.performClick();
        waitForToast(R.string.action_success);
        assertTrue(call("GET", "messages/last?count=5&sdids=dGardenWeather", null)
                .contains("{\"actions\":[{\"name\":\"reset\",\"parameters\":{}}]}"));
    }

    @Test
    public void deleteRemovesTheDeviceFromTheCloudAndTheListThenGoesHome() throws Exception {
        open("dLivingRoomLight");
        // Deleting asks first: the latest dialog must be the confirmation.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete_device));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CustomMessageDialog);
        confirm.findViewById(R.id.confirm).performClick();

        waitForDialog(CustomMessageSuccessDialog.class);
        // After deletion the cloud answers the device lookup with an error.
        assertTrue(call("GET", "devices/dLivingRoomLight", null).contains("\"error\""));
        assertNull(db().getDevice("dLivingRoomLight"));
        // The device is also gone from the local database, leaving three devices.
        assertEquals(3, db().getDevices().size());
        // The screen stays open while the success dialog is up; only its OK button closes the
        // screen.
        assertFalse(activity.isFinishing());

        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void infoShowsTheDevicesNameAndCreationDate() throws Exception {
        open("dHallThermostat");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.info_device));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The info dialog's views are reached through its window's decor view.
        assertEquals("Hall Thermostat", text(info.getWindow().getDecorView(), R.id.modulename));
        // createdOn 1500200000000 is 16 July 2017 10:13 UTC
        assertEquals("16/07/2017", text(info.getWindow().getDecorView(), R.id.createdOn));
    }

    @Test
    public void shareToastsWhenTheCloudAcceptsTheAddressAndAlertsWhenItRefusesIt() throws Exception {
        open("dLivingRoomLight");
        share("bob@example.com");
        waitForToast(R.string.device_share_success);

        // An address the cloud refuses is answered with an alert dialog carrying the failure text,
        // not a toast.
        share("not-an-email");
        waitForDialog(CustomAlertDialog.class);
        assertEquals(activity.getString(R.string.device_share_failed),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.errortext));
    }

    private void share(String email) {
        // Opens the share dialog, types the address and sends it; the dialog must close at once,
        // so the outcome is awaited separately by the caller.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share_device));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        dialog.findViewById(R.id.btn_enter_password).performClick();
        assertFalse(dialog.isShowing());
    }
}
