/*
 * Shows each string of the given fare list as one row, using the vehicle list layout. A fresh view
 * is inflated on every getView call.
 */
package com.ellaza.ezsawaari.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.ezsawaari.R;

import java.util.ArrayList;

public class FareAdapter extends BaseAdapter implements Filterable {

    Context mContext;

    ArrayList<String> fareList;
    
    public FareAdapter(Context context, ArrayList<String> fareList) {
        mContext = context;
        this.fareList= fareList;
    }

    @Override
    public int getCount() {
        return fareList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers can reach the fare strings only through the
        // list given to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vi;
        // The row is inflated fresh on each call, and convertView is ignored.
        vi = inflater.inflate(R.layout.adapter_vehicle_list, parent, false);
        final TextView fare = (TextView) vi.findViewById(R.id.textView);
        LinearLayout  ll = (LinearLayout) vi.findViewById(R.id.ll);
        // The row text is the fare string at this position, unchanged.
        fare.setText(fareList.get(position));
        return vi;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
