// Stand-in for the GCM client library's GCMBroadcastReceiver: hands each GCM intent it receives
// (registration result or pushed message) to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setComponent(new ComponentName(context.getPackageName(),
				context.getPackageName() + ".GCMIntentService"));
		context.startService(intent);
	}
}
