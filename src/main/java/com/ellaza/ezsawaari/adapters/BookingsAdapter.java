/*
 * Binds a list of BookingsModel to rows showing source, destination, status and date/time, and
 * colours the status bar by status. A cancel button appears only for BOOKED trips. Tapping it asks
 * for confirmation and checks connectivity, then runs Async_UpdateCancelTripStatus. That task
 * posts the trip id with status CANCELED to the update URL. If the reply contains "success", it
 * marks the model CANCELED and refreshes the list. The adapter keeps the caller's list object, so
 * the status change is made on that same list.
 */
package com.ellaza.ezsawaari.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.models.BookingsModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Utilities;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookingsAdapter extends BaseAdapter {

	Context mContext;
	private LayoutInflater inflater;
	/**
	 * Holds the ViewHolder of the row most recently bound by getView. onPostExecute reads this
	 * field.
	 */
	ViewHolder holder;

	private ArrayList<BookingsModel> mBookingArrayList;

	public BookingsAdapter(Context context,
			ArrayList<BookingsModel> bookingArrayList) {

		mContext = context;
		mBookingArrayList = bookingArrayList;
	}

	@Override
	public int getCount() {
		return mBookingArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBookingArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Views are recycled: a new row is inflated only when no convertView is given, and its
		// ViewHolder is stored as the tag so later binds skip findViewById.
		if (convertView == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.adapter_bookings, parent,
					false);

			holder = new ViewHolder();
			holder.mBookingDateTime = (TextView) convertView
					.findViewById(R.id.adapter_bookings_textView_timeDate);

			holder.mBookingStatus = (TextView) convertView
					.findViewById(R.id.adapter_bookings_textView_status);

			holder.mBookingSource = (TextView) convertView
					.findViewById(R.id.adapter_bookings_textView_source);

			holder.mBookingDestination = (TextView) convertView
					.findViewById(R.id.adapter_bookings_textView_destination);

			holder.mCancelRide = (Button) convertView
					.findViewById(R.id.adapter_bookings_button_cancel_ride);

			holder.mStatusLayout = (LinearLayout) convertView
					.findViewById(R.id.adapter_bookings_ll_status);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mBookingSource.setText(mBookingArrayList.get(position).getSource());
		holder.mBookingDestination.setText(mBookingArrayList.get(position).getDestination());
		holder.mBookingStatus.setText(mBookingArrayList.get(position).getStatus());
		holder.mBookingDateTime.setText(mBookingArrayList.get(position).getDateTime());
		
		// The status match is exact and case-sensitive. Only "BOOKED" shows the cancel button, and
		// every other status hides it.
		if(mBookingArrayList.get(position).getStatus().equals("BOOKED"))
		{
			holder.mCancelRide.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mCancelRide.setVisibility(View.GONE);
		}
		
		// COMPLETED is green and CANCELED is red. Any other status, BOOKED included, gets grey.
		if(mBookingArrayList.get(position).getStatus().equals("COMPLETED"))
		{
			holder.mStatusLayout.setBackgroundColor(Color.parseColor("#0e773c"));
		}
		else if(mBookingArrayList.get(position).getStatus().equals("CANCELED"))
		{
			holder.mStatusLayout.setBackgroundColor(Color.parseColor("#ff0000"));
		}
		else
		{
			holder.mStatusLayout.setBackgroundColor(Color.parseColor("#808080"));
		}
		
		// The listener is set again on every bind so that the captured position matches the
		// booking now shown in a recycled row.
		holder.mCancelRide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						mContext);
				// Setting Dialog Title
				alertDialog.setTitle("CANCEL");
				// Setting Dialog Message
				alertDialog.setMessage("Sure you want to cancel this Trip?");

				alertDialog.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Setting Positive "Yes" Button
				alertDialog.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								if (CommonUtilities.isConnectingToInternet(mContext)) {
									new Async_UpdateCancelTripStatus(position).execute();
									
								
								} else {
									Utilities.toast(mContext,
											"No Internet Connection");
								}
								
								
							}

						});
				// Showing Alert Message
				alertDialog.show();
				
			}
		});
		return convertView;
	}

	static class ViewHolder {

		private TextView mBookingDateTime;
		private TextView mBookingStatus;
		private TextView mBookingSource;
		private TextView mBookingDestination;
		private Button mCancelRide;
		private LinearLayout mStatusLayout;
	}
	
	public class Async_UpdateCancelTripStatus extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog = null;
		/**
		 * Index into mBookingArrayList of the booking being cancelled, fixed when the task is
		 * created.
		 */
		int position  = 0;
		String json_string = "";
		public Async_UpdateCancelTripStatus(int pos) {
			position = pos;
		}
		
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
			// closes it after the request ends.
			dialog.setCancelable(false);
			dialog.setMessage("Cancelling Trip");

			dialog.show();
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("booked_trip_id",
					mBookingArrayList.get(position).getTripId()));
			postParameters
					.add(new BasicNameValuePair("trip_status", "CANCELED"));
			postParameters.add(new BasicNameValuePair("canceled_by", "1"));
			
			WebServiceHandler web = new WebServiceHandler();
			json_string = web
					.getWebServiceData(
							CommonUtilities.update_trip_status_url,
							postParameters);
			
			
			Log.e("sent", mContext.getSharedPreferences("PrefsRequestReceived",
					Context.MODE_PRIVATE).getString("booked_trip_id", "") + "\nCANCELED");
			
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			dialog.dismiss();
			// Success is judged by whether the raw reply text contains "success". Otherwise the
			// model is left unchanged and no message is shown.
			if (json_string.contains("success")) 
			{
				mBookingArrayList.get(position).setStatus("CANCELED");
				// Rebinding makes getView hide the button for the now CANCELED booking and paint
				// its status red.
				notifyDataSetChanged();
				holder.mCancelRide.setVisibility(View.GONE);
				
				CommonUtilities.displayMessage(mContext, "Your trip has been canceled.");
				
			}
			
		}
		
		
	}
	

}
