/*
 * Walks the driver's screens one job at a time against the backend, which keeps its accounts for
 * the whole run, so each test signs up a driver with its own phone number. Tests store the login
 * in SharedPreferences as LoginMain does, launch the screen under test and follow the activities
 * it starts through next. Trip states are set by posting straight to the accept and status
 * endpoints, and read back through the passenger's booking list. Pushes are delivered by running
 * GCMIntentService by hand with a faked running-task list, and pictures come through
 * MediaStoreProvider, registered under the "media" authority, which maps content URIs to files.
 */
package com.ellaza.ezsawaari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ellaza.ezsawaari.models.BookingsModel;
import com.ellaza.ezsawaari.ui.ArrivingActivity;
import com.ellaza.ezsawaari.ui.BeginTripActivity;
import com.ellaza.ezsawaari.ui.EndTripActivity;
import com.ellaza.ezsawaari.ui.LoginMain;
import com.ellaza.ezsawaari.ui.ProfileDriver;
import com.ellaza.ezsawaari.ui.SignUpDriver;
import com.ellaza.ezsawaari.ui.Splash;
import com.ellaza.ezsawaari.ui.StartStopLocation1;
import com.ellaza.ezsawaari.ui.WelcomeDriver;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.ellaza.ezsawaari.utils.WebServiceHandler;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 1 to 17 of the driver's side, each through its screens against the backend stand-in. */
public class DriverJobsTest extends AppTest {

	/** A ride request as the server pushes it (besides the passenger's "id"). */
	static final String[] REQUEST = { "name", "Nisha Sen", "phone", "9800000000", "source", "Station Road",
			"destination", "City Mall", "src_lat", "18.52", "src_long", "73.85", "dest_lat", "18.56", "dest_long", "73.91" };
	/**
	 * The bytes written as each camera photo and each picture picked from the gallery.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	@Test
	public void job01_splashRegistersWithGcmThenOpensLogin() {
		// Idling the main looper lets Splash start its GCM registration; the started service is
		// only recorded, so the test builds it and hands it the registration intent itself.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent registration = shadowOf(app()).getNextStartedService();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().get();
		((GCMBaseIntentService) service).onHandleIntent(registration);
		assertTrue(prefs("PREFS_REGISTRATION_ID").getString("gcm_id", "").length() > 0);
		// Two seconds of clock let the splash move on to LoginMain.
		advance(2);
		next(splash, LoginMain.class);
	}

	@Test
	public void job02_driverLogsInToWelcomeWithProfileStored() {
		// The login below needs the account to exist in the backend first.
		signUp("9100000002", "Asha Rao", "Auto");
		ActivityController<LoginMain> open = Robolectric.buildActivity(LoginMain.class).setup();
		LoginMain login = open.get();
		ViewPager slides = (ViewPager) login.findViewById(R.id.pager);
		// The intro slides move from 0 to 1 after six seconds; after the activity is destroyed
		// another six seconds leave them at 1, so the slide timer stops with the screen.
		advance(6);
		assertEquals(1, slides.getCurrentItem());
		type(login, R.id.activity_login_editText_username, "9100000002");
		type(login, R.id.activity_login_editText_password, "secret");
		click(login, R.id.activity_login_button_login);
		WelcomeDriver welcome = next(login, WelcomeDriver.class);
		assertEquals("Asha Rao", text(welcome.getWindow().getDecorView(), R.id.textView_driver_name));
		assertEquals("driver", prefs("MyPrefsDetailsLogin").getString("type", ""));
		assertEquals("Auto", prefs("MyPrefsDetailsLogin").getString("vehicle_type", ""));
		// The stored password must be present but must not contain the typed text.
		String kept = prefs("MyPrefsDetailsLogin").getString("password", "");
		assertFalse(kept, kept.isEmpty() || kept.contains("secret"));
		open.pause().stop().destroy();
		advance(6);
		assertEquals(1, slides.getCurrentItem());
	}

	@Test
	public void job03_forgotPasswordToastsServerStatus() {
		signUp("9100000003", "Ravi Das", "Auto");
		LoginMain login = launch(LoginMain.class);
		click(login, R.id.forgot_password);
		// Forgot password opens a dialog; a successful reply toasts the server's status and closes
		// it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.registered_email)).setText("d9100000003@example.com");
		((TextView) dialog.findViewById(R.id.registered_phone)).setText("9100000003");
		dialog.findViewById(R.id.email_me).performClick();
		waitForToast("Your password has been sent to your registered email.");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void job04_driverSignsUpWithPicturesAsTaxi() throws Exception {
		SignUpDriver signUp = launch(SignUpDriver.class);
		// The confirmation matches the password here, so the form passes on to upload.
		fillSignUp(signUp, "9100000004", "secret");
		click(signUp, R.id.signup_radio_taxi);
		// One picture comes from the camera and two from the gallery, covering both paths of the
		// source chooser.
		camera(signUp, R.id.activity_signupdriver_imageView);
		gallery(signUp, R.id.ivLicence);
		gallery(signUp, R.id.ivVehicleRegNumber);
		click(signUp, R.id.signup_button_submit);
		WelcomeDriver welcome = next(signUp, WelcomeDriver.class);
		assertEquals("Vijay Kumar", text(welcome.getWindow().getDecorView(), R.id.textView_driver_name));
		assertTrue(texts(launch(ProfileDriver.class).getWindow().getDecorView()).containsAll(Arrays.asList("Taxi", "REG 4444")));
		assertEquals("Vijay Kumar", prefs("MyPrefsDetailsLogin").getString("name", ""));
		// Logging in directly reads back what the backend stored: the same user id the app saved,
		// the chosen vehicle type and all three pictures.
		JSONObject stored = new JSONObject(post(CommonUtilities.login_url, "phone_number", "9100000004", "password", "secret")).getJSONObject("login");
		assertEquals(stored.getString("user_id"), prefs("MyPrefsDetailsLogin").getString("user_id", ""));
		assertEquals("Taxi", stored.getString("vehicle_type"));
		for (String picture : new String[] { "picture", "licence_picture", "vehicle_registration_picture" })
			assertFalse(picture, stored.getString(picture).isEmpty());
	}

	@Test
	public void job05_goOnlinePostsGpsPositionAndShowsDriverOnMap() throws Exception {
		String id = loggedInDriver("9100000005", "Meena Joshi", "E-Rickshaw");
		// The fix is set before WelcomeDriver is launched, so the screen's location lookup can
		// read it.
		gpsFix(18.5204, 73.8567);
		// An id the backend doesn't know makes going online fail with "Please try again." and open
		// no screen; the real id is restored before the second attempt.
		prefs("MyPrefsDetailsLogin").edit().putString("user_id", "no-such-driver").commit();
		WelcomeDriver welcome = launch(WelcomeDriver.class);
		assertEquals("Meena Joshi", text(welcome.getWindow().getDecorView(), R.id.textView_driver_name));
		click(welcome, R.id.button_go_online);
		waitForToast("Please try again.");
		assertNull(shadowOf(welcome).getNextStartedActivity());
		prefs("MyPrefsDetailsLogin").edit().putString("user_id", id).commit();
		click(welcome, R.id.button_go_online);
		Marker me = map(next(welcome, StartStopLocation1.class)).getMarkers().get(0);
		assertEquals("You are here", me.getTitle());
		assertEquals(18.5204, me.getPosition().latitude, 1e-9);
		assertEquals(73.8567, me.getPosition().longitude, 1e-9);
		// Searching from the exact GPS coordinates finds the driver at "0.0 km", so the position
		// posted on going online is the fix.
		JSONArray online = new JSONObject(post(CommonUtilities.search_vehicle_url, "user_id", "p05", "vehicle_type", "E-Rickshaw", "source", "A",
				"destination", "B", "src_lat", "18.5204", "src_long", "73.8567", "dest_lat", "18.6", "dest_long", "73.9"))
				.getJSONObject("autolist").getJSONArray("autoinfo");
		assertEquals("9100000005", online.getJSONObject(0).getString("phone_number"));
		assertEquals("0.0 km", online.getJSONObject(0).getString("distance"));
	}

	@Test
	public void job06_rideRequestShowsPanelCountdownAndAlertUntilMissed() {
		loggedInDriver("9100000006", "Kiran Pal", "Auto");
		StartStopLocation1 waiting = launch(StartStopLocation1.class);
		MediaPlayer[] alert = new MediaPlayer[1];
		// The listener captures the MediaPlayer the screen creates for the alert tone, so its
		// source and state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> alert[0] = player);
		rideRequest(waiting, "p06");
		View root = waiting.getWindow().getDecorView();
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.accept_layout).getVisibility());
		assertEquals("Station Road", text(root, R.id.textView_pickup_location));
		assertEquals("City Mall", text(root, R.id.textView_dropoff_location));
		assertEquals("p06", prefs("PrefsRequestReceived").getString("passenger_user_id", ""));
		// The countdown starts at 60 and ticks once a second: ten seconds later it reads 50.
		assertEquals("60", text(root, R.id.textView_timer));
		assertEquals(R.raw.driver_alert, shadowOf(alert[0]).getSourceResId());
		assertTrue(alert[0].isPlaying());
		advance(10);
		assertEquals("50", text(root, R.id.textView_timer));
		// A second request during the countdown does not restart it: fifty more seconds bring it
		// to 10, and the last ten show "Missed Ride!", hide the panel and stop the tone.
		rideRequest(waiting, "p06b");
		advance(50);
		assertEquals("10", text(root, R.id.textView_timer));
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.accept_layout).getVisibility());
		advance(10);
		assertEquals("Missed Ride!", text(root, R.id.textView_timer));
		assertEquals(View.GONE, waiting.findViewById(R.id.accept_layout).getVisibility());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(alert[0]).getState());
	}

	@Test
	public void job07_acceptBooksTripAndOpensArrivingWithPassenger() {
		loggedInDriver("9100000007", "Sunil Rao", "Auto");
		StartStopLocation1 waiting = launch(StartStopLocation1.class);
		rideRequest(waiting, "p07");
		// Accepting books the trip: the arriving screen shows the pushed passenger details, and
		// the stored booked_trip_id is the passenger's newest trip in the backend.
		click(waiting, R.id.accept_layout);
		View root = next(waiting, ArrivingActivity.class).getWindow().getDecorView();
		assertEquals(Arrays.asList("Nisha Sen", "9800000000", "Station Road", "City Mall"),
				Arrays.asList(text(root, R.id.textView_name), text(root, R.id.textView_phone),
						text(root, R.id.textView_pickup_location), text(root, R.id.textView_dropoff_location)));
		BookingsModel trip = trip("p07");
		assertEquals(trip.getTripId(), prefs("PrefsRequestReceived").getString("booked_trip_id", ""));
		assertEquals("BOOKED", trip.getStatus());
	}

	@Test
	public void job08_goOfflineReturnsToWelcome() {
		String id = loggedInDriver("9100000008", "Arun Sethi", "Auto");
		// The driver is set ONLINE first so going offline has a state to change; the screen then
		// finishes and WelcomeDriver opens.
		post(CommonUtilities.location_url, "user_id", id, "latitude", "18.5", "longitude", "73.8", "status", "ONLINE");
		StartStopLocation1 waiting = launch(StartStopLocation1.class);
		click(waiting, R.id.button_get_offline);
		next(waiting, WelcomeDriver.class);
		assertTrue(waiting.isFinishing());
	}

	@Test
	public void job09_arrivedMovesTripToArrivedAndOpensBeginTrip() throws Exception {
		// Each trip job begins where the previous one leaves off, set through the backend: BOOKED,
		// then ARRIVED, INPROGRESS and COMPLETED.
		bookedTrip("9100000009", "p09");
		ArrivingActivity arriving = launch(ArrivingActivity.class);
		click(arriving, R.id.button_arrived);
		next(arriving, BeginTripActivity.class);
		assertEquals("ARRIVED", trip("p09").getStatus());
	}

	@Test
	public void job10_beginTripShowsMarkersAndMovesTripInProgress() throws Exception {
		moveTrip(bookedTrip("9100000010", "p10"), "ARRIVED");
		BeginTripActivity begin = launch(BeginTripActivity.class);
		List<Marker> markers = map(begin).getMarkers();
		// The markers take their positions from the request stored in PrefsRequestReceived: pickup
		// from src_lat and src_long, dropoff from dest_lat and dest_long.
		assertEquals("PICKUP", markers.get(0).getTitle());
		assertEquals(18.52, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals("DROPOFF", markers.get(1).getTitle());
		assertEquals(73.91, markers.get(1).getPosition().longitude, 1e-9);
		click(begin, R.id.button_begin_trip);
		next(begin, EndTripActivity.class);
		assertEquals("INPROGRESS", trip("p10").getStatus());
	}

	@Test
	public void job11_endTripCompletesTripAndReturnsToWelcome() throws Exception {
		String tripId = bookedTrip("9100000011", "p11");
		moveTrip(tripId, "ARRIVED");
		moveTrip(tripId, "INPROGRESS");
		EndTripActivity end = launch(EndTripActivity.class);
		click(end, R.id.button_end_trip);
		next(end, WelcomeDriver.class);
		BookingsModel trip = trip("p11");
		assertEquals(tripId, trip.getTripId());
		assertEquals("COMPLETED", trip.getStatus());
	}

	/* ---- helpers, also used by DriverRulesTest */

	/** Posts form fields to the backend endpoint as the app's WebServiceHandler does. */
	/** A driver account as autoinfo makes it (password "secret"); returns its user id. */
	static String signUp(String phone, String name, String vehicleType) {
		// Other fields are derived from the phone: for 9100000004, substring(6) gives "0004", so
		// auto_number is "MH120004" and the registration number is "REG9100000004".
		String reply = post(CommonUtilities.driver_sign_up_url, "type", "driver", "auto_driver_name", name, "phone_number", phone, "password", "secret",
				"email", "d" + phone + "@example.com", "vehicle_type", vehicleType, "auto_number", "MH12" + phone.substring(6),
				"vehicle_registration_number", "REG" + phone, "address", "1 Main Road", "city", "Pune");
		// A reply that isn't JSON with signup.user_id, such as a refused duplicate phone, fails
		// the test with the reply text.
		try {
			return new JSONObject(reply).getJSONObject("signup").getString("user_id");
		} catch (JSONException e) {
			throw new AssertionError(reply, e);
		}
	}

	/** A signed-up driver with the login stored as LoginMain stores it. */
	static String loggedInDriver(String phone, String name, String vehicleType) {
		String id = signUp(phone, name, vehicleType);
		// Both auto_driver_name and name are stored because the screens read the driver's name
		// under either key.
		prefs("MyPrefsDetailsLogin").edit().putString("user_id", id).putString("phone_number", phone).putString("type", "driver")
				.putString("auto_driver_name", name).putString("name", name).putString("vehicle_type", vehicleType)
				.putString("password", "secret").commit();
		return id;
	}

	/** A BOOKED trip for a fresh logged-in driver, stored as the pushed request and the accept store it. */
	static String bookedTrip(String driverPhone, String passengerId) throws Exception {
		String driverId = loggedInDriver(driverPhone, "Driver " + driverPhone, "Auto");
		// REQUEST from index 4 on skips the name and phone pairs and sends the places and
		// coordinates with the two ids.
		List<String> fields = new ArrayList<String>(Arrays.asList("driver_user_id", driverId, "passenger_user_id", passengerId));
		fields.addAll(Arrays.asList(REQUEST).subList(4, REQUEST.length));
		String tripId = new JSONObject(post(CommonUtilities.driver_accept_auto_url, fields.toArray(new String[0])))
				.getJSONObject("booking_request_accept").getString("booked_trip_id");
		// The pushed request is then copied into PrefsRequestReceived, so the later trip screens
		// read the same places and coordinates the backend holds.
		SharedPreferences.Editor request = prefs("PrefsRequestReceived").edit();
		for (int i = 0; i < REQUEST.length; i += 2)
			request.putString(REQUEST[i], REQUEST[i + 1]);
		request.putString("passenger_user_id", passengerId).putString("booked_trip_id", tripId).commit();
		return tripId;
	}

	static void moveTrip(String tripId, String status) {
		post(CommonUtilities.update_trip_status_url, "booked_trip_id", tripId, "trip_status", status);
	}

	/** The passenger's newest trip, read as the passenger's bookings screen reads it. */
	static BookingsModel trip(String passengerId) {
		// get(0) throws when the passenger has no trips or the request failed, since the parse
		// then gives an empty list.
		return new Parser().getBookingList(post(CommonUtilities.user_booking_list_url, "passenger_user_id", passengerId)).get(0);
	}

	/** A GCM message pushed while the given screen is on top of the running task. */
	static void push(Activity top, String... extras) {
		// The running-task list is faked so the service sees the given screen as the top activity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top.getComponentName();
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2)
			message.putExtra(extras[i], extras[i + 1]);
		// The service is built and run on the test thread; idling the main looper afterwards runs
		// what it posted to the screens.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, message).create().get();
		((GCMBaseIntentService) service).onHandleIntent(message);
		ShadowLooper.idleMainLooper();
	}

	/** The server's ride request push; the alert tone is a one-second sound to the host's player. */
	static void rideRequest(Activity top, String passengerId) {
		// Set before the push, since the player for the tone is created while the push is handled.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<String> extras = new ArrayList<String>(Arrays.asList(REQUEST));
		// The passenger id goes last, as the "id" extra.
		extras.addAll(Arrays.asList("id", passengerId));
		push(top, extras.toArray(new String[0]));
	}

	static GoogleMap map(Activity activity) {
		// Markers are read from the map held by the screen's MapFragment with id map.
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Only the confirmation is a parameter, so a caller can pass one that differs from the
	 * password "secret".
	 */
	static void fillSignUp(Activity signUp, String phone, String confirm) {
		type(signUp, R.id.signup_editText_name, "Vijay Kumar");
		type(signUp, R.id.signup_editText_mobile, phone);
		type(signUp, R.id.signup_editText_email, "vijay" + phone + "@example.com");
		type(signUp, R.id.signup_edt_password, "secret");
		type(signUp, R.id.signup_edt_confirmpassword, confirm);
		type(signUp, R.id.signup_editText_address, "4 Hill Road");
		type(signUp, R.id.signup_editText_city, "Pune");
		type(signUp, R.id.signup_editText_number, "MH12 4444");
		type(signUp, R.id.edtVehicleRegNumber, "REG 4444");
	}

	/** Taps the picture, chooses Camera, and the camera writes its photo to the media store item the host made. */
	static void camera(Activity activity, int picture) throws Exception {
		// Per the helpers' doc comments, BUTTON_NEGATIVE is the Camera choice and BUTTON_POSITIVE
		// the SdCard choice of the source dialog.
		IntentForResult capture = chooseSource(activity, picture, DialogInterface.BUTTON_NEGATIVE);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the file the provider recorded for the output URI, and the
		// result carries no data, so the app must read the picture from its own output URI.
		Files.write(new File(MediaStoreProvider.files.get(output.toString())).toPath(), PNG);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
	}

	/** Taps the picture, chooses SdCard, and the gallery hands back a picture the media store knows. */
	static void gallery(Activity activity, int picture) throws Exception {
		IntentForResult pick = chooseSource(activity, picture, DialogInterface.BUTTON_POSITIVE);
		// The gallery pick must target the external images collection; the reply's URI is a new
		// provider entry whose query gives the picked file's path.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		File file = File.createTempFile("picked", ".png");
		Files.write(file.toPath(), PNG);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.add(file.getPath())));
	}

	private static IntentForResult chooseSource(Activity activity, int picture, int button) {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		click(activity, picture);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		// The same launch is also recorded as a plain started activity; draining it keeps a later
		// next() from seeing the picker instead of the following screen.
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** The host's media store: the file of each picture it knows, and the scan that adds a file. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Maps each URI string to its file path; it is static, so entries from earlier tests stay
		 * and the numbering keeps counting.
		 */
		static final Map<String, String> files = new HashMap<String, String>();

		static Uri add(String path) {
			// The id is the map size plus one: the first entry gets .../media/1, the next
			// .../media/2, and since nothing is removed each id is new.
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			files.put(uri.toString(), path);
			return uri;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one row with the DATA column; a URI not in the map gives a row
			// holding null.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { files.get(uri.toString()) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserting, deleting and updating are not supported: insert gives null and the others
			// report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
