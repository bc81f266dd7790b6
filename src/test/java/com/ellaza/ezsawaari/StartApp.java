package com.ellaza.ezsawaari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ellaza.ezsawaari.ui.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the backend stand-in up, the launcher activity Splash started by the
 * host and followed to the screen it routes to, whose class and texts are printed.
 * -Dstart.login=driver (or user) stores that kind of login first.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		String login = System.getProperty("start.login", "");
		if (!login.isEmpty()) {
			prefs("MyPrefsDetailsLogin").edit().putString("user_id", "1").putString("phone_number", "9876543210")
					.putString("password", "secret").putString("type", login)
					.putString("auto_driver_name", "Ravi Kumar").putString("name", "Ravi Kumar").commit();
			prefs("PREFS_REGISTRATION_ID").edit().putString("gcm_id", "stored").putString("gcm_id_sent", "stored").commit();
		}
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		System.out.println("Backend stand-in at " + server.baseUrl());
		System.out.println("Started " + splash.getClass().getName());
		advance(2);
		Intent started = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(activityClass(started), started).setup().get();
		System.out.println("Opened " + screen.getClass().getName());
		for (String text : texts(screen.getWindow().getDecorView()))
			if (!text.isEmpty())
				System.out.println("  " + text);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
