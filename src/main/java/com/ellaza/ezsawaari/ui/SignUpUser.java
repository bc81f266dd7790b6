/*
 * Registers a passenger for the mobile number handed over in the mobile_number extra. The submit
 * button checks the form and starts SignUpTask, which posts the details and the stored GCM id to
 * the sign-up service and parses a user id from the reply. A non-empty id means success: the
 * details are saved to MyPrefsDetailsLogin, the GCM id is marked as sent, and MainActivity
 * replaces this screen. Otherwise the message in Parser.status is shown, or a general retry prompt
 * when there is none.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.Utilities;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Passenger sign-up for the mobile number checked by SMSAuthentication; on success the user is
 * logged in and MainActivity opens.
 */
public class SignUpUser extends Activity {

	private EditText mNameEdt, mEmailEdt, mPasswordEdt, mConfirmPasswordEdt, mAddressEdt;
	private Button mSubmit;

	/**
	 * Stays empty when the activity starts without the mobile_number extra, and is then posted as
	 * an empty phone number.
	 */
	private String mMobileNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign_up_user);

		init();

		if (getIntent().getStringExtra("mobile_number") != null) {
			mMobileNumber = getIntent().getStringExtra("mobile_number");
		}

		mSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// All five fields are required. Emptiness is checked on the untrimmed text, while
				// doInBackground sends trimmed values.
				if (!mNameEdt.getText().toString().equals("") && !mEmailEdt.getText().toString().equals("")
						&& !mPasswordEdt.getText().toString().equals("") && !mConfirmPasswordEdt.getText().toString().equals("")
						&& !mAddressEdt.getText().toString().equals("")) {

					// The password mismatch is checked before connectivity, so it is reported even
					// offline.
					if (!mPasswordEdt.getText().toString().equals(mConfirmPasswordEdt.getText().toString())) {
						Toast.makeText(SignUpUser.this, "Password mismatch.", Toast.LENGTH_LONG).show();
					} else if (!CommonUtilities.isConnectingToInternet(getApplicationContext())) {
						Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
					} else {
						new SignUpTask().execute();
					}
				} else {
					Toast.makeText(SignUpUser.this, "Please fill the required information.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void init() {
		mNameEdt = (EditText) findViewById(R.id.signup_user_edt_name);
		mEmailEdt = (EditText) findViewById(R.id.signup_user_edt_email);
		mPasswordEdt = (EditText) findViewById(R.id.signup_user_edt_password);
		mConfirmPasswordEdt = (EditText) findViewById(R.id.signup_user_edt_confirmpassword);
		mAddressEdt = (EditText) findViewById(R.id.signup_user_edt_address);
		mSubmit = (Button) findViewById(R.id.signup_user_button_submit);
	}

	private class SignUpTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = null;
		String user_id = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SignUpUser.this);
			dialog.setCancelable(false);
			dialog.setMessage("Signing Up...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("name", mNameEdt.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("email", mEmailEdt.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("password", mPasswordEdt.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("phone_number", mMobileNumber));
			postParameters.add(new BasicNameValuePair("address", mAddressEdt.getText().toString().trim()));
			// The GCM id comes from PREFS_REGISTRATION_ID and is sent empty when none is stored.
			postParameters.add(new BasicNameValuePair("gcm_id", getSharedPreferences("PREFS_REGISTRATION_ID", Context.MODE_PRIVATE).getString("gcm_id", "")));

			String json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.user_sign_up_url, postParameters);

			// Parser.status is static and shared, so it is cleared before parsing; otherwise a
			// message left by an earlier call could be shown for this one.
			Parser.status = "";
			Parser parser = new Parser();
			user_id = parser.getUserSignUpStatus(json_string);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// An empty user id is how getUserSignUpStatus signals failure.
			if (!user_id.equals("")) {

				SharedPreferences prefs1 = getSharedPreferences("MyPrefsDetailsLogin", Context.MODE_PRIVATE);

				Editor editor1 = prefs1.edit();
				editor1.putString("user_id", user_id);
				editor1.putString("phone_number", mMobileNumber);
				// Only the hash of the typed password is stored, not the text itself.
				editor1.putString("password", Utilities.hash(mPasswordEdt.getText().toString()));
				editor1.putString("name", mNameEdt.getText().toString());
				editor1.putString("email", mEmailEdt.getText().toString());
				editor1.putString("address", mAddressEdt.getText().toString());
				// type user marks the saved login as a passenger account.
				editor1.putString("type", "user");
				editor1.commit();

				SharedPreferences prefs2 = getSharedPreferences("PREFS_REGISTRATION_ID", Context.MODE_PRIVATE);
				Editor editors = prefs2.edit();

				// Copies the id just registered into gcm_id_sent, recording which id the server
				// now holds.
				editors.putString("gcm_id_sent", prefs2.getString("gcm_id", ""));
				editors.commit();

				Intent to_main = new Intent(SignUpUser.this, MainActivity.class);
				// CLEAR_TOP ends any activities above an existing MainActivity in the task, and
				// finish removes this one, so Back does not return to sign-up.
				to_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(to_main);

				finish();
			} else if (!Parser.status.equals("")) {
				Toast.makeText(SignUpUser.this, Parser.status, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SignUpUser.this, "Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
