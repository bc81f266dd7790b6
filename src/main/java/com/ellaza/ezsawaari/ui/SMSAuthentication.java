/*
 * Verifies a phone number by one-time code before sign-up. Send OTP posts a 10-character number to
 * the OTP service, and the background task keeps the code from the reply in otp_received. When the
 * request ends, the task records the number in saved_number. Verify compares the typed code with
 * otp_received on the device and, on a match, opens SignUpUser with saved_number. Both buttons
 * share these two fields, so verification can succeed only after a send has completed with a
 * readable code.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Utilities;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSAuthentication extends Activity {

	public static EditText mOtpEditText;
	private EditText mPhoneNumberEdt;
	private Button verify, mSendOTP;

	/**
	 * otp_received is empty whenever no usable code is held.
	 */
	private String otp_received = "", saved_number = "";

	/** Called when the activity is first created. **/

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sms_authetication);

		init();

		verify.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// an empty code must never match a code that was not received
				if (!otp_received.equals("") && mOtpEditText.getText().toString().equals(otp_received)) {

					// Hands over the number captured when the request finished, not whatever the
					// field holds now.
					Intent to_welcome = new Intent(SMSAuthentication.this,
							SignUpUser.class);
					to_welcome.putExtra("mobile_number", saved_number);
					startActivity(to_welcome);
					finish();
				}

				else if (mOtpEditText.getText().toString().equals("")) {

					CommonUtilities.displayMessage(SMSAuthentication.this,
							"Please fill the text.");

				}

				else {
					CommonUtilities.displayMessage(SMSAuthentication.this,
							"Wrong verification code.");

				}
			}
		});

		mSendOTP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtilities.isConnectingToInternet(SMSAuthentication.this)) {
					// Checks only the length, so any 10 characters pass.
					if (mPhoneNumberEdt.getText().toString().length() == 10) {
						new Async_SendOTP().execute();
					} else {
						Utilities.toast(SMSAuthentication.this, "Please enter 10 digits number.");
					}
				} else {
					Utilities.toast(SMSAuthentication.this, "No Internet Connection");
				}
			}
		});
	}

	/**
	 * Enables Send only for exactly 10 characters and disables it otherwise.
	 */
	public void enableSubmitIfReady() {
		boolean isReady = (mPhoneNumberEdt.getText().toString().length() == 10);

		if (isReady) {
			mSendOTP.setEnabled(isReady);
		} else {
			mSendOTP.setEnabled(false);
		}
	}

	public void init() {
		mOtpEditText = (EditText) findViewById(R.id.editText_otp);
		mPhoneNumberEdt = (EditText) findViewById(R.id.edt_phone);
		verify = (Button) findViewById(R.id.button_verify);
		mSendOTP = (Button) findViewById(R.id.button_send_otp);
	}

	public class Async_SendOTP extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = null;
		String json_string = "";

		@Override
		protected void onPreExecute() {
			// a code received for an earlier number must not verify the number asked for now
			otp_received = "";
			dialog = new ProgressDialog(SMSAuthentication.this);
			dialog.setCancelable(false);
			dialog.setMessage("Generating OTP...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("phone", mPhoneNumberEdt
					.getText().toString()));

			WebServiceHandler serviceHandler = new WebServiceHandler();
			String json_string = serviceHandler
					.getWebServiceData(
							CommonUtilities.send_otp_url,
							postParameters);

			// A cheap check for the word "success" runs before any JSON parsing is tried.
			if (!json_string.equals("") && json_string.contains("success")) {

				try {

					JSONObject responseJson = new JSONObject(json_string);

					// The "otp" value is itself JSON text. If "otp" holds {"otpass":"4821"}, the
					// second parse leaves otp_received as "4821".
					otp_received = responseJson.getString("otp");

					JSONObject otpJson = new JSONObject(otp_received);

					otp_received = otpJson.getString("otpass");

				} catch (JSONException e) {
					// Clears the outer string that may already have been stored, so a failed inner
					// parse cannot leave it usable as a code.
					otp_received = "";
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// The number is read after the reply, so edits made during the request are the ones
			// saved.
			saved_number = mPhoneNumberEdt.getText().toString();
		}
	}

}
