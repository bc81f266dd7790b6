/*
 * Shows a sign-in screen with an image slideshow that advances by itself, and sends the phone
 * number and password to the login endpoint on a background task. On success, LoginTask saves the
 * returned profile into the "MyPrefsDetailsLogin" preferences, using one set of keys for drivers
 * and another for everyone else. It also records which push registration id was sent, then opens
 * either the driver screen or the main screen. The forgot-password link opens a dialog that cannot
 * be cancelled, and ForgotPasswordTask reads its fields. A Handler drives the slideshow and is
 * cleared in onDestroy.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.adapters.ViewPagerAdapter;
import com.ellaza.ezsawaari.utils.CirclePageIndicator;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.Utilities;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginMain extends Activity {
	private Button mSignIn;
	private TextView mForgorPassword;
	private EditText mPhoneNumber;
	private EditText mPassword;
	/**
	 * LoginTask replaces this list with the parsed server reply, and onPostExecute reads only its
	 * first entry.
	 */
	private ArrayList<HashMap<String, String>> mLoginList = new ArrayList<HashMap<String, String>>();
	private ViewPager viewPager;
	private CirclePageIndicator mIndicator;
	private PagerAdapter adapter;
	/**
	 * Drawable ids for the slideshow pages. The runnable in init wraps at index 4, so that bound
	 * must change if this array gets longer or shorter.
	 */
	private int[] flag;
	private EditText mregisteredEmail;
	private EditText mRegisteredPhone;
	private Button mEmailMe;
	private Button mCancel;
	/**
	 * Kept in a field so both the cancel button and ForgotPasswordTask can dismiss the same
	 * dialog. Each call to askRegisteredDialog replaces it, along with the four field views.
	 */
	private Dialog askRegisteredDialog;
	/**
	 * Created while the activity is constructed on the UI thread, so the slideshow runnables also
	 * run on that thread, where the pager may be changed.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Pans the window instead of resizing it when the keyboard opens, so the focused field
		// stays visible without squeezing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.activity_login_main);

		// init must run before the listeners below are attached, because it looks up mSignIn and
		// mForgorPassword.
		init();

		mSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only when both fields have text does the listener check connectivity and start
				// LoginTask. Each accepted tap starts a new task.
				if (!mPhoneNumber.getText().toString().equals("") && !mPassword.getText().toString().equals("")) {
					if (CommonUtilities.isConnectingToInternet(LoginMain.this)) {

						new LoginTask().execute();

					} else {
						Toast.makeText(LoginMain.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(LoginMain.this, "Please fill text.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		mForgorPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				askRegisteredDialog();

			}
		});

	}

	/**
	 * Inflates a fresh dialog layout on every call and rebinds the email, phone and button fields
	 * to its views. setCancelable(false) keeps the dialog open when the user touches outside it.
	 */
	public void askRegisteredDialog() {

		askRegisteredDialog = new Dialog(LoginMain.this);

		askRegisteredDialog.setTitle("Forgot Password");
		askRegisteredDialog.setCancelable(false);
		View view = getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);
		mregisteredEmail = (EditText) view.findViewById(R.id.registered_email);
		mRegisteredPhone = (EditText) view.findViewById(R.id.registered_phone);
		mEmailMe = (Button) view.findViewById(R.id.email_me);
		mCancel = (Button) view.findViewById(R.id.cancel);

		mEmailMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the case where both fields are empty is rejected. For example, with the
				// phone filled and the email empty, the task still starts and sends an empty email
				// parameter.
				if (mregisteredEmail.getText().toString().equals("") && mRegisteredPhone.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "Fields are empty.", Toast.LENGTH_SHORT).show();

				} else {

					if (CommonUtilities.isConnectingToInternet(LoginMain.this)) {

						new ForgotPasswordTask().execute();

					} else {
						Toast.makeText(LoginMain.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Besides this button, the only other way the dialog closes is ForgotPasswordTask
				// dismissing it after a reply it can parse.
				askRegisteredDialog.dismiss();

			}
		});

		// Swallow the back key so the dialog can only be closed with the cancel button
		askRegisteredDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

		askRegisteredDialog.setContentView(view);
		askRegisteredDialog.show();

	}

	public void init() {
		mForgorPassword = (TextView) findViewById(R.id.forgot_password);
		mSignIn = (Button) findViewById(R.id.activity_login_button_login);
		mPhoneNumber = (EditText) findViewById(R.id.activity_login_editText_username);
		mPassword = (EditText) findViewById(R.id.activity_login_editText_password);
		flag = new int[] { R.drawable.one, R.drawable.two, R.drawable.four, R.drawable.five, R.drawable.six };
		viewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new ViewPagerAdapter(LoginMain.this, flag);
		viewPager.setAdapter(adapter);
		// Consuming every touch stops the user from swiping, so pages change only through the
		// runnable below.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator dots follow the pager's current page.
		mIndicator.setViewPager(viewPager);

		// Auto-advance the slideshow every 3 seconds, wrapping after the fifth page
		final Runnable Update = new Runnable() {
			int item_count = 0;

			public void run() {

				// The first run, 3 s after start, selects page 0, which is already showing, so the
				// first visible change comes on the second run. The sequence is 0,1,2,3,4,0,…
				viewPager.setCurrentItem(item_count);
				if (item_count == 4) {
					item_count = 0;
				} else {
					item_count++;
				}
				// Reposting itself keeps the loop going until onDestroy removes every callback
				// from the handler.
				handler.postDelayed(this, 3000);
			}
		};

		handler.postDelayed(Update, 3000);

	}

	@Override
	protected void onDestroy() {
		// the slideshow stops with the screen
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Runs the sign-in request off the UI thread. The result goes through the mLoginList field
	 * rather than the task's return value, so onPostExecute reads what doInBackground stored
	 * there.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(LoginMain.this);
			// The progress dialog cannot be cancelled, so it blocks input until onPostExecute
			// dismisses it.
			dialog.setCancelable(false);
			dialog.setMessage("Signing in...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("phone_number", mPhoneNumber.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("password", mPassword.getText().toString().trim()));
			// The push registration id comes from "PREFS_REGISTRATION_ID". If none has been saved,
			// an empty string is sent as gcm_id.
			SharedPreferences settings1 = getSharedPreferences("PREFS_REGISTRATION_ID", Activity.MODE_PRIVATE);

			postParameters.add(new BasicNameValuePair("gcm_id", settings1.getString("gcm_id", "")));

			String json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.login_url, postParameters);

			Parser parser = new Parser();
			mLoginList = parser.getLoginList(json_string);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// An empty list counts as a failed request and clears both fields. A first entry whose
			// status does not contain "success" counts as wrong credentials. The contains check
			// accepts any status text that includes "success".
			if (mLoginList.size() > 0) {
				if (mLoginList.get(0).get("status").contains("success")) {
					SharedPreferences settings;

					settings = getSharedPreferences("MyPrefsDetailsLogin", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();

					// The value stored under "password" is what Utilities.hash returns for the
					// typed text.
					editor.putString("password", Utilities.hash(mPassword.getText().toString()));

					editor.commit();
					SharedPreferences setting1;

					setting1 = getSharedPreferences("PREFS_REGISTRATION_ID", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor1 = setting1.edit();
					// Copies the current gcm_id into gcm_id_sent, marking the id that went to the
					// server with this login.
					editor1.putString("gcm_id_sent", getSharedPreferences("PREFS_REGISTRATION_ID", Activity.MODE_PRIVATE).getString("gcm_id", ""));
					editor1.commit();
					settings = getSharedPreferences("MyPrefsDetailsLogin", Activity.MODE_PRIVATE);
					editor = settings.edit();
					// These four keys are stored for every account type. "type" then picks which
					// further keys are written.
					editor.putString("user_id", mLoginList.get(0).get("user_id"));
					editor.putString("phone_number", mLoginList.get(0).get("phone_number"));
					editor.putString("email", mLoginList.get(0).get("email"));
					editor.putString("type", mLoginList.get(0).get("type"));
					// Non-driver accounts store medical and insurance details. Driver accounts
					// store vehicle and licence details instead.
					if (!mLoginList.get(0).get("type").equals("driver")) {

						editor.putString("name", mLoginList.get(0).get("name"));
						editor.putString("address", mLoginList.get(0).get("address"));
						editor.putString("allergies", mLoginList.get(0).get("allergies"));
						editor.putString("blood_group", mLoginList.get(0).get("blood_group"));
						editor.putString("preferred_hospital", mLoginList.get(0).get("preferred_hospital"));
						editor.putString("doctor_name", mLoginList.get(0).get("doctor_name"));
						editor.putString("medications", mLoginList.get(0).get("medications"));
						editor.putString("insurance_name", mLoginList.get(0).get("insurance_name"));
						editor.putString("insurance_policy", mLoginList.get(0).get("insurance_policy"));
						editor.putString("profile_picture", mLoginList.get(0).get("profile_picture"));
						editor.putString("medical_conditions", mLoginList.get(0).get("medical_conditions"));

					} else {
						editor.putString("auto_driver_name", mLoginList.get(0).get("auto_driver_name"));
						// For drivers, "name" is filled from auto_driver_name and
						// "profile_picture" from the reply's "picture" key. Other code can then
						// read both under the same keys for either account type.
						editor.putString("name", mLoginList.get(0).get("auto_driver_name"));
						editor.putString("auto_number", mLoginList.get(0).get("auto_number"));
						editor.putString("profile_picture", mLoginList.get(0).get("picture"));
						editor.putString("address", mLoginList.get(0).get("address"));
						editor.putString("vehicle_type", mLoginList.get(0).get("vehicle_type"));
						editor.putString("city", mLoginList.get(0).get("city"));
						editor.putString("vehicle_registration_picture", mLoginList.get(0).get("vehicle_registration_picture"));
						editor.putString("vehicle_registration_number", mLoginList.get(0).get("vehicle_registration_number"));
						editor.putString("licence_picture", mLoginList.get(0).get("licence_picture"));
						// Set to true on every driver login.
						editor.putBoolean("driverLocationTracking", true);

					}
					// One commit covers both branches. commit() writes synchronously, so the
					// values are on disk before the next activity starts.
					editor.commit();

					if (!mLoginList.get(0).get("type").equals("driver")) {
						Intent to_main = new Intent(LoginMain.this, MainActivity.class);
						to_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(to_main);
						// finish() removes the login screen, so pressing Back on the next screen
						// does not return here.
						finish();
					} else {
						Intent intent = new Intent(LoginMain.this, WelcomeDriver.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();


					}

				} else {
					Toast.makeText(getApplicationContext(), "Invalid username or password.", Toast.LENGTH_SHORT).show();
				}
			} else {

				Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_LONG).show();
				// The fields are cleared only in this no-reply case, not when the credentials are
				// rejected.
				mPhoneNumber.setText("");
				mPassword.setText("");

			}

		}
	}

	/**
	 * Posts the phone number and email to the forgot-password endpoint. It keeps the raw reply in
	 * json_string so onPostExecute can parse it on the UI thread.
	 */
	public class ForgotPasswordTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = null;
		String json_string = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(LoginMain.this);
			dialog.setCancelable(false);
			dialog.setMessage("Requesting Server...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("phone_number", mRegisteredPhone.getText().toString().trim()));
			postParameters.add(new BasicNameValuePair("email", mregisteredEmail.getText().toString().trim()));
			json_string = new WebServiceHandler().getWebServiceData(CommonUtilities.forgot_password_url, postParameters);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

			JSONObject object;
			try {
				object = new JSONObject(json_string);
				// The reply must contain a "forgot_password" object, whose "status" text is shown
				// as is. A missing key or a reply that is not JSON throws JSONException, which
				// leaves the dialog open and shows the retry toast.
				JSONObject jsonObject1 = object.getJSONObject("forgot_password");

				try {

					// If dismissing fails, the error is only logged, so the status toast still
					// shows.
					askRegisteredDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), jsonObject1.getString("status"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	}
}
