package com.ellaza.ezsawaari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellaza.ezsawaari.ui.LoginMain;
import com.ellaza.ezsawaari.ui.Splash;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1 to 17 of the driver's side, each through its screens against the backend stand-in. */
public class DriverJobsTest extends AppTest {

	@Test
	public void job01_splashRegistersWithGcmThenOpensLogin() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent registration = shadowOf(app()).getNextStartedService();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().get();
		((GCMBaseIntentService) service).onHandleIntent(registration);
		assertTrue(prefs("PREFS_REGISTRATION_ID").getString("gcm_id", "").length() > 0);
		advance(2);
		next(splash, LoginMain.class);
	}
}
