/*
 * Runs the driver's waiting screen. It shows the driver's position on a map, presents an incoming
 * ride request with a 60-second countdown and alert sound, and lets the driver accept the request
 * or go offline. A request arrives as a change to the "service" key in the default shared
 * preferences. The listener that catches it is registered only between onResume and onPause; it
 * fills the pickup and drop-off text from the "PrefsRequestReceived" store and calls startTimer.
 * Accepting posts the stored request fields to the server and, when the reply contains "success",
 * saves the trip id and opens the arriving screen. Shaking the device texts an alert to up to two
 * saved contacts, and a repeating handler starts a location-update service every 60 seconds until
 * the activity is destroyed.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.models.NearbyPassengerModel;
import com.ellaza.ezsawaari.services.UpdateDriverLocationService;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.GPSTracker;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.Utilities;
import com.ellaza.ezsawaari.utils.WebServiceHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last GPS fix lives in CommonUtilities.latitude and longitude; sendSMS, the offline task and
 * both map tasks read it from there rather than from the tracker.
 */
public class StartStopLocation1 extends Activity {

	/**
	 * Can be null when the map fragment has no map yet; onCreate adds its marker only when this is
	 * non-null.
	 */
	private GoogleMap googleMap;
	/**
	 * Written by GetNearbyPassengerList on a background thread, then read by getPassengerLocations
	 * and SetupMapTask, whose locations list keeps the same index order.
	 */
	private ArrayList<NearbyPassengerModel> nearbyPassengerModelArrayList;
	/**
	 * Maps a map marker id to the index of its passenger in nearbyPassengerModelArrayList, so a
	 * marker can be traced back to its passenger.
	 */
	private HashMap<String, Integer> markersList = new HashMap<String, Integer>();

	private GPSTracker gps = null;
	/**
	 * Created during field setup on the main thread, so the runnables posted here run on the UI
	 * thread; onDestroy clears it to stop the repeating location loop.
	 */
	private final Handler handler = new Handler();
	private Button mGetOffline;
	/**
	 * These are static, so they hold the views, timer and alert sound from the most recently
	 * created instance.
	 */
	private static TextView mTimer;
	/**
	 * Null until the first startTimer call; startTimer checks it to cancel the earlier countdown
	 * and release the earlier player.
	 */
	public static CountDownTimer timer;
	private static MediaPlayer mp;
	public static LinearLayout mAcceptLayout;
	private TextView mPickupLocation, mDropOffLocation;
	private ImageView mDriverImage;
	private ImageButton ibProtectMe;
	/**
	 * Default preferences, watched for the "service" key that signals a new ride request.
	 */
	SharedPreferences prefs;
	/**
	 * Kept in a field because SharedPreferences holds its listeners only weakly, so an
	 * unreferenced listener could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	private ShakeListener mShaker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start_stop1);

		// Runs after setContentView because init looks up views by id; it also schedules the first
		// location update.
		init();

		Window window = getWindow();
		// These flags turn the screen on and show the activity over the lock screen, so a request
		// can be seen on a locked device.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(
					android.content.SharedPreferences prefs, String key) {
				Log.e("change", "received");
				// Only the "service" key reacts; a change to any other key just logs.
				if (key.equals("service")) {
					mAcceptLayout.setVisibility(View.VISIBLE);
					mPickupLocation
							.setText(getSharedPreferences(
									"PrefsRequestReceived", MODE_PRIVATE)
									.getString("source", ""));
					mDropOffLocation
							.setText(getSharedPreferences(
									"PrefsRequestReceived", MODE_PRIVATE)
									.getString("destination", ""));
					// startTimer restarts the countdown, so a second request while one is showing
					// replaces the first.
					startTimer();
				}
			}
		};

		// Shake functionality...
		final Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Paused in onPause and resumed in onResume, so shakes are handled only while this screen
		// is in front.
		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				vibe.vibrate(100);

				// Each contact is checked on its own and an empty string counts as unset: with
				// both numbers saved, two messages and two toasts go out; with neither, only the
				// vibration happens.
				if (!getSharedPreferences("MySafeSavariDetails",
						Context.MODE_PRIVATE).getString("firstNumberDriver","").equals("")) {
					sendSMS(getSharedPreferences("MySafeSavariDetails",
							Context.MODE_PRIVATE).getString("firstNumberDriver","").toString());
					Toast.makeText(
							getApplicationContext(),
							"Be brave! Someone will come soon for help!!!.",
							Toast.LENGTH_SHORT).show();
				}
				if (!getSharedPreferences("MySafeSavariDetails",
						Context.MODE_PRIVATE).getString("secondNumberDriver",
						"").equals("")) {
					sendSMS(getSharedPreferences("MySafeSavariDetails",
							Context.MODE_PRIVATE).getString("secondNumberDriver",
							"").toString());
					Toast.makeText(
							getApplicationContext(),
							"Be brave! Someone will come soon for help!!!.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// With a fix, the coordinates are copied into the shared statics; without one, the
		// settings prompt is shown and the statics keep whatever they held before.
		gps = new GPSTracker(StartStopLocation1.this);
		if (gps.canGetLocation()) {
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			CommonUtilities.latitude = latitude;
			CommonUtilities.longitude = longitude;
		} else {
			gps.showSettingsAlert();
		}

		// Tapping the request stops the countdown and sound, hides the request panel, and only
		// then starts the accept call.
		mAcceptLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timer.cancel();
				mp.release();
				mAcceptLayout.setVisibility(View.GONE);
				new Async_AcceptRequest().execute();
			}
		});

		mGetOffline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The offline request is sent only with a connection; otherwise a toast is shown
				// and the status is left unchanged.
				if (CommonUtilities
						.isConnectingToInternet(StartStopLocation1.this))
					new Async_UpdateOffStatus().execute();
				else
					Utilities.toast(StartStopLocation1.this,
							"No Internet Connection");
			}
		});

		// The driver picture opens the same profile screen as the action-bar menu item.
		mDriverImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent to_profile_update = new Intent(StartStopLocation1.this,
						ProfileDriver.class);
				startActivity(to_profile_update);
			}
		});

		ibProtectMe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartStopLocation1.this,
						SafeDriver.class);
				startActivity(intent);
			}
		});

		/**
		 * ***************************************************** For user
		 * current location *****************************************************
		 * *
		 */

		BitmapDescriptor bmp = null;
		// If the descriptor cannot be built, the exception is swallowed and bmp stays null for the
		// marker below.
		try {
			bmp = BitmapDescriptorFactory.fromResource(R.drawable.marker_auto);
		} catch (NullPointerException e) {

		}

		Marker marker = null;
		// With a map, a titled marker is placed at the last fix, the camera jumps there at zoom
		// 15, then zooms out to 10 over 2000 ms.
		if (googleMap != null) {
			marker = googleMap.addMarker(new MarkerOptions().position(
					new LatLng(CommonUtilities.latitude,
							CommonUtilities.longitude)).title("You are here")
					.icon(bmp));
			marker.showInfoWindow();

			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					CommonUtilities.latitude, CommonUtilities.longitude), 15));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		}
	}

	/**
	 * ************************************************************************
	 * Setup the list of markers that are added to the google map
	 * ************************************************************************
	 * *******
	 */

	private ArrayList<String> getPassengerLocations() {
		// Builds one "lat,long" string per passenger in list order, for example "31.5,74.3";
		// SetupMapTask splits these back into numbers by the same index.
		ArrayList<String> locations = new ArrayList<String>();
		for (int i = 0; i < nearbyPassengerModelArrayList.size(); i++) {
			locations.add(nearbyPassengerModelArrayList.get(i).getLatitude()
					+ "," + nearbyPassengerModelArrayList.get(i).getLongitude());
		}
		return locations;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		// A null token removes every pending callback and message, which ends the self-reposting
		// location runnable.
		handler.removeCallbacksAndMessages(null);
	}

	public void onPause() {
		// The preference listener is removed here, so a request that arrives while the screen is
		// hidden does not update it or start the countdown.
		mShaker.pause();
		super.onPause();
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShaker.resume();
		// Re-registering does not replay changes made while paused; the listener fires only on
		// later changes.
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		// The picture is reloaded on each resume so a change made in the profile screen shows on
		// return; an empty stored value falls back to the bundled image.
		if (!getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
				.getString("profile_picture", "").equals(""))
			Utilities.displayImage(
					getApplicationContext(),
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
							.getString("profile_picture", ""), mDriverImage);
		else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.user_image);
			mDriverImage.setImageBitmap(bmp);
			Log.e("in", "else");
		}

	}

	private void sendSMS(String phone_Num) {
		// Both start empty, so if geocoding fails or finds nothing the message still goes out with
		// just "," as the location.
		String address = "", city = "";
		Geocoder geocoder = new Geocoder(StartStopLocation1.this, Locale
				.getDefault());
		try {
			// Asks for at most one address at the last fix; its first line is used as the street
			// address and its second as the city.
			List<Address> addresses = geocoder.getFromLocation(
					CommonUtilities.latitude, CommonUtilities.longitude, 1);

			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0).getAddressLine(0);
				city = addresses.get(0).getAddressLine(1);
				addresses.get(0).getAddressLine(2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// The sender name comes from the login store; an unset name leaves just the fixed
			// wording around it.
			String send_msg = "ROADPAL ALERT - "
					+ getSharedPreferences("MyPrefsDetailsLogin",
							Context.MODE_PRIVATE)
							.getString("name", "").toString()
					+ " is in danger. Please help. Last known location: "
					+ address + "," + city;

			SmsManager sms = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts that are sent as one
			// multipart message; no sent or delivery intents are passed, so "Sms Sent" means only
			// that SmsManager accepted it.
			ArrayList<String> parts = sms.divideMessage(send_msg);
			sms.sendMultipartTextMessage(phone_Num, null, parts, null, null);
			Toast.makeText(StartStopLocation1.this, "Sms Sent",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(StartStopLocation1.this, "Sms not Sent",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.driver_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the same profile screen as a tap on the driver picture.
		case R.id.action_profile:
			Intent to_profile_update = new Intent(StartStopLocation1.this,
					ProfileDriver.class);
			startActivity(to_profile_update);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity; it only shows this three-button dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("Like ROADPAL App?");

		// Setting Dialog Message
		alertDialog
				.setMessage("Please share this app with your family and friends.");

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// On pressing Exit button
		alertDialog.setPositiveButton("Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole app process, not just this activity.
						System.exit(0);
					}
				});

		// On pressing Share button
		alertDialog.setNeutralButton("Share",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Hands the share text to any app that accepts plain text.
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT,
								"Please try out this ROADPAL app. Aapke safar ka humsafar. Installation link - https://play.google.com/store/apps/details?id=com.ellaza.ezsawaari");
						sendIntent.setType("text/plain");
						startActivity(sendIntent);
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	public void startTimer() {
		// a newer request replaces the countdown and sound of one still running
		if (timer != null) {
			timer.cancel();
			mp.release();
		}
		// A new player is created on every call, because the earlier one was released just above
		// or on accept.
		mp = MediaPlayer.create(StartStopLocation1.this,
				R.raw.driver_alert);
		mAcceptLayout.setVisibility(View.VISIBLE);
		// Counts 60000 ms in 1000 ms ticks; onTick shows whole seconds left as two digits, for
		// example 59400 ms gives "59" and 7000 ms gives "07".
		timer = new CountDownTimer(60000, 1000) {

			public void onTick(long millisUntilFinished) {
				// update gui
				mTimer.setText("" + String.format("%02d", millisUntilFinished / 1000));
				// start is called on every tick, so the alert sound begins again each second once
				// it has finished playing.
				mp.start();
			}

			// The player is stopped but kept; the next startTimer or an accept tap releases it.
			public void onFinish() {
				mp.stop();
				mTimer.setText("Missed Ride!");
				mAcceptLayout.setVisibility(View.GONE);
			}
		};
		timer.start();
	}

	public void init() {
		mAcceptLayout = (LinearLayout) findViewById(R.id.accept_layout);
		mTimer = (TextView) findViewById(R.id.textView_timer);
		mPickupLocation = (TextView) findViewById(R.id.textView_pickup_location);
		mDropOffLocation = (TextView) findViewById(R.id.textView_dropoff_location);
		// getMap can return null when the map is not available; callers in onCreate check for
		// that.
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.map)).getMap();
		mGetOffline = (Button) findViewById(R.id.button_get_offline);
		mDriverImage = (ImageButton) findViewById(R.id.imageButton_driver_image);
		ibProtectMe = (ImageButton) findViewById(R.id.ibProtectMe);

		// The same picture logic as onResume, so the image is shown before the first resume.
		if (!getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
				.getString("profile_picture", "").equals(""))
			Utilities.displayImage(
					getApplicationContext(),
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
							.getString("profile_picture", ""), mDriverImage);
		else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.user_image);
			mDriverImage.setImageBitmap(bmp);
		}

		/** update the driver location in background after every 60 seconds **/
		// The runnable posts itself again at the end, so the location service starts every 60 s.
		// The first run also waits 60 s.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The service is started only with a connection; without one, a long toast appears
				// once a minute.
				if (CommonUtilities
						.isConnectingToInternet(getApplicationContext())) {
					Intent to_service = new Intent(StartStopLocation1.this,
							UpdateDriverLocationService.class);
					startService(to_service);
				} else {
					Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_LONG).show();
				}
				// Reposting at the end keeps a 60-second gap between the end of one run and the
				// start of the next.
				handler.postDelayed(this, 60000);
			}
		}, 60000);
	}

	/**
	 * ------------------------------------------------------------------- Class
	 * to accept the received ride request
	 * --------------------------------------------------------
	 * -------------
	 */
	public class Async_AcceptRequest extends AsyncTask<Void, Void, Void> {

		/**
		 * Not cancelable, so the driver cannot act again until the server reply arrives and
		 * onPostExecute dismisses it.
		 */
		ProgressDialog dialog = null;
		/**
		 * An empty json_string means no reply; booked_trip_id stays empty when the reply cannot be
		 * parsed.
		 */
		String json_string = "", booked_trip_id = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(StartStopLocation1.this);
			dialog.setCancelable(false);
			dialog.setMessage("Accepting Request...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The driver id comes from the login store and every request field from the request
			// store; any missing key is sent as an empty string.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("driver_user_id",
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
							.getString("user_id", "")));
			postParameters.add(new BasicNameValuePair("passenger_user_id",
					getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("passenger_user_id", "")));
			postParameters.add(new BasicNameValuePair("source",
					getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("source", "")));
			postParameters.add(new BasicNameValuePair("destination",
					getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("destination", "")));
			postParameters.add(new BasicNameValuePair("src_lat",
					getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("src_lat", "")));
			postParameters.add(new BasicNameValuePair("src_long",
					getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("src_long", "")));
			postParameters.add(new BasicNameValuePair("dest_lat",
					getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("dest_lat", "")));
			postParameters.add(new BasicNameValuePair("dest_long",
					getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("dest_long", "")));

			// Runs on the background thread, so the network call does not block the UI.
			json_string = new WebServiceHandler()
					.getWebServiceData(
							CommonUtilities.driver_accept_auto_url,
							postParameters);

			// The trip id sits under "booking_request_accept". getString returns a nested object
			// as its JSON text, so the second parse works whether that value is an object or a
			// string; for example {"booking_request_accept":{"booked_trip_id":"42"}} yields "42".
			if (!json_string.equals("")) {
				try {
					booked_trip_id = new JSONObject(json_string)
							.getString("booking_request_accept");
					booked_trip_id = new JSONObject(booked_trip_id)
							.getString("booked_trip_id");
					Log.e("booked_trip_id", "" + booked_trip_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Success is judged by a substring of the raw reply, not by a parsed field, so the
			// stored trip id can be empty even on this path.
			if (json_string.contains("success")) {
				SharedPreferences settings1 = getSharedPreferences(
						"PrefsRequestReceived", MODE_PRIVATE);
				SharedPreferences.Editor editor1 = settings1.edit();
				editor1.putString("booked_trip_id", booked_trip_id);
				// commit writes synchronously, so the trip id is saved before the arriving screen
				// starts and may read it.
				editor1.commit();
				Intent to_arriving = new Intent(StartStopLocation1.this,
						ArrivingActivity.class);
				startActivity(to_arriving);
				// Finishing removes this screen from the back stack, so back from the arriving
				// screen does not return here.
				finish();
			} else
				CommonUtilities.displayMessage(StartStopLocation1.this,
						"Something went wrong.");
		}
	}

	/**
	 * ------------------------------------------------------------------- Class
	 * to set the driver status to OFFLINE
	 * --------------------------------------------------------
	 * -------------
	 */
	public class Async_UpdateOffStatus extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = null;
		String json_string = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(StartStopLocation1.this);
			dialog.setCancelable(false);
			dialog.setMessage("Getting you OFFLINE...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Sends the driver id, the last fix and status OFFLINE to the same endpoint the
			// location service uses.
			postParameters.add(new BasicNameValuePair("user_id",
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
							.getString("user_id", "")));
			postParameters.add(new BasicNameValuePair("latitude", ""
					+ CommonUtilities.latitude));
			postParameters.add(new BasicNameValuePair("longitude", ""
					+ CommonUtilities.longitude));
			postParameters.add(new BasicNameValuePair("status", "OFFLINE"));

			Log.e("sent",
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
							.getString("user_id", "") + "\nOFFLINE");

			json_string = new WebServiceHandler()
					.getWebServiceData(
							CommonUtilities.location_url,
							postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Only a reply containing "STOP" moves to the welcome screen; any other reply leaves
			// the driver here with no message.
			if (json_string.contains("STOP")) {
				Intent to_welcome = new Intent(StartStopLocation1.this,
						WelcomeDriver.class);
				startActivity(to_welcome);
				finish();
			}
		}
	}

	/**
	 * ------------------------------------------------------------------- Class
	 * to get nearby passengers
	 * ----------------------------------------------------
	 * ----------------
	 */
	private class GetNearbyPassengerList extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		private String json_string = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(StartStopLocation1.this);
			dialog.setCancelable(false);
			dialog.setMessage("Loading nearby Passengers");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("lat", ""
					+ CommonUtilities.latitude));
			postParameters.add(new BasicNameValuePair("long", ""
					+ CommonUtilities.longitude));
			postParameters.add(new BasicNameValuePair("vehicle_type",
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
							.getString("vehicle_type", "")));

			// Requests passengers near the driver's last fix, filtered by the vehicle type saved
			// at login.
			json_string = new WebServiceHandler().getWebServiceData(
					CommonUtilities.get_nearby_passenger_list,
					postParameters);

			Parser parser = new Parser();
			// The parsed list goes into both the activity field and the shared static, so other
			// screens can read the same list.
			nearbyPassengerModelArrayList = parser
					.getNearbyPassengerList(json_string);
			CommonUtilities.mNearbyPassengerList = nearbyPassengerModelArrayList;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Chained here so map setup starts only after the passenger list has loaded.
			new SetupMapTask().execute();
		}
	}

	/**
	 * Turns the loaded passenger list into map markers. The string building runs in the background
	 * and the markers are added on the UI thread, since map calls must run there.
	 */
	private class SetupMapTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		private ArrayList<String> locations;
		private String requestStatus = "", requestResult = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(StartStopLocation1.this);
			dialog.setCancelable(false);
			dialog.setMessage("Setting up map...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Only builds the coordinate strings; nothing touches the map on this thread.
			locations = getPassengerLocations();
			CommonUtilities.locations = locations;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Setup markers in google map
			for (int position = 0; position < nearbyPassengerModelArrayList
					.size(); position++) {
				// Each passenger has its own try block, so a bad coordinate shows a toast for that
				// one marker and the loop goes on with the rest.
				try {
					Log.e("lat",
							nearbyPassengerModelArrayList.get(position)
									.getLatitude());
					Log.e("long",
							nearbyPassengerModelArrayList.get(position)
									.getLongitude());

					// Splits on a comma with optional spaces around it: "31.52 , 74.35" gives
					// ["31.52", "74.35"], with index 0 as latitude and index 1 as longitude.
					List<String> items = Arrays.asList(locations.get(position)
							.split("\\s*,\\s*"));

					BitmapDescriptor bmp = BitmapDescriptorFactory
							.fromResource(R.drawable.marker_user);
					Marker marker;
					marker = googleMap.addMarker(new MarkerOptions()
							.icon(bmp)
							.position(
									new LatLng(Double.parseDouble(items.get(0)),
											Double.parseDouble(items.get(1))))
							.snippet(
									nearbyPassengerModelArrayList
											.get(position).getLatitude()
											+ ","
											+ nearbyPassengerModelArrayList
													.get(position)
													.getLongitude()));
					// Records which passenger index this marker stands for, keyed by the marker's
					// id.
					markersList.put(marker.getId(), position);
				} catch (Exception e) {
					Toast.makeText(StartStopLocation1.this,
							e.toString() + "", Toast.LENGTH_LONG).show();
					Log.e("exception", e.toString());
				}
			}

			// After all markers are placed, the camera centers on the driver's last fix at zoom 9,
			// wide enough to show nearby passengers.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(CommonUtilities.latitude,
							CommonUtilities.longitude)).zoom(9).build();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}
}
