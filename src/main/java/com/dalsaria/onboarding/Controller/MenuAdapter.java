/*
 * Fills a drawer menu whose first row is a fixed "ALL" entry, followed by one row per device type.
 * List position p above 0 therefore reads deviceTypes index p - 1. The row whose position equals
 * the index given to the constructor is drawn bold with the dark icon set; all others use normal
 * weight and the grey set. setDeviceTypes swaps the list and redraws, while the highlighted
 * position stays as constructed.
 */
package com.dalsaria.onboarding.Controller;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.onboarding.Model.DeviceType;
import com.dalsaria.onboarding.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<DeviceType> {

    /**
     * Kept here, though getView uses the inflater obtained from it instead.
     */
    Context mContext;
    int mPosition;
    private ArrayList<DeviceType> deviceTypes;
    private LayoutInflater inflater = null;

    public MenuAdapter(Context context, int index, ArrayList<DeviceType> types) {
        super(context, index, types);
        deviceTypes = types;
        mPosition = index;
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Adds one for the "ALL" row: 3 types give 4 rows, and a null list still gives the single
        // "ALL" row.
        return deviceTypes != null ? deviceTypes.size() + 1 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if (vi == null)
            vi = inflater.inflate(R.layout.drawer_list_item, parent, false);

        LinearLayout ll = (LinearLayout) vi.findViewById(R.id.lldrawerlistview);
        TextView text = (TextView) vi.findViewById(R.id.sliderText);
        ImageView nextIcon = (ImageView) vi.findViewById(R.id.nexticon);

        if (position == 0) {
            text.setText("ALL");
            // This icon is overwritten below, which picks black or grey for row 0 by selection.
            nextIcon.setImageResource(R.drawable.allblack);
        } else {
            text.setText(deviceTypes.get(position - 1).getName());
        }

        // Selection is a fixed position compare, so the bold row stays in place even when
        // setDeviceTypes changes the list.
        if (mPosition == position) {
            //selected item
            text.setTypeface(Typeface.DEFAULT_BOLD);

            if (position != 0) {
                nextIcon.setImageResource(getIconSelected(deviceTypes.get(position - 1)));
            } else {
                nextIcon.setImageResource(R.drawable.allblack);
            }

        } else {
            //unselected item
            text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            if (position != 0) {
                nextIcon.setImageResource(getIcon(deviceTypes.get(position - 1)));
            } else {
                nextIcon.setImageResource(R.drawable.allgrey);
            }

        }

        return vi;
    }

    @DrawableRes
    public int getIcon(DeviceType deviceType) {

        // A cloud connector takes precedence over the type id; ids matching no case get the
        // generic grey device icon.
        if (deviceType.getHasCloudConnector()) return R.drawable.cloudgray;

        switch (deviceType.getDtid()) {
            case "dt6594d3d6959446f292ab19b26609251b":
                return R.drawable.artik_5_gray;
            case "dtc5ecf0abccaa428c853e144c964ad727":
            case "dt2d93bdb9c8fa446eb4a35544e66150f7":
                return R.drawable.artik_7_gray;
            case "dtffe018d82ab24f2981dea0307a630f71":
                return R.drawable.artik_0_gray;
            default:
                return R.drawable.devicegray;
        }

    }

    @DrawableRes
    public int getIconSelected(DeviceType deviceType) {

        // Differs from getIcon only in the cloud and default icons; the listed type ids get the
        // same grey icons whether selected or not.
        if (deviceType.getHasCloudConnector()) return R.drawable.cloudblack;

        switch (deviceType.getDtid()) {
            case "dt6594d3d6959446f292ab19b26609251b":
                return R.drawable.artik_5_gray;
            case "dtc5ecf0abccaa428c853e144c964ad727":
            case "dt2d93bdb9c8fa446eb4a35544e66150f7":
                return R.drawable.artik_7_gray;
            case "dtffe018d82ab24f2981dea0307a630f71":
                return R.drawable.artik_0_gray;
            default:
                return R.drawable.deviceblack;
        }

    }

    /**
     * getCount and getView read this field, not ArrayAdapter's own list, so replacing it here is
     * what changes the menu.
     */
    public void setDeviceTypes(ArrayList<DeviceType> newTypes) {

        deviceTypes = newTypes;
        notifyDataSetChanged();
    }

}
