package com.ellaza.ezsawaari.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer between resume() and pause() and calls onShake when the phone is
 * shaken: an acceleration of more than SHAKE_THRESHOLD times gravity. Readings within
 * SHAKE_SLOP_TIME of the last shake are taken as the same shake.
 */
public class ShakeListener implements SensorEventListener {

	private static final float SHAKE_THRESHOLD = 2.5f;
	private static final long SHAKE_SLOP_TIME = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private long mLastShakeTime = -SHAKE_SLOP_TIME;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		if (gForce > SHAKE_THRESHOLD) {
			long now = SystemClock.elapsedRealtime();
			if (now - mLastShakeTime < SHAKE_SLOP_TIME) {
				return;
			}
			mLastShakeTime = now;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
