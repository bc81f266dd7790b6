/*
 * Lists recent trips, showing only each trip's source and destination read by position from the
 * list passed to the constructor. getItemId returns 0 for every row, so row ids do not tell trips
 * apart.
 */
package com.ellaza.ezsawaari.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.models.RecentTripsModel;

import java.util.ArrayList;

public class RecentTripsAdapter extends BaseAdapter {

    Context mContext;
    private ArrayList<RecentTripsModel> mRecentTripsArrayList;

    public RecentTripsAdapter(Context context, ArrayList<RecentTripsModel> recentTripsArrayList) {
        mContext = context;
        mRecentTripsArrayList = recentTripsArrayList;
    }

    @Override
    public int getCount() {
        return mRecentTripsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecentTripsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over between positions.
        View v = inflater.inflate(R.layout.adapter_recent_searches, parent, false);

        TextView from = (TextView) v.findViewById(R.id.tv_from);
        TextView to=(TextView)v.findViewById(R.id.tv_to);

        from.setText(mRecentTripsArrayList.get(position).getSource());
        to.setText(mRecentTripsArrayList.get(position).getDestination());
        return v;
    }
}
