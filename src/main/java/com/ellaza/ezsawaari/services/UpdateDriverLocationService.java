/*
 * Service that, on each start, takes one GPS reading and, if a fix is available, copies it into
 * the shared latitude and longitude in CommonUtilities. It then posts the fix, with the stored
 * user_id, to the driver-location URL on an AsyncTask. Nothing is sent when no fix is available,
 * and the server's reply is ignored.
 */
package com.ellaza.ezsawaari.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.GPSTracker;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateDriverLocationService extends IntentService {

	String msg = "";
	String fb_id_receiver = "";

	public UpdateDriverLocationService(String name) {
		super(name);

	}

	/**
	 * Android needs a public no-argument constructor to instantiate a service; this one gives the
	 * worker an empty name.
	 */
	public UpdateDriverLocationService() {
		super("");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	@Override
	public void onStart(Intent intent, int startid) {

		// create class object
		GPSTracker gps = new GPSTracker(this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			CommonUtilities.latitude = latitude;
			CommonUtilities.longitude = longitude;
			// Executed only after the statics are set, because doInBackground reads the
			// coordinates from CommonUtilities rather than from these locals.
			new UpdateLocation().execute();
		}
	}

	private class UpdateLocation extends AsyncTask<Void, Void, Void> {

		String status = "";

		@Override
		protected Void doInBackground(Void... param) {

			// push location to server
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>(

			);

			// user_id falls back to an empty string if the login preferences have none.
			postParameters.add(new BasicNameValuePair("user_id",
					getSharedPreferences("MyPrefsDetailsLogin",
							Context.MODE_PRIVATE).getString("user_id", "")));
			postParameters.add(new BasicNameValuePair("latitude",
					CommonUtilities.latitude + ""));
			postParameters.add(new BasicNameValuePair("longitude",
					CommonUtilities.longitude + ""));

			WebServiceHandler webService = new WebServiceHandler();
			webService
					.getWebServiceData(
							CommonUtilities.update_driver_location,
							postParameters);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

		}
	}

}
