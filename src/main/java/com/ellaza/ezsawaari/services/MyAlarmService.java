package com.ellaza.ezsawaari.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.ui.AlertPinDialog;
import com.ellaza.ezsawaari.utils.CommonUtilities;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class MyAlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private NotificationManager mManager;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Each start shows the pin reminder and begins the first wait, cancelling a wait still running.
	 * If time_set is still set after both waits, each saved contact gets an SMS.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		mManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent i = new Intent(getApplicationContext(), AlertPinDialog.class);
		i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// NEW_TASK is required because the activity is started from a service context, not from an
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification notify = new Notification(R.drawable.appicon,
				"Please enter security pin!", System.currentTimeMillis());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		notify.flags |= Notification.FLAG_AUTO_CANCEL;

		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notify.sound = sound;

		notify.setLatestEventInfo(getApplicationContext(), "RIDESAFE",
				"Please enter security pin!", pendingNotificationIntent);
		// Id 0 is reused, so the later reminder replaces this notification instead of adding a
		// second one.
		mManager.notify(0, notify);

		initiateWaitForMinutes();
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Log.e("called", "on start");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With no geocoder match or an IOException, the alert text carries empty address and city. A
	 * saved travel note is sent instead of the generated text.
	 */
	private void sendSMS(String phone_Num) {

		String address = "";
		String city = "";
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		// Create a list to contain the result address
		try {
			List<Address> addresses = geocoder.getFromLocation(
					CommonUtilities.latitude, CommonUtilities.longitude, 1);
			// No match leaves the location fields empty
			if (addresses != null && !addresses.isEmpty()) {
				address = (addresses.get(0).getAddressLine(0));
				city = (addresses.get(0).getAddressLine(1));
				addresses.get(0).getAddressLine(2);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		String send_msg = "";

		if (getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE).getString(
				"travel_note", "").equals(""))
			send_msg = "RIDESAFE ALERT - "
					+ getSharedPreferences("MyPrefsDetailsLogin", Context.MODE_PRIVATE).getString(
							"name", "")
					+ " is in danger. Please help. Last known location: "
					+ address + "," + city;
		else
			send_msg = getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE)
					.getString("travel_note", "");

		// On success, time_set is cleared, and travel_note too unless the second number is still to
		// get it, so any running timer task stops the service on its next tick.
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(phone_Num, null, send_msg, null, null);
			SharedPreferences prefs = getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("time_set", "");
			if (phone_Num.equals(prefs.getString("secondNumber", "")) || prefs.getString("secondNumber", "").equals(""))
				editor.putString("travel_note", "");
			editor.commit();
			// Sent from the Timer thread, which has no Looper for a toast; the receiver shows it.
			CommonUtilities.displayMessage(this, "Sms Sent");

		} catch (Exception e) {
			CommonUtilities.displayMessage(this, "Sms not Sent");
			e.printStackTrace();
		}
	}

	// Each wait ticks 60 times at 5 second intervals, about 5 minutes
	int noOfTimes;
	int totalTimes;
	public static Timer timer;
	private TimerTask timerTask;

	/**
	 * Ticks start after 1 s and repeat every 5 s. Ticks 0 to 59 raise noOfTimes to 60, and the
	 * 61st tick fires at 1 + 60 × 5 = 301 s.
	 */
	private void initiateWaitForMinutes() {

		SharedPreferences sharedPref = getSharedPreferences(
				"MySafeSavariDetails", Context.MODE_PRIVATE);

		totalTimes = 60;
		noOfTimes = 0;
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				SharedPreferences sharedPref = getSharedPreferences(
						"MySafeSavariDetails", Context.MODE_PRIVATE);
				// An empty time_set means no alert is pending, so the wait ends and the service
				// stops at once.
				if (sharedPref.getString("time_set", "").equals("")) {
					timer.cancel();
					stopSelf();
				} else {

					if (noOfTimes >= totalTimes) {
						// Cancel before initiateSecondWait runs. After that call the static
						// field points to the new timer.
						timer.cancel();
						if (!sharedPref.getString("time_set", "").equals("")) {

							try {
								mManager = (NotificationManager) getApplicationContext()
										.getSystemService(
												Context.NOTIFICATION_SERVICE);

								Intent i = new Intent(
										getApplicationContext(),
										AlertPinDialog.class);
								i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								Notification notify = new Notification(
										R.drawable.appicon,
										"Please enter security pin!",
										System.currentTimeMillis());
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								PendingIntent pendingNotificationIntent = PendingIntent
										.getActivity(getApplicationContext(), 0,
												i,
												PendingIntent.FLAG_UPDATE_CURRENT);
								notify.flags |= Notification.FLAG_AUTO_CANCEL;

								Uri sound = RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								notify.sound = sound;

								notify.setLatestEventInfo(
										getApplicationContext(), "RIDESAFE",
										"Please enter security pin!",
										pendingNotificationIntent);
								mManager.notify(0, notify);

							} catch (Exception e) {
								Log.e("ERROR", "trying to generate push");
							}
							initiateSecondWait();
						}
					} else {
						noOfTimes++;
					}
					Log.i("working inside", noOfTimes + " " + totalTimes); // To
																			// check
																			// application
																			// is
																			// alive
																			// or
																			// not
				}
			}
		};
		timer.schedule(timerTask, 1000, 5000); // Start timer task
	}

	/**
	 * Second wait with the same timing. If time_set is still set when it runs out, an SMS goes to
	 * each non-empty saved number.
	 */
	private void initiateSecondWait() {

		SharedPreferences sharedPref = getSharedPreferences(
				"MySafeSavariDetails", Context.MODE_PRIVATE);

		totalTimes = 60;
		noOfTimes = 0;
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				SharedPreferences sharedPref = getSharedPreferences(
						"MySafeSavariDetails", Context.MODE_PRIVATE);
				if (sharedPref.getString("time_set", "").equals("")) {
					timer.cancel();
					stopSelf();
				} else {

					if (noOfTimes >= totalTimes) {
						timer.cancel();
						if (!sharedPref.getString("time_set", "").equals("")) {

							// Both numbers are checked, whatever the outcome of the first send.
							if (!sharedPref.getString("firstNumber", "")
									.equals(""))
								sendSMS(sharedPref.getString("firstNumber", ""));
							if (!sharedPref.getString("secondNumber", "")
									.equals(""))
								sendSMS(sharedPref.getString("secondNumber", ""));

						}
					} else {
						noOfTimes++;
					}
					Log.i("working inside 2", noOfTimes + " " + totalTimes);// To
																			// check
																			// application
																			// is
																			// alive
																			// or
																			// not
				}
			}
		};
		timer.schedule(timerTask, 1000, 5000); // Start timer task
	}
}
