/*
 * Robolectric tests for driver jobs 12 to 17, plus a volume-key SOS rule, that run the real
 * screens against the test server through the CommonUtilities URLs. Helpers sign up passengers and
 * drivers by posting what the app's own sign-up screens post. The driver's stored position is
 * checked indirectly: the rider's waiting request is moved to the expected spot, and the test
 * waits until the passenger list reports a distance of "0.0". SMS, contact picking and reverse
 * geocoding go through Robolectric's SMS shadow, a fake contacts cursor and the HostGeocoder
 * shadow.
 */
package com.ellaza.ezsawaari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellaza.ezsawaari.models.PassengerListModel;
import com.ellaza.ezsawaari.services.LocationTrackerService;
import com.ellaza.ezsawaari.services.UpdateDriverLocationService;
import com.ellaza.ezsawaari.ui.DriverMap;
import com.ellaza.ezsawaari.ui.LoginMain;
import com.ellaza.ezsawaari.ui.PassengerList;
import com.ellaza.ezsawaari.ui.ProfileDriver;
import com.ellaza.ezsawaari.ui.SafeDriver;
import com.ellaza.ezsawaari.ui.StartStopLocation1;
import com.ellaza.ezsawaari.ui.WelcomeDriver;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.Parser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Driver jobs 12 to 17: position updates, profile, emergency contacts, SOS, nearby passengers, passenger list. */
public class DriverToolsTest extends AppTest {

	@Test
	public void job12_tripScreenAndTrackerPostTheDriversPosition() throws Exception {
		String driver = driverLogin("9000001201", "Auto");
		String rider = passenger("9000001202");
		// The fix given before launch is then replaced, so the check below shows that the service
		// sends the latest fix, not the first one.
		gpsFix(31.5000, 74.3000);
		StartStopLocation1 screen = launch(StartStopLocation1.class);
		gpsFix(31.5100, 74.3100);
		advance(60);
		Intent update = shadowOf(screen).getNextStartedService();
		assertEquals(UpdateDriverLocationService.class.getName(), update.getComponent().getClassName());
		// Robolectric only records a started service, so the service is built here and its start
		// command run once by hand.
		Robolectric.buildService(UpdateDriverLocationService.class, update).create().startCommand(0, 1);
		assertDriverAt(driver, rider, 31.5100, 74.3100);

		gpsFix(31.5200, 74.3200);
		// Opening WelcomeDriver starts LocationTrackerService; its intent is taken to build the
		// tracker.
		Intent track = shadowOf(launch(WelcomeDriver.class)).getNextStartedService();
		assertEquals(LocationTrackerService.class.getName(), track.getComponent().getClassName());
		ServiceController<LocationTrackerService> tracker = Robolectric.buildService(LocationTrackerService.class, track).create();
		// Creating the tracker alone is enough to post the current fix.
		assertDriverAt(driver, rider, 31.5200, 74.3200);
		gpsFix(31.5300, 74.3300);
		// The tracker posts again after a simulated minute with the newer fix.
		advance(60);
		assertDriverAt(driver, rider, 31.5300, 74.3300);
		// "off" goes with the last position the app stored
		CommonUtilities.latitude = 31.5400;
		CommonUtilities.longitude = 74.3400;
		// Destroying the tracker posts the coordinates held in CommonUtilities, not the last GPS
		// fix.
		tracker.destroy();
		assertDriverAt(driver, rider, 31.5400, 74.3400);
	}

	@Test
	public void job13_profileFromPictureAndMenuShowsStoredDetails() throws Exception {
		driverLogin("9000001301", "Taxi");
		StartStopLocation1 screen = launch(StartStopLocation1.class);
		click(screen, R.id.imageButton_driver_image);
		// Tapping the driver picture opens the profile; the menu item below must open it too.
		ProfileDriver profile = next(screen, ProfileDriver.class);
		assertTrue(texts(profile.getWindow().getDecorView()).containsAll(
				Arrays.asList("Ravi", "9000001301", "9000001301@mail.example", "Taxi", "PB-1301", "Lahore")));
		ImageView picture = profile.findViewById(R.id.imageView_driver_image);
		// The picture loads asynchronously; a width of 3 matches the 3x2 image uploaded in
		// driverLogin.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 3);
		shadowOf(screen).clickMenuItem(R.id.action_profile);
		next(screen, ProfileDriver.class);
	}

	@Test
	public void job14_pickedContactsAreStoredAndInvitedAndRemoved() {
		// The stored name goes into the invite text that pickContact checks.
		prefs("MyPrefsDetailsLogin").edit().putString("name", "Ravi").commit();
		SafeDriver safe = launch(SafeDriver.class);
		pickContact(safe, R.id.editText, "9811111111");
		pickContact(safe, R.id.editText2, "9822222222");
		assertEquals("9811111111", prefs("MySafeSavariDetails").getString("firstNumberDriver", ""));
		assertEquals("9822222222", prefs("MySafeSavariDetails").getString("secondNumberDriver", ""));
		// A fresh SafeDriver reads the numbers back from the preferences.
		assertEquals("9822222222", text(launch(SafeDriver.class).getWindow().getDecorView(), R.id.editText2));

		// button2 removes the first contact after a confirmation.
		click(safe, R.id.button2);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Contact has been removed.");
		assertEquals("", text(safe.getWindow().getDecorView(), R.id.editText));
		// The default "x" tells an empty stored value from a missing key; the number is
		// overwritten with "" rather than removed.
		assertEquals("", prefs("MySafeSavariDetails").getString("firstNumberDriver", "x"));
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void job15_shakeTextsTheAddressToEachContact() {
		storeContacts();
		SafeDriver safe = launch(SafeDriver.class);
		// One accelerometer reading counts as a shake and sends the alert.
		shadowOf((SensorManager) safe.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
						.setValues(new float[] { 30, 5, 9.8f }).build());
		// Only the last SMS is checked; it goes to the second contact, and its place is
		// HostGeocoder's two address lines joined with a comma.
		assertAlertTo("9822222222", "12 Mall Road,Lahore");
		assertEquals(4, ShadowToast.shownToastCount());
	}

	@Test
	public void job16_driverMapMarksEachWaitingPassenger() throws Exception {
		driverLogin("9000001601", "Taxi");
		request(passenger("9000001602"), "Taxi", 28.6100, 77.2000);
		request(passenger("9000001603"), "Taxi", 28.6200, 77.2100);
		gpsFix(28.6000, 77.1900);
		DriverMap screen = launch(DriverMap.class);
		GoogleMap map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
		List<String> at = new ArrayList<String>();
		// Markers appear asynchronously, so the list is rebuilt on each poll.
		waitFor(() -> {
			at.clear();
			for (Marker m : map.getMarkers())
				at.add(m.getTitle() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
			// The passengers' markers carry no title; positions print as Java doubles, so 28.6100
			// becomes "28.61".
			return at.containsAll(Arrays.asList("null@28.61,77.2", "null@28.62,77.21"));
		});
		// The first marker is the driver's own, placed at the GPS fix.
		assertEquals("You are here@28.6,77.19", at.get(0));
	}

	@Test
	public void job17_passengerListBooksTheChosenRow() throws Exception {
		String driver = driverLogin("9000001701", "Taxi");
		post(CommonUtilities.update_driver_location, "user_id", driver, "latitude", "28.6000", "longitude", "77.2000");
		// Every request still waiting from earlier tests is taken with an empty price, so the list
		// starts empty.
		List<PassengerListModel> waiting = new Parser().getPassengerList(post(CommonUtilities.get_passenger_list, "driver_id", driver));
		for (PassengerListModel p : waiting == null ? new ArrayList<PassengerListModel>() : waiting)
			post(CommonUtilities.set_price, "driver_id", driver, "trip_id", p.getTripId(), "passenger_id", p.getPassengerId(), "price", "");
		PassengerList none = launch(PassengerList.class);
		waitFor(() -> none.findViewById(R.id.textView34).getVisibility() == View.VISIBLE);
		assertEquals("No Passengers found.", text(none.getWindow().getDecorView(), R.id.textView34));

		String near = passenger("9000001702"), far = passenger("9000001703");
		request(near, "Taxi", 28.6000, 77.2000);
		// The far request sits 0.009 degrees of latitude north of the driver, about 1 km; the near
		// one is at the driver's position and lists as "0.0km".
		request(far, "Taxi", 28.6090, 77.2000);
		PassengerList list = launch(PassengerList.class);
		ListView rows = list.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 2);
		List<String> first = texts(rows.getChildAt(0));
		assertTrue(first.toString(), first.containsAll(Arrays.asList("Civil Lines", "Model Town", "0.0km", "24 mins")));
		assertTrue(first.toString(), first.contains("\u20b9140") || first.contains("\u20b9200"));
		((EditText) rows.getChildAt(1).findViewById(1)).setText("55"); // the adapter gives each fare field its row's position as id
		rows.getChildAt(1).findViewById(R.id.yes).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Booked successfully.");
		// Booking row 1 books the far passenger and sends the fare typed into that row.
		assertTrue(post(CommonUtilities.user_booking_list_url, "passenger_user_id", far).contains("BOOKED"));
		assertTrue(server.posts("set_price").stream().anyMatch(p -> far.equals(p.get("passenger_id")) && "55".equals(p.get("price"))));
		// The near passenger is still listed as waiting.
		assertEquals("0.0", distance(driver, near));
		View booked = rows.getChildAt(1);
		assertEquals(View.GONE, booked.findViewById(R.id.yes).getVisibility());
		// Feeding the booked row's view back for row 0 must show its yes button again, so the
		// adapter sets the button from each row's own state and does not keep the recycled view's
		// state.
		assertEquals(View.VISIBLE, rows.getAdapter().getView(0, booked, rows).findViewById(R.id.yes).getVisibility()); // recycled for the other row
		assertEquals(View.GONE, rows.getAdapter().getView(1, booked, rows).findViewById(R.id.yes).getVisibility());

		PassengerListModel taken = (PassengerListModel) rows.getAdapter().getItem(0); // taken meanwhile, so the server refuses it
		post(CommonUtilities.set_price, "driver_id", driver, "trip_id", taken.getTripId(), "passenger_id", taken.getPassengerId(), "price", "");
		rows.getChildAt(0).findViewById(R.id.yes).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server refuses the taken trip, and the yes button stays visible on the row.
		waitForToast("Something went wrong.");
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.yes).getVisibility());
	}

	// Rules the jobs rest on

	@Test
	public void safeDriverVolumeLongPressAlertsTheContactsEvenWithNoAddress() {
		storeContacts();
		// Touch mode is switched on before launch.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		SafeDriver safe = launch(SafeDriver.class);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		safe.dispatchKeyEvent(down);
		// A repeat of the same key one second later, flagged as a long press, makes the key a long
		// press.
		safe.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 1000, 1, KeyEvent.FLAG_LONG_PRESS));
		// Without the HostGeocoder shadow no address lines are found, so the place is only the
		// comma.
		assertAlertTo("9822222222", ",");
		assertEquals("Be brave! Someone will come soon for help!!!.", toast());
	}

	/** The host's reverse-geocoding answer for the driver's position. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "12 Mall Road");
			address.setAddressLine(1, "Lahore");
			return new ArrayList<Address>(Arrays.asList(address));
		}
	}

	private static void storeContacts() {
		prefs("MyPrefsDetailsLogin").edit().putString("name", "Ravi").commit();
		// Both emergency numbers and the driver's name are stored, as pickContact would leave
		// them.
		prefs("MySafeSavariDetails").edit().putString("firstNumberDriver", "9811111111")
				.putString("secondNumberDriver", "9822222222").commit();
	}

	private static void assertAlertTo(String phone, String place) {
		// Reads only the last multipart SMS and joins its parts before comparing the whole text.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals(phone, sms.getDestinationAddress());
		assertEquals("SPIKEWAY ALERT - Ravi is in danger. Please help. Last known location: " + place,
				String.join("", sms.getParts()));
	}

	/** Taps the number slot, then the contacts app hands back the picked phone row. */
	private static void pickContact(SafeDriver safe, int slot, String number) {
		click(safe, slot);
		Intent pick = shadowOf(safe).getNextStartedActivityForResult().intent;
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
		Uri row = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendPath(number).build();
		// The fake cursor answers only the NUMBER column, at index 0; other columns give -1 and
		// null.
		shadowOf(safe.getContentResolver()).setCursor(row, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return ContactsContract.CommonDataKinds.Phone.NUMBER.equals(column) ? 0 : -1;
			}

			public String getString(int column) {
				return column == 0 ? number : null;
			}
		});
		// The contacts app's result is delivered as the picked phone row's URI.
		shadowOf(safe).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		assertEquals(number, text(safe.getWindow().getDecorView(), slot));
		// Picking a contact also sends that number an invite SMS.
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals(number, sms.getDestinationAddress());
		assertTrue(String.join("", sms.getParts()).startsWith("Ravi has invited you as EMERGENCY contact"));
	}

	/** Moves the rider's waiting request to the spot and waits until the driver is seen there. */
	private static void assertDriverAt(String driver, String rider, double lat, double lng) {
		request(rider, "Auto", lat, lng);
		// distance gives null while the rider is missing, and the equals call is made on the
		// literal, so the wait keeps polling without a null error.
		waitFor(() -> "0.0".equals(distance(driver, rider)));
	}

	/** The driver's distance to the rider's waiting request as the passenger list gives it, or null. */
	private static String distance(String driver, String rider) {
		List<PassengerListModel> rows = new Parser().getPassengerList(post(CommonUtilities.get_passenger_list, "driver_id", driver));
		// A null parse result is treated as an empty list.
		for (PassengerListModel p : rows == null ? new ArrayList<PassengerListModel>() : rows)
			if (p.getPassengerId().equals(rider))
				return p.getDistance();
		return null;
	}

	/** A search as VehicleList posts it, from the rider's pickup to 10 km north; it waits for a driver. */
	private static void request(String rider, String type, double lat, double lng) {
		// Coordinates are turned into strings by concatenation, so 28.6 is sent as "28.6".
		post(CommonUtilities.search_vehicle_url, "user_id", rider, "city_id", "1", "source", "Civil Lines",
				"destination", "Model Town", "vehicle_type", type, "src_lat", "" + lat, "src_long", "" + lng,
				"dest_lat", "" + (lat + 0.09), "dest_long", "" + lng, "flag", "0");
	}

	/** A passenger signed up as SignUpUser posts it; returns the user id. */
	private static String passenger(String phone) throws Exception {
		String reply = post(CommonUtilities.user_sign_up_url, "phone_number", phone, "password", "secret", "name", "Asha");
		// The reply holds the new id under signup.user_id.
		return new JSONObject(reply).getJSONObject("signup").getString("user_id");
	}

	/** A driver signed up as SignUpDriver posts it (with a 3x2 picture), then logged in on LoginMain; returns the user id. */
	private static String driverLogin(String phone, String type) throws Exception {
		// A 3x2 PNG whose width job13 checks in the loaded profile picture.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		MultipartEntity form = new MultipartEntity();
		form.addPart("picture", new ByteArrayBody(png.toByteArray(), "driver.png"));
		// Name and value alternate, so the array length must stay even. substring(6) keeps the
		// last four digits of a ten-digit phone: "9000001301" gives "PB-1301".
		String[] fields = { "type", "driver", "auto_driver_name", "Ravi", "auto_number", "PB-" + phone.substring(6),
				"vehicle_type", type, "email", phone + "@mail.example", "phone_number", phone, "password", "secret",
				"city", "Lahore" };
		for (int i = 0; i < fields.length; i += 2)
			form.addPart(fields[i], new StringBody(fields[i + 1]));
		HttpPost post = new HttpPost(CommonUtilities.driver_sign_up_url);
		post.setEntity(form);
		// The reply body is consumed only to release the connection; it is not read.
		EntityUtils.consume(new DefaultHttpClient().execute(post).getEntity());
		LoginMain login = launch(LoginMain.class);
		type(login, R.id.activity_login_editText_username, phone);
		type(login, R.id.activity_login_editText_password, "secret");
		click(login, R.id.activity_login_button_login);
		// The login answer arrives asynchronously; the started activity is then taken so later
		// checks of started activities do not see it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
		// The user id the login stored in its preferences.
		return prefs("MyPrefsDetailsLogin").getString("user_id", "");
	}

}
