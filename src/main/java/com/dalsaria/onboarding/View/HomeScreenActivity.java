/*
 * Hosts the signed-in home screen: a toolbar with a menu button and logout, a drawer of device
 * types built by MenuAdapter from FetchDevicesHandling, and a RegisteredDeviceFragment that shows
 * the devices for the chosen drawer entry. Cloud results come back as broadcasts, which the inner
 * receiver handles only between onResume and onPause. On the first onPostResume the screen asks
 * for the login, the device list and the device types. On later resumes it only asks the fragment
 * to redraw. Adding a device goes through a dialog that turns the chosen spinner row into a DTID,
 * and logout restarts LoginActivity in a cleared task.
 */
package com.dalsaria.onboarding.View;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall.FetchDevicesHandling;
import com.dalsaria.onboarding.Controller.MenuAdapter;
import com.dalsaria.onboarding.Model.DeviceType;
import com.dalsaria.onboarding.R;
import com.dalsaria.onboarding.Utilities.Constants;
import com.dalsaria.onboarding.Utilities.CustomAlertDialog;

import java.util.ArrayList;

/**
 * The home screen: the user's devices (RegisteredDeviceFragment), a drawer to filter them by
 * device type and to open the rules and the licences, adding a device, and logout.
 */
public class HomeScreenActivity extends AppCompatActivity {

    /**
     * The single source of cloud data for the receiver, the drawer and the add-device dialog; it
     * must be built before anything calls getDeviceTypes.
     */
    private FetchDevicesHandling fetchDevicesHandling;
    private RegisteredDeviceFragment registeredDeviceFragment;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private MenuAdapter menuAdapter;
    /**
     * Index of the selected drawer entry, starting at 0. Every updateList call passes it, so
     * refreshes keep the current filter.
     */
    private int menuPosition = 0;
    private IntentFilter intentFilter;
    /**
     * A plain field that is not saved in the Bundle, so a recreated activity starts at false and
     * asks the cloud again.
     */
    private boolean cloudDataRequested = false;

    /**
     * Each branch matches one action added to intentFilter in onCreate. An action added there
     * without a branch here is silently ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("addnewmodule".equals(action)) {
                showAddDeviceDialog();
            } else if ("devicecreatedsuccess".equals(action)) {
                // the new device reaches the list with the refreshed device list
                fetchDevicesHandling.fetchDevices();
            } else if ("devicecreatedfailed".equals(action)) {
                new CustomAlertDialog(HomeScreenActivity.this, getString(R.string.add_device),
                        getString(R.string.add_device_failed), " ").show();
            } else if ("devicetypesloaded".equals(action)) {
                // Goes to whichever adapter is current, because drawer clicks replace menuAdapter.
                menuAdapter.setDeviceTypes(fetchDevicesHandling.getDeviceTypes());
            } else if ("devicemanifestloaded".equals(action)) {
                // the rows show the actions of the manifest just loaded
                registeredDeviceFragment.updateList(menuPosition);
            } else if (Constants.AUTH_FAILURE.equals(action)) {
                // A rejected token ends the session the same way as the logout button.
                logout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.title)).setText(R.string.app_name);
        fetchDevicesHandling = new FetchDevicesHandling(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageView menu = (ImageView) findViewById(R.id.back);
        menu.setImageResource(R.drawable.ic_menu);
        ((TextView) findViewById(R.id.back_word)).setText(R.string.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.logout_word).setVisibility(View.VISIBLE);
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        drawerList = (ListView) findViewById(R.id.left_drawer);
        // Built with menuPosition 0 and the types known so far; the list may be empty until the
        // devicetypesloaded broadcast arrives.
        menuAdapter = new MenuAdapter(this, menuPosition, fetchDevicesHandling.getDeviceTypes());
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the adapter marks the entry it is created with as selected
                menuPosition = position;
                // The device types are read again here, so the new adapter holds any types loaded
                // since the last click.
                menuAdapter = new MenuAdapter(HomeScreenActivity.this, position, fetchDevicesHandling.getDeviceTypes());
                drawerList.setAdapter(menuAdapter);
                registeredDeviceFragment.updateList(position);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.menu_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(HomeScreenActivity.this, RulesActivity.class));
            }
        });
        findViewById(R.id.menu_licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the licence screen's back opens the home screen again
                startActivity(new Intent(HomeScreenActivity.this, OpenSourceLicenseInformtionActivity.class));
                finish();
            }
        });

        // The fragment starts at position 0, which matches the initial menuPosition.
        registeredDeviceFragment = new RegisteredDeviceFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", 0);
        registeredDeviceFragment.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, registeredDeviceFragment).commit();

        // Only built here; registration happens in onResume, so the activity hears no broadcasts
        // before its first resume.
        intentFilter = new IntentFilter("addnewmodule");
        intentFilter.addAction("devicecreatedsuccess");
        intentFilter.addAction("devicecreatedfailed");
        intentFilter.addAction("devicetypesloaded");
        intentFilter.addAction("devicemanifestloaded");
        intentFilter.addAction(Constants.AUTH_FAILURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver never touches views of a paused
        // screen. Broadcasts sent while paused are lost.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after onResume, so the receiver is already registered when these
        // requests start.
        if (!cloudDataRequested) {
            // asked once this screen and its fragment listen for the answers
            cloudDataRequested = true;
            fetchDevicesHandling.userLogin();
            fetchDevicesHandling.fetchDevices();
            fetchDevicesHandling.loadUserDeviceTypes();
        } else {
            // back from another screen (a device deleted there): the list shows the database again
            registeredDeviceFragment.updateList(menuPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with onResume. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
    }

    private void showAddDeviceDialog() {
        // Captured once when the dialog opens. Spinner rows follow this list's order, so with
        // types [A, B], choosing row 1 adds a device of B's DTID.
        final ArrayList<DeviceType> deviceTypes = fetchDevicesHandling.getDeviceTypes();
        ArrayList<String> names = new ArrayList<>();
        for (DeviceType deviceType : deviceTypes) {
            names.add(deviceType.getName());
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_device_dialog);
        final EditText deviceName = (EditText) dialog.findViewById(R.id.device_name);
        final Spinner deviceType = (Spinner) dialog.findViewById(R.id.device_type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_style, names);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceType.setAdapter(typeAdapter);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = deviceName.getText().toString().trim();
                int position = deviceType.getSelectedItemPosition();
                // An empty or all-space name marks the field and leaves the dialog open.
                if (name.isEmpty()) {
                    deviceName.setError(getString(R.string.device_name_required));
                    return;
                }
                // The spinner reports -1 when it has no rows (no types loaded yet); Add then does
                // nothing and the dialog stays open.
                if (position < 0) {
                    return;
                }
                // The dialog closes at once; the list changes only when a devicecreatedsuccess
                // broadcast triggers a fresh fetch, and a devicecreatedfailed broadcast shows an
                // error dialog.
                fetchDevicesHandling.addDevice(name, deviceTypes.get(position).getDtid());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void logout() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout", true);
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so Back cannot
        // return to the home screen after logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
