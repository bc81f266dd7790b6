/*
 * Shows a driver the accepted trip before it starts: passenger name, phone, pickup and drop-off
 * text, and map markers, all read from the "PrefsRequestReceived" preferences. The driver can
 * begin the trip, which posts status INPROGRESS and moves to EndTripActivity. The driver can also
 * cancel after confirming, which posts CANCELED and returns to WelcomeDriver. Both requests run as
 * AsyncTasks behind a blocking progress dialog. Shaking the device sends an alert SMS with the
 * geocoded last location to up to two stored contacts. While the screen lives, a Handler loop
 * starts UpdateDriverLocationService every 60 seconds, and onDestroy stops that loop.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.models.NearbyPassengerModel;
import com.ellaza.ezsawaari.services.UpdateDriverLocationService;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.GPSTracker;
import com.ellaza.ezsawaari.utils.Utilities;
import com.ellaza.ezsawaari.utils.WebServiceHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BeginTripActivity extends Activity {

	private HashMap<String, Integer> markersList = new HashMap<String, Integer>();
	private GoogleMap googleMap;
	/**
	 * Owns the 60-second location loop posted in init; onDestroy clears it so the runnable stops
	 * reposting itself once the activity is gone.
	 */
	private final Handler handler = new Handler();
	private Button mCancel, mBeginTrip;
	private ImageView mDriverImage;
	private TextView mPickupLocation, mDropOffLocation, mPassengerName, mPassengerPhone;
	private GPSTracker gps = null;
	private ArrayList<NearbyPassengerModel> nearbyPassengerModelArrayList;
	private ShakeListener mShaker;
	private ImageButton ibProtectMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_begin_trip);
		// init must run first, because it binds the views and the map that the listeners and
		// marker code below use.
		init();
		final Vibrator vibe = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Created here so that onResume, which runs after onCreate, can resume it and onPause can
		// pause it.
		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				// Each shake vibrates for 100 ms, then sends one SMS per non-empty stored contact
				// number, so two numbers give two messages and two toasts.
				vibe.vibrate(100);

				// ProtectMe sms
				if (!getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE)
						.getString("firstNumberDriver", "").equals(""))
				{
					sendSMS(getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("firstNumberDriver", ""));
				Toast.makeText(getApplicationContext(),
						"Be brave! Someone will come soon for help!!!.",
						Toast.LENGTH_SHORT).show();
			}

				if (!getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE)
						.getString("secondNumberDriver", "").equals(""))
				{
					sendSMS(getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("secondNumberDriver", ""));
				Toast.makeText(getApplicationContext(),
						"Be brave! Someone will come soon for help!!!.",
						Toast.LENGTH_SHORT).show();
			}
				
			}
		});

		// Writes the current fix into the shared CommonUtilities fields, which sendSMS and the
		// camera code read. Without a fix those fields keep whatever they held before, and the
		// user is sent to the settings dialog.
		gps = new GPSTracker(this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			CommonUtilities.latitude = latitude;
			CommonUtilities.longitude = longitude;
		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}

		mBeginTrip.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The network check runs before the task starts; an offline tap only shows a toast
				// and sends nothing.
				if (CommonUtilities.isConnectingToInternet(BeginTripActivity.this))
				{
					new Async_UpdateBeginTripStatus().execute();
				} else
				{
					Utilities.toast(BeginTripActivity.this, "No Internet Connection");
				}
			}
		});
		mCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Cancelling needs an explicit Yes; No only closes the dialog and sends nothing.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(BeginTripActivity.this);
				alertDialog.setTitle("CANCEL");
				alertDialog.setMessage("Sure you want to cancel this Trip?");
				alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (CommonUtilities.isConnectingToInternet(BeginTripActivity.this))
						{
							new Async_UpdateCancelTripStatus().execute();
						} else
						{
							Utilities.toast(BeginTripActivity.this, "No Internet Connection");
						}

					}
				});
				alertDialog.show();
			}
		});
		mDriverImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent to_profile_update = new Intent(BeginTripActivity.this, ProfileDriver.class);
				startActivity(to_profile_update);
			}
		});
		
		
		ibProtectMe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BeginTripActivity.this,SafeDriver.class);
				startActivity(intent);
			}
		});

		// If either resource lookup throws a NullPointerException it is swallowed, and that marker
		// keeps a null icon.
		BitmapDescriptor pickup = null;
		BitmapDescriptor destination = null;
		try
		{
			pickup = BitmapDescriptorFactory.fromResource(R.drawable.mark_red);
			destination = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);
		} catch (NullPointerException e)
		{

		}

		// getMap can yield null before the map is ready, so markers and camera are only touched
		// when it exists. The stored coordinates are strings and must parse as doubles for
		// parseDouble to succeed.
		if (googleMap != null)
		{
			Marker pickupMarker = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("src_lat", "")), Double.parseDouble(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("src_long", ""))))
					.title("PICKUP")
					.icon(pickup));

			Marker dropoffMarker = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
							.getString("dest_lat", "")), Double.parseDouble(getSharedPreferences("PrefsRequestReceived",
							MODE_PRIVATE).getString("dest_long", ""))))
					.title("DROPOFF")
					.icon(destination));

			// Both info windows are requested, but the map keeps one open at a time, so the later
			// call, the drop-off window, is the one left showing.
			pickupMarker.showInfoWindow();
			dropoffMarker.showInfoWindow();
		}
		if (googleMap != null)
		{
			// Jumps to the driver's stored position at zoom 15, then animates out to zoom 10 over
			// 2000 ms around the same point.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CommonUtilities.latitude,
					CommonUtilities.longitude), 15));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		}
	}

	/**
	 * Posts the booked trip id with status INPROGRESS. On success it opens EndTripActivity and
	 * finishes this screen, so Back cannot return to it.
	 */
	public class Async_UpdateBeginTripStatus extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog = null;
		/**
		 * Filled by doInBackground and read by onPostExecute on the UI thread once the request has
		 * returned.
		 */
		String json_string = "";

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(BeginTripActivity.this);
			// The non-cancelable dialog blocks further taps until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.setMessage("Begining Trip");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("booked_trip_id", BeginTripActivity.this.getSharedPreferences(
					"PrefsRequestReceived", MODE_PRIVATE).getString("booked_trip_id", "")));
			postParameters.add(new BasicNameValuePair("trip_status", "INPROGRESS"));

			json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.update_trip_status_url, postParameters);

			Log.e("sent", BeginTripActivity.this.getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString(
					"booked_trip_id", "")
					+ "\nINPROGRESS");

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dialog.dismiss();

			// Any reply text containing "success" counts as success; anything else shows a generic
			// error and keeps the driver on this screen.
			if (json_string.contains("success"))
			{
				Intent to_end_trip = new Intent(BeginTripActivity.this, EndTripActivity.class);

				startActivity(to_end_trip);
				finish();
			} else
			{
				CommonUtilities.displayMessage(BeginTripActivity.this, "Something went wrong.");
			}
		}
	}

	/**
	 * Follows the same flow as the begin task, but sends status CANCELED and opens WelcomeDriver
	 * on success.
	 */
	public class Async_UpdateCancelTripStatus extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog = null;
		String json_string = "";

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(BeginTripActivity.this);
			dialog.setCancelable(false);
			dialog.setMessage("Cancelling Trip");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("booked_trip_id", BeginTripActivity.this.getSharedPreferences(
					"PrefsRequestReceived", MODE_PRIVATE).getString("booked_trip_id", "")));
			postParameters.add(new BasicNameValuePair("trip_status", "CANCELED"));

			json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.update_trip_status_url, postParameters);

			Log.e("sent", BeginTripActivity.this.getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("user_id", "")
					+ "\nCANCELED");

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dialog.dismiss();

			if (json_string.contains("success"))
			{
				Intent to_welcome = new Intent(BeginTripActivity.this, WelcomeDriver.class);

				startActivity(to_welcome);
				finish();
			} else
			{
				CommonUtilities.displayMessage(BeginTripActivity.this, "Something went wrong.");
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removes every pending callback, so the self-reposting location runnable stops with the
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// Stops shake detection while the screen is not in front; onResume starts it again.
		mShaker.pause();
		super.onPause();			
	}
	
/**
 * Builds a message from the driver's name in the login preferences plus the first two address
 * lines reverse-geocoded from the CommonUtilities position. It then sends that message to the
 * given number as a multipart SMS.
 */
private void sendSMS(String phone_Num) {
		
		String address = "", city = "", state = "";
		Geocoder geocoder = new Geocoder(BeginTripActivity.this,
				Locale.getDefault());
		try {
			// Asks for a single result; if geocoding throws or finds nothing, address and city
			// stay empty and the message still goes out without a place.
			List<Address> addresses = geocoder.getFromLocation(
					CommonUtilities.latitude, CommonUtilities.longitude,
					1);

			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0).getAddressLine(0);
				city = addresses.get(0).getAddressLine(1);
				state = addresses.get(0).getAddressLine(2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			String send_msg = "SPIKEWAY ALERT - "
					+ getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
							.getString("name", "")
					+ " is in danger. Please help. Last known location: "
					+ address + "," + city;

			SmsManager sms = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts so the whole alert arrives.
			// No sent or delivery intents are passed, so the toast only means the call did not
			// throw.
			ArrayList<String> parts = sms.divideMessage(send_msg);
			sms.sendMultipartTextMessage(phone_Num, null, parts, null,
					null);

			Toast.makeText(BeginTripActivity.this, "Sms Sent",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(BeginTripActivity.this, "Sms not Sent",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.driver_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		switch (item.getItemId())
		{
			case R.id.action_profile:
				Intent to_profile_update = new Intent(BeginTripActivity.this, ProfileDriver.class);
				startActivity(to_profile_update);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Back never leaves this screen, because super is not called; the dialog offers Cancel,
		// Exit or Share instead.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(BeginTripActivity.this);
		alertDialog.setTitle("Like SPIKEWAY App?");
		alertDialog.setMessage("Please share this app with your family and friends.");
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alertDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
		});
		alertDialog.setNeutralButton("Share", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Hands a plain-text share message to any app that accepts ACTION_SEND.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"Please try out this SPIKEWAY app. Installation link - https://play.google.com/store/apps/details?id=com.ellaza.ezsawaari");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onResume()
	{
		// Reloads the driver picture on every return, so a photo changed in ProfileDriver shows up
		// here. With no stored picture value, the bundled placeholder image is used.
		super.onResume();
		mShaker.resume();

		// driver picture
		if (!getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", "").equals(""))
		{
			Utilities.displayImage(getApplicationContext(),
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", ""), mDriverImage);
		} else
		{
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.user_image);
			mDriverImage.setImageBitmap(bmp);
			Log.e("in", "else");
		}
	}

	public void init()
	{
		// The casts assume the layout holds a MapFragment with id map and an ImageButton for the
		// driver image.
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		mCancel = (Button) findViewById(R.id.button_cancel);
		mBeginTrip = (Button) findViewById(R.id.button_begin_trip);
		mPickupLocation = (TextView) findViewById(R.id.textView_pickup_location);
		mDropOffLocation = (TextView) findViewById(R.id.textView_dropoff_location);
		mPassengerName = (TextView) findViewById(R.id.textView_name);
		mPassengerPhone = (TextView) findViewById(R.id.textView_phone);
		mDriverImage = (ImageButton) findViewById(R.id.imageButton_driver_image);
		ibProtectMe = (ImageButton) findViewById(R.id.ibProtectMe);

		mPassengerName.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("name", ""));
		mPassengerPhone.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("phone", ""));

		// driver picture
		if (!getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", "").equals(""))
		{
			Utilities.displayImage(getApplicationContext(),
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", ""), mDriverImage);
		} else
		{
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.user_image);
			mDriverImage.setImageBitmap(bmp);
		}

		mPassengerName.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("name", ""));
		mPassengerPhone.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("phone", ""));
		mPickupLocation.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("source", ""));
		mDropOffLocation.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("destination", ""));

		// The runnable reposts itself after each run, so the chain lasts until onDestroy clears
		// the handler; the first run also waits 60 s.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// every 60s: start the driver location update service when online
				if (CommonUtilities.isConnectingToInternet(getApplicationContext()))
				{
					Intent to_service = new Intent(BeginTripActivity.this, UpdateDriverLocationService.class);
					startService(to_service);
				} else
				{
					Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
				}
				handler.postDelayed(this, 60000);
			}
		}, 60000);
	}
}
