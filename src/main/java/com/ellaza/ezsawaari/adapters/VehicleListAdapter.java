/*
 * Shows available drivers as rows with name, arrival time, vehicle number, price and photo, and
 * lets the user call a driver after confirming in a dialog. Each getView call inflates a new row
 * and fills it from the DriverListModel at that position. The call icon's YES button builds a tel:
 * URI from that driver's phone number and starts it as ACTION_CALL from the adapter's context,
 * which places the call directly instead of only opening the dialer.
 */
package com.ellaza.ezsawaari.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.models.DriverListModel;
import com.ellaza.ezsawaari.utils.Utilities;

import java.util.ArrayList;

public class VehicleListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<DriverListModel> mDriverListModelArrayList;
    private String type="";

    public VehicleListAdapter(Context c, ArrayList<DriverListModel> driverList, String type) {
        mContext = c;
        mDriverListModelArrayList = driverList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return mDriverListModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDriverListModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call builds a new row and all listeners are attached
        // again.
        View v = inflater.inflate(R.layout.adapter_vehicle_list, parent, false);
        TextView autoDriver = (TextView) v.findViewById(R.id.textView);
        TextView arrival_time = (TextView) v.findViewById(R.id.textView_arrival_time);
        TextView vehicleNumber = (TextView) v.findViewById(R.id.textView3);
        TextView price = (TextView) v.findViewById(R.id.textView_price);
        ImageView callImage=(ImageView)v.findViewById(R.id.imageView);
        ImageView driverImage=(ImageView)v.findViewById(R.id.imageView4);
        LinearLayout ll=(LinearLayout)v.findViewById(R.id.ll);
        // Concatenating with "" turns a null value into the text "null" instead of passing null to
        // setText.
        autoDriver.setText(""+mDriverListModelArrayList.get(position).getDriverName());
        arrival_time.setText( "" + mDriverListModelArrayList.get(position).getArrivalTime());
        vehicleNumber.setText(""+mDriverListModelArrayList.get(position).getVehicleNumber());
        price.setText(mDriverListModelArrayList.get(position).getPrice());
        // An empty picture string shows the bundled gray logo; any other value is passed to
        // Utilities.displayImage as the image source for the driver photo.
        if(mDriverListModelArrayList.get(position).getProfilePicture().equals("")){
            driverImage.setImageResource(R.drawable.logo_gray);
        } else {
            Utilities.displayImage(mContext, mDriverListModelArrayList.get(position).getProfilePicture(), driverImage);
        }
        // The listener keeps the position this row was built for, so YES always calls the driver
        // shown in this row.
        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        v.getContext());

                // Setting Dialog Title
                alertDialog.setTitle("Call");

                // Setting Dialog Message
                alertDialog.setMessage("Are you sure you want to make a phone call?");

                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The phone number is appended after "tel:" as it stands; for example, a
                        // number of 12345 gives the URI tel:12345.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mDriverListModelArrayList.get(position).getPhoneNumber()));
                        mContext.startActivity(intent);
                    }
                });

                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            }
        });
        return v;
    }
}
