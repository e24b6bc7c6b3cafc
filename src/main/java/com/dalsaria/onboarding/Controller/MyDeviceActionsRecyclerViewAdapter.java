/*
 * Lists a device's actions as rows of name, description and icon, and hands the tapped row's
 * DeviceActionItem to the fragment's listener. The item is stored on the holder at bind time, so a
 * tap reports whatever the row currently shows. setValues swaps in a new list and redraws every
 * row.
 */
package com.dalsaria.onboarding.Controller;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.onboarding.Model.DeviceActionItem;
import com.dalsaria.onboarding.R;
import com.dalsaria.onboarding.View.DeviceActionsFragment;

import java.util.ArrayList;

public class MyDeviceActionsRecyclerViewAdapter extends RecyclerView.Adapter<MyDeviceActionsRecyclerViewAdapter.ViewHolder> {

    /**
     * The constructor replaces this list. It must not be null, because getItemCount reads its size
     * without a check.
     */
    private ArrayList<DeviceActionItem> mValues = new ArrayList<DeviceActionItem>();
    private final DeviceActionsFragment.OnListDeviceActionFragmentInteractionListener mListener;

    public MyDeviceActionsRecyclerViewAdapter(ArrayList<DeviceActionItem> items, DeviceActionsFragment.OnListDeviceActionFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_deviceactions, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Storing the item on the holder lets the click listener report it without looking the
        // position up again.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(mValues.get(position).getName());
        holder.mContentView.setText(mValues.get(position).getDescription());

        // The icon is chosen from the action name alone; the description plays no part.
        holder.mIcon.setImageResource(getIcon(mValues.get(position).getName()));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener attached, taps are simply ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListDeviceActionFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @DrawableRes
    private int getIcon(String actionName) {
        actionName = actionName.toLowerCase();

        if (actionName.contains("seton")) {
            return R.drawable.enabled;
        } else if (actionName.contains("setoff")) {
            return R.drawable.disabled;
        } else if (actionName.contains("temperature")) {
            return R.drawable.temp;
        } else if (actionName.contains("level")) {
            return R.drawable.level;
        } else if (actionName.contains("color")) {
            return R.drawable.colorhax;
        } else if (actionName.contains("text")) {
            return R.drawable.text;
        } else if (actionName.contains("call")) {
            return R.drawable.avatar_phone;
        } else if (actionName.contains("rgb")) {
            return R.drawable.colorrgb;
        } else {
            return R.drawable.edit;
        }

    }

    /**
     * Takes the list by reference; the same non-null rule as the constructor applies, since
     * getItemCount has no null check.
     */
    public void setValues(ArrayList<DeviceActionItem> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public final ImageView mIcon;
        public DeviceActionItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.description);
            mIcon = (ImageView) view.findViewById(R.id.send);
        }

        @Override
        public String toString() {
            // Appends the description text so a logged holder can be told apart from others.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
