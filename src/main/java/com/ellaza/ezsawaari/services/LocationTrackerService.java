/*
 * Background service that, while running, reads the GPS about once a minute, saves the fix into
 * the shared latitude and longitude in CommonUtilities, and posts it with status "on" to the
 * location URL when the device is online. A self-reposting Runnable on a Handler created in
 * onCreate drives the schedule, and the first run happens inside onCreate. onDestroy removes that
 * Runnable, first posting status "off" with the last stored fix.
 */
package com.ellaza.ezsawaari.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.GPSTracker;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocationTrackerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Delay between updates in milliseconds: 1000 * 60 = 60000, one minute.
	 */
	private static final int INTERVAL = 1000 * 60;
	Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
		startRepeatingTask();
		Log.i("onCreate", "called");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRepeatingTask();
		Log.i("destroyed", "called");

	}

	/**
	 * Each run updates once and then queues itself again, so the loop continues until
	 * removeCallbacks drops the pending post.
	 */
	Runnable mHandlerTask = new Runnable() {
		@Override
		public void run() {
			updateLocation();
			mHandler.postDelayed(mHandlerTask, INTERVAL);
		}
	};

	void startRepeatingTask() {
		// Calls run directly, so the first update happens synchronously during onCreate rather
		// than after a delay.
		mHandlerTask.run();
	}

	void stopRepeatingTask() {
		if (CommonUtilities
				.isConnectingToInternet(getApplicationContext())) {
			// Sent before the callbacks are removed; it uses whatever coordinates were last
			// stored, and it is skipped entirely when offline.
			new Async_Location("off").execute();
		}
		mHandler.removeCallbacks(mHandlerTask);
	}

	/**
	 * Update Current Driver Location
	 */
	private void updateLocation() {
		// create class object
		GPSTracker gps = new GPSTracker(this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			// Stored in the shared static fields because the AsyncTask reads its coordinates from
			// there, not from these locals.
			CommonUtilities.latitude = latitude;
			CommonUtilities.longitude = longitude;

			if (CommonUtilities
					.isConnectingToInternet(getApplicationContext())) {
				new Async_Location("on").execute();
			}

		}
	}

	public class Async_Location extends AsyncTask<Void, Void, Void> {
		private String status = "on";

		public Async_Location(String status) {
			this.status = status;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// push data to server
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>(

			);

			postParameters.add(new BasicNameValuePair("user_id",
					getSharedPreferences("MyPrefsDetailsLogin",
							Context.MODE_PRIVATE).getString("user_id", "")));
			postParameters.add(new BasicNameValuePair("latitude",
					CommonUtilities.latitude + ""));
			postParameters.add(new BasicNameValuePair("longitude",
					CommonUtilities.longitude + ""));
			postParameters.add(new BasicNameValuePair("status", status));

			Log.e("sent",
					getSharedPreferences("MyPrefsDetailsLogin",
							Context.MODE_PRIVATE).getString("user_id", "")
							+ "\n" + CommonUtilities.latitude + "\n"
							+ CommonUtilities.longitude + "\n" + status);
			WebServiceHandler webService = new WebServiceHandler();
			webService
					.getWebServiceData(
							CommonUtilities.location_url,
							postParameters);

			return null;
		}

	}
}
