/*
 * Shared constants and process-wide mutable state for the app: message strings, preference file
 * names, trip status values, server endpoint URLs, and coordinates and lists that screens read and
 * write directly. The endpoint strings are built from base_url once, when the class initialises.
 * The mutable statics live as long as the process, so any write affects every later reader. Two
 * helpers check connectivity and broadcast a message to UI receivers.
 */
package com.ellaza.ezsawaari.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.ezsawaari.models.CitiesModel;
import com.ellaza.ezsawaari.models.NearbyPassengerModel;
import com.ellaza.ezsawaari.models.NearbyVehiclesModel;

import java.util.ArrayList;

public class CommonUtilities {

	
	// Broadcast action and extra key
	public static final String DISPLAY_MESSAGE_ACTION = "com.ellaza.ezsawaari.DISPLAY_MESSAGE";
	/**
	 * Key for the message text carried by the DISPLAY_MESSAGE_ACTION broadcast that displayMessage
	 * sends.
	 */
	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * These two contain an HTML line break and are passed through Html.fromHtml before display.
	 */
	public static final String MESSAGE_NO_AUTOS_FOUND = "No Auto found.<br> Please try after some time.";
	public static final String MESSAGE_NO_TAXI_FOUND = "No Taxi found.<br> Please try after some time.";
	public static final String MESSAGE_NO_INTERNET_CONNECTION = "No Internet Connection";
	public static final String MESSAGE_SOMETHING_WENT_WRONG = "Something went wrong.";
	
	/**
	 * Login data lives here under keys such as "user_id", "auto_driver_name" and
	 * "driverLocationTracking".
	 */
	public static final String PREFS_DETAILS_LOGIN = "MyPrefsDetailsLogin";
	public static final String PREFS_CITY_SELECTED = "MyPrefsCitySelected";
	public static final String PREFS_RECENT_SEARCHES = "MyRecentSearches";
	/**
	 * MyReceiver reads the "time_set" entry from this file.
	 */
	public static final String PREFS_SAFE_SAVARI_DETAILS = "MySafeSavariDetails";
	public static final String PREFS_SAFE_RECENT_TRIPS = "recentTrips";
	public static final String PREFS_REGISTRATION_ID = "PREFS_REGISTRATION_ID";
	public static final String PREFS_REQUEST_RECEIVED = "PrefsRequestReceived";
	
	//GCM Sender Id
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Status strings sent to the server. For trip states the constant name and the value differ;
     * for example, BEGINTRIP sends "INPROGRESS" and CANCELTRIP sends "CANCELED".
     */
    public static final String ONLINE       = "ONLINE";
    public static final String OFFLINE      = "OFFLINE";
    public static final String BOOKED       = "BOOKED";
    public static final String CANCELTRIP   = "CANCELED";
    public static final String BEGINTRIP    = "INPROGRESS";
    public static final String ENDTRIP      = "COMPLETED";
    public static final String ARRIVED      = "ARRIVED";
	
	/**
	 * Process-wide coordinates, 0.0 until a screen stores a fix. WelcomeDriver writes latitude and
	 * longitude, and its status task reads them back.
	 */
	public static double latitude = 0.0,
			longitude = 0.00,
			src_lat = 0.0,
			src_long = 0.0,
			dest_lat = 0.0,
			dest_long = 0.0;
	
	/**
	 * Process-wide strings, empty until some screen assigns them; a later write overwrites the
	 * earlier value for every reader.
	 */
	public static String sms_otp = ""
			,mSource = ""
			,mDestination = ""
			,mVehicleType = ""
			,auto_count = ""
			,taxi_count = "";

	/**
	 * Taken from the system property "base_url" when set. Every endpoint below is built from this value when the class loads, e.g. search_vehicle_url
	 * = base_url + "vehicle_list". Changing it moves all endpoints together.
	 */
	public static final String base_url=System.getProperty("base_url", "https://api.ridebooking.example/v170/webservices/");
	
	/**
	 * Stays null, not an empty list, until assigned.
	 */
	public static ArrayList<String> locations = null;
	public static final String user_sign_up_url = base_url + "signup";
	public static final String driver_sign_up_url = base_url + "autoinfo";
	public static final String book_now_auto_url = base_url + "book_now";
	public static final String get_nearby_vehicle_list = base_url + "nearby_vehicle";
	public static final String get_nearby_passenger_list = base_url + "nearby_passenger";
	public static final String location_url = base_url + "autolocation";
	public static final String login_url = base_url + "login";
	public static final String forgot_password_url = base_url + "forgot_password";
	public static final String update_profile_url = base_url + "update_profile";
	public static final String search_vehicle_url = base_url + "vehicle_list";
	public static final String update_trip_status_url = base_url + "update_trip_status";
	public static final String get_passenger_list = base_url + "passenger_list";
	public static final String emergency_contacts_url = base_url + "emergency_contact";
	public static final String protection_url = base_url + "protection";
	public static final String user_feedback_url = base_url + "user_feedback";
	public static final String contact_us_url = base_url + "contact_us";
	public static final String driver_accept_auto_url = base_url + "booking_accept";
	public static final String user_booking_list_url = base_url + "passenger_booking_history";
	public static final String get_cities_url = base_url + "cities";
	public static final String passenger_secret_photo = base_url + "passenger_captured_photo";
	public static final String send_otp_url = base_url + "otp";
	public static final String set_price = base_url + "set_price";
	public static final String reset_pin_url = base_url + "reset_pin";
	public static final String WEBSERVICE_HELPLINE_NUMBERS = base_url + "helpline";
	public static final String update_driver_location = base_url + "update_driver_location";
	public static final String recent_searches_url = base_url + "recent_searches";

	/**
	 * Each list is created once per process, and every caller that uses it shares the same object.
	 */
	public static ArrayList<CitiesModel> mCitiesList = new ArrayList<CitiesModel>();
	public static ArrayList<NearbyVehiclesModel> mNearbyVehicleList = new ArrayList<NearbyVehiclesModel>();
	public static ArrayList<NearbyPassengerModel> mNearbyPassengerList = new ArrayList<NearbyPassengerModel>();
	public static String CURRENTSTATE ="";
    public static boolean photoUploadStatus=false;
	
	/**
	 * Returns true if any network is currently connected.
	 */
	public static boolean isConnectingToInternet(Context mContext){
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity != null)
          {
              NetworkInfo[] info = connectivity.getAllNetworkInfo();
              if (info != null)
                  for (int i = 0; i < info.length; i++)
                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
                      {
                          return true;
                      }

          }
          return false;
    }
	
	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
	    Intent intent = new Intent(CommonUtilities.DISPLAY_MESSAGE_ACTION);
	    intent.putExtra(CommonUtilities.EXTRA_MESSAGE, message);
	    context.sendBroadcast(intent);
	}
}
