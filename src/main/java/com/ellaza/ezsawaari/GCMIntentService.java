/*
 * Handles Google Cloud Messaging callbacks for the app. On registration it saves the registration
 * id in private preferences and reports the event through CommonUtilities.displayMessage. On a
 * push message it checks which activity is at the top of the front task. If StartStopLocation1 is
 * in front, it copies the ride request extras into "PrefsRequestReceived" and flips the "service"
 * flag in the default preferences. If ArrivingActivity is in front, it flips "cancel_alert"
 * instead. For any other screen nothing is stored.
 */
package com.ellaza.ezsawaari;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ellaza.ezsawaari.utils.CommonUtilities;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private static String title = "RIDEAPP";
	private static String nt = "";
			
    public GCMIntentService() {
        // The string passed to the base class is the sender id that GCM registration and incoming
        // messages are tied to.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: gcm_id = " + registrationId);
        
        // The id is kept under "gcm_id" in the "PREFS_REGISTRATION_ID" file.
        SharedPreferences settings = getSharedPreferences("PREFS_REGISTRATION_ID", Context.MODE_PRIVATE);
    	// commit() writes synchronously and returns once the id is saved, so later reads of
    	// "gcm_id" see it. displayMessage then reports the registration to the UI.
    	final SharedPreferences.Editor PrefsEditor = settings.edit();
    	PrefsEditor.putString("gcm_id", registrationId);
    	PrefsEditor.commit();    	
        String message = "Your device registered with GCM";
        CommonUtilities.displayMessage(context, message);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message\n" + intent.getExtras().toString());
        
        if (intent != null) {
        	
			// Ride fields are logged only for a message that carries an "id" extra. Messages
			// without it still go on to the screen check below.
			if (intent.getExtras().containsKey("id")) 
			{
				Log.e("passenger_user_id", intent.getExtras().getString("id"));
				Log.e("name", intent.getExtras().getString("name"));
				Log.e("source", intent.getExtras().getString("source"));
				Log.e("destination", intent.getExtras().getString("destination"));
				Log.e("dest_lat", intent.getExtras().getString("dest_lat"));
				Log.e("dest_long", intent.getExtras().getString("dest_long"));
				Log.e("src_lat", intent.getExtras().getString("src_lat"));
				Log.e("src_long", intent.getExtras().getString("src_long"));
			}
			        	        	
        	ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        	// Asking for one task returns only the task in front. Its top activity decides which
        	// flag this message updates.
        	List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        	Log.d("current task :", "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName());
        	ComponentName componentInfo = taskInfo.get(0).topActivity;
        	if(componentInfo.getClassName().equalsIgnoreCase("com.ellaza.ezsawaari.ui.StartStopLocation1"))
        	{
        		// Ride request extras are copied into "PrefsRequestReceived". An extra missing
        		// from the message is passed as null, which SharedPreferences treats as removing
        		// that key.
        		SharedPreferences settings = getSharedPreferences("PrefsRequestReceived", Context.MODE_PRIVATE);
             	final SharedPreferences.Editor PrefsEditor = settings.edit();
             	PrefsEditor.putString("passenger_user_id", intent.getExtras().getString("id"));
             	PrefsEditor.putString("name", intent.getExtras().getString("name"));
             	PrefsEditor.putString("phone", intent.getExtras().getString("phone"));
             	PrefsEditor.putString("source", intent.getExtras().getString("source"));
             	PrefsEditor.putString("destination", intent.getExtras().getString("destination"));
             	PrefsEditor.putString("dest_lat", intent.getExtras().getString("dest_lat"));
             	PrefsEditor.putString("dest_long", intent.getExtras().getString("dest_long"));
             	PrefsEditor.putString("src_lat", intent.getExtras().getString("src_lat"));
             	PrefsEditor.putString("src_long", intent.getExtras().getString("src_long"));
             	PrefsEditor.commit();
 	        
        		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 	        	boolean status = prefs.getBoolean("service", false);
 	        	// The flag is inverted rather than set to true: false becomes true and true
 	        	// becomes false. Every message therefore leaves a stored value different from the
 	        	// last one, so any change listener on the default preferences is notified each
 	        	// time.
 	        	if(status)
 	        	{
 	        		status = false;
 	        	}
 	        	else
 	        	{
 	        		status =true;
 	        	}
 	        	SharedPreferences.Editor editor = prefs.edit();
			    editor.putBoolean("service",status );
			    editor.commit();
        		Log.e("was in","component info class name");
        	}
        	else if(componentInfo.getClassName().equalsIgnoreCase("com.ellaza.ezsawaari.ui.ArrivingActivity") || componentInfo.getClassName().equalsIgnoreCase("com.ellaza.ezsawaari.ui.ArrivingActivity"))
        	{
        		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 	        	boolean status = prefs.getBoolean("cancel_alert", false);
 	        	if(status)
 	        	{
 	        		status = false;
 	        	}
 	        	else
 	        	{
 	        		status =true;
 	        	}
 	        	SharedPreferences.Editor editor = prefs.edit();
			    editor.putBoolean("cancel_alert",status );
			    editor.commit();
			    Log.e("was in","component ArrivingActivity");
        	}
    	}
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The number of messages deleted on the server is formatted into the gcm_deleted string.
        String message = getString(R.string.gcm_deleted, total);
        CommonUtilities.displayMessage(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
                errorId));
        // Returning the base class's answer keeps the library's own decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    
	private static void generateNotification(Context context, String message,Intent notificationIntent) 
    {
        int icon = R.drawable.appicon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
      
        String app_name = context.getString(R.string.app_name);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(context, app_name, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Play default notification sound
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Vibrate if vibrate is enabled
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        
        notificationManager.notify(0, notification); 
    }
}
