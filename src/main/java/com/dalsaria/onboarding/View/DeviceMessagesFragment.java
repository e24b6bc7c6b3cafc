/*
 * Shows message items through the fields adapter, since a message item is a field item, with no
 * tap listener. Items set before the view exists are kept and used when the adapter is built.
 */
package com.dalsaria.onboarding.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.onboarding.Controller.MyDeviceFieldsRecyclerViewAdapter;
import com.dalsaria.onboarding.Model.DeviceFieldItem;
import com.dalsaria.onboarding.Model.DeviceMessageItem;
import com.dalsaria.onboarding.R;

import java.util.ArrayList;

/**
 * The MESSAGES tab of a device: the values of its last messages, shown as field items
 */
public class DeviceMessagesFragment extends Fragment {

    private ArrayList<DeviceFieldItem> deviceMessageItems = new ArrayList<DeviceFieldItem>();
    private MyDeviceFieldsRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_item_list, container, false);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passes null as the listener; this tab has no tap handling of its own.
        adapter = new MyDeviceFieldsRecyclerViewAdapter(deviceMessageItems, null);
        view.setAdapter(adapter);
        return view;
    }

    public void setDeviceMessageItems(ArrayList<DeviceMessageItem> items) {
        // The copy is needed because an ArrayList<DeviceMessageItem> is not an
        // ArrayList<DeviceFieldItem> in Java generics. It also means later changes to the caller's
        // list are not seen here.
        deviceMessageItems = new ArrayList<DeviceFieldItem>(items);
        if (adapter != null) {
            adapter.setValues(deviceMessageItems);
        }
    }
}
