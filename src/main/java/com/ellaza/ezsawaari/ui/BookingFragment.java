/*
 * Lists the logged-in user's bookings, fetched from the booking-list web service. Each fetch runs
 * in GetBookingsTask, which posts the stored user_id as passenger_user_id. The task parses the
 * reply with Parser into BookingsModel items and hands them to BookingsAdapter. A message view
 * shows the loading, offline or empty state. A fetch starts when the view is created and again on
 * each resume, whenever the device is online.
 */
package com.ellaza.ezsawaari.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.adapters.BookingsAdapter;
import com.ellaza.ezsawaari.models.BookingsModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookingFragment extends Fragment
{
	private View rootView;

	private BookingsAdapter adapter;
	private ListView listView;
	private ArrayList<BookingsModel> mBookingListArrayList;
	private TextView tvMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		rootView = inflater.inflate(R.layout.fragment_booking, container, false);

		init();

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
		// When offline, no request is sent and the message view says so; the list keeps whatever
		// adapter it already had.
		if (CommonUtilities.isConnectingToInternet(getActivity()))
		{
			new GetBookingsTask().execute();
		} else
		{
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText("No Internet Connection");
		}
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (CommonUtilities.isConnectingToInternet(getActivity()))
		{
			new GetBookingsTask().execute();
		} else
		{
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText("No Internet Connection");
		}
	}

	public class GetBookingsTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// Only the text changes here; the view is shown or hidden in onPostExecute.
			tvMessage.setText("Please wait...");
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Starts from a fresh empty list, so a reply without "passenger_trip" ends in the
			// empty-list case instead of keeping older data.
			mBookingListArrayList = new ArrayList<BookingsModel>();

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("passenger_user_id", getActivity().getSharedPreferences(
					"MyPrefsDetailsLogin", Context.MODE_PRIVATE).getString("user_id", "")));

			String json_string = "";

			json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.user_booking_list_url, postParameters);

			if (json_string.contains("passenger_trip"))
			{
				Parser parser = new Parser();
				// The parser's result replaces the list; a null result is handled in
				// onPostExecute.
				mBookingListArrayList = parser.getBookingList(json_string);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// A null list and an empty list both show "No Bookings yet..."; only a non-empty list
			// installs a new adapter and hides the message.
			if (mBookingListArrayList != null)
			{
				if (mBookingListArrayList.size() > 0)
				{
					adapter = new BookingsAdapter(getActivity(), mBookingListArrayList);
					listView.setAdapter(adapter);
					tvMessage.setVisibility(View.GONE);
				} else
				{
					tvMessage.setVisibility(View.VISIBLE);
					tvMessage.setText("No Bookings yet...");
				}
			} else
			{
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText("No Bookings yet...");
			}
		}
	}

	/**
	 * Must run after rootView is inflated, since it looks up views inside it.
	 */
	public void init()
	{
		listView = (ListView) rootView.findViewById(R.id.fragment_booking_listView);
		tvMessage = (TextView) rootView.findViewById(R.id.textView_message);
	}
}
