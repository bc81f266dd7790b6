/*
 * Fills a read-only driver profile from the MyPrefsDetailsLogin preferences. init looks up the
 * views, then each text view gets its stored value. A stored picture value is passed to
 * Utilities.displayImage; otherwise the bundled user_image drawable is shown.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.utils.Utilities;

/**
 * Shows the driver's details and picture as LoginMain and SignUpDriver store them in
 * MyPrefsDetailsLogin. A detail that was never stored shows empty.
 */
public class ProfileDriver extends Activity {

	private ImageView mDriverImage;
	private TextView mName, mPhone, mEmail, mVehicleType, mVehicleNumber, mRegistrationNumber,
			mAddress, mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_driver);
		init();

		// The keys read here must match the ones that the login and driver sign-up code write; a
		// misspelt key shows an empty field without any error.
		SharedPreferences prefs = getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE);

		mName.setText(prefs.getString("auto_driver_name", ""));
		mPhone.setText(prefs.getString("phone_number", ""));
		mEmail.setText(prefs.getString("email", ""));
		mVehicleType.setText(prefs.getString("vehicle_type", ""));
		mVehicleNumber.setText(prefs.getString("auto_number", ""));
		mRegistrationNumber.setText(prefs.getString("vehicle_registration_number", ""));
		mAddress.setText(prefs.getString("address", ""));
		mCity.setText(prefs.getString("city", ""));

		// An empty stored picture and a missing key both take the default-image branch.
		if (!prefs.getString("profile_picture", "").equals("")) {
			Utilities.displayImage(getApplicationContext(), prefs.getString("profile_picture", ""), mDriverImage);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.user_image);
			mDriverImage.setImageBitmap(bmp);
		}
	}

	/**
	 * Must run after setContentView, since each lookup searches the inflated layout.
	 */
	public void init() {
		mDriverImage = (ImageView) findViewById(R.id.imageView_driver_image);
		mName = (TextView) findViewById(R.id.textView_driver_name);
		mPhone = (TextView) findViewById(R.id.textView_driver_phone);
		mEmail = (TextView) findViewById(R.id.textView_driver_email);
		mVehicleType = (TextView) findViewById(R.id.textView_vehicle_type);
		mVehicleNumber = (TextView) findViewById(R.id.textView_vehicle_number);
		mRegistrationNumber = (TextView) findViewById(R.id.textView_registration_number);
		mAddress = (TextView) findViewById(R.id.textView_driver_address);
		mCity = (TextView) findViewById(R.id.textView_driver_city);
	}
}
