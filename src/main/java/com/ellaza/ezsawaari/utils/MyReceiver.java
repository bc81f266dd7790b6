/*
 * Starts MyAlarmService whenever a broadcast reaches it, but only when a non-empty "time_set"
 * value is stored in the PREFS_SAFE_SAVARI_DETAILS preferences; with no stored time it does
 * nothing.
 */
package com.ellaza.ezsawaari.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ellaza.ezsawaari.services.MyAlarmService;

public class MyReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences mPrefs = context.getSharedPreferences(CommonUtilities.PREFS_SAFE_SAVARI_DETAILS, Context.MODE_PRIVATE);
		
		String time = mPrefs.getString("time_set", "");
		if(!time.equals("")){
			Intent mIntent = new Intent(context, MyAlarmService.class);
		    context.startService(mIntent);        
		}
	}
}
