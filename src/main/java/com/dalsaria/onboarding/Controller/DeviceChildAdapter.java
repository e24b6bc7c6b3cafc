/*
 * Shows one device's action names as a horizontal row of icon-and-label cells and reports a tapped
 * action back through the callback, together with the device the adapter was built for. The parent
 * device list builds one instance per child row from the actions stored for that device. When the
 * action list is empty, a single placeholder cell shows a message with no icon and has no click
 * listener.
 */
package com.dalsaria.onboarding.Controller;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.onboarding.Model.Device;
import com.dalsaria.onboarding.Model.IAdapterCallback;
import com.dalsaria.onboarding.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceChildAdapter extends
        RecyclerView.Adapter<DeviceChildAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself rather than a copy, because the constructor assigns the
     * reference; edits to that list show up on the next bind.
     */
    private List<String> actions = new ArrayList<String>();
    private Context context;
    private Device device;
    /**
     * Receives each tap as a device plus action name pair; it is called only from cells bound to a
     * real action.
     */
    private IAdapterCallback adapterCallback;

    public DeviceChildAdapter(Context c, List<String> actions, Device device, IAdapterCallback adapterCallback) {
        this.context = c;
        this.actions = actions;
        this.device = device;
        this.adapterCallback = adapterCallback;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.devices_expandable_layout, parent, false);


        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (actions.size() == 0) {
            // Reached only with position 0, because getItemCount reports one row for an empty
            // list; the icon is hidden so the message stands alone.
            holder.mIdView.setText(R.string.no_actions_available);
            holder.mImageView.setVisibility(View.GONE);
        } else {
            holder.mIdView.setText(actions.get(position));
            holder.mImageView.setImageResource(getIcon(actions.get(position)));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The name is read back from the label rather than from the list, so the
                    // callback gets exactly the text this cell shows.
                    String actionName = (String) holder.mIdView.getText();

                    adapterCallback.actionClicked(device, actionName);

                }
            });
        }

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
            return R.drawable.send;
        }

    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Keeps one row when there are no actions so the placeholder has a slot: 0 actions gives 1
        // row, and 3 actions gives 3 rows.
        return actions.size() > 0 ? actions.size() : 1;
    }

    /**
     * Caches the label and icon lookups once per inflated cell so binds skip findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.text_action_name);
            mImageView = (ImageView) view.findViewById(R.id.image_action);
        }

    }
}
