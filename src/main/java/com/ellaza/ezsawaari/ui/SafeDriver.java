/*
 * Lets the user choose up to two emergency phone numbers from the contacts picker and saves them
 * in the "MySafeSavariDetails" preferences under firstNumberDriver and secondNumberDriver. A
 * freshly picked number gets an invitation SMS. After that, a device shake or a long press on
 * either volume key sends an alert SMS with a reverse-geocoded location to each stored number. The
 * preferences are the single source for alert targets: pick and remove write them, and the alert
 * paths read them fresh each time. init must run before the listeners are attached, and the shake
 * listener and media receiver follow the activity lifecycle.
 */
package com.ellaza.ezsawaari.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.ezsawaari.R;
import com.ellaza.ezsawaari.services.SecurityAlertService;
import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.ellaza.ezsawaari.utils.WakeLocker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SafeDriver extends Activity {
    private TextView mNumberFirst, mNumberSecond, mMessageSet, mTimeSet;
    private Button mSaveEmergency,mPickContact1, mPickContact2;
    /**
     * Request codes for the contact picker; onActivityResult switches on them to decide which of
     * the two slots the picked number fills.
     */
    private static final int PICK_CONTACT1 = 10;
    private static final int PICK_CONTACT2 = 11;
    private ScrollView mScrollView;
    private Button mDisable, mEnable, mNo, mYes, mSet, mProtectMe;
    private LinearLayout ll_protectMe, ll_timer, ll;
    private EditText mMessage;
    /**
     * Created in init, then resumed and paused with the activity, so onResume relies on onCreate
     * having run init first.
     */
    private ShakeListener mShaker;
    private View rootView;
    /**
     * Registered in init and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver mSecurityReceiver;
    private ArrayList<String> minutesValues = new ArrayList<String>();
    private ArrayList<String> hoursValues = new ArrayList<String>();
    private ArrayList<String> ampmValues = new ArrayList<String>();
    private NumberPicker hourPicker, minutePicker, ampmPicker;
    private int hourOfTheDay = 0, minutes = 0;
    Calendar calendar = Calendar.getInstance();
    private Button mCancel,mCancelPin;
    private EditText mPin ;
    private EditText mSafetyPinEdt;
    private EditText mEnterPin, mRePin;
    private Button mPinSubmit, mResetPin, mSetPin, mChangePin;
    private Dialog setPinDialog,removeEmergencyContactDialog;
    private Dialog askPinDialog;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_driver);
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // init assigns every view used below, so it must run before any setOnClickListener call or
        // those calls would dereference null fields.
        init();
        
        // These buttons only remove: with the slot blank a click does nothing; with a number
        // present it asks for confirmation and YES clears slot 1.
        mPickContact1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mNumberFirst.getText().toString().equals("")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SafeDriver.this);
					alertDialog.setTitle("Confirm...");
					alertDialog.setMessage("Are you sure you want to remove contact?");

					

					alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) 
								{
									removeEmergencyContactDialog(1);
								}
							
							});

					alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
					});

					alertDialog.show();

				}

			}
		});
        
        mPickContact2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!mNumberSecond.getText().toString().equals("")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SafeDriver.this);
					alertDialog.setTitle("Confirm...");
					alertDialog.setMessage("Are you sure you want to remove contact?");

					

					alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) 
								{
									removeEmergencyContactDialog(2);
									
								}
							
							});

					alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
						}
					});

					alertDialog.show();

				}
			}
		});
        // Tapping the number field starts a pick; the result comes back through onActivityResult
        // with PICK_CONTACT1 as the request code.
        mNumberFirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				askPinEmergencyDialog(PICK_CONTACT1);
				
				
			}
		});
        mNumberSecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				askPinEmergencyDialog(PICK_CONTACT2);
				
				

				
			}
		});
        // Numbers are already saved when picked, so this listener writes nothing; it only reports
        // whether at least one slot is filled, complaining only when both are blank.
        mSaveEmergency.setVisibility(View.GONE);
        mSaveEmergency.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mNumberFirst.getText().toString().equals("") && mNumberSecond.getText().toString().equals("")) {
					Toast.makeText(SafeDriver.this, "Please save at least one Emergency Contact.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(SafeDriver.this, "Emergency contacts saved.", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
        
    }
    
    
    
    /**
     * Opens the system picker over phone-number rows and passes pick through as the request code,
     * so only PICK_CONTACT1 or PICK_CONTACT2 lead to a stored number; any other value falls
     * through onActivityResult's switch.
     */
    public void askPinEmergencyDialog( final int pick)
	{
	
		Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, pick);
		    
	}
    
    
/**
 * k equal to 1 clears the first slot and any other value clears the second; both the view and the
 * preference are emptied, because the alert paths read preferences, not the views; commit writes
 * synchronously before the toast.
 */
public void removeEmergencyContactDialog( int k)
{
	
	
if(k==1)
	
{
	mNumberFirst.setText("");
	SharedPreferences prefs = getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = prefs.edit();
	editor.putString("firstNumberDriver", "");
	editor.commit();

	Toast.makeText(SafeDriver.this, "Contact has been removed.",
	Toast.LENGTH_SHORT).show();
	
}

else
{
	
	mNumberSecond.setText("");
	SharedPreferences prefs = getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = prefs.edit();
	editor.putString("secondNumberDriver", "");
	editor.commit();
	Toast.makeText(SafeDriver.this, "Contact has been removed.",
	Toast.LENGTH_SHORT).show();
	
}




	
}
    /**
     * For either request code, a result other than RESULT_OK leaves the slot unchanged; on success
     * the NUMBER column of the picked row is shown, stored under the matching key, then sent an
     * invitation SMS.
     */
    @Override
	public void onActivityResult(int reqCode,int resultCode,Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		switch(reqCode) {
			case(PICK_CONTACT1) :
				if(resultCode==Activity.RESULT_OK) {
					Uri contactData = data.getData();
					// managedQuery ties the cursor to the activity lifecycle, which is why it is
					// not closed here.
					Cursor c = managedQuery(contactData,null,null,null,null);
					if(c.moveToFirst()) {
						String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						mNumberFirst.setText(number);//for one
						SharedPreferences prefs = getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("firstNumberDriver", ""+mNumberFirst.getText().toString());
						editor.commit();
						// The invitation goes out on every successful pick, including picking the
						// same number again.
						sendSMS(mNumberFirst.getText().toString());//send sms
					}
				}
				break;
			case(PICK_CONTACT2) :
				if(resultCode==Activity.RESULT_OK) {
					Uri contactData = data.getData();
					Cursor c = managedQuery(contactData,null,null,null,null);
					if(c.moveToFirst()) {
						String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						mNumberSecond.setText(number); //for Second
						SharedPreferences prefs = getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("secondNumberDriver", ""+mNumberSecond.getText().toString());
						editor.commit();
						sendSMS(mNumberSecond.getText().toString());//send sms
					}
				}
				break;
		}
	}
    
    /**
     * Builds the invitation from the stored login name (empty if none), splits it with
     * divideMessage so long text goes as a multipart SMS, and passes no sent or delivery intents,
     * so the success toast only means no exception was thrown.
     */
    private void sendSMS(String phone_Num) 
	{
		try {

			String send_msg = getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("name","")+" has invited you as EMERGENCY contact via SPIKEWAY a smart mobile app for safe travel in INDIA. http://invite.example/app";


			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> parts = sms.divideMessage(send_msg);
			sms.sendMultipartTextMessage(phone_Num, null, parts, null, null);

			Toast.makeText(SafeDriver.this, "SMS sent successfully to your emergency contacts", Toast.LENGTH_SHORT).show();
			
		} catch (Exception e) {
			Toast.makeText(SafeDriver.this, "Sms not Sent",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
    
    /**
     * Reverse-geocodes the shared CommonUtilities coordinates to at most one address and uses its
     * first two lines as location text; an IOException from the lookup leaves them empty and the
     * alert is still sent.
     */
    private void sendSMSALERT(String phone_Num) 
	{
		String address="",city="",state = "";
		
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses;
		try {
			// getFromLocation is a blocking call, so the caller waits for the lookup before the
			// SMS is built.
			addresses = geocoder.getFromLocation(CommonUtilities.latitude, CommonUtilities.longitude, 1);
		
			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0).getAddressLine(0);
				city = addresses.get(0).getAddressLine(1);
				state = addresses.get(0).getAddressLine(2);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// Kept in a separate try so a failed lookup never stops the SMS; each call handles one
		// number, so two stored contacts mean two sends and two toasts.
		try {

			String send_msg = "SPIKEWAY ALERT - " +  getSharedPreferences("MyPrefsDetailsLogin", MODE_PRIVATE).getString("name","")+" is in danger. Please help. Last known location: "+address+","+city;


			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> parts = sms.divideMessage(send_msg);
			sms.sendMultipartTextMessage(phone_Num, null, parts, null, null);

			Toast.makeText(SafeDriver.this, "Sms Sent",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(SafeDriver.this, "Sms not Sent",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
    
    /**
     * Binds the views, restores stored numbers so the screen reflects saved state, starts
     * SecurityAlertService, registers the media-button receiver and creates the shake listener.
     */
    private void init()
    {
    	mNumberFirst = (TextView)findViewById(R.id.editText);
    	mNumberSecond = (TextView)findViewById(R.id.editText2);
    	mSaveEmergency = (Button)findViewById(R.id.save_emergency);
    	mScrollView = (ScrollView)findViewById(R.id.scrollView);
    	mPickContact1 = (Button)findViewById(R.id.button2);
    	mPickContact2 = (Button)findViewById(R.id.button3);
    	

    SharedPreferences prefs = getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
    // The empty default shows an unset slot as blank, which the click handlers treat as no
    // contact.
    mNumberFirst.setText(prefs.getString("firstNumberDriver", ""));
    mNumberSecond.setText(prefs.getString("secondNumberDriver", ""));

    		
  //start service listening to key event
      Intent intent = new Intent(getApplicationContext(),SecurityAlertService.class);
   	  startService(intent);

    
    //to get key event when app in background
     IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);//android.intent.action.MEDIA_BUTTON
        // High priority places this receiver ahead of lower-priority receivers for the ordered
        // media-button broadcast.
        mediaFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        
        mSecurityReceiver = new BroadcastReceiver() {
			 @Override
			 public void onReceive(Context context, Intent intent) {
				 
				 // The wake lock is taken before handling and released at the end of the
				 // media-button branch; the filter admits only that action.
				 WakeLocker.acquire(getApplicationContext());

			  if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			  {
				  Toast.makeText(getApplicationContext(), "Be brave! Someone will come soon for help!!!.",Toast.LENGTH_SHORT).show();
			   KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			   int keycode  = event.getKeyCode();
			   event.getAction();
			   // This receiver only shows toasts; it sends no SMS.
			   if(keycode == KeyEvent.KEYCODE_VOLUME_UP) {
			    Toast.makeText(getApplicationContext(), "Be brave! Someone will come soon for help!!!.",Toast.LENGTH_SHORT).show();
			   }
			   WakeLocker.release();
			  }
			 }
			};
        registerReceiver(mSecurityReceiver, mediaFilter);
    	
    	Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);


		mShaker = new ShakeListener(this);
		// On a shake it vibrates for 100 ms and then alerts each non-empty slot, reading the
		// preferences fresh so a removal takes effect at once; with both slots filled, two SMS and
		// two toasts follow.
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {

				vibe.vibrate(100);

				if (!getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("firstNumberDriver","").equals("")) {
					sendSMSALERT(getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("firstNumberDriver",""));
					Toast.makeText(
							getApplicationContext(),
							"Be brave! Someone will come soon for help!!!.",
							Toast.LENGTH_SHORT).show();

				}
				if (!getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("secondNumberDriver","").equals("")) {
					sendSMSALERT(getSharedPreferences("MySafeSavariDetails", MODE_PRIVATE).getString("secondNumberDriver",""));
					Toast.makeText(
							getApplicationContext(),
							"Be brave! Someone will come soon for help!!!.",
							Toast.LENGTH_SHORT).show();
				}
				Log.e("working ", "even after app in background");

			}
		});
		
    	
    }
    
    /**
     * startTracking on the volume keys lets the framework later call onKeyLongPress when the key
     * is held. Returning true consumes every key, so back is forwarded to onBackPressed by hand.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
         if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)  {
            event.startTracking();
         }
         
       
        if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)  {
            event.startTracking();
        }
     
       
         if(keyCode==KeyEvent.KEYCODE_BACK)  {
             // Enables back button on the keyboard    
             onBackPressed();
          }
        
      
         return true;

       }
    
    /**
     * Holding either volume key alerts each stored number, as a shake does. The toast shows even
     * when no number is stored, and returning true marks the long press as handled.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
      	  
      	  SharedPreferences prefs = getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
      	  
      	  if (!prefs.getString("firstNumberDriver", "").equals("")) {
      		sendSMSALERT(prefs.getString("firstNumberDriver", ""));
      	}
      	  if (!prefs.getString("secondNumberDriver", "").equals("")) {
        		sendSMSALERT(prefs.getString("secondNumberDriver", ""));
        	}
      	  Toast.makeText(getApplicationContext(), "Be brave! Someone will come soon for help!!!.",Toast.LENGTH_SHORT).show();
      	  
          return true;
        }
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
        	SharedPreferences prefs = getSharedPreferences("MySafeSavariDetails", Context.MODE_PRIVATE);
          
        	if (!prefs.getString("firstNumberDriver", "").equals("")) {
          		sendSMSALERT(prefs.getString("firstNumberDriver", ""));
          	}
        	  if (!prefs.getString("secondNumberDriver", "").equals("")) {
          		sendSMSALERT(prefs.getString("secondNumberDriver", ""));
          	}
        	Toast.makeText(getApplicationContext(), "Be brave! Someone will come soon for help!!!.",Toast.LENGTH_SHORT).show();
          return true;
        }
        return true;
    }
    
    /**
     * Shake detection runs only while the activity is in the foreground: it resumes here and
     * pauses in onPause.
     */
    @Override
	public void onResume() {
		mShaker.resume();
		
		super.onResume();

	}

	@Override
	public void onPause() {
		mShaker.pause();
		
		super.onPause();

	}

	/**
	 * Matches registerReceiver in init; without it the receiver would stay registered after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mSecurityReceiver);
		super.onDestroy();
	}

}
