/*
 * Lists field items with their values in a RecyclerView; taps reach the host activity through the
 * listener interface. setDeviceFieldItems may be called at any time. The list is stored and handed
 * to the adapter if the view is already built; otherwise onCreateView builds the adapter from the
 * stored list.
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

import com.dalsaria.onboarding.Controller.MyDeviceFieldsRecyclerViewAdapter;
import com.dalsaria.onboarding.Model.DeviceFieldItem;
import com.dalsaria.onboarding.R;

import java.util.ArrayList;

/**
 * The FIELDS tab of a device: every manifest field with its latest value
 */
public class DeviceFieldsFragment extends Fragment {

    private ArrayList<DeviceFieldItem> deviceFieldItems = new ArrayList<DeviceFieldItem>();
    private MyDeviceFieldsRecyclerViewAdapter adapter;
    private OnListFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnListFragmentInteractionListener, or attaching throws
        // ClassCastException.
        mListener = (OnListFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_item_list, container, false);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        // onAttach runs before onCreateView, so mListener is already set when the adapter gets it.
        adapter = new MyDeviceFieldsRecyclerViewAdapter(deviceFieldItems, mListener);
        view.setAdapter(adapter);
        return view;
    }

    public void setDeviceFieldItems(ArrayList<DeviceFieldItem> items) {
        deviceFieldItems = items;
        if (adapter != null) {
            adapter.setValues(items);
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DeviceFieldItem item);
    }
}
