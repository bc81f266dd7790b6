// Stand-in for the GCM client library's GCMRegistrar: there are no Google servers, so register
// makes a registration id itself and broadcasts it to the app the way GCM answers a registration.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "stand-in-" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}
}
