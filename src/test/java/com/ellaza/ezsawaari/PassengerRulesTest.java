/*
 * Checks the passenger side's refusal and error paths under Robolectric: each test opens one
 * screen or service, types into views and clicks, then checks toasts, stored preferences,
 * scheduled alarms, sent SMS and what the backend kept. Driving helpers come from
 * PassengerJobsTest and the base class. pinDialog, alarms and ticks add access to the PIN dialog,
 * the AlarmManager shadow and the alarm service's timer. Each test logs in with its own phone
 * number and looks up posts by the id loggedInUser returns.
 */
package com.ellaza.ezsawaari;

import static com.ellaza.ezsawaari.PassengerJobsTest.clickDialogButton;
import static com.ellaza.ezsawaari.PassengerJobsTest.colour;
import static com.ellaza.ezsawaari.PassengerJobsTest.done;
import static com.ellaza.ezsawaari.PassengerJobsTest.driver;
import static com.ellaza.ezsawaari.PassengerJobsTest.drawer;
import static com.ellaza.ezsawaari.PassengerJobsTest.list;
import static com.ellaza.ezsawaari.PassengerJobsTest.loggedInUser;
import static com.ellaza.ezsawaari.PassengerJobsTest.post;
import static com.ellaza.ezsawaari.PassengerJobsTest.posts;
import static com.ellaza.ezsawaari.PassengerJobsTest.rows;
import static com.ellaza.ezsawaari.PassengerJobsTest.textOf;
import static com.ellaza.ezsawaari.PassengerJobsTest.trip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.ellaza.ezsawaari.services.MyAlarmService;
import com.ellaza.ezsawaari.ui.AlertPinDialog;
import com.ellaza.ezsawaari.ui.MainActivity;
import com.ellaza.ezsawaari.ui.SMSAuthentication;
import com.ellaza.ezsawaari.ui.SignUpUser;
import com.ellaza.ezsawaari.utils.CommonUtilities;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths that the passenger's jobs rest on, one group a test. */
public class PassengerRulesTest extends AppTest {

	/** Fills the open PIN dialog (old PIN, then new and confirmation where it asks them) and submits it. */
	static void pinDialog(String... pins) {
		// Always fills the most recent dialog, so it must be called after the click that opens it;
		// pinDialog("1234") fills only the old-PIN field, and more than three PINs would run past
		// the field table.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Argument order follows this table: old PIN, new PIN, confirmation.
		int[] fields = { R.id.enter_pin, R.id.edtNewPin, R.id.edtConfirmPin };
		for (int i = 0; i < pins.length; i++)
			((EditText) dialog.findViewById(fields[i])).setText(pins[i]);
		dialog.findViewById(R.id.submit_pin).performClick();
	}

	/**
	 * Used to count the scheduled alarms and to read the next alarm's trigger time.
	 */
	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Plays the ticks of the service's running wait on a thread with no Looper, as its Timer would (5 s a tick there). */
	static void ticks(MyAlarmService service, int count) throws Exception {
		// The service's own Timer is cancelled first so its thread cannot run the task alongside
		// these manual runs.
		MyAlarmService.timer.cancel();
		Field field = MyAlarmService.class.getDeclaredField("timerTask");
		field.setAccessible(true);
		TimerTask task = (TimerTask) field.get(service);
		// join below makes the test wait until every run has finished. An exception thrown on this
		// thread does not reach the test; it would show only as missing effects.
		Thread timer = new Thread(() -> {
			for (int i = 0; i < count; i++)
				task.run();
		});
		timer.start();
		timer.join();
	}

	@Test
	public void signUpAndOtpChecks() {
		// A 9-digit number is refused on the device, so the server never makes an OTP for it.
		SMSAuthentication otp = launch(SMSAuthentication.class);
		type(otp, R.id.edt_phone, "980000030");
		click(otp, R.id.button_send_otp);
		assertEquals("Please enter 10 digits number.", toast());
		assertNull(server.lastOtp("980000030"));
		// Verifying with no OTP sent yet still gives the wrong-code toast.
		type(otp, R.id.editText_otp, "1234");
		click(otp, R.id.button_verify);
		waitForToast("Wrong verification code.");
		type(otp, R.id.edt_phone, "9800000032");
		click(otp, R.id.button_send_otp);
		done();
		type(otp, R.id.edt_phone, "98000 0033"); // the server refuses this one
		click(otp, R.id.button_send_otp);
		done();
		// The code made for 9800000032 is typed while the phone field holds the number the server
		// refused; the test expects it rejected and no next screen started.
		type(otp, R.id.editText_otp, server.lastOtp("9800000032"));
		// Clears the earlier wrong-code toast, so the wait below needs a new one.
		ShadowToast.reset();
		click(otp, R.id.button_verify);
		waitForToast("Wrong verification code.");
		assertNull(shadowOf(otp).getNextStartedActivity());

		// Registers the number straight through the sign-up endpoint, so the app's own sign-up for
		// it meets the server's duplicate reply.
		post(CommonUtilities.user_sign_up_url, "phone_number", "9800000030", "password", "first", "name", "Earlier");
		SignUpUser signUp = Robolectric.buildActivity(SignUpUser.class,
				new Intent(app(), SignUpUser.class).putExtra("mobile_number", "9800000030")).setup().get();
		type(signUp, R.id.signup_user_edt_name, "Meera");
		type(signUp, R.id.signup_user_edt_password, "pass30");
		type(signUp, R.id.signup_user_edt_confirmpassword, "pass31");
		type(signUp, R.id.signup_user_edt_address, "Lajpat Nagar");
		// The empty email trips the required-fields check before the password mismatch is looked
		// at.
		click(signUp, R.id.signup_user_button_submit);
		assertEquals("Please fill the required information.", toast());
		type(signUp, R.id.signup_user_edt_email, "meera@example.com");
		click(signUp, R.id.signup_user_button_submit);
		assertEquals("Password mismatch.", toast());
		type(signUp, R.id.signup_user_edt_confirmpassword, "pass30");
		// Only with every field filled and passwords matching does a request go out; the server's
		// refusal must leave the screen in place.
		click(signUp, R.id.signup_user_button_submit);
		done();
		assertEquals("Phone number already registered.", toast());
		assertNull(shadowOf(signUp).getNextStartedActivity());
	}

	@Test
	public void pinSetChangeAndReset() {
		loggedInUser("9800000031");
		MainActivity main = launch(MainActivity.class);
		drawer(3);
		// A 2-digit PIN is refused and nothing is stored, so the empty default comes back.
		type(main, R.id.settings_edt_safety_pin, "12");
		click(main, R.id.settings_button_save);
		assertEquals("PIN must be 4 digit number.", toast());
		assertEquals("", prefs("MySafeSavariDetails").getString("security_pin", ""));
		type(main, R.id.settings_edt_safety_pin, "1234");
		click(main, R.id.settings_button_save);

		click(main, R.id.change);
		// A 5-digit new PIN is accepted by the change dialog, unlike the 4-digit rule on the save
		// button.
		pinDialog("9999", "56789", "56789");
		assertEquals("Wrong PIN number entered.", toast());
		// A mismatched confirmation leaves the stored PIN at 1234.
		pinDialog("1234", "56789", "56780");
		assertEquals("Mismatch! Please Re-Confirm Password.", toast());
		assertEquals("1234", prefs("MySafeSavariDetails").getString("security_pin", ""));
		pinDialog("1234", "56789", "56789");
		assertEquals("PIN number changed successfully!", toast());
		assertEquals("56789", prefs("MySafeSavariDetails").getString("security_pin", ""));

		// The server's reset makes a random zero-padded 4-digit PIN, so only its shape is checked.
		click(main, R.id.reset);
		clickDialogButton("Yes");
		done();
		assertEquals("New PIN number sent to your registered email", toast());
		assertTrue(prefs("MySafeSavariDetails").getString("security_pin", "").matches("\\d{4}"));
	}

	@Test
	public void contactsChangeOnlyWithThePin() {
		String me = loggedInUser("9800000032");
		// PIN and first contact are stored before launch so the settings screen starts with them.
		prefs("MySafeSavariDetails").edit().putString("security_pin", "1234").putString("firstNumber", "9876500032").commit();
		MainActivity main = launch(MainActivity.class);
		drawer(3);
		// Opening the contact field asks for the PIN; the wrong one starts no picker.
		click(main, R.id.editText);
		pinDialog("0000");
		assertEquals("Wrong PIN number entered.", toast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		pinDialog("1234");
		assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

		// Removing needs the YES confirmation and then the PIN; with the wrong PIN the number
		// stays shown.
		click(main, R.id.button2);
		clickDialogButton("YES");
		pinDialog("0000");
		assertEquals("9876500032", textOf(main, R.id.editText));
		pinDialog("1234");
		done();
		assertEquals("Contact has been removed.", toast());
		// Joining the field text and the preference checks that both are empty in one assert.
		assertEquals("", textOf(main, R.id.editText) + prefs("MySafeSavariDetails").getString("firstNumber", ""));
		// The removal is also sent to the server, with an empty first contact.
		assertEquals("", posts("emergency_contact", me).get(0).get("em_contact_one"));
	}

	@Test
	public void protectionAlarmSetThenDisabledOnlyWithThePin() {
		String me = loggedInUser("9800000033");
		prefs("MySafeSavariDetails").edit().putString("security_pin", "1234").putString("firstNumber", "9876500033").commit();
		MainActivity main = launch(MainActivity.class);
		drawer(3);
		click(main, R.id.button_protect_me);
		((NumberPicker) main.findViewById(R.id.min_numberPicker)).setValue(5);
		click(main, R.id.enable);
		done();
		assertEquals("01:05 AM", textOf(main, R.id.time_set));
		assertEquals(1, alarms().getScheduledAlarms().size());
		// A second protection is refused while one is running.
		click(main, R.id.button_protect_me);
		assertEquals("Disable previous protection first.", toast());

		// A wrong PIN leaves both the timer row and the alarm in place.
		click(main, R.id.disable);
		pinDialog("0000");
		assertEquals("Wrong PIN number entered.", toast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_timer).getVisibility());
		assertEquals(1, alarms().getScheduledAlarms().size());
		pinDialog("1234");
		done();
		assertEquals("Protection disabled.", toast());
		assertEquals(View.GONE, main.findViewById(R.id.ll_timer).getVisibility());
		assertEquals(0, alarms().getScheduledAlarms().size());
		// The "?" default separates a key written as empty from a missing key.
		assertEquals("", prefs("MySafeSavariDetails").getString("time_set", "?"));
		List<java.util.Map<String, String>> sent = posts("protection", me);
		// The first protection post (status 1) is from enabling, the second (status 0) from
		// disabling.
		assertEquals("1 0", sent.get(0).get("status") + " " + sent.get(1).get("status"));
	}

	@Test
	public void reminderWrongPinLaterAndNoAnswer() throws Exception {
		String me = loggedInUser("9800000034");
		prefs("MySafeSavariDetails").edit().putString("security_pin", "1234").putString("firstNumber", "9876500034")
				.putString("secondNumber", "9876500035").putString("time_set", "09:30 PM").putString("travel_note", "Cab to Saket").commit();
		// The alarm service is started once so the alert screen has a running wait to act on.
		Robolectric.buildService(MyAlarmService.class).create().startCommand(0, 1);
		AlertPinDialog pin = launch(AlertPinDialog.class);
		type(pin, R.id.alert_pin_dialog_edt_pin, "0000");
		click(pin, R.id.alert_pin_dialog_btn_submit);
		assertEquals("Please enter correct pin!", toast());
		type(pin, R.id.alert_pin_dialog_edt_pin, "1234");
		click(pin, R.id.alert_pin_dialog_btn_submit);
		// Taken before the click, so the new alarm must fall 900000 to 904999 ms after it: 15
		// minutes plus up to 5 s of slack.
		long before = System.currentTimeMillis();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertEquals("Protection is extended for 15 mins.", toast());
		assertTrue(pin.isFinishing());
		long later = alarms().peekNextScheduledAlarm().triggerAtTime - before;
		assertTrue(String.valueOf(later), later >= 15 * 60000 && later < 15 * 60000 + 5000);
		// The post goes out asynchronously, so the test waits for it.
		waitFor(() -> posts("protection", me).size() == 1);
		assertEquals("0", posts("protection", me).get(0).get("status"));

		ServiceController<MyAlarmService> started = Robolectric.buildService(MyAlarmService.class).create().startCommand(0, 2);
		// The Timer from start 2 is kept; start 3 must cancel it, which the IllegalStateException
		// from Timer.schedule on a cancelled Timer proves.
		Timer earlier = MyAlarmService.timer;
		MyAlarmService service = started.startCommand(0, 3).get();
		assertThrows(IllegalStateException.class, () -> earlier.schedule(new TimerTask() {
			public void run() {}
		}, 0)); // started again, the service cancelled the wait it had running
		// At 5 s a tick, 61 ticks are about five minutes: the first run leaves time_set alone, the
		// second sends the SMS, last to the second contact with the travel note, and clears
		// time_set.
		ticks(service, 61);
		assertEquals("09:30 PM", prefs("MySafeSavariDetails").getString("time_set", ""));
		ticks(service, 61);
		TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("9876500035 Cab to Saket", last.getDestinationAddress() + " " + last.getText());
		waitForToast("Sms Sent");
		assertEquals("", prefs("MySafeSavariDetails").getString("time_set", "?"));
	}

	@Test
	public void bookingsNoneAndACancelTheServerRefuses() {
		String me = loggedInUser("9800000036");
		MainActivity main = launch(MainActivity.class);
		drawer(1);
		// A new passenger with no trips gets the empty-list message.
		waitFor(() -> textOf(main, R.id.textView_message).equals("No Bookings yet..."));
		String driver = driver("9810000036", "Taxi"), booked = trip(driver, me, "Saket", "Hauz Khas");
		// The drawer item is opened again so the list reloads with the booked trip.
		drawer(1);
		waitFor(() -> list(main, R.id.fragment_booking_listView).getAdapter() != null);
		// The trip is cancelled on the server before the app's cancel is tapped, so the app's
		// request is refused.
		post(CommonUtilities.update_trip_status_url, "booked_trip_id", booked, "trip_status", "CANCELED", "canceled_by", "0");
		rows(list(main, R.id.fragment_booking_listView)).get(0).findViewById(R.id.adapter_bookings_button_cancel_ride).performClick();
		clickDialogButton("Yes");
		done();
		View row = rows(list(main, R.id.fragment_booking_listView)).get(0);
		// After the refusal the row keeps BOOKED in grey and its cancel button stays shown.
		assertEquals("BOOKED #808080", text(row, R.id.adapter_bookings_textView_status) + " " + colour(row));
		assertTrue(row.findViewById(R.id.adapter_bookings_button_cancel_ride).isShown());
	}
}
