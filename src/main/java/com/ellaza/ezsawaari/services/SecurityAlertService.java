/*
 * Broadcast receiver whose onReceive has no body, so every broadcast it gets is ignored.
 */
package com.ellaza.ezsawaari.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SecurityAlertService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
