/*
 * Lists a device's fields with name, description and current value text, and hands the tapped
 * row's DeviceFieldItem to the fragment's listener. Every bind hides the toggle image and shows
 * the value text, whatever state a recycled row arrives in. setValues swaps in a new list and
 * redraws; a null list shows no rows.
 */
package com.dalsaria.onboarding.Controller;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.onboarding.Model.DeviceFieldItem;
import com.dalsaria.onboarding.R;
import com.dalsaria.onboarding.View.DeviceFieldsFragment;

import java.util.ArrayList;

public class MyDeviceFieldsRecyclerViewAdapter extends RecyclerView.Adapter<MyDeviceFieldsRecyclerViewAdapter.ViewHolder> {

    private ArrayList<DeviceFieldItem> mValues = new ArrayList<DeviceFieldItem>();
    private final DeviceFieldsFragment.OnListFragmentInteractionListener mListener;

    public MyDeviceFieldsRecyclerViewAdapter(ArrayList<DeviceFieldItem> items, DeviceFieldsFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_devicefields, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Keeping the item on the holder lets the click report the bound field without another
        // lookup by position.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).getName());
        holder.mContentView.setText(mValues.get(position).getDescription());
        String value = mValues.get(position).getValue();
        // Visibility is set on both views at every bind, because a recycled holder keeps the
        // visibility of its previous use.
        holder.mToggleView.setVisibility(View.GONE);

        holder.mValueView.setVisibility(View.VISIBLE);
        holder.mValueView.setText(value);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener attached, taps are simply ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    /**
     * Takes the list by reference; null is accepted and yields an empty view.
     */
    public void setValues(ArrayList<DeviceFieldItem> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, so onBindViewHolder is never called against it.
        return mValues != null ? mValues.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public final TextView mValueView;
        public final ImageView mToggleView;
        public DeviceFieldItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.description);
            mValueView = (TextView) view.findViewById(R.id.value);
            // The toggle is looked up here only so that each bind can hide it.
            mToggleView = (ImageView) view.findViewById(R.id.toggle);
        }

        @Override
        public String toString() {
            // Appends the description text so a logged holder can be told apart from others.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
