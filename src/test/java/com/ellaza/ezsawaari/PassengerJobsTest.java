/*
 * Drives the passenger's screens end to end under Robolectric, with each test numbered after the
 * job it covers. Each test first creates accounts, drivers and trips by posting to the server that
 * AppTest provides. It then launches or builds an activity, types and clicks as a user would, and
 * checks views, toasts, shared preferences, started intents and the requests the server recorded.
 * A geocoder shadow fixes where place names resolve, and a small content provider answers contact
 * picks. loggedInUser must run before MainActivity is launched, since the screens read the login
 * from MyPrefsDetailsLogin. done() and waitFor let background requests finish before anything is
 * asserted.
 */
package com.ellaza.ezsawaari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.ellaza.ezsawaari.services.MyAlarmService;
import com.ellaza.ezsawaari.ui.AlertPinDialog;
import com.ellaza.ezsawaari.ui.MainActivity;
import com.ellaza.ezsawaari.ui.MetroMap;
import com.ellaza.ezsawaari.ui.SMSAuthentication;
import com.ellaza.ezsawaari.ui.SignUpUser;
import com.ellaza.ezsawaari.ui.VehicleList;
import com.ellaza.ezsawaari.utils.CommonUtilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

/** Jobs 18 to 29 of the passenger's side, each through its screens against the backend stand-in. */
@Config(shadows = PassengerJobsTest.PlaceGeocoder.class)
public class PassengerJobsTest extends AppTest {

	/** The host's geocoder for place names: two known places, nothing for any other name. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Replaces Geocoder's name lookup and ignores max, so at most one address comes back. Any
		 * other name gives an empty list rather than null, which the app sees as a place that was
		 * not found.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// These coordinates are the same ones search() puts in its extras and job20 reads back
			// from VehicleList's intent.
			double[] at = name.equals("Connaught Place") ? new double[] { 28.6315, 77.2167 }
					: name.equals("India Gate") ? new double[] { 28.6129, 77.2295 } : null;
			if (at == null)
				return new ArrayList<Address>();
			Address address = new Address(Locale.US);
			address.setLatitude(at[0]);
			address.setLongitude(at[1]);
			return Collections.singletonList(address);
		}
	}

	/** The phone's SMS service, which divides a text into parts of at most 160 characters (set for every test in robolectric.properties). */
	@Implements(SmsManager.class)
	public static class PhoneSms extends ShadowSmsManager {
		/**
		 * Cuts the text into fixed 160-character chunks, whatever the characters are. A
		 * 350-character text gives parts of 160, 160 and 30, and an empty text gives an empty list
		 * because the loop never runs.
		 */
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			ArrayList<String> parts = new ArrayList<String>();
			for (int i = 0; i < text.length(); i += 160)
				parts.add(text.substring(i, Math.min(text.length(), i + 160)));
			return parts;
		}
	}

	/** The host's contacts: a picked phone row's last path segment is its number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the projection, selection and order, and always answers with one row whose
		 * Phone.DATA is the uri's last path segment. Picking a phone uri ending in 9876500024
		 * therefore reads back 9876500024, as job24 relies on.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DATA });
			cursor.addRow(new Object[] { uri.getLastPathSegment() });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Parses a server reply and reads a string inside a nested object: {"signup":{"user_id":"7"}}
	 * with "signup" and "user_id" gives "7". A reply that is not JSON, or lacks either key,
	 * becomes an AssertionError that carries the whole reply, so the failure shows what the server
	 * said.
	 */
	static String field(String json, String object, String name) {
		try {
			return new JSONObject(json).getJSONObject(object).getString(name);
		} catch (JSONException e) {
			throw new AssertionError(json, e);
		}
	}

	/** A passenger signed up at the backend and logged in here, as SignUpUser leaves it; returns the user id. */
	static String loggedInUser(String phone) {
		// The id is the one the server issued, so the prefs and the server agree, and posts() can
		// later filter the recorded requests by it.
		String id = field(post(CommonUtilities.user_sign_up_url, "phone_number", phone, "password", "secret", "name", "Asha",
				"email", "asha@example.com", "address", "Main Road"), "signup", "user_id");
		// commit() writes synchronously, so the login is in place before the activity launched
		// next reads it.
		prefs("MyPrefsDetailsLogin").edit().putString("user_id", id).putString("phone_number", phone).putString("name", "Asha")
				.putString("email", "asha@example.com").putString("address", "Main Road").putString("type", "user").commit();
		return id;
	}

	/**
	 * Registers a driver and returns its user id. The vehicle number is "DL1R" plus the phone's
	 * digits after the sixth, so "9810000021" gives "DL1R0021", which job21 reads from the list
	 * row.
	 */
	static String driver(String phone, String type) {
		return field(post(CommonUtilities.driver_sign_up_url, "phone_number", phone, "password", "secret", "type", "driver",
				"auto_driver_name", "Ravi", "auto_number", "DL1R" + phone.substring(6), "vehicle_type", type), "signup", "user_id");
	}

	/** A BOOKED trip of the driver for the passenger, as the driver's app accepts it; returns the trip id. */
	static String trip(String driver, String passenger, String source, String destination) {
		// Posts the driver's accept call and returns the booked_trip_id found in the reply's
		// booking_request_accept object.
		return field(post(CommonUtilities.driver_accept_auto_url, "driver_user_id", driver, "passenger_user_id", passenger,
				"source", source, "destination", destination), "booking_request_accept", "booked_trip_id");
	}

	/**
	 * Keeps only the requests to this endpoint whose user_id parameter equals the given id, in
	 * recorded order, so get(0) is the first one sent. If none match, the list is empty and a
	 * later get(0) throws.
	 */
	static List<Map<String, String>> posts(String endpoint, String userId) {
		return server.posts(endpoint).stream().filter(p -> userId.equals(p.get("user_id"))).collect(Collectors.toList());
	}

	/** Waits until the last progress dialog shown is gone (its request answered). */
	static void done() {
		// A null latest dialog means none was ever shown, which counts as done. Only the most
		// recent dialog is watched, not any shown before it.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens a section from the drawer of MainActivity, as the user taps it. */
	static void drawer(int item) {
		// mDrawerList is a static field of MainActivity. Position 0 is Home, as job20 asserts, and
		// idling the main looper lets the resulting screen change run before the test goes on.
		MainActivity.mDrawerList.performItemClick(null, item, 0);
		ShadowLooper.idleMainLooper();
	}

	/** The rows a list shows once laid out. */
	static List<View> rows(ListView list) {
		// Runs 100 ms of main-looper time so the list lays out its adapter rows. Counting starts
		// after the header views, and only children that are laid out are returned, not every
		// adapter item.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<View> rows = new ArrayList<View>();
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	static String textOf(Activity activity, int id) {
		// Looks the id up in the window's whole view tree.
		return text(activity.getWindow().getDecorView(), id);
	}

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	static Intent search(String source, String destination, String type) {
		// Builds the intent the Home search sends, with city 1 and the same coordinates
		// PlaceGeocoder gives for the two known places.
		return new Intent(app(), VehicleList.class).putExtra("city_id", "1").putExtra("source", source)
				.putExtra("destination", destination).putExtra("vehicle_type", type).putExtra("src_lat", "28.6315")
				.putExtra("src_long", "77.2167").putExtra("dest_lat", "28.6129").putExtra("dest_long", "77.2295");
	}

	static void clickDialogButton(String text) {
		// Clicks whichever of the positive and negative buttons carries exactly this label. The
		// neutral button is never checked, and if neither label matches nothing is clicked.
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		for (int which : new int[] { Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE })
			if (dialog.getButton(which).getText().toString().equals(text))
				dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void job18_otpCodeFromTheServerOpensSignUpWithTheNumber() {
		SMSAuthentication screen = launch(SMSAuthentication.class);
		type(screen, R.id.edt_phone, "9800000018");
		click(screen, R.id.button_send_otp);
		done();
		// Reads the code the server issued for this number, so the test does not depend on how
		// codes are made.
		String code = server.lastOtp("9800000018");
		click(screen, R.id.button_verify);
		// Verifying with an empty code field must only show this toast.
		waitForToast("Please fill the text.");
		// Picks a code that surely differs from the real one: "1111" when the real code is "0000",
		// otherwise "0000".
		type(screen, R.id.editText_otp, code.equals("0000") ? "1111" : "0000");
		click(screen, R.id.button_verify);
		waitForToast("Wrong verification code.");
		type(screen, R.id.editText_otp, code);
		click(screen, R.id.button_verify);
		assertEquals("9800000018", next(screen, SignUpUser.class).getIntent().getStringExtra("mobile_number"));
	}

	@Test
	public void job19_signUpLogsTheUserInAndOpensMain() {
		// The number extra is what SMSAuthentication passes on after a correct code, as job18
		// checks.
		SignUpUser screen = Robolectric.buildActivity(SignUpUser.class,
				new Intent(app(), SignUpUser.class).putExtra("mobile_number", "9800000019")).setup().get();
		type(screen, R.id.signup_user_edt_name, "Meera");
		type(screen, R.id.signup_user_edt_email, "meera@example.com");
		type(screen, R.id.signup_user_edt_password, "pass19");
		type(screen, R.id.signup_user_edt_confirmpassword, "pass19");
		type(screen, R.id.signup_user_edt_address, "Lajpat Nagar");
		click(screen, R.id.signup_user_button_submit);
		next(screen, MainActivity.class);
		assertEquals("user", prefs("MyPrefsDetailsLogin").getString("type", ""));
		assertEquals("9800000019", prefs("MyPrefsDetailsLogin").getString("phone_number", ""));
		// Logging in with the new password proves the server stored the account, and that the
		// saved user_id is the server's id.
		assertEquals(prefs("MyPrefsDetailsLogin").getString("user_id", "?"),
				field(post(CommonUtilities.login_url, "phone_number", "9800000019", "password", "pass19"), "login", "user_id"));
	}

	@Test
	public void job20_homeSearchOpensVehicleListWithTheSearchAndKeepsIt() {
		loggedInUser("9800000020");
		// mCitiesList is static and outlives earlier tests, so it starts empty here.
		CommonUtilities.mCitiesList = new ArrayList<>();
		MainActivity main = launch(MainActivity.class);
		done();
		assertEquals("Home", MainActivity.mDrawerList.getAdapter().getItem(0));
		assertEquals("Home", main.getActionBar().getTitle());
		ActionBar bar = main.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals(4, bar.getNavigationItemCount());
		// Choosing the third of the four navigation items saves city id "2", the value the search
		// extras carry below.
		bar.setSelectedNavigationItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals("2", prefs("MyPrefsCitySelected").getString("city_id", ""));
		type(main, R.id.home_edt_source, "Connaught Place");
		type(main, R.id.home_edt_destination, "India Gate");
		((RadioButton) main.findViewById(R.id.home_radio_taxi)).performClick();
		click(main, R.id.home_button_search);
		done();
		Intent extras = next(main, VehicleList.class).getIntent();
		// All eight extras are joined with spaces and compared in one string. The coordinates are
		// PlaceGeocoder's for the two names typed.
		assertEquals("2 Connaught Place India Gate Taxi 28.6315 77.2167 28.6129 77.2295",
				String.join(" ", extras.getStringExtra("city_id"), extras.getStringExtra("source"), extras.getStringExtra("destination"),
						extras.getStringExtra("vehicle_type"), extras.getStringExtra("src_lat"), extras.getStringExtra("src_long"),
						extras.getStringExtra("dest_lat"), extras.getStringExtra("dest_long")));
		assertTrue(prefs("MyPrefsCitySelected").getString("recentTrips", "").contains("Connaught Place"));
	}

	@Test
	public void job21_vehicleListShowsTheTripAndItsDriversAndCallsOne() {
		String me = loggedInUser("9800000021");
		// User ids are parsed as integers, and every id below this passenger's is posted OFFLINE.
		// This takes every earlier test's drivers off the map, so the empty results below hold.
		for (int id = 1; id < Integer.parseInt(me); id++) // every driver so far goes offline
			post(CommonUtilities.location_url, "user_id", String.valueOf(id), "status", "OFFLINE");
		// With no driver online, both the Auto and the Taxi search fall back to the "No ...
		// found." message in textView34.
		VehicleList none = Robolectric.buildActivity(VehicleList.class, search("Connaught Place", "India Gate", "Auto")).setup().get();
		waitFor(() -> none.findViewById(R.id.textView34).getVisibility() == View.VISIBLE);
		assertTrue(textOf(none, R.id.textView34).startsWith("No Auto found."));
		VehicleList noTaxi = Robolectric.buildActivity(VehicleList.class, search("Connaught Place", "India Gate", "Taxi")).setup().get();
		waitFor(() -> noTaxi.findViewById(R.id.textView34).getVisibility() == View.VISIBLE);
		assertTrue(textOf(noTaxi, R.id.textView34).startsWith("No Taxi found."));

		String driver = driver("9810000021", "Auto");
		// One Auto driver goes online near the source, so the next search should list exactly one
		// row.
		post(CommonUtilities.location_url, "user_id", driver, "status", "ONLINE", "latitude", "28.6300", "longitude", "77.2200");
		ActivityController<VehicleList> open = Robolectric.buildActivity(VehicleList.class, search("Connaught Place", "India Gate", "Auto")).setup();
		VehicleList screen = open.get();
		waitFor(() -> list(screen, R.id.listView).getAdapter() != null);
		assertEquals("2.4 km Rs.25 Rs.36 7 mins", String.join(" ", textOf(screen, R.id.distance), textOf(screen, R.id.rupees_day),
				textOf(screen, R.id.rupees_night), textOf(screen, R.id.travel_time)));
		List<View> rows = rows(list(screen, R.id.listView));
		assertEquals(1, rows.size());
		assertEquals("Ravi", text(rows.get(0), R.id.textView));
		assertEquals("DL1R0021 1 min", text(rows.get(0), R.id.textView3) + " " + text(rows.get(0), R.id.textView_arrival_time));
		// Tapping a row's image asks for confirmation. Only after YES is an ACTION_CALL started to
		// the driver's phone.
		rows.get(0).findViewById(R.id.imageView).performClick();
		clickDialogButton("YES");
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9810000021", call.getDataString());
		open.pause().stop().destroy(); // a closed list no longer refreshes every 15 minutes
		// After destroy, advancing 15 minutes must leave the progress bar GONE, which shows no
		// refresh started once the screen was closed.
		advance(15 * 60);
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void job22_bookingsColouredByStatusAndABookedOneCanceled() {
		// Three trips for one passenger: one COMPLETED, then one CANCELED, then one left BOOKED.
		// The list below shows them newest first.
		String me = loggedInUser("9800000022"), driver = driver("9810000022", "Auto");
		post(CommonUtilities.update_trip_status_url, "booked_trip_id", trip(driver, me, "Saket", "Hauz Khas"), "trip_status", "COMPLETED");
		post(CommonUtilities.update_trip_status_url, "booked_trip_id", trip(driver, me, "Karol Bagh", "Saket"), "trip_status", "CANCELED");
		String booked = trip(driver, me, "Connaught Place", "India Gate");
		MainActivity main = launch(MainActivity.class);
		drawer(1);
		boolean[] loaded = new boolean[1]; // both loads (onCreateView's and onResume's) are in before the cancel
		// AsyncTask.execute runs tasks one at a time in queue order. This empty task is queued
		// after the fragment's loads, so its onPostExecute setting the flag means those loads have
		// finished.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				loaded[0] = true;
			}
		}.execute();
		waitFor(() -> loaded[0]);
		List<View> rows = rows(list(main, R.id.fragment_booking_listView));
		assertEquals("BOOKED CANCELED COMPLETED", rows.stream().map(r -> text(r, R.id.adapter_bookings_textView_status)).collect(Collectors.joining(" ")));
		assertEquals("Connaught Place", text(rows.get(0), R.id.adapter_bookings_textView_source));
		// Each status has its own background colour: grey for BOOKED, red for CANCELED and green
		// for COMPLETED, as read by colour().
		assertEquals("#808080 #ff0000 #0e773c", rows.stream().map(r -> colour(r)).collect(Collectors.joining(" ")));
		// Only a BOOKED row shows the cancel button, so the canceled row's button is not shown.
		assertFalse(rows.get(1).findViewById(R.id.adapter_bookings_button_cancel_ride).isShown());
		rows.get(0).findViewById(R.id.adapter_bookings_button_cancel_ride).performClick();
		clickDialogButton("Yes");
		waitForToast("Your trip has been canceled.");
		rows = rows(list(main, R.id.fragment_booking_listView));
		assertEquals("CANCELED", text(rows.get(0), R.id.adapter_bookings_textView_status));
		assertEquals("#ff0000", colour(rows.get(0)));
		// The server's own booking list must now report the once-booked trip as CANCELED, not only
		// the screen.
		assertTrue(post(CommonUtilities.user_booking_list_url, "passenger_user_id", me)
				.contains("\"trip_id\":\"" + booked + "\",\"src_address\":\"Connaught Place\",\"dest_address\":\"India Gate\",\"trip_status\":\"CANCELED\""));
	}

	static String colour(View row) {
		// Drops the alpha byte with & 0xffffff and prints six lowercase hex digits, so 0xffff0000
		// gives "#ff0000".
		int c = ((ColorDrawable) row.findViewById(R.id.adapter_bookings_ll_status).getBackground()).getColor();
		return String.format("#%06x", c & 0xffffff);
	}

	@Test
	public void job23_recentSearchesNewestFirstAndATapFillsHome() {
		loggedInUser("9800000023");
		// Clearing these prefs removes earlier tests' recent searches, so only this test's two
		// searches are listed.
		prefs("MyPrefsCitySelected").edit().clear().commit();
		MainActivity main = launch(MainActivity.class);
		done();
		// The same pair of places is searched in both directions. The later search must come first
		// in the list.
		for (String[] trip : new String[][] { { "India Gate", "Connaught Place" }, { "Connaught Place", "India Gate" } }) {
			type(main, R.id.home_edt_source, trip[0]);
			type(main, R.id.home_edt_destination, trip[1]);
			click(main, R.id.home_button_search);
			done();
		}
		drawer(2);
		waitFor(() -> list(main, R.id.listView).getAdapter() != null);
		List<View> rows = rows(list(main, R.id.listView));
		assertEquals("Connaught Place India Gate", text(rows.get(0), R.id.tv_from) + " " + text(rows.get(0), R.id.tv_to));
		assertEquals("India Gate Connaught Place", text(rows.get(1), R.id.tv_from) + " " + text(rows.get(1), R.id.tv_to));
		// Tapping the older search, row 1, fills Home's fields with it and switches the screen
		// back to Home.
		list(main, R.id.listView).performItemClick(rows.get(1), 1, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("India Gate", textOf(main, R.id.home_edt_source));
		assertEquals("Connaught Place", textOf(main, R.id.home_edt_destination));
		assertEquals("Home", main.getActionBar().getTitle());
	}

	@Test
	public void job24_protectionReminderAsksThePinAtTheSetTime() {
		String me = loggedInUser("9800000024");
		// Registers the provider under the contacts authority, so the picked uri below resolves
		// through it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MainActivity main = launch(MainActivity.class);
		drawer(3);
		type(main, R.id.settings_edt_safety_pin, "2424");
		click(main, R.id.settings_button_save);
		assertEquals("2424", prefs("MySafeSavariDetails").getString("security_pin", ""));
		assertTrue(main.findViewById(R.id.change).isShown());

		click(main, R.id.editText);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns a phone uri whose last segment is the number, which the Contacts provider echoes
		// back as Phone.DATA.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "9876500024")));
		done();
		assertEquals("9876500024", textOf(main, R.id.editText));
		// Saving the picked contact also texts that number and posts it to emergency_contact as
		// em_contact_one.
		assertEquals("9876500024", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("9876500024", posts("emergency_contact", me).get(0).get("em_contact_one"));

		// Picker values 8, 30 and 1 come out as "09:30 PM" on screen and as "21:30" both at the
		// server and in the scheduled alarm.
		click(main, R.id.button_protect_me);
		((NumberPicker) main.findViewById(R.id.hour_numberPicker)).setValue(8);
		((NumberPicker) main.findViewById(R.id.min_numberPicker)).setValue(30);
		((NumberPicker) main.findViewById(R.id.ampm_numberPicker)).setValue(1);
		type(main, R.id.travel_note, "Cab DL1C 1234 to Saket");
		click(main, R.id.enable);
		done();
		assertEquals("Security reminder enabled successfully!!", toast());
		assertEquals("09:30 PM Cab DL1C 1234 to Saket", textOf(main, R.id.time_set) + " " + textOf(main, R.id.message_set));
		assertEquals("21:30", posts("protection", me).get(0).get("alarm_time"));
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The alarm's trigger time is read in the local calendar, so the check compares only hour
		// and minute.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals("21:30", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));

		// Firing the alarm starts MyAlarmService. The test then builds that service from the same
		// intent and runs its start command itself.
		shadowOf(alarms).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(MyAlarmService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 1);
		MyAlarmService.timer.cancel(); // the wait is the rules test's
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's tap intent opens AlertPinDialog. Entering the saved pin "2424" leads
		// to the "reached safely" question.
		Intent tapped = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		AlertPinDialog pin = Robolectric.buildActivity(AlertPinDialog.class, tapped).setup().get();
		type(pin, R.id.alert_pin_dialog_edt_pin, "2424");
		click(pin, R.id.alert_pin_dialog_btn_submit);
		Dialog reached = ShadowDialog.getLatestDialog();
		assertEquals("Have you reached destination safely?", shadowOf(reached).getTitle());
		reached.findViewById(R.id.yes).performClick();
		assertEquals("Glad that you have reached safely.", toast());
		// Answering yes posts a second protection request with status 1 and empties the saved
		// time_set.
		waitFor(() -> posts("protection", me).size() == 2);
		assertEquals("1", posts("protection", me).get(1).get("status"));
		assertEquals("", prefs("MySafeSavariDetails").getString("time_set", "?"));
		assertTrue(pin.isFinishing());
	}

	@Test
	public void job25_profileShownThenUpdatedWithAndWithoutANewPhoto() throws Exception {
		loggedInUser("9800000025");
		// Built through a controller so the activity can be recreated mid-update further down.
		ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = open.get();
		drawer(4);
		assertEquals("Asha asha@example.com 9800000025", textOf(main, R.id.user_signup_edt_name) + " "
				+ textOf(main, R.id.user_signup_edt_email) + " " + textOf(main, R.id.user_signup_edt_phone));
		assertFalse(main.findViewById(R.id.user_signup_edt_phone).isEnabled()); // the login; update_profile does not change it
		type(main, R.id.user_signup_edt_name, "Asha Rao");
		type(main, R.id.user_signup_edt_bloodgroup, "B+");
		click(main, R.id.user_signup_btn_submit);
		done();
		assertEquals("Updated successfully...", toast());
		assertEquals("Asha Rao B+", prefs("MyPrefsDetailsLogin").getString("name", "") + " " + prefs("MyPrefsDetailsLogin").getString("blood_group", ""));
		assertEquals("Home", main.getActionBar().getTitle());

		drawer(4);
		// Sets a profile photo through the gallery and camera helpers the driver tests use.
		DriverJobsTest.gallery(main, R.id.user_signup_iv_profile);
		DriverJobsTest.camera(main, R.id.user_signup_iv_profile);
		click(main, R.id.user_signup_btn_submit);
		done();
		assertEquals("Updated successfully...", toast());
		String picture = prefs("MyPrefsDetailsLogin").getString("profile_picture", "");
		// The stored picture URL must lie under the server's uploads folder, which is derived from
		// the base URL by replacing "webservices/" with "uploads/".
		assertTrue(picture, picture.startsWith(server.baseUrl().replace("webservices/", "uploads/")));
		assertEquals("Asha Rao", prefs("MyPrefsDetailsLogin").getString("name", ""));

		drawer(4);
		type(main, R.id.user_signup_edt_name, "Asha R");
		click(main, R.id.user_signup_btn_submit);
		open.recreate(); // the device turns while the update runs
		// Waits on the saved name rather than on views, because the recreated activity has new
		// views. The toast still arrives after the turn.
		waitFor(() -> "Asha R".equals(prefs("MyPrefsDetailsLogin").getString("name", "")));
		assertEquals("Updated successfully...", toast());
	}

	@Test
	public void job26_helplineRowsWithImagesAndATapCalls() {
		loggedInUser("9800000026");
		MainActivity main = launch(MainActivity.class);
		drawer(5);
		done();
		List<View> rows = rows(list(main, R.id.listView));
		assertEquals("Police Ambulance Fire Women Helpline", rows.stream().map(r -> text(r, R.id.textView)).collect(Collectors.joining(" ")));
		// The expected colour of pixel (1,1) in each row's image, in row order. waitFor is used
		// because the images load in the background.
		int[] colours = { 0xff1565c0, 0xffc62828, 0xffef6c00, 0xff6a1b9a };
		for (int i = 0; i < rows.size(); i++) {
			ImageView image = (ImageView) rows.get(i).findViewById(R.id.help_line_number_iv);
			// Copied into locals because the lambda below needs effectively final values.
			int colour = colours[i];
			waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == colour);
		}
		// Taps the second row, Ambulance. After YES, it calls that row's number, 102, as asserted
		// below.
		list(main, R.id.listView).performItemClick(rows.get(1), 1, 0);
		clickDialogButton("YES");
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:102", call.getDataString());
	}

	@Test
	public void job27_feedbackSentThenHome() {
		String me = loggedInUser("9800000027");
		MainActivity main = launch(MainActivity.class);
		drawer(6);
		// Rating 4, "yes" and "no" reach the server as rate_app_features 4, need_improvement 1 and
		// app_helpful 0.
		click(main, R.id.mrg1_rate4);
		click(main, R.id.mrg2_yes);
		click(main, R.id.mrg3_no);
		type(main, R.id.editText_comments, "Quick pickup");
		click(main, R.id.activity_feedback_button_submitFeedback);
		done();
		assertEquals("Thanks for the valuable feedback.", toast());
		Map<String, String> sent = posts("user_feedback", me).get(0);
		assertEquals("4 1 0 Quick pickup", sent.get("rate_app_features") + " " + sent.get("need_improvement") + " "
				+ sent.get("app_helpful") + " " + sent.get("comments"));
		assertEquals("Home", main.getActionBar().getTitle());
	}

	@Test
	public void job28_contactUsSentThenHomeAndEmailRequired() {
		String me = loggedInUser("9800000028");
		MainActivity main = launch(MainActivity.class);
		drawer(7);
		type(main, R.id.message, "Lost my umbrella");
		click(main, R.id.submit);
		// A message with no email must be refused with this toast.
		assertEquals("Please fill required fields", toast());
		type(main, R.id.email, "asha@example.com");
		click(main, R.id.submit);
		done();
		assertEquals("Thanks for contacting us.", toast());
		assertEquals("asha@example.com Lost my umbrella", posts("contact_us", me).get(0).get("user_email") + " "
				+ posts("contact_us", me).get(0).get("user_message"));
		assertEquals("Home", main.getActionBar().getTitle());
		// An id the server does not know makes the same submit fail, and the screen shows the
		// error toast instead of the thanks.
		prefs("MyPrefsDetailsLogin").edit().putString("user_id", "no-such-user").commit();
		drawer(7);
		type(main, R.id.email, "asha@example.com");
		click(main, R.id.submit);
		done();
		assertEquals("Oops something went wrong", toast());
	}

	@Test
	public void job29_metroRouteOpensTheMapRoute() {
		MetroMap screen = launch(MetroMap.class);
		type(screen, R.id.map_edt_source, "Rajiv Chowk");
		click(screen, R.id.button);
		// Only the source is filled, so the route is refused and no map is opened.
		assertEquals("Please fill required information...", toast());
		type(screen, R.id.map_edt_destination, "Hauz Khas");
		click(screen, R.id.button);
		Intent route = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// Both place names appear in the view intent's address with their spaces encoded as %20.
		assertEquals("http://maps.google.com/maps?saddr=Rajiv%20Chowk&daddr=Hauz%20Khas", route.getDataString());
	}
}
