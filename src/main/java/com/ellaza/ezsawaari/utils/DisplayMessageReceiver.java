package com.ellaza.ezsawaari.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the text of each CommonUtilities.displayMessage broadcast (DISPLAY_MESSAGE_ACTION) as a
 * toast.
 */
public class DisplayMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Utilities.toast(context, intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}
}
