/*
 * Lets the user confirm a trip's end by entering the security pin stored under "security_pin" in
 * the "MySafeSavariDetails" preferences. A correct pin opens a dialog that cannot be dismissed and
 * asks whether the destination was reached. "Yes" clears the saved trip time and note, posts
 * status "1" to the protection URL and closes the screen. "No" cancels the alarm service's timer
 * and stops that service, schedules a broadcast to MyReceiver 15 minutes ahead, posts status "0"
 * and closes. In both branches the network call runs in a ReminderStatusTask that may outlive the
 * activity.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.services.MyAlarmService;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.MyReceiver;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlertPinDialog extends Activity {

	private Button btnSubmit, btnYes, btnNo;
	private EditText edtSecurityPin;
	/**
	 * Kept as a field so both button handlers can dismiss the dialog that created them.
	 */
	private Dialog askReachedDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert_pin_dialog);

		init();

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences(
						"MySafeSavariDetails", MODE_PRIVATE);
				// Plain exact string comparison with the typed text, with no trimming, so a stray
				// space makes the pin fail.
				if (prefs.getString("security_pin", "").equals(
						edtSecurityPin.getText().toString())) {
					askReachedDialog();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter correct pin!", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	public void askReachedDialog() {
		askReachedDialog = new Dialog(AlertPinDialog.this);
		askReachedDialog.setTitle("Have you reached destination safely?");
		// Together with the key listener below, this forces the user to answer with Yes or No.
		askReachedDialog.setCancelable(false);
		View v = getLayoutInflater().inflate(R.layout.dialog_reached, null);
		btnYes = (Button) v.findViewById(R.id.yes);
		btnNo = (Button) v.findViewById(R.id.no);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences(
						"MySafeSavariDetails", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// Clearing these values ends the stored trip state before the status is reported.
				editor.putString("time_set", "");
				editor.putString("travel_note", "");
				editor.commit();
				// Without a connection, only the server update is skipped; the local reset, the
				// toast and finish() still run.
				if (CommonUtilities.isConnectingToInternet(AlertPinDialog.this)) {
					new ReminderStatusTask("1").execute();
				} else {
					Toast.makeText(AlertPinDialog.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
				}
								
				Toast.makeText(getApplicationContext(),
						"Glad that you have reached safely.", Toast.LENGTH_SHORT)
						.show();
				askReachedDialog.dismiss();
				AlertPinDialog.this.finish();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askReachedDialog.dismiss();

			//	 cancelling the running timer
				MyAlarmService.timer.cancel();
				// Stop the previous service
				stopService(new Intent(AlertPinDialog.this,
						MyAlarmService.class));
				// Set the alarm here.

				AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(AlertPinDialog.this,
						MyReceiver.class);
				// Request code 0 and flags 0 mean a matching earlier PendingIntent for MyReceiver
				// is reused, not duplicated.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(
						AlertPinDialog.this, 0, intent, 0);
				 // 15 * 60000 = 900000 ms, which is 15 minutes from now; RTC_WAKEUP fires even if
				 // the device is asleep.
				 alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(15*60000), alarmIntent);
				 
				 				if (CommonUtilities
						.isConnectingToInternet(AlertPinDialog.this)) {
					new ReminderStatusTask("0").execute();
				} else {
					Toast.makeText(AlertPinDialog.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
				}
								
				Toast.makeText(getApplicationContext(),
						"Protection is extended for 15 mins.", Toast.LENGTH_SHORT)
						.show();
				askReachedDialog.dismiss();
				AlertPinDialog.this.finish();
			}
		});
		askReachedDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Consuming the back key keeps the dialog open; other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		askReachedDialog.setContentView(v);
		askReachedDialog.show();
	}

	private void init() {
		btnSubmit = (Button) findViewById(R.id.alert_pin_dialog_btn_submit);
		edtSecurityPin = (EditText) findViewById(R.id.alert_pin_dialog_edt_pin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Posts user_id and the given status ("1" reached, "0" extended) from a background thread. It
	 * overrides only doInBackground, so nothing runs on the UI thread when it finishes.
	 */
	public class ReminderStatusTask extends AsyncTask<Void, Void, Void>{

		ProgressDialog dialog = null;
		String json_string = "";
		String status = "";
		
		public ReminderStatusTask(String status) {
			super();
			this.status = status;
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			
			// Read from the login preferences; an empty string is posted if no user is saved.
			String user_id =  getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("user_id", "");
			postParameters.add(new BasicNameValuePair("user_id", user_id));
			postParameters.add(new BasicNameValuePair("status", status));
			
			WebServiceHandler handler = new WebServiceHandler();
			json_string = handler.getWebServiceData(CommonUtilities.protection_url, postParameters);
			
			return null;
		}		
	}
}
