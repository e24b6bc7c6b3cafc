/*
 * Shows action items in a RecyclerView and forwards taps to the host activity. Items may arrive
 * before or after the view exists. setDeviceActionItems always keeps the list, and passes it to
 * the adapter only once onCreateView has built one; that adapter then starts from the kept list.
 * The host activity must implement the listener interface, which onAttach casts to.
 */
package com.dalsaria.onboarding.View;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.onboarding.Controller.MyDeviceActionsRecyclerViewAdapter;
import com.dalsaria.onboarding.Model.DeviceActionItem;
import com.dalsaria.onboarding.R;

import java.util.ArrayList;

/**
 * The ACTIONS tab of a device: the manifest's actions, a tap sends one
 */
public class DeviceActionsFragment extends Fragment {

    private ArrayList<DeviceActionItem> deviceActionItems = new ArrayList<DeviceActionItem>();
    private MyDeviceActionsRecyclerViewAdapter adapter;
    private OnListDeviceActionFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the listener.
        mListener = (OnListDeviceActionFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_item_list, container, false);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyDeviceActionsRecyclerViewAdapter(deviceActionItems, mListener);
        view.setAdapter(adapter);
        return view;
    }

    public void setDeviceActionItems(ArrayList<DeviceActionItem> items) {
        deviceActionItems = items;
        // Before onCreateView the adapter is null; the list kept above is used when it is built.
        if (adapter != null) {
            adapter.setValues(items);
        }
    }

    public interface OnListDeviceActionFragmentInteractionListener {
        void onListDeviceActionFragmentInteraction(DeviceActionItem item);
    }
}
