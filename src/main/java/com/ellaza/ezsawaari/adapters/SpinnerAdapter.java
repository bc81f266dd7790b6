/*
 * Shows a list of strings as single-TextView rows, one row for each entry of the list given to the
 * constructor.
 */
package com.ellaza.ezsawaari.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ellaza.ezsawaari.R;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter implements Filterable{

    Context mContext;
    ArrayList<String> items;

    public SpinnerAdapter(Context c, ArrayList<String> items) {
        mContext = c;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers wanting a row's value must read it from the
        // items list.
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
        // Inflates a fresh row on every call and sets its text to the string at this position.
        View v = inflater.inflate(R.layout.adapter_spinner, parent, false);
        TextView text = (TextView) v.findViewById(R.id.textView);
        text.setText(items.get(position));
        return v;
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
