package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.ellaza.ezsawaari.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;

import io.fabric.sdk.android.Fabric;

/**
 * @category Splash screen 
 *
 */public class Splash extends Activity
{
	private final Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Crash reporting is set up first so failures later in startup are captured.
		Fabric.with(this, new Crashlytics());
		
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.splash);
		
		// These credentials are snapshotted now, and the delayed runnable uses these copies.
		final String user_id = getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("user_id","");
		final String phone = getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("phone_number","");
		final String password = getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("password","");
		final String type = getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("type","");
		
		// GCM registration is requested only when no id is stored. It completes asynchronously, so
		// the log below can still print empty on first launch.
		if (getSharedPreferences("PREFS_REGISTRATION_ID", MODE_PRIVATE).getString("gcm_id","").equals(""))
		{
			GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
		}
		Log.e("GCM id", getSharedPreferences("PREFS_REGISTRATION_ID", MODE_PRIVATE).getString("gcm_id",""));
		
		
		// After 2000 ms the runnable routes on to the next screen, unless the splash is destroyed
		// first. finish() removes the splash from the back stack.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				// A full login plus a gcm_id_sent marker leads to MainActivity for type "user",
				// and any other type, even empty, leads to WelcomeDriver. Anything missing sends
				// the user to LoginMain.
				if (!user_id.equals("") && !phone.equals("") && !password.equals("") && !getSharedPreferences("PREFS_REGISTRATION_ID", MODE_PRIVATE).getString("gcm_id_sent","").equals(""))
				{
					if(type.equals("user"))
					{
						Intent in_mainactivity = new Intent(Splash.this, MainActivity.class);
						startActivity(in_mainactivity);
					}
					else
					{
						Intent intent = new Intent(Splash.this, WelcomeDriver.class);
						startActivity(intent);
					}
				}
				else
				{
					Intent in_login = new Intent(Splash.this, LoginMain.class);
					startActivity(in_login);
					
				}
				finish();

			}

		}, 2000);

	}

	@Override
	protected void onDestroy()
	{
		// leaving within the delay routes nowhere
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
