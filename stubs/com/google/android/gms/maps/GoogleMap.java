// Stand-in for the Google Maps Android API's GoogleMap: keeps the markers added to it and the
// camera it was moved to; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public interface CancelableCallback {
		void onFinish();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId = 0;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (nextMarkerId++), options, markers);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
	}

	/** Moves at once: there is nothing to animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** Moves at once, then reports the move finished. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Not in the real API: the markers now on the map, in the order they were added (for tests). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}
}
