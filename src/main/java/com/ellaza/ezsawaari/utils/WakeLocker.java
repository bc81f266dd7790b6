package com.ellaza.ezsawaari.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * One process-wide partial wake lock, so the CPU stays on while a key press is handled with the
 * screen off. acquire drops a lock still held from an earlier call; release does nothing when no
 * lock is held.
 */
public class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		if (wakeLock != null) {
			release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ezsawaari:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
