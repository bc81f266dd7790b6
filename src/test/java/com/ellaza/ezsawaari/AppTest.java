package com.ellaza.ezsawaari;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.ellaza.ezsawaari.utils.WebServiceHandler;

import backend.BackendServer;

/**
 * Hosts the app in Robolectric against the backend stand-in, which runs in-process on a loopback
 * port for the whole test run; the app reaches it through the "base_url" system property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final BackendServer server = backend();

	private static synchronized BackendServer backend() {
		Object running = System.getProperties().get("backend.server");
		if (running instanceof BackendServer)
			return (BackendServer) running;
		BackendServer started = BackendServer.start(0);
		System.setProperty("base_url", started.baseUrl());
		System.getProperties().put("backend.server", started);
		return started;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Posts the fields to the backend as the app's WebServiceHandler does; returns the reply. */
	protected static String post(String url, String... fields) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2)
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		return new WebServiceHandler().getWebServiceData(url, params);
	}

	/** A GPS fix as the host's location manager reports it. */
	protected static void gpsFix(double latitude, double longitude) {
		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
	}

	/** Runs the main looper until the condition holds, while background requests complete. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the host's clock run on, firing what falls due on the main thread. */
	protected static void advance(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** The activity that the given one started, waiting for it, created and resumed as the host would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(started[0].getComponent().getClassName()))
			throw new AssertionError("opened " + started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup().get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every text a view tree shows, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
