/*
 * Shows the registered devices, either all of them (position 0) or those of one device type chosen
 * by the "position" argument, read from the local database. Refresh, presence, delete and
 * device-action requests go out through FetchDevicesHandling, and their results come back as
 * broadcast actions. Those actions are handled by a receiver that is registered only between
 * onResume and onPause. A reload requested while the list is scrolling is deferred by setting
 * reloadTableView, and the scroll listener replays it once scrolling goes idle. The first visible
 * row index is kept in itemVisible so the selection and the batch of status queries follow the
 * user's place in the list.
 */
package com.dalsaria.onboarding.View;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall.FetchDevicesHandling;
import com.dalsaria.onboarding.Controller.RegisteredDeviceAdapter;
import com.dalsaria.onboarding.Database.DatabaseAccessor;
import com.dalsaria.onboarding.Model.Device;
import com.dalsaria.onboarding.Model.DeviceActionItem;
import com.dalsaria.onboarding.Model.DeviceManifest;
import com.dalsaria.onboarding.Model.DeviceType;
import com.dalsaria.onboarding.Model.IAdapterCallback;
import com.dalsaria.onboarding.R;
import com.dalsaria.onboarding.Utilities.CustomActionsDialog;
import com.dalsaria.onboarding.Utilities.CustomAlertDialog;
import com.dalsaria.onboarding.Utilities.CustomMessageSuccessDialog;
import com.dalsaria.onboarding.Utilities.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredDeviceFragment extends Fragment
        implements IAdapterCallback,
        SwipeRefreshLayout.OnRefreshListener,
        CustomActionsDialog.OnActionsInterface {

    /**
     * Static, so shared by every instance: 0 means all devices, and n means the device type at
     * index n-1 of deviceTypeArrayList.
     */
    private static int fragPosition;
    /**
     * Static; remembers the device whose action dialog was opened so that onActionSent can post
     * the entered parameters for it.
     */
    private static String deviceId;
    private DatabaseAccessor databaseAccessor;
    private FetchDevicesHandling mFetchDevicesHandling;
    private ArrayList<DeviceType> deviceTypeArrayList = new ArrayList<>();
    /**
     * Replaced wholesale by loadDataFromDB; item clicks index into it, so it has to match the
     * adapter's rows.
     */
    private ArrayList<Device> devicelist;
    private RegisteredDeviceAdapter deviceModel;
    /**
     * True while the list is not idle; while it is set, reloads are postponed instead of applied.
     */
    public static boolean scrolling;
    private TextView noRegisteredModuleText, moduleTitle;
    private String dtid_name;
    private CustomProgressDialog progressDialog;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private CustomAlertDialog alertDialog;
    private FloatingActionButton addNewModule;

    /**
     * Index of the first visible row, updated on every scroll and used to restore the selection
     * and to choose which device ids get status queries.
     */
    public static int itemVisible;
    /**
     * Set when a reload was requested during scrolling; the scroll listener clears it and reloads
     * once the list is idle.
     */
    public static boolean reloadTableView;
    private Dialog dialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View view;
    private IntentFilter intentFilter;


    /**
     * Runs for each action registered in onResume, and every action first stops the
     * pull-to-refresh spinner.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            if ("deviceactionfailed".equals(intent.getAction())) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(context, getString(R.string.device_actions_caps), getResources().getString(R.string.action_failed), " ");
                alertDialog.show();
            }
            if ("deviceactionsuccess".equals(intent.getAction())) {
                CustomMessageSuccessDialog customMessageSuccessDialog = new CustomMessageSuccessDialog(context, getString(R.string.device_actions_caps), getResources().getString(R.string.action_success));
                customMessageSuccessDialog.show();
            }

            // The device type list changed, so it is re-read; the adapter's type set is refreshed
            // now, or deferred to the scroll listener while scrolling.
            if ("devicetypesloaded".equals(intent.getAction())) {
                deviceTypeArrayList = databaseAccessor.getAllDeviceTypes();
                if (scrolling) {
                    reloadTableView = true;
                } else {
                    deviceModel.updateCloudDTIDSet();
                }
            } else if ("refreshed".equals(intent.getAction())) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                showModule(fragPosition);
            } else if ("device_presence_updated".equals(intent.getAction())) {

                if (scrolling) {
                    reloadTableView = true;
                } else {
                    showModule(fragPosition);
                }
            } else if (intent.getAction().equals("delete_failed")) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (alertDialog != null)
                    alertDialog.cancel();

                alertDialog = null;

                alertDialog =
                        new CustomAlertDialog(
                                getActivity(),
                                null,
                                getResources().getString(R.string.delete_failure_message),
                                "");

                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                    }
                });
                alertDialog.show();
                showModule(fragPosition);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is cleared here so that onCreateView builds a new one around the fresh
        // device list.
        databaseAccessor = DatabaseAccessor.getInstance();

        mFetchDevicesHandling = new FetchDevicesHandling(getActivity());

        deviceTypeArrayList = databaseAccessor.getAllDeviceTypes();

        deviceModel = null;
    }

    @Override
    public void onResume() {
        databaseAccessor = DatabaseAccessor.getInstance();
        super.onResume();
        this.intentFilter = new IntentFilter("delete_failed");
        this.intentFilter.addAction("refreshed");
        this.intentFilter.addAction("devicetypesloaded");
        this.intentFilter.addAction("deviceactionfailed");
        this.intentFilter.addAction("deviceactionsuccess");
        this.intentFilter.addAction("device_presence_updated");
        // Registered here and unregistered in onPause, so broadcasts only reach the fragment while
        // it is resumed.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // Returns to the row the user was on and asks for the status of the devices shown from
        // there.
        mListView.setSelection(itemVisible);
        updateLastDeviceActivity();
    }

    /**
     * Joins up to ten device ids, starting at itemVisible, with commas and asks
     * FetchDevicesHandling for their status. With itemVisible 3 and five devices, the ids at
     * indexes 3 and 4 become "a,b". Nothing is sent when the list is null or itemVisible is past
     * its end.
     */
    public void updateLastDeviceActivity() {
        String ids = "";
        for (int i = itemVisible; i < itemVisible + 10; i++) {
            if (devicelist == null)
                return;
            if (i >= devicelist.size())
                break;
            ids += devicelist.get(i).getId() + ",";
        }
        if (!ids.isEmpty()) {
            // Drops the trailing comma that the loop leaves.
            String filteredIds = ids.substring(0, ids.length() - 1);
            mFetchDevicesHandling.updateDeviceStatus(filteredIds);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.registered_devices, container, false);


        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListView = (ListView) view.findViewById(R.id.listview);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        addNewModule = (FloatingActionButton) view.findViewById(R.id.add);

        addNewModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("addnewmodule");
                getActivity().sendBroadcast(intent);
            }
        });

        // When scrolling stops, a deferred reload is applied once and the status of the newly
        // visible rows is requested.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) scrolling = false;
                else scrolling = true;

                if (!scrolling) {
                    if (reloadTableView) {
                        reloadTableView = false;
                        showModule(fragPosition);
                        deviceModel.updateCloudDTIDSet();
                    }
                    updateLastDeviceActivity();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Check if the first item is already reached to top.
                int topRowVerticalPosition;
                if (mListView == null || mListView.getChildCount() == 0)
                    topRowVerticalPosition = 0;
                else
                    topRowVerticalPosition = (mListView.getChildAt(0).getTop());
                // Pull-to-refresh is enabled only while the first row sits at the very top, so an
                // upward swipe in mid-list scrolls instead of refreshing.
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                itemVisible = firstVisibleItem;
            }
        });
        noRegisteredModuleText = (TextView) view.findViewById(R.id.message);
        moduleTitle = (TextView) view.findViewById(R.id.title);

        // The fragment reads an int "position" argument; a missing key reads as 0, which is the
        // all-devices view.
        fragPosition = getArguments().getInt("position");
        devicelist = new ArrayList<Device>();

        // An adapter that survives a view rebuild without onCreate is reused; otherwise a new one
        // wraps the empty list.
        if (deviceModel == null)
            deviceModel = new RegisteredDeviceAdapter(getActivity(), devicelist, this);

        showModule(fragPosition);

        mListView.setAdapter(deviceModel);

        if (deviceModel != null)
            deviceModel.notifyDataSetChanged();

        // The footer takes the click position devicelist.size(), which deviceActivity ignores
        // through its bounds check.
        View foot = new View(getActivity());
        mListView.addFooterView(foot);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                deviceActivity(position);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A null dtid loads every device; otherwise only devices of the given type ids are loaded. An
     * empty result shows the empty message and hides the list. Otherwise the adapter gets the new
     * list unless the list is scrolling, in which case the update is deferred.
     */
    private void loadDataFromDB(String[] dtid) {

        if (databaseAccessor == null)
            return;


        if (dtid == null)
            this.devicelist = databaseAccessor.getDevices();
        else
            this.devicelist = databaseAccessor.getDevices(dtid);

        if (this.devicelist.size() == 0) {
            noRegisteredModuleText.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            return;
        } else {
            noRegisteredModuleText.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        if (scrolling) {
            reloadTableView = true;
        } else {
            deviceModel.updateDeviceList(devicelist);
            mListView.setSelection(itemVisible);
        }
    }

    /**
     * Position 0 shows "ALL" and every device; position n shows the type at index n-1, so pos 2
     * with three types loads the type at index 1. A position beyond the type list leaves the list
     * unchanged.
     */
    private void showModule(int pos) {
        String name;

        if (scrolling) {
            reloadTableView = true;
            return;
        }
        if (pos == 0) {
            if (moduleTitle != null)
                moduleTitle.setText("ALL");

            loadDataFromDB(null);
        } else {
            if (deviceTypeArrayList != null) {
                int size = deviceTypeArrayList.size();
                if (size > pos - 1) {
                    name = deviceTypeArrayList.get(pos - 1).getName();

                    String dtid = deviceTypeArrayList.get(pos - 1).getDtid();

                    moduleTitle.setText(name);
                    loadDataFromDB(new String[]{dtid});
                }
            }
        }
    }

    /**
     * Stores the position so that later broadcasts reload the same filter, then refreshes the list
     * and the device status.
     */
    public void updateList(int pos) {
        fragPosition = pos;
        showModule(pos);
        updateLastDeviceActivity();
    }

    /**
     * Shows a non-cancelable progress dialog that is 85% of the screen width and 30% of its
     * height, then starts the delete. The "refreshed" or "delete_failed" broadcast dismisses the
     * dialog.
     */
    private void deleteData(String id) {
        progressDialog = new CustomProgressDialog(
                getActivity(), "", getResources().getString(R.string.deletingdata));
        progressDialog.setTitle("");
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.3);
        progressDialog.getWindow().setLayout(width, height);
        progressDialog.setCancelable(false);
        progressDialog.show();
        mFetchDevicesHandling.deleteDevice(id);
    }

    /**
     * Opens DeviceActivity for the tapped row; positions at or past the end of the list, such as
     * the footer, are ignored.
     */
    @Override
    public void deviceActivity(int pos) {
        if (pos >= devicelist.size())
            return;

        String deviceId = devicelist.get(pos).getId();
        Intent intent = new Intent(getActivity(), DeviceActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceName", devicelist.get(pos).getName());
        startActivity(intent);
    }

    /**
     * Looks up the action in the device manifest. An action with no parameters is posted at once
     * with an empty JSON object; otherwise a dialog collects the parameters and reports back
     * through onActionSent. A missing action or description raises JSONException, which shows a
     * "not supported" alert.
     */
    @Override
    public void actionClicked(Device device, String actionName) {
        Log.i("DeviceFragment", "Clicked on " + actionName + " for device " + device.getName());
        try {

            DeviceManifest deviceManifest = databaseAccessor.getDeviceManifest(device);
            String actionDescription = deviceManifest.getActions().getJSONObject(actionName).getString("description");
            JSONObject actionParameters = deviceManifest.getActions().getJSONObject(actionName).optJSONObject("parameters");
            DeviceActionItem deviceActionItem = new DeviceActionItem(actionName, actionDescription);
            // Kept in the static field for onActionSent.
            deviceId = device.getId();
            if (actionParameters == null || actionParameters.length() == 0) {
                swipeRefreshLayout.setRefreshing(true);
                mFetchDevicesHandling.postDeviceAction(deviceId, actionName, new JSONObject("{}"));

            } else {
                CustomActionsDialog customActionsDialog = new CustomActionsDialog(getActivity(), this,
                        deviceActionItem, actionParameters);
                customActionsDialog.show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.device_actions_caps),
                    getString(R.string.not_supported_caps), getResources().getString(R.string.device_action_not_supported));
            customAlertDialog.show();
        }
    }

    /**
     * Starts a full device fetch; the "refreshed" broadcast ends the spinner and reloads the list.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        mFetchDevicesHandling.fetchDevices();
    }

    /**
     * Posts to the device saved by actionClicked; the result comes back as deviceactionsuccess or
     * deviceactionfailed.
     */
    @Override
    public void onActionSent(DeviceActionItem deviceActionItem, JSONObject givenParameters) {
        swipeRefreshLayout.setRefreshing(true);
        mFetchDevicesHandling.postDeviceAction(deviceId, deviceActionItem.getName(), givenParameters);
    }
}
