/*
 * Displays one row per DistanceModel with start location, end location and "Distance: " followed
 * by the stored distance. A fresh row is inflated on every call, and convertView is not reused.
 */
package com.ellaza.ezsawaari.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.models.DistanceModel;

import java.util.ArrayList;

public class DistanceFareCalculatorAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<DistanceModel> distanceModelArrayList;
	
	public DistanceFareCalculatorAdapter(Context context, ArrayList<DistanceModel> distanceModelArrayList)
	{
		mContext = context;
		this.distanceModelArrayList = distanceModelArrayList;
	}
	
	@Override
	public int getCount() {
		return distanceModelArrayList.size();
	}

	@Override
	public Object getItem(int pos) {
		return distanceModelArrayList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids do not identify items.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi;
		// A new view is inflated for each position even when a recycled convertView is available.
		vi = inflater.inflate(R.layout.adapter_fare_calculator_locations, parent,
				false);
		TextView startLoc = (TextView) vi.findViewById(R.id.textView);
		TextView endLoc = (TextView) vi.findViewById(R.id.textView2);
		TextView distance = (TextView) vi.findViewById(R.id.textView3);
		startLoc.setText(distanceModelArrayList.get(position).getStartLocation());
		endLoc.setText(distanceModelArrayList.get(position).getEndLocation());
		distance.setText("Distance: "+distanceModelArrayList.get(position).getDistance());
		return vi;
	}

}
