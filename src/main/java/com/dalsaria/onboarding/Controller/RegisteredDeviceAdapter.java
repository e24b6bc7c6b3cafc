package com.dalsaria.onboarding.Controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalsaria.onboarding.Model.Device;
import com.dalsaria.onboarding.Model.IAdapterCallback;

import java.util.ArrayList;

/**
 * The device list's ListView adapter: each row is a DevicesAdapter device row with the
 * device's actions (DeviceChildAdapter) under it, as an always expanded group.
 */
public class RegisteredDeviceAdapter extends BaseAdapter {

    private final Context context;
    private final DevicesAdapter devicesAdapter;

    public RegisteredDeviceAdapter(Context c, ArrayList<Device> mymodules, IAdapterCallback adapterCallback) {
        this.context = c;
        this.devicesAdapter = new DevicesAdapter(c, mymodules, adapterCallback);
    }

    public void updateCloudDTIDSet() {
        devicesAdapter.updateCloudDTIDSet();
        notifyDataSetChanged();
    }

    public void updateDeviceList(ArrayList<Device> delegatedDevices) {
        devicesAdapter.updateDeviceList(delegatedDevices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devicesAdapter.getGroupCount();
    }

    @Override
    public Object getItem(int position) {
        return devicesAdapter.getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // loads the device's manifest when it is not in the database yet
        devicesAdapter.onGroupExpanded(position);
        row.addView(devicesAdapter.getGroupView(position, true, null, row));
        row.addView(devicesAdapter.getChildView(position, 0, true, null, row));
        return row;
    }
}
