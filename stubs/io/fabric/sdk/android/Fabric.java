// Stand-in for Fabric (crash reporting set-up): with() only remembers that it was called.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	private static volatile boolean initialized;

	private Fabric() {
	}

	public static void with(Context context, Kit... kits) {
		initialized = true;
	}
}
