/*
 * Driver screen shown while heading to a passenger's pickup point. It fills the trip details from
 * the "PrefsRequestReceived" preferences and places map markers at the driver's GPS position,
 * which is stored in static CommonUtilities fields. From the first minute on it restarts
 * UpdateDriverLocationService once a minute while online. "Arrived" posts trip_status ARRIVED and
 * opens BeginTripActivity; "Cancel" posts CANCELED and returns to WelcomeDriver. While the
 * activity is resumed, a change to the "cancel_alert" key in the default preferences shows a
 * passenger-cancellation alert. A shake sends an SMS alert with the geocoded location to up to two
 * stored contacts.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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

public class ArrivingActivity extends Activity 
{
	private ImageView mDriverImage;
	/**
	 * Drives the repeating service start scheduled in init(); its callbacks are cleared in
	 * onDestroy.
	 */
	private final Handler handler = new Handler();
	private ImageButton ibProtectMe;
	private TextView mPassengerPhone;
	private TextView mPassengerName;
	private TextView mPickupLocation;
	private TextView mDropOffLocation;
	private GoogleMap googleMap;
	private Button mCancel;
	private ArrayList<NearbyPassengerModel> nearbyPassengerModelArrayList;
	private HashMap<String, Integer> markersList = new HashMap<String, Integer>();
	private ShakeListener mShaker;
    private GPSTracker gps=null;
    private Button mArrived;

    /**
     * The default shared preferences, not the named files read elsewhere; the cancellation signal
     * arrives here.
     */
    SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_arrived);
		init();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Called for every key change in the default preferences while registered, but only
		// "cancel_alert" triggers the dialog.
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			  Log.e("change", "received at arriving");

			  if(key.equals("cancel_alert"))
			  {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ArrivingActivity.this);
			        alertDialog.setTitle("SORRY!!!");	          
			        // Not cancelable, so the driver can only leave through OK, which opens
			        // WelcomeDriver and finishes this screen.
			        alertDialog.setCancelable(false);
			        // Setting Dialog Message
			        alertDialog.setMessage("Your ride has been canceled by passenger.");
			        
			        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.cancel();
			    			Intent to_welcome = new Intent(ArrivingActivity.this, WelcomeDriver.class);
			    			startActivity(to_welcome);
			    			finish();
			            }

			        });
			        // Showing Alert Message
			        alertDialog.show();
			  }
		  }
		};

		
		final Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// ShakeListener initialization
		mShaker = new ShakeListener(this);
		// Vibrates for 100 ms, then each of the two stored driver contacts that is non-empty gets
		// its own SMS and toast. With both set, two messages go out.
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				vibe.vibrate(100);
				if(getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("firstNumberDriver", "").equals("") == false)
				{
					sendSMS(getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("firstNumberDriver", ""));
					Toast.makeText(getApplicationContext(), "Be brave! Someone will come soon for help!!!.", Toast.LENGTH_SHORT).show();
				}
				if(getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("secondNumberDriver", "").equals("") == false)
				{
					sendSMS(getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("secondNumberDriver", ""));
					Toast.makeText(getApplicationContext(), "Be brave! Someone will come soon for help!!!.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
    	// The coordinates are copied into static CommonUtilities fields, which the markers and
    	// sendSMS read. When location is unavailable, the settings prompt is shown and those
    	// fields keep whatever values they held before.
    	gps=new GPSTracker(ArrivingActivity.this);
        if(gps.canGetLocation())
        {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
           
            CommonUtilities.latitude = latitude;
            CommonUtilities.longitude = longitude;
        }
        else
        {
            gps.showSettingsAlert();
        }
        
        mArrived.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status update only starts when a connection is present; otherwise a toast is
				// shown and the screen stays as it is.
				if(CommonUtilities.isConnectingToInternet(ArrivingActivity.this))
		         {
		        	 new Async_UpdateArrivedStatus().execute();
		         }
		         else
		         {
		         	Utilities.toast(ArrivingActivity.this, "No Internet Connection");
		         }	
			
			}
		});

        mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ArrivingActivity.this);
		            alertDialog.setTitle("CANCEL");	          
		            alertDialog.setMessage("Sure you want to cancel this Trip?");
		            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {	        
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
		            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {		            
		                public void onClick(DialogInterface dialog, int which) {                    
		                    // Runs only after the driver confirms with "Yes"; "No" just closes the
		                    // confirmation.
		                    if(CommonUtilities.isConnectingToInternet(ArrivingActivity.this))
		         	        {
		        	            new Async_UpdateCancelTripStatus().execute();
		         	        }
		         	        else
		         	        {
		         	        	Utilities.toast(ArrivingActivity.this, "No Internet Connection");
		         	        }
		                }
		            });
		            alertDialog.show();	
				
			}
		});
        
        
        mDriverImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent to_profile_update = new Intent(ArrivingActivity.this, ProfileDriver.class);
				startActivity(to_profile_update);
			}
		});
        
        ibProtectMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArrivingActivity.this, SafeDriver.class);
				startActivity(intent);
			}
		});

	    // If the factory throws a NullPointerException, the catch swallows it and any descriptor
	    // not yet created stays null.
	    BitmapDescriptor bmp_auto = null;
	    BitmapDescriptor bmp_passenger = null;
	    try
	    {
	    	bmp_auto = BitmapDescriptorFactory.fromResource(R.drawable.marker_auto);
	    	bmp_passenger = BitmapDescriptorFactory.fromResource(R.drawable.marker_user);
	    }
	    catch(NullPointerException e){}
  		// getMap() can return null when the map is not ready, in which case no markers or camera
  		// moves happen. Both markers use the same stored coordinates and differ only in title and
  		// icon.
  		if (googleMap != null) 
  		{
    		// adding markers
    		Marker driverMarker = googleMap.addMarker(new MarkerOptions()
    		.position(new LatLng(CommonUtilities.latitude, CommonUtilities.longitude))
    		.title("Me")
    		.icon(bmp_auto));
    		 		    
    		Marker passenger = googleMap.addMarker(new MarkerOptions()
    		.position(new LatLng(CommonUtilities.latitude, CommonUtilities.longitude))
    		.title(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("name", ""))
    		.icon(bmp_passenger));

    		driverMarker.showInfoWindow();
    		passenger.showInfoWindow();
  		
    		// Jumps to zoom 15 at the driver's position, then animates out to zoom 10 over 2000
    		// ms.
    		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
    		        new LatLng(CommonUtilities.latitude, CommonUtilities.longitude), 15));

    		googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
  		}
	}
	
	/**
	 * Pausing the shaker and unregistering the listener means shakes and cancellation signals are
	 * ignored while another screen is in front.
	 */
	@Override
	public void onPause() {
		mShaker.pause();
		super.onPause();
	    prefs.unregisterOnSharedPreferenceChangeListener(prefListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mShaker.resume();
		prefs.registerOnSharedPreferenceChangeListener(prefListener);

		// Reloads the picture on each resume, so a change made in ProfileDriver shows up on
		// return; without a stored picture the bundled user image is used.
		if (!getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", "")
				.equals("")) 
		{
			Utilities.displayImage(
					getApplicationContext(),
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE)
							.getString("profile_picture", ""), mDriverImage);
		} 
		else 
		{
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.user_image);
			mDriverImage.setImageBitmap(bmp);
			Log.e("in", "else");
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
	    // Passing null removes every pending callback, which stops the self-rescheduling runnable
	    // from init(). Without it, the service would keep being started after this screen is gone.
	    handler.removeCallbacksAndMessages(null);
	}
	
	private void sendSMS(String phone_Num) {

		String address = "";
		String city = "";
		
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(CommonUtilities.latitude, CommonUtilities.longitude, 1);
			// the geocoder may find no address for the position
			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0).getAddressLine(0);
				city = addresses.get(0).getAddressLine(1);
				addresses.get(0).getAddressLine(2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			String send_msg = "SAFERIDE ALERT - "
					+ getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("name", "") 
					+ " is in danger. Please help. Last known location: "
					+ address + ","
					+ city;
			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts, so the multipart send can
			// deliver the full alert.
			ArrayList<String> parts = smsManager.divideMessage(send_msg);
			smsManager.sendMultipartTextMessage(phone_Num, null, parts, null,
					null);
			Toast.makeText(this, "Sms Sent", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "Sms not Sent", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.driver_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
	    {
		case R.id.action_profile:
			Intent to_profile_update = new Intent(ArrivingActivity.this,
					ProfileDriver.class);
			startActivity(to_profile_update);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		
	}
	
	/**
	 * Back does not leave this screen directly. Exit calls System.exit(0), which ends the whole
	 * process; Share starts an ACTION_SEND intent with plain text; Cancel only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Like SAFERIDE App?");
        alertDialog.setMessage("Please share this app with your family and friends.");
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {	        
                public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                }
        });
        alertDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {		            
                public void onClick(DialogInterface dialog, int which) {                    
                System.exit(0);
                }
        });
        alertDialog.setNeutralButton("Share", new DialogInterface.OnClickListener() {
	        
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
			String shareBody = "Please try out this SAFERIDE app. Aapke safar ka humsafar. Installation link - https://play.google.com/store/apps/details?id=com.ellaza.ezsawaari";                    
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);                    
			sendIntent.setType("text/plain");
			startActivity(sendIntent); 
        	}
        });
        alertDialog.show();
    }
	
	/**
	 * Must run after setContentView, since it looks up the map fragment and the views in that
	 * layout.
	 */
	public void init() 
	{
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		
		mCancel = (Button) findViewById(R.id.button_cancel);
		mArrived = (Button) findViewById(R.id.button_arrived);
		mPickupLocation = (TextView) findViewById(R.id.textView_pickup_location);       
        mDropOffLocation = (TextView) findViewById(R.id.textView_dropoff_location);
        mPassengerName = (TextView) findViewById(R.id.textView_name);
        mPassengerPhone = (TextView) findViewById(R.id.textView_phone);
        mDriverImage = (ImageButton) findViewById(R.id.imageButton_driver_image);
        ibProtectMe = (ImageButton) findViewById(R.id.ibProtectMe);
        
		//user image handling
		if (!getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", "").equals("")) 
		{
			Utilities.displayImage(
					getApplicationContext(),
					getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", ""), mDriverImage);
		} 
		else 
		{
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.user_image);
			mDriverImage.setImageBitmap(bmp);
		}
		
		// Each field falls back to an empty string when the request preferences lack that key.
		mPassengerName.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("name", ""));
		mPassengerPhone.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("phone", ""));
		mPickupLocation.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("source", ""));
		mDropOffLocation.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("destination", ""));
		
        // First runs 60000 ms after init and then posts itself again every 60000 ms. It starts the
        // location service on each pass that has a connection, until onDestroy removes it.
        handler.postDelayed(new Runnable() {
        	public void run() 
        	{
        		if(CommonUtilities.isConnectingToInternet(getApplicationContext()))
    	        {
            		Intent to_service= new Intent(ArrivingActivity.this, UpdateDriverLocationService.class);
    		    	startService(to_service);
    	        }
    	        else
    	        {
    	        	Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
    	        }
            	
            	handler.postDelayed(this, 60000);
        	}
        }, 60000);
	}
	
	/**
	 * Shows a non-cancelable progress dialog, posts the saved booked_trip_id with trip_status
	 * ARRIVED, and moves to BeginTripActivity on success.
	 */
	public class Async_UpdateArrivedStatus extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog = null;
		String json_string = "";
		
		@Override
		protected void onPreExecute() 
		{
			dialog = new ProgressDialog(ArrivingActivity.this);
			dialog.setCancelable(false);
			dialog.setMessage("Sending Arrival");
		    dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			
			// An empty id is posted if the request preferences have no booked_trip_id.
			postParameters.add(new BasicNameValuePair("booked_trip_id",getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("booked_trip_id", "")));
			postParameters.add(new BasicNameValuePair("trip_status", "ARRIVED"));
			
			json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.update_trip_status_url, postParameters);
			
			Log.e("sent", getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("booked_trip_id", "") + "\n" + "ARRIVED");
		
		return null;
	}		
		@Override
		protected void onPostExecute(Void result) 
		{
			dialog.dismiss();
			// Success is judged only by the word "success" appearing anywhere in the response
			// text, not by parsing the JSON.
			if(json_string.contains("success"))
			{
				Intent to_begin_trip = new Intent(ArrivingActivity.this, BeginTripActivity.class);
				startActivity(to_begin_trip);
				finish();
			}
			else
			{
				CommonUtilities.displayMessage(ArrivingActivity.this, "Something went wrong.");
			}			
		}
	}
	
	
	/**
	 * Same flow as the arrival task but posts CANCELED; on success the driver returns to
	 * WelcomeDriver and this screen finishes.
	 */
	public class Async_UpdateCancelTripStatus extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog = null;
		String json_string = "";
		
		@Override
		protected void onPreExecute() 
		{
			dialog = new ProgressDialog(ArrivingActivity.this);
			dialog.setCancelable(false);
			dialog.setMessage("Cancelling Trip");
		    dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			
			postParameters.add(new BasicNameValuePair("booked_trip_id",getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("booked_trip_id", "")));
			postParameters.add(new BasicNameValuePair("trip_status", "CANCELED"));
			
			json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.update_trip_status_url, postParameters);
			
			Log.e("sent", getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("booked_trip_id", "") + "\n" + "CANCELED");
		
		return null;
	}		
		@Override
		protected void onPostExecute(Void result) 
		{
			dialog.dismiss();
			// As with the arrival task, the response only needs to contain the word "success"; any
			// other text leaves the driver on this screen with an error message.
			if(json_string.contains("success"))
			{
				Intent to_welcome = new Intent(ArrivingActivity.this, WelcomeDriver.class);
				startActivity(to_welcome);
				finish();
			}
			else
			{
				CommonUtilities.displayMessage(ArrivingActivity.this, "Something went wrong.");
			}			
		}
	}
}
