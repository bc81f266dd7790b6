/*
 * Robolectric tests that drive the driver screens down their failure and edge paths: sign-up and
 * login checks, a refused accept, cancels from the arriving and begin-trip screens, the
 * once-a-minute position service, and a passenger's cancel that arrives as a push. Each test seeds
 * users and trips through DriverJobsTest's static helpers or by posting to the server, then drives
 * the screens with AppTest's helpers. State passes between steps through shared preference files
 * and the server's trip records, so the steps within a test depend on the order they are written
 * in.
 */
package com.ellaza.ezsawaari;

import static com.ellaza.ezsawaari.DriverJobsTest.bookedTrip;
import static com.ellaza.ezsawaari.DriverJobsTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.ellaza.ezsawaari.ui.ArrivingActivity;
import com.ellaza.ezsawaari.services.UpdateDriverLocationService;
import com.ellaza.ezsawaari.ui.BeginTripActivity;
import com.ellaza.ezsawaari.ui.EndTripActivity;
import com.ellaza.ezsawaari.ui.LoginMain;
import com.ellaza.ezsawaari.ui.SignUpDriver;
import com.ellaza.ezsawaari.ui.StartStopLocation1;
import com.ellaza.ezsawaari.ui.WelcomeDriver;
import com.ellaza.ezsawaari.utils.CommonUtilities;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rules the driver's jobs rest on: sign-up and login checks, and the trip's status moves. */
public class DriverRulesTest extends AppTest {

	@Test
	public void signUpChecksEachShowTheirToast() throws Exception {
		// These paths are static fields, so a value set by an earlier sign-up in the same run
		// would otherwise carry over and change which check fires.
		SignUpDriver.mPhotoFilePath2 = SignUpDriver.mPhotoFilePath3 = ""; // as a fresh process has them
		SignUpDriver signUp = launch(SignUpDriver.class);
		// An empty form trips the first check. Each later submit fixes only the field that failed
		// before it, so the toasts' order pins the order of the checks: required fields, password
		// match, a 10-digit phone, then the two photos.
		click(signUp, R.id.signup_button_submit);
		assertEquals("Please fill the required information.", toast());
		DriverJobsTest.fillSignUp(signUp, "9200000001", "other");
		click(signUp, R.id.signup_button_submit);
		assertEquals("Password mismatch.", toast());
		// "920000001" has nine digits, so only the length check fails here.
		DriverJobsTest.fillSignUp(signUp, "920000001", "secret");
		click(signUp, R.id.signup_button_submit);
		assertEquals("Phone Number must be 10 digits long", toast());
		DriverJobsTest.fillSignUp(signUp, "9200000001", "secret");
		click(signUp, R.id.signup_button_submit);
		assertEquals("Please fill required fields", toast());
		DriverJobsTest.gallery(signUp, R.id.ivLicence);
		DriverJobsTest.gallery(signUp, R.id.ivVehicleRegNumber);
		// With both photos picked but the registration number blanked, the photo check still
		// refuses, so that field counts as required too.
		type(signUp, R.id.edtVehicleRegNumber, "");
		click(signUp, R.id.signup_button_submit);
		assertEquals("Please fill required fields", toast());
		type(signUp, R.id.edtVehicleRegNumber, "REG 4444");
		assertTrue(new File(SignUpDriver.mPhotoFilePath2).delete()); // the picked licence photo is gone before the upload
		click(signUp, R.id.signup_button_submit);
		// The upload's answer is awaited with waitForToast, unlike the checks above, whose toasts
		// are read at once.
		waitForToast("Please try again.");
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void loginChecksEmptyFieldsAndWrongPassword() {
		DriverJobsTest.signUp("9200000002", "Lata Iyer", "Auto");
		LoginMain login = launch(LoginMain.class);
		type(login, R.id.activity_login_editText_username, "9200000002");
		// Only the username is typed, so the empty-field check fires before any request is sent.
		click(login, R.id.activity_login_button_login);
		assertEquals("Please fill text.", toast());
		type(login, R.id.activity_login_editText_password, "wrong");
		click(login, R.id.activity_login_button_login);
		waitForToast("Invalid username or password.");
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login must store no user_id in the login preferences.
		assertEquals("", prefs("MyPrefsDetailsLogin").getString("user_id", ""));
		click(login, R.id.forgot_password);
		Dialog forgot = ShadowDialog.getLatestDialog();
		// Submitting the forgot-password dialog with its field left empty gives the local
		// empty-field toast.
		forgot.findViewById(R.id.email_me).performClick();
		assertEquals("Fields are empty.", toast());
	}

	@Test
	public void failedAcceptSaysSomethingWentWrongAndStays() {
		// A user id with no server record makes the accept request fail.
		prefs("MyPrefsDetailsLogin").edit().putString("user_id", "no-such-driver").putString("type", "driver").commit();
		StartStopLocation1 waiting = launch(StartStopLocation1.class);
		DriverJobsTest.rideRequest(waiting, "p-r3");
		click(waiting, R.id.accept_layout);
		waitForToast("Something went wrong.");
		assertNull(shadowOf(waiting).getNextStartedActivity());
		assertFalse(waiting.isFinishing());
		// After the failed accept the accept strip is hidden, yet the waiting screen stays open
		// and no trip id is stored.
		assertEquals(View.GONE, waiting.findViewById(R.id.accept_layout).getVisibility());
		assertEquals("", prefs("PrefsRequestReceived").getString("booked_trip_id", ""));
	}

	@Test
	public void driverCancelsFromArrivingOrBeginTripAndFinishedTripsDoNotMove() throws Exception {
		bookedTrip("9200000004", "p-r4a");
		ArrivingActivity arriving = launch(ArrivingActivity.class);
		cancelTrip(arriving);
		next(arriving, WelcomeDriver.class);
		assertEquals("CANCELED", trip("p-r4a").getStatus());

		// The second trip is moved to ARRIVED so that BeginTripActivity is the screen that applies
		// to it.
		DriverJobsTest.moveTrip(bookedTrip("9200000005", "p-r4b"), "ARRIVED");
		BeginTripActivity begin = launch(BeginTripActivity.class);
		cancelTrip(begin);
		next(begin, WelcomeDriver.class);
		assertEquals("CANCELED", trip("p-r4b").getStatus());

		// Reopening the begin screen on the canceled trip and pressing begin is refused by the
		// server, and the status stays CANCELED.
		BeginTripActivity again = launch(BeginTripActivity.class);
		click(again, R.id.button_begin_trip);
		waitForToast("Something went wrong.");
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals("CANCELED", trip("p-r4b").getStatus());
	}

	@Test
	public void tripScreensStartThePositionServiceEachMinuteOnlyWhileOpen() throws Exception {
		bookedTrip("9200000007", "p-r6");
		for (Class<? extends Activity> screen : Arrays.asList(StartStopLocation1.class, ArrivingActivity.class, BeginTripActivity.class,
				EndTripActivity.class)) {
			ActivityController<? extends Activity> open = Robolectric.buildActivity(screen).setup();
			// One simulated minute must start UpdateDriverLocationService exactly once while the
			// screen is open.
			advance(60);
			assertEquals(screen.getName(), UpdateDriverLocationService.class.getName(),
					shadowOf(app()).getNextStartedService().getComponent().getClassName());
			// getNextStartedService removes the intent it returns, so after the screen is
			// destroyed a further minute must start nothing new.
			open.pause().stop().destroy();
			advance(60);
			assertNull(screen.getName(), shadowOf(app()).getNextStartedService());
		}
	}

	@Test
	public void passengerCancelPushOnArrivingTellsDriverThenWelcome() throws Exception {
		String tripId = bookedTrip("9200000006", "p-r5");
		ArrivingActivity arriving = launch(ArrivingActivity.class);
		// The server-side cancel is posted first, so the push that follows finds the trip already
		// canceled.
		post(CommonUtilities.update_trip_status_url, "booked_trip_id", tripId, "trip_status", "CANCELED", "canceled_by", "1");
		DriverJobsTest.push(arriving, "message", "Trip canceled");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your ride has been canceled by passenger.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(arriving, WelcomeDriver.class);
	}

	/**
	 * Presses cancel, checks the confirmation text and confirms; the callers then expect
	 * WelcomeDriver and a CANCELED trip.
	 */
	private static void cancelTrip(Activity screen) {
		click(screen, R.id.button_cancel);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure you want to cancel this Trip?", shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
