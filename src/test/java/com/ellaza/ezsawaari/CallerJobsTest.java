/*
 * Exercises Parser, the list adapters and NumberPicker the way the app's screens call them. job30
 * builds its data through real backend replies fetched with post, in an order each step depends
 * on: a user and a driver sign up and log in, the driver goes online, the user's search finds the
 * driver, the driver's passenger list finds the user's request, and set_price books it before the
 * bookings are read. The other Parser tests feed hand-written JSON to pin down failed, status-only
 * and missing-key replies. Parser keeps some results in static fields (status, auto_id, distance,
 * fares, counts), so those assertions read whatever the most recent call left there. Adapters are
 * rendered into a throwaway FrameLayout and compared through texts, which collects only visible
 * text in tree order.
 */
package com.ellaza.ezsawaari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellaza.ezsawaari.adapters.BookingsAdapter;
import com.ellaza.ezsawaari.adapters.DistanceFareCalculatorAdapter;
import com.ellaza.ezsawaari.adapters.FareAdapter;
import com.ellaza.ezsawaari.adapters.HelplineAdapter;
import com.ellaza.ezsawaari.adapters.PassengerListAdapter;
import com.ellaza.ezsawaari.adapters.RecentTripsAdapter;
import com.ellaza.ezsawaari.adapters.SpinnerAdapter;
import com.ellaza.ezsawaari.adapters.VehicleListAdapter;
import com.ellaza.ezsawaari.models.BookingsModel;
import com.ellaza.ezsawaari.models.CitiesModel;
import com.ellaza.ezsawaari.models.DistanceModel;
import com.ellaza.ezsawaari.models.DriverListModel;
import com.ellaza.ezsawaari.models.FareCalculatorModel;
import com.ellaza.ezsawaari.models.HelplineNumberModel;
import com.ellaza.ezsawaari.models.NearbyVehiclesModel;
import com.ellaza.ezsawaari.models.PassengerListModel;
import com.ellaza.ezsawaari.models.RecentTripsModel;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.NumberPicker;
import com.ellaza.ezsawaari.utils.Parser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 30 to 32: Parser, the list adapters and utils.NumberPicker, as their callers use them. */
public class CallerJobsTest extends AppTest {

	/**
	 * JUnit builds a fresh instance for each test, so each test gets its own Parser, but the
	 * static result fields on Parser carry over from test to test.
	 */
	private final Parser parser = new Parser();

	/**
	 * Returns the first match, or fails with the whole list in the message, so a miss shows what
	 * the backend actually returned.
	 */
	private static <T> T find(List<T> list, Predicate<T> which) {
		return list.stream().filter(which).findFirst().orElseThrow(() -> new AssertionError("not in " + list));
	}

	/**
	 * Maps each element to one string field in list order, so a whole column can be compared in a
	 * single assertEquals.
	 */
	private static <T> List<String> each(List<T> list, Function<T, String> field) {
		List<String> out = new ArrayList<String>();
		list.forEach(m -> out.add(field.apply(m)));
		return out;
	}

	@Test
	public void job30_parserReadsTheBackendsReplies() {
		// The return value is the new user's id, as the later login comparison proves; the reply's
		// status goes to the static Parser.status instead.
		String user = parser.getUserSignUpStatus(post(CommonUtilities.user_sign_up_url, "name", "Asha Rao", "email",
				"asha@example.com", "password", "pw30", "phone_number", "9300000030", "address", "MG Road", "gcm_id", "g30"));
		assertEquals("success", Parser.status);
		// For a driver the method returns the status, and the new id is only reachable through the
		// static Parser.auto_id, so it is copied out before any other parse can overwrite it.
		assertEquals("success", parser.getSignUpStatus(post(CommonUtilities.driver_sign_up_url, "type", "driver",
				"auto_driver_name", "Ravi Kumar", "vehicle_registration_number", "DL1R30", "auto_number", "DL 1R 3030",
				"vehicle_type", "Auto", "email", "ravi@example.com", "phone_number", "9300000031", "password", "pw31",
				"address", "Karol Bagh", "city", "Delhi", "gcm_id", "g31")));
		String driver = Parser.auto_id;

		// Login rows carry different keys by type: a user row has name, address and
		// profile_picture, a driver row has the vehicle fields; an absent picture reads as ""
		// rather than null.
		HashMap<String, String> u = parser.getLoginList(post(CommonUtilities.login_url, "phone_number", "9300000030",
				"password", "pw30", "gcm_id", "g30")).get(0);
		assertEquals(Arrays.asList(user, "user", "Asha Rao", "MG Road", ""), Arrays.asList(u.get("user_id"),
				u.get("type"), u.get("name"), u.get("address"), u.get("profile_picture")));
		HashMap<String, String> d = parser.getLoginList(post(CommonUtilities.login_url, "phone_number", "9300000031",
				"password", "pw31", "gcm_id", "g31")).get(0);
		assertEquals(Arrays.asList(driver, "driver", "Ravi Kumar", "DL 1R 3030", "Auto", "Delhi", ""),
				Arrays.asList(d.get("user_id"), d.get("type"), d.get("auto_driver_name"), d.get("auto_number"),
						d.get("vehicle_type"), d.get("city"), d.get("vehicle_registration_picture")));

		// The driver is put ONLINE before the search below runs, so the search can return the
		// driver's row.
		assertEquals("START", parser.getStartStopStatus(post(CommonUtilities.location_url, "user_id", driver,
				"latitude", "28.6139", "longitude", "77.2090", "status", "ONLINE")));
		// The backend serves the whole test run, so rows from other tests may also come back; the
		// row is picked by driver name instead of by position.
		DriverListModel auto = find(parser.getAutoList(post(CommonUtilities.search_vehicle_url, "user_id", user,
				"city_id", "1", "source", "Connaught Place", "destination", "Hauz Khas", "vehicle_type", "Auto",
				"src_lat", "28.6315", "src_long", "77.2167", "dest_lat", "28.5494", "dest_long", "77.2001", "flag", "0")),
				m -> m.getDriverName().equals("Ravi Kumar"));
		// Trip-wide values land in static Parser fields, not in the rows, so they are read right
		// after getAutoList and before any other parse.
		assertEquals(Arrays.asList("9.3 km", "93", "139", "28 mins"),
				Arrays.asList(Parser.distance, Parser.total_day_fare, Parser.total_night_fare, Parser.estimated_time));
		assertEquals(Arrays.asList("DL 1R 3030", "9300000031", "6 mins"), Arrays.asList(auto.getVehicleNumber(),
				auto.getPhoneNumber(), auto.getArrivalTime()));
		// The row's price is one of the two fares with a "Rs." prefix; either is accepted so the
		// check holds whichever fare the backend applies.
		assertTrue(auto.getPrice(), Arrays.asList("Rs.93", "Rs.139").contains(auto.getPrice()));

		// The search above left the passenger's source coordinates, which must appear among the
		// nearby passengers around the driver's position.
		find(parser.getNearbyPassengerList(post(CommonUtilities.get_nearby_passenger_list, "lat", "28.6139", "long",
				"77.2090", "vehicle_type", "Auto")), m -> m.getLatitude().equals("28.6315") && m.getLongitude().equals("77.2167"));
		PassengerListModel request = find(parser.getPassengerList(post(CommonUtilities.get_passenger_list, "driver_id",
				driver, "vehicle_type", "Auto")), m -> m.getPassengerId().equals(user));
		assertEquals(Arrays.asList("Connaught Place", "Hauz Khas", "28 mins", "2.1"), Arrays.asList(request.getSource(),
				request.getDestination(), request.getTime(), request.getDistance()));
		assertTrue(request.getFare(), Arrays.asList("93", "139").contains(request.getFare()));

		// An empty price is enough for set_price to book the trip: the passenger's booking list
		// then shows it BOOKED with the request's places.
		post(CommonUtilities.set_price, "driver_id", driver, "trip_id", request.getTripId(), "passenger_id", user, "price", "");
		List<BookingsModel> trips = parser.getBookingList(post(CommonUtilities.user_booking_list_url, "passenger_user_id", user));
		assertEquals(Arrays.asList(request.getTripId(), "Connaught Place", "Hauz Khas", "BOOKED"), Arrays.asList(
				trips.get(0).getTripId(), trips.get(0).getSource(), trips.get(0).getDestination(), trips.get(0).getStatus()));
		// The trip time is checked only for its yyyy-MM-dd HH:mm shape, since its value depends on
		// when the test runs.
		assertTrue(trips.get(0).getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// The parser always puts a "Select City" heading first, so index 1 is the first real city.
		List<CitiesModel> cities = parser.getCitiesList(post(CommonUtilities.get_cities_url));
		assertEquals(Arrays.asList("Select City", "Delhi", "Mumbai", "Bengaluru"), each(cities, CitiesModel::getCityName));
		assertEquals(Arrays.asList("1", "28.6139", "77.2090"), Arrays.asList(cities.get(1).getCityID(),
				cities.get(1).getLatitude(), cities.get(1).getLongitude()));
		List<HelplineNumberModel> help = parser.parseHelplineNumbers(post(CommonUtilities.WEBSERVICE_HELPLINE_NUMBERS));
		assertEquals(Arrays.asList("Police", "Ambulance", "Fire", "Women Helpline"), each(help, HelplineNumberModel::getTitle));
		assertEquals("100", help.get(0).getNumber());
		// Only the path is checked because the host comes from base_url, which the test run points
		// at a loopback port.
		assertTrue(help.get(0).getImageUrl().endsWith("/v170/images/helpline/1.png"));
	}

	@Test
	public void parserGivesEmptyResultsForAFailedRequestOrAnUnreadableReply() {
		// "" is what WebServiceHandler returns on a failed request and "Not found" is text that
		// isn't JSON; each parse falls back to an empty list or "", except the cities list, which
		// still holds its heading row.
		for (String reply : new String[] { "", "Not found" }) {
			assertTrue(parser.getLoginList(reply).isEmpty());
			assertEquals(Arrays.asList("Select City"), each(parser.getCitiesList(reply), CitiesModel::getCityName));
			assertTrue(parser.getNearbyList(reply).isEmpty());
			assertTrue(parser.getNearbyPassengerList(reply).isEmpty());
			assertEquals("", parser.getUserSignUpStatus(reply));
			assertTrue(parser.fareCalculatorList(reply).isEmpty());
			assertEquals("", parser.getSignUpStatus(reply));
			assertTrue(parser.parseLocationsDistances(reply).isEmpty());
			assertEquals("", parser.getStartStopStatus(reply));
			assertTrue(parser.parseHelplineNumbers(reply).isEmpty());
			assertTrue(parser.getAutoList(reply).isEmpty());
			assertTrue(parser.getPassengerList(reply).isEmpty());
			assertTrue(parser.getRecentTripsList(reply).isEmpty());
			assertTrue(parser.getBookingList(reply).isEmpty());
		}
	}

	@Test
	public void parserStatusRepliesEndReadingAsEachMethodDefines() {
		// Each method stops differently on a status-only reply: login yields one map holding only
		// status, even though user_id was sent, while the vehicle and passenger lists return null
		// rather than an empty list, so callers must check for null.
		List<HashMap<String, String>> login = parser.getLoginList("{\"login\":{\"status\":\"Invalid username or password\",\"user_id\":\"9\"}}");
		assertEquals(1, login.size());
		assertEquals("{status=Invalid username or password}", login.get(0).toString());
		assertNull(parser.getAutoList("{\"autolist\":{\"status\":\"No autos found\"}}"));
		assertNull(parser.getPassengerList("{\"passengerlist\":{\"status\":\"No passengers found\"}}"));
		// A cities reply with status Failure still yields its one heading row and no cities.
		assertEquals(1, parser.getCitiesList("{\"cities\":[{\"status\":\"Failure\",\"city\":[{\"city_id\":\"1\",\"city_name\":\"X\",\"latitude\":\"1\",\"longitude\":\"2\"}]}]}").size());
		// A booking reply whose status is lowercase "success" yields no trips, while the same
		// shape with "Success" in job31 yields rows.
		assertTrue(parser.getBookingList("{\"passenger_trip\":[{\"status\":\"success\",\"trips\":[{\"trip_id\":\"1\",\"src_address\":\"A\",\"dest_address\":\"B\",\"trip_status\":\"BOOKED\",\"trip_status_datetime\":\"t\"}]}]}").isEmpty());
		assertTrue(parser.getNearbyPassengerList("{\"nearby_passenger\":[{\"status\":\"SUCCESS\",\"passenger\":[{\"source_lat\":\"1\",\"source_long\":\"2\"}]}]}").isEmpty());
		assertEquals(1, parser.getNearbyList("{\"nearby_vehicle\":[{\"status\":\"SUCCESS\",\"vehicle\":[{\"vehicle_type\":\"Auto\",\"lat\":\"1\",\"long\":\"2\"}]}]}").size());
		// On failure getSignUpStatus returns the status text and resets Parser.auto_id to "",
		// whereas getUserSignUpStatus returns "" and leaves the text in Parser.status.
		assertEquals("Phone number already registered.", parser.getSignUpStatus("{\"signup\":{\"status\":\"Phone number already registered.\",\"user_id\":\"7\"}}"));
		assertEquals("", Parser.auto_id);
		assertEquals("", parser.getUserSignUpStatus("{\"signup\":{\"status\":\"Please fill required fields.\"}}"));
		assertEquals("Please fill required fields.", Parser.status);
	}

	@Test
	public void parserReadsTheShapesNoBackendEndpointServes() {
		// The backend serves none of these replies, so nearby vehicles, the fare calculator,
		// recent searches and a route with legs are checked on hand-written JSON; the vehicle
		// counts go to the static auto_count and taxi_count.
		List<NearbyVehiclesModel> near = parser.getNearbyList("{\"nearby_vehicle\":[{\"status\":\"success\",\"auto_count\":\"2\",\"taxi_count\":\"1\","
				+ "\"vehicle\":[{\"vehicle_type\":\"Auto\",\"lat\":\"28.1\",\"long\":\"77.1\"},{\"vehicle_type\":\"Taxi\",\"lat\":\"28.2\",\"long\":\"77.2\"}]}]}");
		assertEquals(Arrays.asList("Auto", "Taxi"), each(near, NearbyVehiclesModel::getVehicleType));
		assertEquals(Arrays.asList("28.2", "77.2", "2", "1"), Arrays.asList(near.get(1).getLatitude(), near.get(1).getLongitude(),
				Parser.auto_count, Parser.taxi_count));
		FareCalculatorModel fare = parser.fareCalculatorList("{\"fare_calculator\":[{\"total_day_fare\":\"120\",\"total_night_fare\":\"180\","
				+ "\"estimated_time\":\"20 mins\",\"distance\":\"12 km\"}]}").get(0);
		assertEquals(Arrays.asList("120", "180", "20 mins", "12 km"), Arrays.asList(fare.getTotalDayFare(), fare.getTotalNightFare(),
				fare.getEstimatedTime(), fare.getDistance()));
		List<RecentTripsModel> recent = parser.getRecentTripsList("{\"recent_searches\":[{\"source\":\"A\",\"destination\":\"B\"},{\"source\":\"C\",\"destination\":\"D\"}]}");
		assertEquals(Arrays.asList("A", "C"), each(recent, RecentTripsModel::getSource));
		assertEquals("D", recent.get(1).getDestination());
		// Only the first leg's addresses and distance text are read from the route's routes and
		// legs arrays.
		DistanceModel leg = parser.parseLocationsDistances("{\"geocoded_waypoints\":[{\"geocoder_status\":\"OK\"},{\"geocoder_status\":\"OK\"}],"
				+ "\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"5.2 km\",\"value\":5200},"
				+ "\"duration\":{\"text\":\"12 mins\",\"value\":720},\"end_address\":\"B\",\"start_address\":\"A\"}]}]}").get(0);
		assertEquals(Arrays.asList("A", "B", "5.2 km"), Arrays.asList(leg.getStartLocation(), leg.getEndLocation(), leg.getDistance()));
	}

	@Test
	public void parserHandlesMissingKeysAsDocumented() {
		// A driver login without vehicle_registration_picture still gets that key, set to "".
		HashMap<String, String> driver = parser.getLoginList("{\"login\":{\"status\":\"success\",\"user_id\":\"5\",\"type\":\"driver\",\"city\":\"Delhi\"}}").get(0);
		assertEquals("", driver.get("vehicle_registration_picture"));
		// The second city lacks longitude, so two cities in give [null, "1"] out: the heading row
		// with no id, then only the complete city.
		assertEquals(Arrays.asList(null, "1"), each(parser.getCitiesList("{\"cities\":[{\"status\":\"Success\",\"city\":[{\"city_id\":\"1\",\"city_name\":\"X\","
				+ "\"latitude\":\"1\",\"longitude\":\"2\"},{\"city_id\":\"2\",\"city_name\":\"Y\",\"latitude\":\"3\"}]}]}"), CitiesModel::getCityID));
		// This call sets Parser.distance to "4.0 km"; the next reply has no distance and leaves it
		// unchanged, so a stale value survives.
		parser.getAutoList("{\"autolist\":{\"status\":\"success\",\"distance\":\"4.0 km\",\"autoinfo\":[]}}");
		assertTrue(parser.getAutoList("{\"autolist\":{\"status\":\"success\",\"autoinfo\":[]}}").isEmpty());
		assertEquals("4.0 km", Parser.distance);
		// After a START reply, a message with no status still returns "", so nothing carries over
		// between calls here.
		parser.getStartStopStatus("{\"message\":{\"status\":\"START\"}}");
		assertEquals("", parser.getStartStopStatus("{\"message\":{}}"));
	}

	@Test
	public void job31_adaptersRenderTheirRows() {
		// The parent only gives the inflated rows their layout params; it is never shown.
		FrameLayout parent = new FrameLayout(app());
		List<BookingsModel> trips = parser.getBookingList("{\"passenger_trip\":[{\"status\":\"Success\",\"trips\":["
				+ "{\"trip_id\":\"2\",\"src_address\":\"A\",\"dest_address\":\"B\",\"trip_status\":\"BOOKED\",\"trip_status_datetime\":\"2024-05-01 10:00\"},"
				+ "{\"trip_id\":\"1\",\"src_address\":\"C\",\"dest_address\":\"D\",\"trip_status\":\"COMPLETED\",\"trip_status_datetime\":\"2024-04-30 09:00\"}]}]}");
		BookingsAdapter bookings = new BookingsAdapter(app(), new ArrayList<BookingsModel>(trips));
		// A BOOKED row offers a Cancel button; the COMPLETED row has none and paints its status
		// strip 0xff0e773c.
		assertEquals(Arrays.asList("BOOKED", "2024-05-01 10:00", "From: ", "A", "To: ", "B", "Cancel"), texts(bookings.getView(0, null, parent)));
		View done = bookings.getView(1, null, parent);
		assertEquals(Arrays.asList("COMPLETED", "2024-04-30 09:00", "From: ", "C", "To: ", "D"), texts(done));
		assertEquals(0xff0e773c, ((ColorDrawable) done.findViewById(R.id.adapter_bookings_ll_status).getBackground()).getColor());

		DistanceModel leg = new DistanceModel();
		leg.setStartLocation("A");
		leg.setEndLocation("B");
		leg.setDistance("5.2 km");
		assertEquals(Arrays.asList("A", "B", "Distance: 5.2 km"),
				texts(new DistanceFareCalculatorAdapter(app(), new ArrayList<DistanceModel>(Arrays.asList(leg))).getView(0, null, parent)));
		// The row at position 1 shows the list's second string unchanged.
		assertEquals("Rs.120", text(new FareAdapter(app(), new ArrayList<String>(Arrays.asList("Rs.93", "Rs.120"))).getView(1, null, parent), R.id.textView));
		assertEquals(Arrays.asList("Delhi"), texts(new SpinnerAdapter(app(), new ArrayList<String>(Arrays.asList("Select City", "Delhi"))).getView(1, null, parent)));

		ArrayList<PassengerListModel> requests = parser.getPassengerList("{\"passengerlist\":{\"status\":\"success\",\"passenger\":[{\"trip_id\":\"3\","
				+ "\"passenger_id\":\"4\",\"source\":\"A\",\"destination\":\"B\",\"time\":\"12 mins\",\"fare\":\"120\",\"distance\":\"2.4\"}]}}");
		// Distance gets a "km" suffix and the fare the rupee sign, followed by an empty text and a
		// "Yes" button.
		assertEquals(Arrays.asList("From: ", "A", "To: ", "B", "2.4km", "12 mins", "\u20b9120", "", "Yes"),
				texts(new PassengerListAdapter(app(), requests, "Auto").getView(0, null, parent)));

		// RecentTripsModel is filled by Gson straight from JSON fields named source and
		// destination, with no Parser involved.
		ArrayList<RecentTripsModel> recent = new Gson().fromJson("[{\"source\":\"A\",\"destination\":\"B\"}]",
				new TypeToken<ArrayList<RecentTripsModel>>() {}.getType());
		assertEquals(Arrays.asList("From: ", "A", "To: ", "B"), texts(new RecentTripsAdapter(app(), recent).getView(0, null, parent)));

		ArrayList<DriverListModel> autos = parser.getAutoList("{\"autolist\":{\"status\":\"success\",\"autoinfo\":[{\"auto_driver_name\":\"Ravi\","
				+ "\"auto_number\":\"DL 1R 3030\",\"phone_number\":\"9300000031\",\"distance\":\"2.0 km\",\"price\":\"Rs.93\",\"profile_picture\":\"\",\"arrival_time\":\"6 mins\"}]}}");
		assertEquals(Arrays.asList("Ravi", "DL 1R 3030", "6 mins", "Rs.93"),
				texts(new VehicleListAdapter(app(), autos, "Auto").getView(0, null, parent)));

		// The helpline rows load their picture through ImageDownloader, which replaces the
		// drawable only when a bitmap was decoded, so waiting for any change proves the download
		// worked.
		ArrayList<HelplineNumberModel> help = parser.parseHelplineNumbers(post(CommonUtilities.WEBSERVICE_HELPLINE_NUMBERS));
		View row = new HelplineAdapter(app(), help).getView(0, null, parent);
		assertEquals(Arrays.asList("Police"), texts(row));
		ImageView image = (ImageView) row.findViewById(R.id.help_line_number_iv);
		Drawable placeholder = image.getDrawable();
		waitFor(() -> image.getDrawable() != placeholder);
	}

	/**
	 * Built with no attributes; child 0 is the minus button and child 2 the plus button.
	 */
	private static NumberPicker picker() {
		return new NumberPicker(app(), null);
	}

	@Test
	public void job32_numberPickerButtonsChangeItsValue() {
		NumberPicker picker = picker();
		View minus = picker.getChildAt(0), plus = picker.getChildAt(2);
		plus.performClick();
		plus.performClick();
		plus.performClick();
		minus.performClick();
		// getValue and the shown text must agree after the same presses.
		assertEquals(2, picker.getValue());
		assertEquals("2", picker.valueText.getText().toString());
	}

	@Test
	public void numberPickerStepsStayWithinOneToTenAndRepeatWhileHeld() {
		NumberPicker picker = picker();
		View minus = picker.getChildAt(0), plus = picker.getChildAt(2);
		// Twelve presses each way go past both ends: the value stops at 10 going up and at 1 going
		// down.
		for (int i = 0; i < 12; i++)
			plus.performClick();
		assertEquals("10", picker.valueText.getText().toString());
		for (int i = 0; i < 12; i++)
			minus.performClick();
		assertEquals("1", picker.valueText.getText().toString());

		// A long press held for 120 ms takes the value from 1 to 4; after the ACTION_UP a further
		// second of clock adds nothing, so releasing the button ends the repeat.
		plus.performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
		plus.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		advance(1);
		assertEquals(4, picker.getValue());
	}
}
