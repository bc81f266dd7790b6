/*
 * Trip screen where the driver can end the current trip or raise an alarm. init fills the
 * passenger name, phone, pickup and drop-off from the "PrefsRequestReceived" preferences and
 * schedules a one-minute loop that starts UpdateDriverLocationService while online. onCreate
 * stores the current GPS fix in CommonUtilities, wires the buttons and a shake listener, and
 * places pickup and drop-off markers. A shake texts an alert with the geocoded location to up to
 * two saved numbers. End Trip posts the booking id with status COMPLETED, and a reply containing
 * "success" moves on to WelcomeDriver. onDestroy stops the loop, and the shake listener follows
 * pause and resume.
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

public class EndTripActivity extends Activity {

	private GoogleMap googleMap;
	/**
	 * Drives the repeating location-service task posted in init; its callbacks are removed in
	 * onDestroy.
	 */
	private final Handler handler = new Handler();
	private Button mEndTrip;
	private TextView mPickupLocation, mDropOffLocation, mPassengerName, mPassengerPhone;
	private ImageView mDriverImage;
	private ArrayList<NearbyPassengerModel> nearbyPassengerModelArrayList;
	private HashMap<String, Integer> markersList = new HashMap<String, Integer>();
	private ImageButton ibProtectMe;
	private GPSTracker gps = null;
	/**
	 * Paused in onPause and resumed in onResume, so shakes are only acted on while the screen is
	 * in front.
	 */
	private ShakeListener mShaker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_end_trip);
		init();
		
		// Captured by the anonymous listener below, so it must stay effectively final.
		Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		mShaker = new ShakeListener(this);
        mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
        	public void onShake()
        	{
        		// A 100 ms vibration tells the driver the shake was detected.
        		vibe.vibrate(100);
        		
        		// Each saved number is checked on its own, and an empty string means none is set,
        		// so a shake sends zero, one or two messages.
        		if (!getSharedPreferences("MySafeSavariDetails",MODE_PRIVATE)
						.getString("firstNumberDriver", "").equals("")) {
        			
        			sendSMS(getSharedPreferences("MySafeSavariDetails",MODE_PRIVATE)
    						.getString("firstNumberDriver", ""));
        			Toast.makeText(getApplicationContext(), 
        					"Be brave! Someone will come soon for help!!!.",
        					Toast.LENGTH_SHORT).show();
        		}
        		
        		if (!getSharedPreferences("MySafeSavariDetails",MODE_PRIVATE)
        						.getString("secondNumberDriver", "").equals("")) {
        			sendSMS(getSharedPreferences("MySafeSavariDetails",MODE_PRIVATE)
    								.getString("secondNumberDriver", ""));
        			Toast.makeText(getApplicationContext(), 
        					"Be brave! Someone will come soon for help!!!.",
        					Toast.LENGTH_SHORT).show();
        		}
        	}
        });
		
        // This fix feeds both the camera position and the location text of any alert SMS; without
        // it, the earlier stored coordinates are used.
        gps = new GPSTracker(EndTripActivity.this);
		// Check if GPS enabled
		if (gps.canGetLocation()) {
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			CommonUtilities.latitude = latitude;
			CommonUtilities.longitude = longitude;
		} else {
			// Can't get location.
			// GPS or network is not enabled.
			// Ask user to enable GPS/network in settings.
			gps.showSettingsAlert();
		}
		
		mEndTrip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is only started when a connection is detected; otherwise a toast is
				// shown and nothing is sent.
				if(CommonUtilities.isConnectingToInternet(EndTripActivity.this)) {
					(new Async_UpdateEndTripStatus()).execute();
				} else {
					Utilities.toast(EndTripActivity.this, "No Internet Connection");
				}
			}
		});
		
		mDriverImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent to_profile_update = new Intent(EndTripActivity.this, ProfileDriver.class);
				startActivity(to_profile_update);
			}
		});
		
		ibProtectMe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EndTripActivity.this, SafeDriver.class);
				startActivity(intent);
			}
		});
		
		// If either descriptor cannot be built, it stays null and is passed to icon() as it is.
		BitmapDescriptor pickupIcon = null, dropoffIcon = null;
		try {
			pickupIcon = BitmapDescriptorFactory.fromResource(R.drawable.mark_red);
			dropoffIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);
		} catch(NullPointerException e) {}
		
		if(googleMap!=null) {
			// The saved coordinates must be numeric strings, because the empty default for a
			// missing key makes Double.parseDouble throw NumberFormatException.
			Marker pickupMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(
					Double.parseDouble(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
													.getString("src_lat", "")),
					Double.parseDouble(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
													.getString("src_long", "")))).title("PICKUP").icon(pickupIcon));
			
			Marker dropoffMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(
					Double.parseDouble(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
													.getString("dest_lat", "")),
					Double.parseDouble(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE)
													.getString("dest_long", "")))).title("DROPOFF").icon(dropoffIcon));
			
			pickupMarker.showInfoWindow();
			dropoffMarker.showInfoWindow();
		
			// The camera centres on the driver's GPS fix, not on the pickup or drop-off markers.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CommonUtilities.latitude, CommonUtilities.longitude), 15));
		
			// Zoom out, animating the camera.
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		}
	}
	
	@Override
	protected void onDestroy()
    {
        // Removing all callbacks stops the one-minute task, which re-posts itself and would
        // otherwise keep starting the service after this screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	@Override
	public void onPause()
    {
        // Stops shake detection while the activity is not in front; onResume turns it back on.
        mShaker.pause();
        super.onPause();
    }
    
    private void sendSMS(String phone_Num)
    {
    	String address = "";
    	String city = "";
    	Geocoder geocoder = new Geocoder(this, Locale.getDefault());
    	try {
    		List<Address> addresses = geocoder.getFromLocation(CommonUtilities.latitude, CommonUtilities.longitude, 1);
    		// The geocoder may find no address for the location
    		if (addresses != null && !addresses.isEmpty()) {
    			address = addresses.get(0).getAddressLine(0);
    			city = addresses.get(0).getAddressLine(1);
    			@SuppressWarnings("unused")
				String country = addresses.get(0).getAddressLine(2);
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
                try{
                    String send_msg = "ROADMATE ALERT - "+getSharedPreferences("MyPrefsDetailsLogin",
                    		MODE_PRIVATE).getString("name", "") +
                    		" is in danger. Please help. Last known location: "+address+","+city;

                    SmsManager sms = SmsManager.getDefault();

                    //sends sms
                    ArrayList<String> parts = sms.divideMessage(send_msg);
                    // divideMessage splits text longer than one SMS into parts, so the whole alert
                    // is delivered; the null intents mean no sent or delivery callbacks.
                    sms.sendMultipartTextMessage(phone_Num, null, parts, null, null);
                    Toast.makeText(this, "Sms Sent", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                    // Any send failure, such as a rejected number or a refused permission, only
                    // shows this toast.
                    Toast.makeText(this, "Sms not Sent", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.driver_action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the same ProfileDriver screen as tapping the driver image.
            case R.id.action_profile:
            	Intent to_profile_update = new Intent(EndTripActivity.this, ProfileDriver.class);
				startActivity(to_profile_update);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Back does not leave this screen; it shows a dialog instead. Cancel closes the dialog,
    	// Exit ends the whole process with System.exit(0), and Share sends a plain-text install
    	// message through the system share chooser.
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(EndTripActivity.this);

		// Setting Dialog Title
		alertDialog.setTitle("Like ROADMATE App?");

		// Setting Dialog Message
		alertDialog.setMessage("Please share this app with your family and friends.");

		// Setting Negative "Cancel" Btn
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });

		// Setting Positive "Exit" Btn
		alertDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						System.exit(0);
		            	}
					});
		
		// Setting Neutral "Share" Btn
		alertDialog.setNeutralButton("Share", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, "Please try out this ROADMATE app. Installation link - " +
								"https://play.google.com/store/apps/details?id=com.ellaza.ezsawaari");
						sendIntent.setType("text/plain");
						startActivity(sendIntent);
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}
		
    @Override
	protected void onResume() {
    	super.onResume();
    	mShaker.resume();
    	
    	// Reloaded on every resume, so a picture saved while another screen was in front shows
    	// here too; an empty value falls back to the bundled user_image.
    	if(!getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", "").equals("")) {
			Utilities.displayImage(getApplicationContext(), getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", ""), mDriverImage);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.user_image);
			mDriverImage.setImageBitmap(bmp);
			Log.e("in", "else");
	}
    }
	
	/**
	 * Must run after setContentView, since it finds the map fragment and views by id; it also
	 * schedules the location loop exactly once per creation.
	 */
	public void init() {
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		
		mEndTrip = (Button) findViewById(R.id.button_end_trip);
		mPickupLocation = (TextView) findViewById(R.id.textView_pickup_location);
		mDropOffLocation = (TextView) findViewById(R.id.textView_dropoff_location);
		mPassengerName = (TextView) findViewById(R.id.textView_name);
		mPassengerPhone = (TextView) findViewById(R.id.textView_phone);
		mDriverImage = (ImageButton) findViewById(R.id.imageButton_driver_image);
		ibProtectMe = (ImageButton) findViewById(R.id.ibProtectMe);
		
		if(!getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", "").equals("")) {
			Utilities.displayImage(getApplicationContext(), getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("profile_picture", ""), mDriverImage);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.user_image);
			mDriverImage.setImageBitmap(bmp);
		}
		
		mPassengerName.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("name", ""));
		mPassengerPhone.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("phone", ""));
		mPickupLocation.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("source", ""));
		mDropOffLocation.setText(getSharedPreferences("PrefsRequestReceived", MODE_PRIVATE).getString("destination", ""));
		
		// Every minute, start the driver location update service
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
			  // When offline, this run only shows a toast; the loop is still rescheduled below.
			  if (CommonUtilities.isConnectingToInternet(
		                getApplicationContext())) {
		            Intent to_service = new Intent(
		                    EndTripActivity.this,
		                    UpdateDriverLocationService.class);
		            startService(to_service);
		        } else {
		            // No internet connection, display some error
		            Toast.makeText(
		                    getApplicationContext(),
		                    "No Internet Connection",
		                    Toast.LENGTH_LONG).show();
		        }
		   // Re-posting itself makes the task repeat every 60000 ms, starting one minute after
		   // init, until onDestroy removes the callbacks.
		   handler.postDelayed(this, 60000);
		  }
		 }, 60000);
	}
	
	/**
	 * Marks the booked trip as finished on the server and leaves this screen if the server
	 * accepts.
	 */
	public class Async_UpdateEndTripStatus extends AsyncTask<Void, Void, Void>{

		ProgressDialog dialog = null;
		String json_string = "";
		
		@Override
		protected void onPreExecute() {
			
			dialog = new ProgressDialog(EndTripActivity.this);
			dialog.setCancelable(false);
			dialog.setMessage("Ending Trip");
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("booked_trip_id", getSharedPreferences("PrefsRequestReceived",MODE_PRIVATE)
																.getString("booked_trip_id", "")));
			// Identifies the trip by the booked_trip_id saved in PrefsRequestReceived and sends
			// the fixed status COMPLETED.
			postParameters.add(new BasicNameValuePair("trip_status", "COMPLETED"));

			json_string = new WebServiceHandler().getWebServiceData(
					CommonUtilities.update_trip_status_url, postParameters);
			
			Log.e("sent", getSharedPreferences("PrefsRequestReceived",MODE_PRIVATE)
			.getString("booked_trip_id", "")+"\nCOMPLETED");
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			dialog.dismiss();
			
			// Success means the raw reply contains "success" anywhere; any other reply, including
			// an empty one, shows the error and stays on this screen.
			if (json_string.contains("success")) {
				Intent to_welcome = new Intent(EndTripActivity.this, WelcomeDriver.class);
				startActivity(to_welcome);
				// Finishing removes this screen, so Back from WelcomeDriver cannot return to the
				// ended trip.
				finish();
			} else {
				CommonUtilities.displayMessage(EndTripActivity.this, "Something went wrong.");
			}	
		}
	}
}
