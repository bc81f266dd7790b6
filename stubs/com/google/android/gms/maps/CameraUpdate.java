// Stand-in for the Google Maps Android API's CameraUpdate: a camera move (target and/or zoom)
// that the GoogleMap stand-in applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition camera) {
		return new CameraPosition(target != null ? target : camera.target,
				zoom != null ? zoom : camera.zoom);
	}
}
