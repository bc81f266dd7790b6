/*
 * A fragment for a personal-safety screen that keeps up to two emergency phone numbers, a security
 * PIN and a timed protection reminder, and mirrors them to a web service. Its state lives in the
 * "MySafeSavariDetails" preferences under security_pin, firstNumber, secondNumber, time_set and
 * travel_note. The user id and name are read from "MyPrefsDetailsLogin". Changing a stored contact
 * or disabling protection first opens a dialog that checks the stored PIN, and when no PIN is
 * stored these actions open the set-PIN dialog instead. Enabling protection schedules an
 * AlarmManager broadcast to MyReceiver, and the disable dialogs cancel it by rebuilding the same
 * PendingIntent. Network calls run in three AsyncTask inner classes that post form fields through
 * WebServiceHandler and show a non-cancelable progress dialog while they run.
 */
package com.ellaza.ezsawaari.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.MyReceiver;
import com.ellaza.ezsawaari.utils.WebServiceHandler;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtectionFragment extends Fragment {

	private View rootView;
	/**
	 * Show the first and second emergency numbers; their text is also what SaveEmergencyTask
	 * sends, so clearing a view before that task runs sends an empty slot.
	 */
	private TextView mNumberFirst, mNumberSecond;
	private Button mSaveEmergency, mSet, mCancel, mPinSubmit, mCancelPin,
			mYes, mNo;
	/**
	 * Each dialog field is replaced by a new Dialog every time its builder method runs; the button
	 * listeners dismiss whichever instance the field holds at that moment.
	 */
	private Dialog setPinDialog, askPinDialog, removeEmergencyContactDialog;
	/**
	 * mEnterPin is reassigned by every PIN-asking dialog, so submit handlers always read the field
	 * from the most recently built dialog.
	 */
	private EditText mPin, mRePin, mEnterPin;
	private Button mSetPin, mResetPin, mChangePin, mDisable, mEnable,
			mProtectMe, mPickContact1, mPickContact2;
	/**
	 * Shows the stored PIN and accepts a first PIN; it is locked against focus once a PIN exists
	 * and unlocked again after a PIN change.
	 */
	private EditText mSafetyPinEdt;
	private ScrollView mScrollView;

	/**
	 * ll_protectMe is the panel for choosing a time and note, and ll_timer shows an active
	 * reminder; a visible ll_timer is treated as "protection is on".
	 */
	private LinearLayout ll_protectMe, ll;
	private LinearLayout ll_timer;
	private TextView mTimeSet;
	private EditText mMessage;
	private TextView mMessageSet;
	/**
	 * Label lists for the three pickers; a picker value is an index into its list, so these lists
	 * turn an index back into display text.
	 */
	private ArrayList<String> minutesValues = new ArrayList<String>();
	private ArrayList<String> hoursValues = new ArrayList<String>();
	private ArrayList<String> ampmValues = new ArrayList<String>();
	/**
	 * Pickers are index-based: hour index 0..11 shows "01".."12", minute index equals the minute,
	 * and ampm 0 is AM and 1 is PM.
	 */
	private NumberPicker hourPicker, minutePicker, ampmPicker;

	private int hourOfTheDay = 0;
	private int minutes = 0;

	/**
	 * One Calendar instance reused by each enable click; it is reset to the current time before
	 * the hour and minute are overwritten.
	 */
	Calendar calendar;

	/**
	 * Request codes for the contact picker; onActivityResult uses them to decide which slot
	 * receives the picked number, and the PIN dialog passes them through unchanged.
	 */
	private static final int PICK_CONTACT1 = 10;
	private static final int PICK_CONTACT2 = 11;

	public ProtectionFragment() {
		calendar = Calendar.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the screen opens, even though the PIN and note
		// fields are editable.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		rootView = inflater
				.inflate(R.layout.activity_safe_savari, container, false);

		// init must run before any listener is attached, because it is the only place the view
		// fields are looked up.
		init();

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		mNumberFirst.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A filled slot is only replaced after the PIN check; an empty slot goes straight
				// to the contact picker with no PIN needed.
				if (!mNumberFirst.getText().toString().equals("")) {
					SharedPreferences prefs = getActivity()
							.getSharedPreferences("MySafeSavariDetails",
									Context.MODE_PRIVATE);
					// No stored PIN means the user is asked to create one instead of changing the
					// contact; the pick does not continue afterwards.
					if (prefs.getString("security_pin", "").equals("")) {
						setSetPinDialog();
					} else {
						askPinEmergencyDialog(PICK_CONTACT1);
					}

				} else {

					Intent intent = new Intent(Intent.ACTION_PICK,
							Phone.CONTENT_URI);
					startActivityForResult(intent, PICK_CONTACT1);
				}

			}
		});

		// Same flow as the first slot, using the second request code so the result lands in
		// mNumberSecond.
		mNumberSecond.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!mNumberSecond.getText().toString().equals("")) {

					SharedPreferences prefs = getActivity()
							.getSharedPreferences("MySafeSavariDetails",
									Context.MODE_PRIVATE);
					if (prefs.getString("security_pin", "").equals("")) {
						setSetPinDialog();
					} else {
						askPinEmergencyDialog(PICK_CONTACT2);
					}

				} else {

					Intent intent = new Intent(Intent.ACTION_PICK,
							Phone.CONTENT_URI);
					startActivityForResult(intent, PICK_CONTACT2);
				}

			}
		});

		// Removal is offered only when this slot holds a number; on an empty slot the click does
		// nothing.
		mPickContact1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mNumberFirst.getText().toString().equals("")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());

					// Setting Dialog Title
					alertDialog.setTitle("Confirm...");

					// Setting Dialog Message
					alertDialog.setMessage("Are you sure you want to remove contact?");

					// Setting Positive "Yes" Button
					alertDialog.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Slot 1 tells the removal dialog to clear firstNumber; the
									// PIN is asked only after the user confirms with YES.
									askPinEmergencyDialogForRemoval(1);
								}
							});

					// Setting Negative "NO" Button
					alertDialog.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});

					// Showing Alert Message
					alertDialog.show();
				}

			}
		});

		mPickContact2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same removal flow for the second slot; any value other than 1 passed to the
				// removal dialog clears secondNumber.
				if (!mNumberSecond.getText().toString().equals("")) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());

					// Setting Dialog Title
					alertDialog.setTitle("Confirm...");

					// Setting Dialog Message
					alertDialog.setMessage("Are you sure you want to remove contact?");

					// Setting Positive "Yes" Button
					alertDialog.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									askPinEmergencyDialogForRemoval(2);
								}
							});

					// Setting Negative "NO" Button
					alertDialog.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});

					// Showing Alert Message
					alertDialog.show();

				}

			}
		});

		mSaveEmergency.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At least one slot must be filled before upload; e.g. first empty and second set
				// still uploads, sending an empty first contact.
				if (mNumberFirst.getText().toString().equals("")
						&& mNumberSecond.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please save at least one Emergency Contact.",
							Toast.LENGTH_SHORT).show();
				} else {
					if (CommonUtilities.isConnectingToInternet(getActivity())) {

						new SaveEmergencyTask().execute();
					} else {
						Toast.makeText(getActivity(), "No Internet Connection",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		mSetPin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The editor is created up front but is only committed when the typed PIN passes
				// the length check.
				SharedPreferences.Editor editor = getActivity()
						.getSharedPreferences("MySafeSavariDetails",
								Context.MODE_PRIVATE).edit();
				// An empty field picks one of two prompts depending on whether a PIN is already
				// stored; neither branch changes anything.
				if (mSafetyPinEdt.getText().toString().equals("")) {
					SharedPreferences prefs = getActivity()
							.getSharedPreferences("MySafeSavariDetails",
									Context.MODE_PRIVATE);
					if (!prefs.getString("security_pin", "").equals("")) {

						Toast.makeText(getActivity(),
								"Please enter security PIN number.",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								"Please enter your old PIN number.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// The check is only on length: any text of four or more characters is stored,
					// e.g. "12345" is accepted and "123" is refused.
					if (mSafetyPinEdt.getText().toString().length() >= 4) {
						editor.putString("security_pin", mSafetyPinEdt
								.getText().toString());
						editor.commit();
						// After saving, Reset and Change replace Set and the field is locked so
						// the stored PIN cannot be edited in place.
						mResetPin.setVisibility(View.VISIBLE);
						mChangePin.setVisibility(View.VISIBLE);
						mSetPin.setVisibility(View.GONE);
						mSafetyPinEdt.setFocusableInTouchMode(false);
						mSafetyPinEdt.setFocusable(false);
						mSafetyPinEdt.setClickable(false);
					} else {
						Toast.makeText(getActivity(),
								"PIN must be 4 digit number.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		mChangePin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changing needs the old PIN plus a new PIN typed twice; see askPinChangeDialog.
				askPinChangeDialog();

			}
		});

		mResetPin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());

				// Setting Dialog Title
				alertDialog.setTitle("Confirm reset PIN");

				// Setting Dialog Message
				alertDialog.setMessage("Are you sure you want reset?");

				// Setting Positive "Yes" Button
				alertDialog.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Reset does not ask for the PIN; the server supplies a new one
								// that ResetPinTask stores locally.
								new ResetPinTask().execute();

							}
						});

				// Setting Negative "NO" Button
				alertDialog.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				alertDialog.show();
			}
		});

		mProtectMe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences prefs = getActivity()
						.getSharedPreferences("MySafeSavariDetails",
								Context.MODE_PRIVATE);
				// Protection needs, in order, a stored PIN, at least one emergency contact, and no
				// reminder already active.
				if (prefs.getString("security_pin", "").equals("")) {
					setSetPinDialog();
				} else {
					if (mNumberFirst.getText().toString().equals("")
							&& mNumberSecond.getText().toString().equals("")) {
						Toast.makeText(getActivity(),
								"Please save at least one Emergency Contact.",
								Toast.LENGTH_SHORT).show();
					} else {
						// A visible ll_timer means a reminder is already set, so a second one is
						// refused until it is disabled.
						if (ll_timer.getVisibility() == View.VISIBLE) {
							Toast.makeText(getActivity(),
									"Disable previous protection first.",
									Toast.LENGTH_SHORT).show();

						} else {
							ll_protectMe.setVisibility(View.VISIBLE);
							// Prefills the note with the stored travel_note, which the disable
							// dialogs clear, so after a disable it starts empty.
							mMessage.setText(getActivity()
									.getSharedPreferences(
											"MySafeSavariDetails",
											Context.MODE_PRIVATE).getString(
											"travel_note", ""));
							// Scrolls down 500 pixels after the panel is shown.
							mScrollView.scrollBy(0, 500);

						}

					}
				}

			}
		});

		mEnable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e("h : mm", hourPicker.getValue() + ":"
						+ minutePicker.getValue());

				// k becomes a 24-hour HOUR_OF_DAY from the 12-hour pickers. Examples: index 6
				// ("07") with AM gives 7; index 11 ("12") with AM gives 0; index 6 with PM gives 6
				// + 13 = 19; index 11 with PM gives 12.
				int k = 0;

				if (ampmPicker.getValue() == 0) {
					if (hourPicker.getValue() == 11) { // "11" is the extreme.
						k = 0; // to make hour as 12 AM.
					} else {
						k = hourPicker.getValue() + 1; // normal
					}
				} else if (ampmPicker.getValue() == 1) {
					if (hourPicker.getValue() == 11) {
						k = 12;// extreme
					} else {
						k = hourPicker.getValue() + 13;// normal
					}
				}

				// Only hour and minute are overwritten, so the seconds and milliseconds of the
				// current moment stay in the alarm time.
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.HOUR_OF_DAY, k);
				calendar.set(Calendar.MINUTE, minutePicker.getValue());

				long timeToAlarm = calendar.getTimeInMillis();

				// A time already passed today moves to tomorrow; e.g. at 18:30, choosing 07:00 AM
				// gives today 07:00, which is earlier, so 86,400,000 ms are added.
				if ((calendar.getTimeInMillis() < System.currentTimeMillis())) {
					timeToAlarm += (1000 * 60 * 60 * 24);
				}

				AlarmManager alarmMgr = (AlarmManager) getActivity()
						.getSystemService(Context.ALARM_SERVICE);

				Intent i = new Intent(getActivity(), MyReceiver.class);

				// A service PendingIntent with FLAG_CANCEL_CURRENT is handed to cancel; any
				// exception is only logged so scheduling still goes ahead.
				PendingIntent pi = PendingIntent.getService(getActivity(), 0,
						i, PendingIntent.FLAG_CANCEL_CURRENT);

				// cancel any pending alarm
				try {
					alarmMgr.cancel(pi);
				} catch (Exception e) {
					Log.e("",
							"AlarmManager update was not canceled. "
									+ e.toString());
				}

				// Broadcast to MyReceiver with request code 0 and no flags; the disable dialogs
				// rebuild exactly this intent to cancel it, so changing the code, flags or target
				// here breaks disabling. set replaces any alarm already held for an equal
				// PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						getActivity(), 0, i, 0);
				alarmMgr.set(AlarmManager.RTC_WAKEUP, timeToAlarm,
						pendingIntent);
				Log.e("time to alarm", timeToAlarm + "");
				Toast.makeText(getActivity().getBaseContext(),
						"Security reminder enabled successfully!!",
						Toast.LENGTH_SHORT).show();

				// Display text is rebuilt from the label lists, not from k; e.g. hour index 6,
				// minute 5, PM is stored as "07:05 PM".
				String ampm = "";
				if (ampmPicker.getValue() == 0) {
					ampm = "AM";
				} else {
					ampm = "PM";
				}

				String min = minutesValues.get(minutePicker.getValue());

				int h = hourPicker.getValue();
				String hour = hoursValues.get(h);

				SharedPreferences prefs = getActivity()
						.getSharedPreferences("MySafeSavariDetails",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// A non-empty time_set is what init later uses to show the active-reminder panel
				// again, so this write is what makes protection survive a restart of the screen.
				editor.putString("time_set", "" + hour + ":" + min + " " + ampm);
				editor.putString("travel_note", ""
						+ mMessage.getText().toString());
				editor.commit();
				// The panels swap before any network call, so the reminder shows as active locally
				// even when the upload below is skipped.
				ll_protectMe.setVisibility(View.GONE);
				ll_timer.setVisibility(View.VISIBLE);
				mTimeSet.setText(getActivity()
						.getSharedPreferences("MySafeSavariDetails",
								Context.MODE_PRIVATE).getString("time_set", ""));
				mMessageSet.setText(getActivity()
						.getSharedPreferences("MySafeSavariDetails",
								Context.MODE_PRIVATE).getString("travel_note",
								""));

				// The server gets the 24-hour hour and raw minute; e.g. 07:05 PM is sent as
				// alarm_time "19:5", with no zero padding.
				if (CommonUtilities.isConnectingToInternet(getActivity())) {
					new SetONOFFProtectionTask(k, minutePicker.getValue(), "1")
							.execute();
				} else {
					Toast.makeText(getActivity(), "No Internet Connection",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		mDisable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getActivity()
						.getSharedPreferences("MySafeSavariDetails",
								Context.MODE_PRIVATE);

				// Without a stored PIN, disabling opens the set-PIN dialog and leaves protection
				// on.
				if (prefs.getString("security_pin", "").equals("")) {
					setSetPinDialog();
				} else {
					askPinProtectionDialogForDisable();
				}

			}
		});

		return rootView;
	}

	/**
	 * Checks the typed PIN against the stored one and, on a match, starts the contact picker with
	 * pick as the request code, so onActivityResult fills the slot that pick names. The dialog is
	 * non-cancelable and its key listener consumes Back, so it closes only through Submit or
	 * Cancel. A wrong PIN clears the field and leaves the dialog open for another try.
	 */
	public void askPinEmergencyDialog(final int pick) {
		askPinDialog = new Dialog(getActivity());
		askPinDialog.setTitle("Enter new security PIN number");
		askPinDialog.setCancelable(false);
		LayoutInflater li = getActivity().getLayoutInflater();
		View view = li.inflate(R.layout.dialog_ask_pin_emergency, null);
		mEnterPin = (EditText) view.findViewById(R.id.enter_pin);
		mPinSubmit = (Button) view.findViewById(R.id.submit_pin);
		mCancelPin = (Button) view.findViewById(R.id.cancel_pin);

		mPinSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty entry only shows a prompt; the stored PIN is compared against the
				// trimmed text, so surrounding spaces in the entry are ignored.
				if (mEnterPin.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please enter your old PIN number.",
							Toast.LENGTH_SHORT).show();
				} else {
					if (getActivity().getSharedPreferences(
							"MySafeSavariDetails", Context.MODE_PRIVATE)
							.getString("security_pin", "").equals(
									mEnterPin.getText().toString().trim())) {
						askPinDialog.dismiss();

						Intent intent = new Intent(Intent.ACTION_PICK,
								Phone.CONTENT_URI);
						startActivityForResult(intent, pick);

					} else {
						Toast.makeText(getActivity(),
								"Wrong PIN number entered.", Toast.LENGTH_SHORT)
								.show();
						mEnterPin.setText("");
					}

				}

			}
		});

		mCancelPin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				askPinDialog.dismiss();

			}
		});

		askPinDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// Returning true consumes Back; together with setCancelable(false) this keeps the
				// dialog open until a button is used.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		askPinDialog.setContentView(view);
		askPinDialog.show();
	}

	/**
	 * Clears one emergency slot after the stored PIN is confirmed: pick 1 clears firstNumber and
	 * any other value clears secondNumber. The view and preference are cleared before
	 * SaveEmergencyTask runs, so the upload sends the slot as empty. Offline, the local removal
	 * still happens and the server is not told. The "removed" toast appears whether or not the
	 * upload ran.
	 */
	public void askPinEmergencyDialogForRemoval(final int pick) {
		askPinDialog = new Dialog(getActivity());
		askPinDialog.setTitle("Enter security PIN");
		askPinDialog.setCancelable(false);
		LayoutInflater li = getActivity().getLayoutInflater();
		View view = li.inflate(R.layout.dialog_ask_pin_emergency_removal, null);
		mEnterPin = (EditText) view.findViewById(R.id.enter_pin);
		mPinSubmit = (Button) view.findViewById(R.id.submit_pin);
		mCancelPin = (Button) view.findViewById(R.id.cancel_pin);

		mPinSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEnterPin.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please enter your old PIN number.",
							Toast.LENGTH_SHORT).show();
				} else {
					if (getActivity().getSharedPreferences(
							"MySafeSavariDetails", Context.MODE_PRIVATE)
							.getString("security_pin", "").equals(
									mEnterPin.getText().toString().trim())) {

						askPinDialog.dismiss();

						// Only 1 selects the first slot; callers pass 1 or 2.
						if (pick == 1) {
							mNumberFirst.setText("");
							SharedPreferences prefs = getActivity()
									.getSharedPreferences(
											"MySafeSavariDetails",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("firstNumber", "");
							editor.commit();

							// Connectivity is checked only here; without it the slot stays cleared
							// locally but the server keeps its old value.
							if (CommonUtilities
									.isConnectingToInternet(getActivity())) {

								new SaveEmergencyTask().execute();
							} else {
								Toast.makeText(getActivity(),
										"No Internet Connection",
										Toast.LENGTH_SHORT).show();
							}
							Toast.makeText(getActivity(),
									"Contact has been removed.",
									Toast.LENGTH_SHORT).show();
						} else {
							mNumberSecond.setText("");
							SharedPreferences prefs = getActivity()
									.getSharedPreferences(
											"MySafeSavariDetails",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("secondNumber", "");
							editor.commit();

							if (CommonUtilities
									.isConnectingToInternet(getActivity())) {

								new SaveEmergencyTask().execute();
							} else {
								Toast.makeText(getActivity(),
										"No Internet Connection",
										Toast.LENGTH_SHORT).show();
							}
							Toast.makeText(getActivity(),
									"Contact has been removed.",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getActivity(),
								"Wrong PIN number entered.", Toast.LENGTH_SHORT)
								.show();
						mEnterPin.setText("");
					}

				}

			}
		});

		mCancelPin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				askPinDialog.dismiss();

			}
		});

		askPinDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		askPinDialog.setContentView(view);
		askPinDialog.show();
	}

	/**
	 * Clears one slot locally after a yes/no confirmation, with k 1 for the first slot and any
	 * other value for the second. Unlike the PIN-guarded removal, no PIN is asked and nothing is
	 * sent to the server.
	 */
	public void removeEmergencyContactDialog(final int k) {
		removeEmergencyContactDialog = new Dialog(getActivity());
		removeEmergencyContactDialog.setTitle("Clear this Emergency contact?");
		removeEmergencyContactDialog.setCancelable(false);
		LayoutInflater li = getActivity().getLayoutInflater();
		View view = li.inflate(R.layout.dialog_remove_emergency_contact, null);

		mYes = (Button) view.findViewById(R.id.yes);
		mNo = (Button) view.findViewById(R.id.no);

		mYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (k == 1) {
					mNumberFirst.setText("");
					SharedPreferences prefs = getActivity()
							.getSharedPreferences("MySafeSavariDetails",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("firstNumber", "");
					editor.commit();
				} else {
					mNumberSecond.setText("");
					SharedPreferences prefs = getActivity()
							.getSharedPreferences("MySafeSavariDetails",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("secondNumber", "");
					editor.commit();
				}
				removeEmergencyContactDialog.dismiss();
			}
		});

		mNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeEmergencyContactDialog.dismiss();
			}
		});

		removeEmergencyContactDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		removeEmergencyContactDialog.setContentView(view);
		removeEmergencyContactDialog.show();
	}

	/**
	 * Disables protection once the stored PIN is entered. On a match it clears travel_note and
	 * time_set, hides the active panel, cancels the MyReceiver alarm and reports status "0" to the
	 * server. Cancelling works only because the PendingIntent is rebuilt with the same context,
	 * request code 0, intent target and flags as when the alarm was set. It follows the same steps
	 * as askPinProtectionDialogForDisable.
	 */
	public void askPinProtectionDialog() {
		askPinDialog = new Dialog(getActivity());
		askPinDialog.setTitle("Enter new security PIN number");
		askPinDialog.setCancelable(false);
		LayoutInflater li = getActivity().getLayoutInflater();
		View view = li.inflate(R.layout.dialog_ask_pin, null);
		mEnterPin = (EditText) view.findViewById(R.id.enter_pin);
		mPinSubmit = (Button) view.findViewById(R.id.submit_pin);
		mCancelPin = (Button) view.findViewById(R.id.cancel_pin);

		mPinSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEnterPin.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please enter your old PIN number.",
							Toast.LENGTH_SHORT).show();
				} else {
					if (getActivity().getSharedPreferences(
							"MySafeSavariDetails", Context.MODE_PRIVATE)
							.getString("security_pin", "").equals(
									mEnterPin.getText().toString().trim())) {
						askPinDialog.dismiss();
						Toast.makeText(getActivity(), "Protection disabled.",
								Toast.LENGTH_SHORT).show();
						SharedPreferences.Editor editor = getActivity()
								.getSharedPreferences("MySafeSavariDetails",
										Context.MODE_PRIVATE).edit();
						// Emptying time_set is what stops init from showing the reminder panel the
						// next time the view is created.
						editor.putString("travel_note", "");
						editor.putString("time_set", "");
						editor.commit();
						ll_timer.setVisibility(View.GONE);

						AlarmManager alarmManager = (AlarmManager) getActivity()
								.getSystemService(Context.ALARM_SERVICE);

						Intent updateServiceIntent = new Intent(getActivity(),
								MyReceiver.class);

						// must match the broadcast PendingIntent the alarm was set with
						PendingIntent pendingUpdateIntent = PendingIntent
								.getBroadcast(getActivity(), 0,
										updateServiceIntent, 0);
						// cancel any pending alarm
						try {
							alarmManager.cancel(pendingUpdateIntent);
						} catch (Exception e) {
							Log.e("tag",
									"AlarmManager update was not canceled. "
											+ e.toString());
						}
						// Hour and minute are zeros because a status "0" request does not send
						// alarm_time.
						if (CommonUtilities
								.isConnectingToInternet(getActivity())) {
							new SetONOFFProtectionTask(0, 0, "0").execute();
						} else {
							Toast.makeText(getActivity(),
									"No Internet Connection",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getActivity(),
								"Wrong PIN number entered.", Toast.LENGTH_SHORT)
								.show();
						mEnterPin.setText("");
					}

				}

			}
		});

		mCancelPin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				askPinDialog.dismiss();

			}
		});

		askPinDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		askPinDialog.setContentView(view);
		askPinDialog.show();
	}

	/**
	 * Disables protection after a correct PIN: clears the stored note and time, hides the active
	 * panel, cancels the alarm broadcast that mEnable scheduled, and sends status "0" when a
	 * connection is available. The local state is cleared even when offline, so the server can
	 * still believe protection is on. It uses the dialog_ask_pin_disable layout and is the version
	 * the Disable button opens.
	 */
	public void askPinProtectionDialogForDisable() {
		askPinDialog = new Dialog(getActivity());
		askPinDialog.setTitle("Enter new security PIN number");
		askPinDialog.setCancelable(false);
		LayoutInflater li = getActivity().getLayoutInflater();
		View view = li.inflate(R.layout.dialog_ask_pin_disable, null);
		mEnterPin = (EditText) view.findViewById(R.id.enter_pin);
		mPinSubmit = (Button) view.findViewById(R.id.submit_pin);
		mCancelPin = (Button) view.findViewById(R.id.cancel_pin);

		mPinSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEnterPin.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please enter your old PIN number.",
							Toast.LENGTH_SHORT).show();
				} else {
					if (getActivity().getSharedPreferences(
							"MySafeSavariDetails", Context.MODE_PRIVATE)
							.getString("security_pin", "").equals(
									mEnterPin.getText().toString().trim())) {
						askPinDialog.dismiss();
						Toast.makeText(getActivity(), "Protection disabled.",
								Toast.LENGTH_SHORT).show();
						SharedPreferences.Editor editor = getActivity()
								.getSharedPreferences("MySafeSavariDetails",
										Context.MODE_PRIVATE).edit();
						editor.putString("travel_note", "");
						editor.putString("time_set", "");
						editor.commit();
						ll_timer.setVisibility(View.GONE);
						AlarmManager alarmManager = (AlarmManager) getActivity()
								.getSystemService(Context.ALARM_SERVICE);

						Intent updateServiceIntent = new Intent(getActivity(),
								MyReceiver.class);

						// must match the broadcast PendingIntent the alarm was set with
						PendingIntent pendingUpdateIntent = PendingIntent
								.getBroadcast(getActivity(), 0,
										updateServiceIntent, 0);
						// cancel any pending alarm
						try {
							alarmManager.cancel(pendingUpdateIntent);
						} catch (Exception e) {
							Log.e("tag",
									"AlarmManager update was not canceled. "
											+ e.toString());
						}

						// Offline, the alarm is already cancelled and the preferences cleared;
						// only the server update is skipped.
						if (CommonUtilities
								.isConnectingToInternet(getActivity())) {
							new SetONOFFProtectionTask(0, 0, "0").execute();
						} else {
							Toast.makeText(getActivity(),
									"No Internet Connection",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getActivity(),
								"Wrong PIN number entered.", Toast.LENGTH_SHORT)
								.show();
						mEnterPin.setText("");
					}

				}

			}
		});

		mCancelPin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				askPinDialog.dismiss();

			}
		});

		askPinDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		askPinDialog.setContentView(view);
		askPinDialog.show();
	}

	/**
	 * Replaces the stored PIN after the old one is confirmed. The new PIN is checked only for
	 * being non-empty and equal to the confirmation field; it has no length check. On success the
	 * PIN field becomes focusable again. A wrong old PIN clears all three fields so the user
	 * starts over.
	 */
	public void askPinChangeDialog() {
		askPinDialog = new Dialog(getActivity());
		askPinDialog.setTitle("Change security PIN");
		askPinDialog.setCancelable(false);
		LayoutInflater li = getActivity().getLayoutInflater();
		View view = li.inflate(R.layout.dialog_ask_pin, null);
		mEnterPin = (EditText) view.findViewById(R.id.enter_pin);
		final EditText edtNewPin = (EditText) view.findViewById(R.id.edtNewPin);
		final EditText edtConfirmPin = (EditText) view
				.findViewById(R.id.edtConfirmPin);
		mPinSubmit = (Button) view.findViewById(R.id.submit_pin);
		mCancelPin = (Button) view.findViewById(R.id.cancel_pin);

		mPinSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEnterPin.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please enter your old PIN number.",
							Toast.LENGTH_SHORT).show();
				} else {
					if (getActivity().getSharedPreferences(
							"MySafeSavariDetails", Context.MODE_PRIVATE)
							.getString("security_pin", "").equals(
									mEnterPin.getText().toString().trim())) {

						// Both conditions must hold; e.g. new "5678" with confirm "5678" is saved,
						// while new "5678" with confirm "567" shows the mismatch toast and keeps
						// the dialog open.
						if (!edtNewPin.getText().toString().equals("")
								&& edtConfirmPin
								.getText()
								.toString()
								.equals(edtNewPin.getText().toString()
										.toString())) {
							SharedPreferences.Editor editor = getActivity()
									.getSharedPreferences(
											"MySafeSavariDetails",
											Context.MODE_PRIVATE).edit();
							editor.putString("security_pin",
									edtNewPin.getText().toString());
							editor.commit();

							askPinDialog.dismiss();

							mSafetyPinEdt.setFocusable(true);
							mSafetyPinEdt.setFocusableInTouchMode(true);
							mSafetyPinEdt.setClickable(true);

							Toast.makeText(getActivity(),
									"PIN number changed successfully!",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									"Mismatch! Please Re-Confirm Password.",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getActivity(),
								"Wrong PIN number entered.", Toast.LENGTH_SHORT)
								.show();
						mEnterPin.setText("");
						edtNewPin.setText("");
						edtConfirmPin.setText("");
					}

				}

			}
		});

		mCancelPin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				askPinDialog.dismiss();

			}
		});

		askPinDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		askPinDialog.setContentView(view);
		askPinDialog.show();
	}

	/**
	 * Creates the first PIN through a dialog with two entries that must both be non-empty, both at
	 * least four characters long and equal. On success it stores security_pin, copies it into
	 * mSafetyPinEdt and swaps Set for Reset and Change. It is the fallback every PIN-guarded
	 * action opens when no PIN is stored yet.
	 */
	public void setSetPinDialog() {
		setPinDialog = new Dialog(getActivity());
		setPinDialog.setTitle("Set Security PIN");
		setPinDialog.setCancelable(false);
		LayoutInflater li = getActivity().getLayoutInflater();
		View view = li.inflate(R.layout.dialog_set_pin, null);
		mPin = (EditText) view.findViewById(R.id.pin);
		mRePin = (EditText) view.findViewById(R.id.re_pin);
		mSet = (Button) view.findViewById(R.id.set);
		mCancel = (Button) view.findViewById(R.id.cancel);

		mSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mPin.getText().toString().equals("")
						|| mRePin.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please enter PIN number.", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Length is the only format rule; e.g. "1234" twice is saved, while "123"
					// twice hits the four-digit toast before the equality check.
					if (mPin.getText().toString().length() >= 4
							&& mRePin.getText().toString().length() >= 4) {
						if (!mPin.getText().toString()
								.equals(mRePin.getText().toString())) {
							Toast.makeText(getActivity(),
									"PIN number mismatch.", Toast.LENGTH_SHORT)
									.show();
						} else {
							SharedPreferences.Editor editor = getActivity()
									.getSharedPreferences("MySafeSavariDetails",
											Context.MODE_PRIVATE).edit();
							editor.putString("security_pin", mPin.getText()
									.toString());
							editor.commit();
							mSafetyPinEdt.setText(mPin.getText().toString());
							mResetPin.setVisibility(View.VISIBLE);
							mChangePin.setVisibility(View.VISIBLE);
							mSetPin.setVisibility(View.GONE);
							mSafetyPinEdt.setFocusable(false);
							setPinDialog.dismiss();
						}
					} else {
						Toast.makeText(getActivity(),
								"PIN number must be of 4 digits.",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPinDialog.dismiss();

			}
		});

		setPinDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		setPinDialog.setContentView(view);
		setPinDialog.show();
	}

	/**
	 * Handles results from the contact picker. Each slot's branch runs only on RESULT_OK and needs
	 * the cursor to have a first row. A number equal to the other slot is refused, so the two
	 * slots never hold the same value. An accepted number is shown, saved to preferences, uploaded
	 * with SaveEmergencyTask and sent an invitation SMS, in that order.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Two separate switch statements each handle one request code; any other code falls
		// through both and is ignored.
		switch (reqCode)
		{
		case (PICK_CONTACT1):
			if (resultCode == Activity.RESULT_OK)
			{
				Uri contactData = data.getData();
				Cursor c = getActivity().managedQuery(contactData, null,
						null, null, null);

				if (c.moveToFirst()) {
					// Phone.DATA on a Phone-content row is the number string as stored in the
					// contacts provider, so formatting such as spaces is kept and affects the
					// duplicate check.
					String phoneNumber = c.getString(c
							.getColumnIndex(Phone.DATA));

					// The duplicate test is an exact string match; e.g. "98765 43210" and
					// "9876543210" count as different numbers.
					if (!mNumberSecond.getText().toString().equals(phoneNumber))
					{
						mNumberFirst.setText(phoneNumber);
						SharedPreferences prefs =getActivity().getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=prefs.edit();
						editor.putString("firstNumber",""+mNumberFirst.getText().toString());
						editor.commit();
						// The upload runs straight away here, with no connectivity check before
						// it.
						new SaveEmergencyTask().execute();
						sendSMS(mNumberFirst.getText().toString());
					} else
					{
						Toast.makeText(getActivity(),
								"You are trying to add same number.",
								Toast.LENGTH_LONG).show();
					}
				}

			}
		break;
	}
		// Mirror of the first branch for the second slot, checking against the first slot's
		// number.
		switch (reqCode) {
		case (PICK_CONTACT2):
			if (resultCode == Activity.RESULT_OK)
			{
				Uri contactData = data.getData();
				Cursor c = getActivity().managedQuery(contactData, null,
						null, null, null);

				if (c.moveToFirst()) {
					String phoneNumber = c.getString(c
							.getColumnIndex(Phone.DATA));

					if (!mNumberFirst.getText().toString().equals(phoneNumber))
					{
						mNumberSecond.setText(phoneNumber);
						SharedPreferences prefs =getActivity().getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=prefs.edit();
						editor.putString("secondNumber",""+mNumberSecond.getText().toString());
						editor.commit();
						new SaveEmergencyTask().execute();
						sendSMS(mNumberSecond.getText().toString());
					} else
					{
						Toast.makeText(getActivity(),
								"You are trying to add same number.",Toast.LENGTH_LONG).show();
					}
				}

			}
			break;
		}
	}

	/**
	 * Sends an invitation SMS to one number. The text starts with the user's stored name (empty if
	 * none) followed by fixed invitation text. divideMessage splits long text into parts that each
	 * fit one SMS, and they are sent as one multipart message. No sent or delivery intents are
	 * given, so the success toast means only that no exception was thrown while handing the
	 * message over.
	 */
	private void sendSMS(String phone_Num) {

		try {

			String send_msg = getActivity().getSharedPreferences(
							"MyPrefsDetailsLogin", Context.MODE_PRIVATE)
							.getString("name", "")
					+ " has invited you as EMERGENCY CONTACT via SAFERIDE; A Smart Mobile App for safe travel in INDIA. http://app.example/invite";

			// Get the default instance of the SmsManager
			SmsManager smsManager = SmsManager.getDefault();

			ArrayList<String> parts = smsManager
					.divideMessage(send_msg);
			smsManager.sendMultipartTextMessage(phone_Num, null,
					parts, null, null);

			Toast.makeText(getActivity(),
					"SMS sent successfully to your emergency contacts",
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Sms not Sent",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	private void blinkProtectMe() {

	}

	/**
	 * Looks up every view field, fills the numbers and PIN from preferences, builds the three
	 * pickers, and sets which buttons and panels show. It has to run before any listener is
	 * attached and every time the view is inflated.
	 */
	private void init() {

		mNumberFirst = (TextView) rootView.findViewById(R.id.editText);
		mNumberSecond = (TextView) rootView.findViewById(R.id.editText2);

		mSaveEmergency = (Button) rootView.findViewById(R.id.save_emergency);

		mSetPin = (Button) rootView.findViewById(R.id.settings_button_save);
		mResetPin = (Button) rootView.findViewById(R.id.reset);
		mChangePin = (Button) rootView.findViewById(R.id.change);

		mDisable = (Button) rootView.findViewById(R.id.disable);
		mEnable = (Button) rootView.findViewById(R.id.enable);
		mProtectMe = (Button) rootView.findViewById(R.id.button_protect_me);

		mScrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		ll = (LinearLayout) rootView.findViewById(R.id.ll);
		ll_protectMe = (LinearLayout) rootView.findViewById(R.id.ll_protect);
		ll_timer = (LinearLayout) rootView.findViewById(R.id.ll_timer);
		mTimeSet = (TextView) rootView.findViewById(R.id.time_set);
		mMessageSet = (TextView) rootView.findViewById(R.id.message_set);

		mSafetyPinEdt = (EditText) rootView
				.findViewById(R.id.settings_edt_safety_pin);

		mMessage = (EditText) rootView.findViewById(R.id.travel_note);

		mPickContact1 = (Button) rootView.findViewById(R.id.button2);
		mPickContact2 = (Button) rootView.findViewById(R.id.button3);

		// The saved numbers are restored here, so preferences decide what the slots show even
		// after the view is recreated.
		SharedPreferences prefs = getActivity().getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
		mNumberFirst.setText(prefs.getString("firstNumber", ""));
		mNumberSecond.setText(prefs.getString("secondNumber", ""));
		mSafetyPinEdt
				.setText(""
						+ getActivity().getSharedPreferences(
								"MySafeSavariDetails", Context.MODE_PRIVATE)
								.getString("security_pin", ""));

		// init runs again each time the view is made for this fragment
		minutesValues.clear();
		hoursValues.clear();
		ampmValues.clear();
		minutesValues.add("00");
		minutesValues.add("01");
		minutesValues.add("02");
		minutesValues.add("03");
		minutesValues.add("04");
		minutesValues.add("05");
		minutesValues.add("06");
		minutesValues.add("07");
		minutesValues.add("08");
		minutesValues.add("09");

		// Together with the ten padded entries above, this gives 60 labels, so the minute index
		// always equals the minute.
		for (int i = 10; i <= 59; i++) {
			minutesValues.add("" + i);
		}

		hoursValues.add("01");
		hoursValues.add("02");
		hoursValues.add("03");
		hoursValues.add("04");
		hoursValues.add("05");
		hoursValues.add("06");
		hoursValues.add("07");
		hoursValues.add("08");
		hoursValues.add("09");
		hoursValues.add("10");
		hoursValues.add("11");
		hoursValues.add("12");

		ampmValues.add("AM");
		ampmValues.add("PM");

		hourPicker = (NumberPicker) rootView.findViewById(R.id.hour_numberPicker);
		hourPicker.setMinValue(0);
		// Max is size - 1 because the picker uses indexes; the displayed array length must equal
		// the range size, 12 here, 60 for minutes and 2 for AM/PM.
		hourPicker.setMaxValue(hoursValues.size() - 1);
		String[] a1 = new String[12];
		for (int i = 0; i < hoursValues.size(); i++) {
			a1[i] = hoursValues.get(i);
		}
		hourPicker.setDisplayedValues(a1);

		minutePicker = (NumberPicker) rootView
				.findViewById(R.id.min_numberPicker);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(minutesValues.size() - 1);
		String[] a = new String[60];
		for (int i = 0; i < minutesValues.size(); i++) {
			a[i] = minutesValues.get(i);
		}
		minutePicker.setDisplayedValues(a);

		ampmPicker = (NumberPicker) rootView
				.findViewById(R.id.ampm_numberPicker);
		ampmPicker.setMinValue(0);
		ampmPicker.setMaxValue(ampmValues.size() - 1);
		String[] a2 = new String[2];
		for (int i = 0; i < ampmValues.size(); i++) {
			a2[i] = ampmValues.get(i);
		}
		ampmPicker.setDisplayedValues(a2);

		// A stored PIN decides whether Set or Reset and Change are shown, the same button state
		// the set-PIN paths produce.
		if (getActivity().getSharedPreferences("MySafeSavariDetails",
				Context.MODE_PRIVATE).getString("security_pin", "").equals("")) {
			mSetPin.setVisibility(View.VISIBLE);
			mResetPin.setVisibility(View.GONE);
			mChangePin.setVisibility(View.GONE);
			mSafetyPinEdt.setFocusable(true);
		} else {
			mResetPin.setVisibility(View.VISIBLE);
			mChangePin.setVisibility(View.VISIBLE);
			mSetPin.setVisibility(View.GONE);
			mSafetyPinEdt.setFocusable(false);
		}
		// A non-empty time_set restores the active-reminder panel with its time and note; enabling
		// writes it and the disable dialogs empty it.
		if (!getActivity().getSharedPreferences("MySafeSavariDetails",
				Context.MODE_PRIVATE).getString("time_set", "").equals("")) {
			ll_timer.setVisibility(View.VISIBLE);
			mTimeSet.setText(getActivity().getSharedPreferences(
					"MySafeSavariDetails", Context.MODE_PRIVATE).getString(
					"time_set", ""));
			mMessageSet.setText(getActivity().getSharedPreferences(
					"MySafeSavariDetails", Context.MODE_PRIVATE).getString(
					"travel_note", ""));
		} else {
			ll_timer.setVisibility(View.GONE);
		}
		if (getFragmentManager().getBackStackEntryCount() == 1) {

		}

	}

	/*---------------------Set ON OFF Protection-----------*/

	public class SetONOFFProtectionTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Posts the protection state for the current user: status "1" turns it on and adds
		 * alarm_time as "hour:minute", and status "0" turns it off with only user_id and status.
		 * The server reply is kept in json_string.
		 */
		ProgressDialog dialog = null;
		String json_string = "";
		int hour_of_the_day = 0;
		/**
		 * This minutes belongs to the task and hides the fragment's field of the same name.
		 */
		int minutes = 0;
		String status = "";

		public SetONOFFProtectionTask(int k, int value, String s) {
			hour_of_the_day = k;
			minutes = value;
			status = s;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; the non-cancelable dialog blocks input
			// until onPostExecute dismisses it.
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			if (status.equals("1")) {
				dialog.setMessage("Enabling Smart Protection ON...");
			} else {
				dialog.setMessage("Disabling Smart Protection OFF...");
			}
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; an empty user_id is sent when no login preference is stored.
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters
					.add(new BasicNameValuePair("user_id", getActivity()
							.getSharedPreferences("MyPrefsDetailsLogin",
									Context.MODE_PRIVATE).getString("user_id",
									"")));
			postParameters.add(new BasicNameValuePair("status", status));
			if (status.equals("1")) {
				postParameters.add(new BasicNameValuePair("alarm_time",
						hour_of_the_day + ":" + minutes));
			}
			json_string = new WebServiceHandler().getWebServiceData(
					CommonUtilities.protection_url,
					postParameters);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the progress dialog and nothing else; the reply is not checked, so a
			// failed request looks the same as a successful one.
			dialog.dismiss();
		}

	}

	/*------------------------Save Emergency---------*/
	public class SaveEmergencyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Uploads both emergency slots for the user, with an empty string for a cleared slot. The
		 * values are read from the two TextViews, so callers update those views before starting
		 * the task.
		 */
		ProgressDialog dialog = null;
		String json_string = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setMessage("Saving...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters
					.add(new BasicNameValuePair("user_id", getActivity()
							.getSharedPreferences("MyPrefsDetailsLogin",
									Context.MODE_PRIVATE).getString("user_id",
									"")));
			// Sends the slots as shown at this moment; e.g. after removing the first contact
			// em_contact_one is "" and em_contact_two keeps its number.
			postParameters.add(new BasicNameValuePair("em_contact_one",
					mNumberFirst.getText().toString()));
			postParameters.add(new BasicNameValuePair("em_contact_two",
					mNumberSecond.getText().toString()));

			json_string = new WebServiceHandler().getWebServiceData(
					CommonUtilities.emergency_contacts_url,
					postParameters);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The reply is not read; the task only hides the progress dialog.
			dialog.dismiss();
		}

	}

	/*--------------Reset PIN Async Task---------*/
	public class ResetPinTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Asks the server to reset the PIN for the user, then stores the new PIN from its reply.
		 * Resetting does not need the old PIN.
		 */
		ProgressDialog dialog = null;
		String json_string = "";

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setMessage("Requesting Server...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters
					.add(new BasicNameValuePair("user_id", getActivity()
							.getSharedPreferences("MyPrefsDetailsLogin",
									Context.MODE_PRIVATE).getString("user_id",
									"")));

			// The reply is parsed only in onPostExecute, on the UI thread, where it can update
			// preferences and show toasts.
			json_string = new WebServiceHandler().getWebServiceData(
					CommonUtilities.reset_pin_url,
					postParameters);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

			try {
				// Expects a reset_pin object holding status and new_pin; an empty or malformed
				// reply raises JSONException and the old PIN stays stored.
				JSONObject jsonObject1 = new JSONObject(json_string)
						.getJSONObject("reset_pin");
				jsonObject1.getString("status");
				String pin = jsonObject1.getString("new_pin");

				Toast.makeText(getActivity(),
						"New PIN number sent to your registered email",
						Toast.LENGTH_SHORT).show();

				SharedPreferences prefs = getActivity()
						.getSharedPreferences("MySafeSavariDetails",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The new PIN from the reply replaces the stored one, but mSafetyPinEdt is not
				// refreshed here.
				editor.putString("security_pin", pin);
				editor.commit();

			} catch (JSONException e) {
				Toast.makeText(getActivity(), "Oops something went wrong",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	}

}
