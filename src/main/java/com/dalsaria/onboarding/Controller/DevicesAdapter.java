/*
 * Backs an expandable list of devices. Each group row shows a device name and an icon chosen from
 * its type id. Each group has one child row holding a horizontal RecyclerView of that device's
 * actions, served by a fresh DeviceChildAdapter. Action names come from the device manifest stored
 * in the database. Expanding a group asks FetchDevicesHandling to load the manifest only when none
 * is stored, so the child row lists no actions until one is stored and the row is rebuilt. Type
 * ids with a cloud connector, collected from the database, override the type icon. Taps go to the
 * IAdapterCallback.
 */
package com.dalsaria.onboarding.Controller;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall.FetchDevicesHandling;
import com.dalsaria.onboarding.Database.DatabaseAccessor;
import com.dalsaria.onboarding.Model.Device;
import com.dalsaria.onboarding.Model.DeviceManifest;
import com.dalsaria.onboarding.Model.DeviceType;
import com.dalsaria.onboarding.Model.IAdapterCallback;
import com.dalsaria.onboarding.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesAdapter extends BaseExpandableListAdapter {


    private Context context;
    private ArrayList<Device> modules = new ArrayList<Device>();
    private LayoutInflater inflater = null;
    private View vi;
    private IAdapterCallback adapterCallback;
    DatabaseAccessor databaseAccessor;
    /**
     * Type ids whose DeviceType reports a cloud connector; the shown code only ever adds to it, so
     * ids stay in it once seen.
     */
    private HashSet<String> cloudDTID = new HashSet<String>();
    FetchDevicesHandling fetchDevicesHandling;

    public DevicesAdapter(Context c, ArrayList<Device> mymodules, IAdapterCallback adapterCallback) {
        this.context = c;
        this.modules = mymodules;
        this.adapterCallback = adapterCallback;
        databaseAccessor = DatabaseAccessor.getInstance();
        fetchDevicesHandling = new FetchDevicesHandling(context);
        updateCloudDTIDSet();
    }

    public void updateCloudDTIDSet() {
        // OR-ing the results of add records whether any id was new. A second call with the same
        // types leaves this false and skips the redraw.
        boolean didUpdateSet = false;
        for (DeviceType deviceType : databaseAccessor.getAllDeviceTypes()) {
            if (deviceType.getHasCloudConnector()) didUpdateSet |= cloudDTID.add(deviceType.getDtid());
        }

        if (didUpdateSet) notifyDataSetChanged();
    }

    /**
     * Adopts the given list by reference and redraws every group from it.
     */
    public void updateDeviceList(ArrayList<Device> delegatedDevices) {
        this.modules = delegatedDevices;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's Device because each group has exactly one child that stands for the
        // whole device.
        return modules.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group 2, child 0 gives 2000; the ids stay distinct while childPosition is below 1000,
        // and here it is always 0.
        return (groupPosition * 1000 + childPosition);
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;

        if (convertView == null) {
            holder = new ChildHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.devices_childgroup, parent, false);
            // Tagging the holder lets a recycled row skip inflation on later calls.
            convertView.setTag(holder);


        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Lookup, layout manager and adapter are redone on every call, recycled or not, so the row
        // always matches the group it is bound to now.
        holder.horizontalListView = (RecyclerView) convertView.findViewById(R.id.actions);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        holder.horizontalListView.setLayoutManager(horizontalLayoutManager);

        // Fetching the actions from the database
        List<String> actions = getActionList(modules.get(groupPosition));

        // A new adapter is built per bind with actions freshly read from the database, so an
        // expanded group picks up a manifest stored since its last draw.
        final DeviceChildAdapter mAdapter = new DeviceChildAdapter(context, actions, modules.get(groupPosition), adapterCallback);
        holder.horizontalListView.setAdapter(mAdapter);

        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, the single row that carries all of the device's actions.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return modules.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return modules.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int pos, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        vi = convertView;
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.registered_device_item, parent, false);
            vi.setTag(vi);

        }

        TextView deviceName = (TextView) vi.findViewById(R.id.deviceName);
        TextView location = (TextView) vi.findViewById(R.id.location);
        ImageView artikIdentified = (ImageView) vi.findViewById(R.id.artik_identified);
        ImageView deviceStatusIcon = (ImageView) vi.findViewById(R.id.deviceStatusIcon);

        // Updating views
        deviceName.setText(modules.get(pos).getName());

        // The icon depends on both the type id and the name, because getIcon splits two type ids
        // by name.
        artikIdentified.setImageResource(getIcon(modules.get(pos).getDtid(), modules.get(pos).getName()));


        deviceStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is captured at bind time; rebinding replaces the listener, so a tap reports
                // the group this view shows now.
                adapterCallback.deviceActivity(pos);
            }

        });


        return vi;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the list changes, so they are declared
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return getGroupCount() == 0;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

        // Getting the device and fetching the manifest properties.
        Device myDevice = modules.get(groupPosition);

        // The fetch is requested only when no manifest is stored, so expanding a device again
        // after its manifest is saved sends no request.
        if (databaseAccessor.getDeviceManifest(myDevice) == null) {
            fetchDevicesHandling.loadDeviceManifestProperties(myDevice.getDtid(), myDevice.getVersion());
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @DrawableRes
    public int getIcon(final String type, String deviceName) {
        // The cloud-connector check runs before the switch, so an id in cloudDTID gets the cloud
        // icon even when it matches a case below.
        if (cloudDTID.contains(type)) {
            return R.drawable.noartikcloud;
        }
        switch (type) {
            case "dt6594d3d6959446f292ab19b26609251b":
                return R.drawable.artik_five_icon;
            case "dtc5ecf0abccaa428c853e144c964ad727":
            case "dt2d93bdb9c8fa446eb4a35544e66150f7":
                // Both type ids share this branch; a name containing "530" picks the five icon,
                // and "Board 710" falls through to the seven icon.
                if (deviceName.contains("530"))
                    return R.drawable.artik_five_icon;
                return R.drawable.artik_seven_icon;
            case "dtffe018d82ab24f2981dea0307a630f71":
                return R.drawable.artik_zero_icon;
            default:
                return R.drawable.noartikdevice;
        }
    }

    private static class ChildHolder {

        static RecyclerView horizontalListView;

    }

    /**
     * Collects the key names of the manifest's actions object in the order names() returns them.
     * The result is empty when no manifest is stored.
     */
    private List<String> getActionList(Device device) {
        List<String> actionList = new ArrayList<String>();

        // Fetching the action list from the database.
        DeviceManifest deviceManifest = databaseAccessor.getDeviceManifest(device);

        if (deviceManifest == null) return actionList;

        JSONObject actions = deviceManifest.getActions();

        // org.json returns null from names() for an object with no keys, so this avoids calling
        // length() on null.
        if (actions.names() == null) return actionList;
        for (int i = 0; i < actions.names().length(); i++) {
            try {
                String actionName = actions.names().getString(i);
                actionList.add(actionName);
            } catch (JSONException e) {
                // A key that cannot be read is logged and skipped, and the loop goes on with the
                // rest.
                e.printStackTrace();
            }
        }

        return actionList;
    }

}
