/*
 * Shows the driver's own position on a Google map, then plots the nearby passengers returned by a
 * web service. onCreate stores a GPS fix in the static CommonUtilities latitude/longitude and
 * marks it. When online, it starts GetNearbyPassengerList, which posts those coordinates and the
 * saved vehicle type and parses the reply into nearbyPassengerModelArrayList. When that task
 * finishes it starts SetupMapTask, which turns each passenger into a "lat,long" string and adds
 * one marker per entry. The two tasks must run in that order, because SetupMapTask reads the list
 * the first task fills.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.models.NearbyPassengerModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.GPSTracker;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.WebServiceHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DriverMap extends Activity {

	private GoogleMap googleMap;
	private ArrayList<NearbyPassengerModel> nearbyPassengerModelArrayList;
	/**
	 * Maps a marker id to the index in nearbyPassengerModelArrayList that the marker was built
	 * from; only SetupMapTask fills it.
	 */
	private HashMap<String, Integer> markersList = new HashMap<String, Integer>();
	
	private GPSTracker gps = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_map);
		init();
		
		gps = new GPSTracker(DriverMap.this);
		// Check if GPS enabled
		if (gps.canGetLocation()) {
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			// Kept in static fields so the background request and every camera move use the same
			// fix; when no location is available these keep whatever values were stored before.
			CommonUtilities.latitude = latitude;
			CommonUtilities.longitude = longitude;
		} else {
			// Can't get location.
			// GPS or network is not enabled.
			// Ask user to enable GPS/network in settings.
			gps.showSettingsAlert();
		}
		
		BitmapDescriptor bmp = null;
		// If the descriptor cannot be built, bmp stays null and is passed to icon() as it is.
		try {
			bmp = BitmapDescriptorFactory.fromResource(R.drawable.marker_auto);
		} catch(NullPointerException e) {}
		
		// getMap() can return null when the map is unavailable, and then all drawing here is
		// skipped.
		if(googleMap!=null) {
			Marker myMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(CommonUtilities.latitude, CommonUtilities.longitude))
					.title("You are here").icon(bmp));
			myMarker.showInfoWindow();
		
			// Jumps to zoom 15 on the driver, then animates out to zoom 10 over 2000 ms.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CommonUtilities.latitude, CommonUtilities.longitude), 15));
		
			// Zoom out, animating the camera.
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		}
		
		if(CommonUtilities.isConnectingToInternet(DriverMap.this)) {
			new GetNearbyPassengerList().execute();
		} else {
			Toast.makeText(DriverMap.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the location strings in the background, then adds the markers in onPostExecute on the
	 * UI thread.
	 */
	private class SetupMapTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		private ArrayList<String> locations;
		private String requestStatus = "", requestResult = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new ProgressDialog(DriverMap.this);
			dialog.setCancelable(false);
			dialog.setMessage("Setting up map...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Also stored in the static CommonUtilities.locations.
			locations = getPassengerLocations();
			CommonUtilities.locations = locations;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			
			for (int position = 0; position < nearbyPassengerModelArrayList.size(); position++) {
				try {			
					Log.e("lat", nearbyPassengerModelArrayList.get(position).getLatitude());
					Log.e("long", nearbyPassengerModelArrayList.get(position).getLongitude());
					
					// Splits on a comma with optional spaces around it, so "12.9, 77.6" gives
					// ["12.9", "77.6"]; a non-numeric part throws here and is caught below.
					List<String> items = Arrays.asList(locations.get(position).split("\\s*,\\s*"));
									
					BitmapDescriptor bmp = BitmapDescriptorFactory.fromResource(R.drawable.marker_user);
					Marker marker = googleMap.addMarker(new MarkerOptions().icon(bmp).
							  position(new LatLng(Double.parseDouble(items.get(0)), Double.parseDouble(items.get(1)))).
							  snippet(nearbyPassengerModelArrayList.get(position).getLatitude()+","+nearbyPassengerModelArrayList.get(position).getLongitude()));
								
						// Records which list position this marker came from, so index i in
						// locations and in the passenger list refer to the same passenger.
						markersList.put(marker.getId(), position);
						
				} catch (Exception e) {
					// A failure affects only this passenger: it shows a toast, and the loop goes
					// on to draw the rest.
					Toast.makeText(DriverMap.this, "" + e.toString(), Toast.LENGTH_LONG).show();
					Log.e("exception", e.toString());
				}
			}
			
			// Re-centres on the driver once all markers are added, using the same zoom 15 to 10
			// sequence.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CommonUtilities.latitude, CommonUtilities.longitude), 15));
			
			// Zoom out, animating the camera.
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		}
	}
	
	/**
	 * Runs the blocking passenger request off the UI thread and chains into SetupMapTask when
	 * done.
	 */
	private class GetNearbyPassengerList extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		private String json_string = "";
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(DriverMap.this);
			dialog.setCancelable(false);
			dialog.setMessage("Loading nearby Passengers");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("lat", ""+CommonUtilities.latitude));
			postParameters.add(new BasicNameValuePair("long", ""+CommonUtilities.longitude));
			// Taken from the login preferences; sent as an empty string if it was never saved.
			postParameters.add(new BasicNameValuePair("vehicle_type", getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("vehicle_type", "")));

			json_string = new WebServiceHandler().getWebServiceData(
					CommonUtilities.get_nearby_passenger_list, postParameters);
			
			Parser parser = new Parser();
			// The parsed list goes into the field that getPassengerLocations and SetupMapTask
			// read, and is also published to CommonUtilities.mNearbyPassengerList.
			nearbyPassengerModelArrayList = parser.getNearbyPassengerList(json_string);
			CommonUtilities.mNearbyPassengerList = nearbyPassengerModelArrayList;
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
						
			// Dismissed before SetupMapTask starts, because that task shows its own dialog.
			dialog.dismiss();
			
			(new SetupMapTask()).execute();
		}
	}
	
	/**
	 * Returns one "lat,long" string per passenger, in list order, so lat "12.97" and long "77.59"
	 * become "12.97,77.59"; an empty list gives an empty result.
	 */
	private ArrayList<String> getPassengerLocations(){
		
		ArrayList<String> locations = new ArrayList<String>();
		
		for (int position = 0; position < nearbyPassengerModelArrayList.size(); position++) {
			locations.add(nearbyPassengerModelArrayList.get(position).getLatitude()+","+nearbyPassengerModelArrayList.get(position).getLongitude());
		}
		
		return locations;
	}
	
	/**
	 * Must run after setContentView, since it looks up the map fragment by R.id.map.
	 */
	public void init() {
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
	}
}
